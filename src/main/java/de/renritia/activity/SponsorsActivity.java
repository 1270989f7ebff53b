/*
 * Shows the sponsors as swipeable pages inside a drawer activity, one page per sponsor record held
 * by SettingsManager. onCreate puts a SponsorListFragment in the container and passes the optional
 * sponsorId extra, so the pager starts on that sponsor. onNewIntent selects the new sponsor and
 * rebuilds the pager. Each page gives its actions menu the page position as its view id, and the
 * click handlers climb from the tapped button to that menu to index the fragment's items array.
 */
package de.renritia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.control.SettingsManager;
import app.control.FileUtils;
import app.fragments.LayoutFragment;
import app.fragments.ItemPagerFragment;
import app.league.model.Sponsor;
import app.util.HandballUtils;

import de.cronenbergertg.app.R;
import com.getbase.floatingactionbutton.FloatingActionButton;

public class SponsorsActivity extends DrawerActivity implements View.OnClickListener {

    /**
     * The cast assumes the container holds the SponsorListFragment added in onCreate; every caller
     * uses the result without a null check.
     */
    private SponsorListFragment getSponsorFragment() {
        return (SponsorListFragment) getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public static class SponsorFragment extends ItemPagerFragment.PagerItemFragment {

        /**
         * The file name is the sponsor's image field plus ".png", so "acme" becomes "acme.png". It
         * is bound both when the view is created and again on page selection.
         */
        private void loadSponsorImage() {
            Sponsor item = (Sponsor) this.item;
            String image = item.image+".png";
            ItemPagerFragment.bindImage(this, root, getImageViewId(), image, null, screenSize, false);
        }

        @Override
        protected int getImageViewId() {
            return R.id.sponsor_image;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            Sponsor item = (Sponsor) this.item;
            ViewGroup actions_menu = view.findViewWithTag("ActionsMenu");
            // The page position becomes the menu's id so the activity can find the sponsor on click
            actions_menu.setId(position);
            // Each of the four action buttons is hidden when its sponsor field is null or empty,
            // so only usable actions remain.
            if(TextUtils.isEmpty(item.facebook)) {
                actions_menu.findViewById(R.id.sponsor_action_facebook).setVisibility(View.GONE);
            }
            if(TextUtils.isEmpty(item.website)) {
                actions_menu.findViewById(R.id.sponsor_action_www).setVisibility(View.GONE);
            }
            if(TextUtils.isEmpty(item.phone)) {
                actions_menu.findViewById(R.id.sponsor_action_call).setVisibility(View.GONE);
            }
            if(TextUtils.isEmpty(item.email)) {
                actions_menu.findViewById(R.id.sponsor_action_email).setVisibility(View.GONE);
            }
            // With a light action bar colour all four buttons get black icons; this lookup also
            // runs for buttons that were just hidden.
            if(getResources().getBoolean(R.bool.actionbar_color_light)) {
                ((FloatingActionButton) actions_menu.findViewById(R.id.sponsor_action_facebook)).setIcon(R.drawable.ic_facebook_black_36dp);
                ((FloatingActionButton) actions_menu.findViewById(R.id.sponsor_action_www)).setIcon(R.drawable.ic_public_black_36dp);
                ((FloatingActionButton) actions_menu.findViewById(R.id.sponsor_action_call)).setIcon(R.drawable.ic_call_black_36dp);
                ((FloatingActionButton) actions_menu.findViewById(R.id.sponsor_action_email)).setIcon(R.drawable.ic_email_black_36dp);
            }
            loadSponsorImage();
            TextView descr = view.findViewById(R.id.sponsor_description);
            TextView url = view.findViewById(R.id.sponsor_url);
            descr.setText(item.description);
            // Only the first part of a pipe-separated website is shown, e.g. "a.de|b.de" shows
            // "a.de". With no website the URL view keeps its layout text.
            if(item.website != null)
                url.setText(item.website.split("\\|")[0]);
            return view;
        }

        @Override
        protected void onPageSelected() {
            loadSponsorImage();
        }

    }

    public static class SponsorListFragment extends ItemPagerFragment<Sponsor> {

        /**
         * Linear scan: if several sponsors share the id, the last match wins; with no match,
         * position is left unchanged. It only sets position, so the pager must be built or rebuilt
         * afterwards to show it.
         */
        private void selectSponsor(String sponsorId) {
            Sponsor[] sponsors = getItems();
            for(int i=0;i<sponsors.length;i++){
                if(sponsors[i].id.equals(sponsorId)) {
                    position = i;
                }
            }
        }

        @Override
        protected Sponsor[] getItems() {
            // The items are read straight from the SettingsManager singleton, so the pager shows
            // whatever sponsor list it holds at call time.
            return SettingsManager.getInstance().sponsors;
        }

        @Override
        protected ItemPagerFragment<Sponsor>.ItemPagerAdapter createPagerAdapter() {
            return new SponsorPagerAdapter(getChildFragmentManager());
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The activity always puts a sponsorId argument, but it may be null or empty; both
            // keep the default position.
            if(getArguments() != null) {
                if(!TextUtils.isEmpty(getArguments().getString("sponsorId"))) {
                    selectSponsor(getArguments().getString("sponsorId"));
                }
            }
            // A section visit is counted only on fresh creation, not when the fragment is restored
            // from saved state.
            if(savedInstanceState == null) {
                HandballUtils.countSponsorSectionClick();
            }
        }

        /**
         * Every page uses the same layout and the same SponsorFragment class, whatever its
         * position.
         */
        private class SponsorPagerAdapter extends ItemPagerFragment<Sponsor>.ItemPagerAdapter {

            SponsorPagerAdapter(FragmentManager fm) {
                super(fm);
            }

            @Override
            protected int getPageLayoutResId(int position) {
                return R.layout.fragment_sponsor;
            }

            @Override
            protected Class<? extends PagerItemFragment> getPageClass(int position) {
                return SponsorFragment.class;
            }

        }

    }

    /**
     * Title and background are applied again, then the pager is rebuilt so the pages reflect the
     * current settings.
     */
    @Override
    protected void reconfigure() {
        super.reconfigure();
        initContent();
        getSponsorFragment().initPager();
    }

    @Override
    protected void initContent() {
        // A custom section text replaces the title only when it is non-empty; otherwise the
        // existing title stays.
        if(!TextUtils.isEmpty(SettingsManager.getInstance().sponsors_section_text)) {
            setTitle(SettingsManager.getInstance().sponsors_section_text);
        }
        FileUtils.setImage(this, R.id.watermark, SettingsManager.getInstance().getAdvertisement(SettingsManager.getInstance().sponsors_background_image));
    }

    /**
     * The sponsor index comes from the tapped view's parent id. If that parent has no id, the code
     * goes one level up and looks for the ActionsMenu-tagged view, whose id SponsorFragment set to
     * the page position. Without any id the click is ignored; otherwise that sponsor's website
     * opens.
     */
    @Override
    public void onClick(View view) {
        int id = View.NO_ID;
        View v = (View)view.getParent();
        if(v != null) {
            if (v.getId() != View.NO_ID) {
                id = v.getId();
            } else {
                v = (View) v.getParent();
                View w = v.findViewWithTag("ActionsMenu");
                if(w != null) {
                    id = w.getId();
                }
            }
        }
        if(id == View.NO_ID) {
            return;
        }
        getSponsorFragment().items[id].openWebsite(this);
    }

    public void onClickCall(View view) {
        // The parent is taken to be the actions menu whose id is the page position; unlike
        // onClick, there is no fallback and no NO_ID check.
        int id = ((View)view.getParent()).getId();
        getSponsorFragment().items[id].call(this);
    }

    public void onClickEmail(View view) {
        int id = ((View)view.getParent()).getId();
        getSponsorFragment().items[id].sendEmail(this);
    }

    public void onClickFacebook(View view) {
        int id = ((View)view.getParent()).getId();
        getSponsorFragment().items[id].openFacebook(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsors);
        // No intent gives an empty id and a missing extra gives null; the fragment's isEmpty check
        // treats both as no preselection.
        String sponsor_id;
        if(getIntent() != null) {
            sponsor_id = getIntent().getStringExtra("sponsorId");
        } else {
            sponsor_id = "";
        }
        initContent();
        // The fragment is added only on first creation; on recreation the fragment manager
        // restores it together with its arguments.
        if (savedInstanceState == null) {
            Fragment f = LayoutFragment.newInstance(SponsorListFragment.class, 0, R.menu.sponsors);
            // This writes into the arguments Bundle created by LayoutFragment.newInstance and
            // relies on it being non-null.
            f.getArguments().putString("sponsorId", sponsor_id);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, f).commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent, so the getIntent calls below read the new
        // sponsorId.
        setIntent(intent);
        String sponsor_id;
        if(getIntent() != null) {
            sponsor_id = getIntent().getStringExtra("sponsorId");
        } else {
            sponsor_id = "";
        }
        // A new intent without a sponsor id leaves the current page alone. Otherwise the position
        // is set first and the pager is then rebuilt so the selection shows.
        if (!TextUtils.isEmpty(sponsor_id)) {
            getSponsorFragment().selectSponsor(sponsor_id);
            getSponsorFragment().initPager();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getCheckedItemId() {
        // Gives the base DrawerActivity the menu id it treats as the checked entry for this
        // screen.
        return R.id.action_sponsors;
    }

}
