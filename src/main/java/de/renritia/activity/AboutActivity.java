package de.renritia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.cronenbergertg.app.R;

import app.control.AppState;
import app.control.SettingsManager;
import app.fragments.LayoutFragment;
import app.util.HandballUtils;

import java.util.Locale;

/** Der Dialog "Über diese App" als Activity. */
public class AboutActivity extends DrawerActivity {
	
	/**
	 * Runs the base reconfigure first, then refreshes the text. The instanceof test also skips the
	 * refresh when the lookup yields null or a different fragment type.
	 */
	@Override
    protected void reconfigure() {
        super.reconfigure();
        final Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof AboutFragment) {
            ((AboutFragment)fragment).refreshContent();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A non-null savedInstanceState means the activity is being recreated. This block is then
        // skipped, so no second AboutFragment is built through the chain below.
        if (savedInstanceState == null) {
            this.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, AboutFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // The home/up item is consumed here and acts like the back key. Every other item goes to
        // the superclass.
        if (itemId == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Gives the DrawerActivity base R.id.action_about as the entry to mark checked while this
     * screen is open.
     */
    @Override
    protected int getCheckedItemId() {
        return R.id.action_about;
    }

	/**
	 * Fills the about layout and answers the about menu. It only rebinds when onCreateView or the
	 * activity's reconfigure asks it to.
	 */
	public static class AboutFragment extends LayoutFragment {

        /**
         * Builds three lines, e.g. "UUID: <clientName>", "App Version: 123", "Android: 13". The %d
         * needs getVersionCode to return an integer type, or String.format throws. The dialog and
         * the shared text both call this method, so they always carry the same content.
         */
        private String getDeviceInfoText() {
            return String.format(HandballUtils.getDefaultLocale(), "UUID: %s\nApp Version: %d\nAndroid: %s", AppState.clientName, HandballUtils.getVersionCode(), Build.VERSION.RELEASE);
        }

        /**
         * Returns without work when the fragment has no view, e.g. before onCreateView or after
         * the view is gone, because bindViews reads from the view tree.
         */
        private void refreshContent() {
            final View view = this.getView();
            if (view == null) {
                return;
            }
            this.bindViews(view);
        }

        /**
         * The fixed lines are always written from resource format strings with the default locale.
         * The imprint block runs only while SettingsManager is loaded; otherwise those views keep
         * the text they had, on the first bind the layout's own.
         */
        private void bindViews(final View view) {
            final String headLine2 = String.format(Locale.getDefault(), this.getString(R.string.about_headLine2), HandballUtils.getSportName());
            final String version = String.format(Locale.getDefault(), this.getString(R.string.about_version), HandballUtils.getVersionName());
            final String website = String.format(Locale.getDefault(), this.getString(R.string.about_website_text), HandballUtils.getSportWebsite());
            final String copyright = String.format(Locale.getDefault(), this.getString(R.string.about_copyright), HandballUtils.getCurrentYear());
            ((TextView)view.findViewById(R.id.about_headLine2)).setText(headLine2);
            ((TextView)view.findViewById(R.id.about_website)).setText(website);
            ((TextView)view.findViewById(R.id.about_copyright)).setText(copyright);
            ((TextView)view.findViewById(R.id.about_version)).setText(version);
            // The tech e-mail line uses the sport website as its format argument, the same value
            // as the website line.
            final String imprintEmailText = String.format(Locale.getDefault(), this.getString(R.string.about_imprint_tech_email), HandballUtils.getSportWebsite());
            ((TextView)view.findViewById(R.id.about_imprint_tech_email)).setText(imprintEmailText);

            if (SettingsManager.isLoaded()) {
                ((TextView) view.findViewById(R.id.about_headLine1)).setText(SettingsManager.getInstance().app_name);
                ((TextView) view.findViewById(R.id.about_imprint_company)).setText(SettingsManager.getInstance().imprint_company);
                ((TextView) view.findViewById(R.id.about_imprint_address)).setText(SettingsManager.getInstance().imprint_address);
                // Representative, disclaimer text and disclaimer links fall back to resource
                // strings when the setting is null or empty. These three views therefore always
                // get some text.
                String imprintRepresented = SettingsManager.getInstance().imprint_represented;
                if (TextUtils.isEmpty(imprintRepresented)) {
                    imprintRepresented = this.getString(R.string.about_imprint_represented_default);
                }
                ((TextView) view.findViewById(R.id.about_imprint_represented)).setText(imprintRepresented);
                String disclaimerText = SettingsManager.getInstance().imprint_disclaimer;
                String disclaimerLinks = SettingsManager.getInstance().imprint_disclaimer_links;
                if (TextUtils.isEmpty(disclaimerText)) {
                    disclaimerText = this.getString(R.string.about_disclaimer_text);
                }
                if (TextUtils.isEmpty(disclaimerLinks)) {
                    disclaimerLinks = this.getString(R.string.about_disclaimer_links_text);
                }
                ((TextView) view.findViewById(R.id.about_disclaimer)).setText(disclaimerText);
                ((TextView) view.findViewById(R.id.about_disclaimer_links)).setText(disclaimerLinks);
                String imprintPhone = SettingsManager.getInstance().imprint_phone;
                String imprintEmail = SettingsManager.getInstance().imprint_email;
                String imprintWww = SettingsManager.getInstance().own_web_site;
                String imprintSupervisory = SettingsManager.getInstance().imprint_supervisory;
                String imprintRegister = SettingsManager.getInstance().imprint_register;
                String imprintVat = SettingsManager.getInstance().imprint_vat;
                // Each optional row follows one rule: a non-empty value is written and the row
                // made VISIBLE, an empty or null value sets the row GONE so it takes no space.
                // Both branches set visibility, so a later rebind can hide a row it showed before,
                // or show one it hid.
                if (!TextUtils.isEmpty(imprintPhone)) {
                    ((TextView) view.findViewById(R.id.about_imprint_phone)).setText(imprintPhone);
                    view.findViewById(R.id.about_imprint_phone_row).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.about_imprint_phone_row).setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(imprintEmail)) {
                    ((TextView) view.findViewById(R.id.about_imprint_email)).setText(imprintEmail);
                    view.findViewById(R.id.about_imprint_email_row).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.about_imprint_email_row).setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(imprintWww)) {
                    ((TextView) view.findViewById(R.id.about_imprint_www)).setText(imprintWww);
                    view.findViewById(R.id.about_imprint_www_row).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.about_imprint_www_row).setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(imprintSupervisory)) {
                    ((TextView) view.findViewById(R.id.about_imprint_supervisory)).setText(imprintSupervisory);
                    view.findViewById(R.id.about_imprint_supervisory_row).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.about_imprint_supervisory_row).setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(imprintRegister)) {
                    ((TextView) view.findViewById(R.id.about_imprint_register)).setText(imprintRegister);
                    view.findViewById(R.id.about_imprint_register_row).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.about_imprint_register_row).setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(imprintVat)) {
                    ((TextView) view.findViewById(R.id.about_imprint_vat)).setText(imprintVat);
                    view.findViewById(R.id.about_imprint_vat_row).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.about_imprint_vat_row).setVisibility(View.GONE);
                }
            }
        }

        /**
         * Creates the fragment through the generic LayoutFragment factory with the about layout
         * and the about menu resource. The activity relies on this rather than a constructor.
         */
        public static AboutFragment newInstance() {
            return LayoutFragment.newInstance(AboutFragment.class, R.layout.fragment_about, R.menu.about);
        }

        /**
         * The view from the LayoutFragment implementation is bound before it is returned, so the
         * text is in place on first display. Later changes arrive through refreshContent.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View view = super.onCreateView(inflater, container, savedInstanceState);
            this.bindViews(view);
            return view;
        }
        
        @Override
        public boolean onOptionsItemSelected(final MenuItem item) {
        	// With no attached activity there is nothing to build the dialog on or to take the
        	// package name from, so the item is reported as not handled.
        	final Activity activity = this.getActivity();
        	if (activity == null) {
        		return false;
        	}
        	
            final int itemId = item.getItemId();
                switch (itemId) {
                    case R.id.action_deviceinfo:
                        // OK only closes the dialog. The neutral send button builds a plain-text
                        // ACTION_SEND whose text is regenerated by getDeviceInfoText at click
                        // time, and offers it through a chooser.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
                        builder.setMessage(this.getDeviceInfoText()).setTitle(R.string.dialog_deviceinfo).setCancelable(true).setNeutralButton(this.getString(R.string.dialog_send), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final Intent sendDeviceInfo = new Intent(Intent.ACTION_SEND);
                                sendDeviceInfo.setType("text/plain");
                                // Clears the share target launched from here out of this task when
                                // the task is reset.
                                sendDeviceInfo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                sendDeviceInfo.putExtra(Intent.EXTRA_SUBJECT, AboutFragment.this.getString(R.string.dialog_deviceinfo));
                                sendDeviceInfo.putExtra(Intent.EXTRA_TEXT, AboutFragment.this.getDeviceInfoText());

                                AboutFragment.this.startActivity(Intent.createChooser(sendDeviceInfo, AboutFragment.this.getString(R.string.dialog_deviceinfo_share_text)));
                            }
                        }).setPositiveButton(this.getString(R.string.dialog_ok), null);

                        final AlertDialog alert = builder.create();
                        alert.show();

                        return true;
                    case R.id.action_share_app:
                        final Intent shareApp = new Intent(Intent.ACTION_SEND);
                        shareApp.setType("text/plain");
                        shareApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        shareApp.putExtra(Intent.EXTRA_SUBJECT, HandballUtils.getAppName() + " App");
                        // The share format string takes three arguments in order. They are the app
                        // name, a Play Store link formatted with this package name, and an App
                        // Store link formatted with apple_app_id.
                        shareApp.putExtra(Intent.EXTRA_TEXT, String.format(this.getString(R.string.dialog_share_app_text), HandballUtils.getAppName(), String.format(this.getString(R.string.weblink_playstore2), activity.getPackageName()), String.format(this.getString(R.string.weblink_appstore), SettingsManager.getInstance().apple_app_id)));

                        this.startActivity(Intent.createChooser(shareApp, this.getString(R.string.action_share_app_text)));

                        return true;
                    default:
                        return super.onOptionsItemSelected(item);
                }
        }
    }


}
