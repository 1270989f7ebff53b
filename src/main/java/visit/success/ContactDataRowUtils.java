/*
 * Fragment that collects a visitor's contact data for one game and submits it. onCreate copies the
 * launch arguments written by createInstance into fields. onCreateView fills the form from stored
 * data or from an initial ContactData and builds the table of additional persons. That table grows
 * through AddPersonDialog submissions and shrinks through confirmed deletions, with renumbering.
 * Saving from the menu validates the form and starts a VisitRequestTask. Its outcome returns
 * through the TickerEventListener callbacks, which clear the running-task field, hide the loading
 * screen, and then either show an error dialog or store the data and hand it to VisitGameActivity.
 */
package visit.success;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.control.Prefs;
import app.control.SettingsManager;
import app.dialog.AddPersonDialog;
import app.fragments.LayoutFragment;
import app.league.loader.TickerEventListener;
import app.league.loader.VisitRequestTask;
import app.league.model.ContactData;
import app.league.model.ContactRequest;
import app.util.HandballUtils;

import de.cronenbergertg.app.R;
import de.renritia.activity.visit.VisitGameActivity;

import java.util.ArrayList;
import java.util.List;

public class ContactDataRowUtils extends LayoutFragment implements AddPersonDialog.OnPersonSubmitListener, TickerEventListener {

    /**
     * Launch arguments copied in onCreate. action also selects the message family in onLimitReached,
     * where the value preregister gets the variant that includes an expiration text.
     */
    private String action, groupId;
    private String leagueId;
    private String gameId;
    private String blockId;
    private String token;
    private String homeTeam, guestTeam;
    private String date;
    /**
     * When non-null, the form and its additional persons are prefilled from this data instead of
     * through HandballUtils.loadContactData.
     */
    private ContactData initialContact;
    /**
     * Set whenever a policy dialog is opened. The next toggleHygieneCheckbox or
     * togglePrivacyCheckbox call then leaves its checkbox unchanged and clears the flag, so one
     * toggle is skipped for each dialog opened.
     */
    private boolean policyShown = false;
    /**
     * Stays false until the first showGgYesDialog call, which only sets it; the dialog appears
     * from the second call on.
     */
    private boolean ggShown = false;
    /**
     * Non-null while a VisitRequestTask is running. submitContactData refuses to start another one, and
     * every listener callback resets the field so the user can submit again.
     */
    private VisitRequestTask requestTask;

    /**
     * The flag is set before the context check, so a later toggle is skipped even when no dialog
     * could be shown. After showing, the message is replaced with its HTML-parsed form so that
     * markup in the string is rendered.
     */
    private void showHygienePolicy() {
        policyShown = true;
        if (getContext() == null) return;
        Dialog dialog = HandballUtils.createDialog(getContext(), R.string.visit_game_policies_hygiene_title, R.string.visit_game_policies_hygiene_message, R.string.dialog_ok, null, 0, null, 0, null, true, null);
        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.message)).setText(Html.fromHtml(getString(R.string.visit_game_policies_hygiene_message)));
    }

    private void showPrivacyPolicy() {
        policyShown = true;
        if (getContext() == null) return;
        Dialog dialog = HandballUtils.createDialog(getContext(), R.string.visit_game_policies_privacy_title, R.string.visit_game_policies_privacy_message, R.string.dialog_ok, null, 0, null, 0, null, true, null);
        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.message)).setText(Html.fromHtml(getString(R.string.visit_game_policies_privacy_message)));
    }

    /**
     * Unlike the other two policy dialogs, this one goes through showDialog with the activity, and
     * its message text is not reparsed as HTML.
     */
    private void showTruthfulnessPolicy() {
        policyShown = true;
        HandballUtils.showDialog(getActivity(), R.string.visit_game_policies_truthful_title, R.string.visit_game_policies_truthful_message, R.string.dialog_ok, null, 0, null, 0, null, true, null);
    }

    /**
     * Takes the fragment and root view explicitly. row is the 0-based index; it is shown one
     * higher (0 becomes "1.") and stored as the row's tag. Adding any row hides the empty-table
     * placeholder and shows the header. A gg value equal to the string 1 displays yes, and any
     * other value, including null, displays no.
     */
    public static void addAdditionalPersonRow(Fragment context, View view, String name, String gg, int row, boolean enableDeleteButton) {
        ViewGroup vg = view.findViewById(R.id.contact_data_additional_table);
        vg.findViewById(R.id.contact_data_additional_no_persons_row).setVisibility(View.GONE);
        vg.findViewById(R.id.contact_data_additional_header_row).setVisibility(View.VISIBLE);
        View newRow = context.getLayoutInflater().inflate(R.layout.tablerow_contact_data_additional, null);
        ((TextView) newRow.findViewById(R.id.contact_data_additional_row_number)).setText((row + 1) + ".");
        ((TextView) newRow.findViewById(R.id.contact_data_additional_row_name)).setText(name);
        ((TextView) newRow.findViewById(R.id.contact_data_additional_row_gg)).setText("1".equals(gg) ? R.string.dialog_yes : R.string.dialog_no);
        newRow.findViewById(R.id.contact_data_additional_row_delete).setVisibility(enableDeleteButton ? View.VISIBLE : View.GONE);
        newRow.setTag(row);
        vg.addView(newRow);
    }

    /**
     * Shows the add button only while rows is below the configured maximum. For example, with a
     * maximum of 3, two rows keep it visible and three hide it. A layout without the button is
     * left alone.
     */
    private void updateAddPersonButton(View view, int rows) {
        View addPersonButton = view.findViewById(R.id.add_person);
        if (addPersonButton == null) return;
        addPersonButton.setVisibility(rows < SettingsManager.getInstance().visitors_maximum_additional_persons ? View.VISIBLE : View.GONE);
    }

    /**
     * Looks for exact, case-sensitive repeats among the candidate name, the main contact name and
     * every additional row name, collecting them in a list and failing at the first name already
     * present. Passing null skips the candidate, which is how the save path checks the existing
     * form on its own. For example, candidate Anna with main name Anna returns false. Without a
     * view it reports false, which blocks the add.
     */
    private boolean isNameUnique(String newName) {
        if (getView() == null) return false;
        List<String> names = new ArrayList<>();
        if (newName != null) names.add(newName);
        String firstPersonName = ((EditText) getView().findViewById(R.id.name)).getText().toString();
        if (names.contains(firstPersonName)) return false;
        names.add(firstPersonName);
        ViewGroup vg = getView().findViewById(R.id.contact_data_additional_table);
        for (int i = 0; i < vg.getChildCount(); i++) {
            View row = vg.getChildAt(i);
            if (row.getId() == R.id.contact_data_additional_row) {
                String additionalPersonName = ((TextView) row.findViewById(R.id.contact_data_additional_row_name)).getText().toString();
                if (names.contains(additionalPersonName)) return false;
                names.add(additionalPersonName);
            }
        }
        return true;
    }

    /**
     * Counts only children that carry the row id, so the header and placeholder rows in the same
     * table are excluded.
     */
    private int countAdditionalPersons() {
        if (getView() == null) return 0;
        int numRows = 0;
        ViewGroup vg = getView().findViewById(R.id.contact_data_additional_table);
        for (int i = 0; i < vg.getChildCount(); i++) {
            View row = vg.getChildAt(i);
            if (row.getId() == R.id.contact_data_additional_row) {
                numRows++;
            }
        }
        return numRows;
    }

    /**
     * Expects the delete button to sit directly inside a person row. That parent row supplies the
     * name for the confirmation text, and only the yes button removes the row.
     */
    public void OnClickRemovePerson(View view) {
        View parentRow = (View) view.getParent();
        if (parentRow == null || getView() == null) return;
        CharSequence name = ((TextView) parentRow.findViewById(R.id.contact_data_additional_row_name)).getText();
        HandballUtils.showMessageDialog(getActivity(), R.string.visit_game_delete_additional_person_title,
                String.format(getString(R.string.visit_game_delete_additional_person_message), name)
                , R.string.dialog_yes, (dialog, which) -> onRemovePersonConfirmed(parentRow, dialog, which), R.string.dialog_no, null, 0, null, true, null);
    }

    private void onRemovePersonConfirmed(View parentRow, DialogInterface dialog, int which) {
        removeAdditionalPersonRow(getView(), parentRow);
    }

    private void showDuplicateNameError(String message) {
        HandballUtils.showMessageDialog(getActivity(), R.string.visit_game_duplicate_title,
                message, R.string.dialog_ok, null, 0, null, 0, null, true, null);
    }

    /**
     * An empty or null message falls back to the generic failure text; any other message is
     * inserted into the formatted variant.
     */
    private void showSendFailedError(String message) {
        HandballUtils
                .showMessageDialog(getActivity(), R.string.visit_game_send_failed_title,
                        TextUtils.isEmpty(message) ? getString(R.string.visit_game_send_failed_message) : String.format(getString(R.string.visit_game_send_failed_message_text), message),
                        R.string.dialog_ok, null, 0, null, 0, null, true, null);
    }

    private void showLimitReachedError(String message) {
        HandballUtils.showMessageDialog(getActivity(), R.string.visit_game_limit_reached_title, message, R.string.dialog_ok, null, 0, null, 0, null, true, null);
    }

    /**
     * If either field is empty, nothing happens and the dialog stays open; a duplicate name shows
     * a toast and also keeps it open. The count taken before adding becomes the new row's index.
     * For example, two existing rows give index 2, shown as "3.", and the button check then uses
     * three.
     */
    @Override
    public void onPersonSubmitted(AddPersonDialog dialog, String personName, String personHasGG) {
        if (getView() == null) return;
        if (!TextUtils.isEmpty(personName) && !TextUtils.isEmpty(personHasGG)) {
            if (!isNameUnique(personName)) {
                Toast.makeText(getActivity(), getString(R.string.visit_game_additional_person_duplicate_name), Toast.LENGTH_SHORT).show();
                return;
            }
            dialog.dismiss();
            int numRows = countAdditionalPersons();
            this.addAdditionalPersonRow(this, getView(), personName, personHasGG, numRows, true);
            this.updateAddPersonButton(getView(), numRows + 1);
        }
    }

    /**
     * errorPerson indexes the persons that were sent, and values above the additional-person count
     * leave the name empty. For example, with two additional persons, 2 names the second one,
     * while 3 gives an empty name in the duplicate message.
     */
    @Override
    public void onDuplicateRegistration(ContactData sentData, int errorPerson) {
        requestTask = null;
        String personName = "";
        if (errorPerson <= sentData.additionalPersons.size())
            personName = errorPerson == 0 ? sentData.name : sentData.additionalPersons.get(errorPerson - 1).name; // errorPerson == 0: the main contact
        String message = String.format(getString(R.string.visit_game_duplicate_message), personName);
        HandballUtils.hideLoadingScreen(getActivity(), () -> showDuplicateNameError(message));
    }

    @Override
    public void onLimitReached(ContactData sentData, int numInGroup, Integer expiration) {
        requestTask = null;
        String message;
        // For preregistration, expiration picks one of four texts: null, negative (shown as its
        // absolute value, so -5 appears as 5), positive, or zero. The group count then picks the
        // plural, single or zero message. Other actions ignore expiration entirely.
        if (action.equals("preregister")) {
            String expirationString;
            if (expiration != null) {
                if (expiration < 0) {
                    expirationString = String.format(getString(R.string.visit_game_limit_reached_expiration_p), Math.abs(expiration));
                } else if (expiration > 0) {
                    expirationString = String.format(getString(R.string.visit_game_limit_reached_expiration_a), expiration);
                } else {
                    expirationString = getString(R.string.visit_game_limit_reached_expiration_0);
                }
            } else {
                expirationString = getString(R.string.visit_game_limit_reached_expiration_null);
            }
            if (numInGroup > 1) {
                message = String.format(getString(R.string.visit_game_limit_reached_message_preregister_n), numInGroup, expirationString);
            } else if (numInGroup == 1) {
                message = String.format(getString(R.string.visit_game_limit_reached_message_preregister_1), expirationString);
            } else {
                message = String.format(getString(R.string.visit_game_limit_reached_message_preregister_0), expirationString);
            }
        } else {
            if (numInGroup > 1) {
                message = String.format(getString(R.string.visit_game_limit_reached_message_visit_n), numInGroup);
            } else if (numInGroup == 1) {
                message = getString(R.string.visit_game_limit_reached_message_visit_1);
            } else {
                message = getString(R.string.visit_game_limit_reached_message_visit_0);
            }
        }
        // The error dialog is deferred until the loading screen has been hidden.
        HandballUtils.hideLoadingScreen(getActivity(), () -> showLimitReachedError(message));
    }

    /**
     * messageID is not used; only message decides between the generic and the detailed failure
     * text.
     */
    @Override
    public void onRequestFailed(String messageID, String message) {
        requestTask = null;
        HandballUtils.hideLoadingScreen(getActivity(), () -> showSendFailedError(message));
    }

    /**
     * Success path: the ContactRequest is stored for this league and game, and the policies
     * preference key is written. With visitors_remember_policies on, later forms therefore start
     * with both policy boxes checked. The host activity must be a VisitGameActivity for the
     * handover to work.
     */
    private void saveAndSubmit(ContactData contactData, String eventID, int eventNumber, String[] additionalPersonIDs, Integer expiration) {
        ContactRequest validatedData = new ContactRequest(contactData, eventID, eventNumber, additionalPersonIDs, expiration);
        HandballUtils.saveContactDataForGame(leagueId, gameId, validatedData);
        Prefs.putBoolean(getString(R.string.save_visitors_visit_game_policies), true);
        if (getActivity() != null) ((VisitGameActivity) getActivity()).showRegistrationFragment(validatedData);
    }

    /**
     * As on the error paths, saving and navigation wait until the loading screen is hidden.
     */
    @Override
    public void onRequestSucceeded(ContactData contactData, String eventID, int eventNumber, String[] additionalPersonIDs, Integer expiration) {
        requestTask = null;
        HandballUtils.hideLoadingScreen(getActivity(), () -> saveAndSubmit(contactData, eventID, eventNumber, additionalPersonIDs, expiration));
    }

    /**
     * The argument keys written here must match the keys read in onCreate; the layout and menu ids
     * are passed to LayoutFragment.newInstance.
     */
    public static ContactDataRowUtils createInstance(String action, String groupID, String leagueID, String gameID, String blockID, String token, String homeTeam, String guestTeam, String date, ContactData initialContactData) {
        ContactDataRowUtils fragment = newInstance(ContactDataRowUtils.class, R.layout.fragment_visit_game, R.menu.visit_game);
        fragment.getArguments().putString("action", action);
        fragment.getArguments().putString("groupID", groupID);
        fragment.getArguments().putString("leagueID", leagueID);
        fragment.getArguments().putString("token", token);
        fragment.getArguments().putString("gameID", gameID);
        fragment.getArguments().putString("blockID", blockID);
        fragment.getArguments().putString("homeTeam", homeTeam);
        fragment.getArguments().putString("guestTeam", guestTeam);
        fragment.getArguments().putString("date", date);
        fragment.getArguments().putSerializable("initialContactData", initialContactData);
        return fragment;
    }

    /**
     * Returns at once if the row is already detached. After removal, the remaining person rows are
     * renumbered 1, 2, and so on in child order. With none left, the placeholder returns and the
     * header hides. In every case, the add button is re-evaluated for the new count.
     */
    private void removeAdditionalPersonRow(View view, View row) {
        if (row.getParent() == null) return;
        ViewGroup parent = (ViewGroup) row.getParent();
        parent.removeView(row);
        int numRows = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getId() == R.id.contact_data_additional_row) {
                numRows++;
                ((TextView) child.findViewById(R.id.contact_data_additional_row_number)).setText(numRows + ".");
            }
        }
        if (numRows == 0) {
            parent.findViewById(R.id.contact_data_additional_no_persons_row).setVisibility(View.VISIBLE);
            parent.findViewById(R.id.contact_data_additional_header_row).setVisibility(View.GONE);
        }
        this.updateAddPersonButton(view, numRows);
    }



    /**
     * Shows the loading screen and starts the request with this fragment as its listener. The
     * stored task reference doubles as the in-flight guard that the callbacks clear.
     */
    private void submitContactData(ContactData contactData) {
        if (requestTask != null) return; // Prevent double loading
        HandballUtils.showLoadingScreen(getActivity(), SettingsManager.getInstance().loadingSponsors, false);
        (requestTask = new VisitRequestTask(this, contactData, action, blockId, token, 0)).execute(groupId, leagueId, gameId);
    }

    /**
     * Shown through the child fragment manager and tagged with the dialog's simple class name.
     */
    public void showDialogFragment() {
        DialogFragment alert = AddPersonDialog.newInstance();
        alert.show(getChildFragmentManager(), alert.getClass().getSimpleName());
    }

    public void showGgYesDialog() {
        if (getContext() == null)
            return;
        if (ggShown) {
            Dialog dialog = HandballUtils.createDialog(getContext(), R.string.visit_game_contact_data_gg_yes_title, R.string.visit_game_contact_data_gg_yes_message, R.string.dialog_ok, null, 0, null, 0, null, true, null);
            dialog.show();
            ((TextView) dialog.findViewById(android.R.id.message)).setText(Html.fromHtml(getString(R.string.visit_game_contact_data_gg_yes_message)));
        }
        ggShown = true;
    }


    public void toggleHygieneCheckbox() {
        if (!policyShown && getView() != null) {
            AppCompatCheckBox checkbox = getView().findViewById(R.id.hygiene);
            checkbox.toggle();
        }
        policyShown = false;
    }

    public void togglePrivacyCheckbox() {
        if (!policyShown && getView() != null) {
            AppCompatCheckBox checkbox = getView().findViewById(R.id.privacy);
            checkbox.toggle();
        }
        policyShown = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read launch arguments
        action = getArguments().getString("action");
        groupId = getArguments().getString("groupID");
        leagueId = getArguments().getString("leagueID");
        gameId = getArguments().getString("gameID");
        blockId = getArguments().getString("blockID");
        token = getArguments().getString("token");
        homeTeam = getArguments().getString("homeTeam");
        guestTeam = getArguments().getString("guestTeam");
        date = getArguments().getString("date");
        initialContact = (ContactData) getArguments().getSerializable("initialContactData");
    }

    /**
     * The hygiene text takes two link handlers, one for the hygiene dialog and one for the
     * truthfulness dialog. The email and gg rows follow the visitor settings. Stored policy
     * acceptance pre-checks both boxes only when remembering is enabled and the preference key
     * exists, whatever its stored value.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) view.findViewById(R.id.homeTeam)).setText(homeTeam);
        ((TextView) view.findViewById(R.id.guestTeam)).setText(guestTeam);
        ((TextView) view.findViewById(R.id.date)).setText(date);

        HandballUtils.setHtmlTextWithLinks((TextView) view.findViewById(R.id.contact_data_policies_privacy_text), getString(R.string.visit_game_policies_privacy), () -> showPrivacyPolicy());
        HandballUtils.setHtmlTextWithLinks((TextView) view.findViewById(R.id.contact_data_policies_hygiene_text), getString(R.string.visit_game_policies_hygiene), () -> showHygienePolicy(), () -> showTruthfulnessPolicy());
        view.findViewById(R.id.email_row).setVisibility(SettingsManager.getInstance().visitors_require_email ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.gg_row).setVisibility(SettingsManager.getInstance().visitors_enable_2g_status ? View.VISIBLE : View.GONE);
        if (SettingsManager.getInstance().visitors_remember_policies && Prefs.containsKey(getString(R.string.save_visitors_visit_game_policies))) {
            ((AppCompatCheckBox) view.findViewById(R.id.privacy)).setChecked(true);
            ((AppCompatCheckBox) view.findViewById(R.id.hygiene)).setChecked(true);
        }

        // Without initial data, fields are filled by loadContactData and the add button is
        // evaluated for zero rows. With initial data, each additional person becomes a row with
        // indices 0 to n-1, and both policy boxes are checked.
        if (initialContact == null) {
            HandballUtils.loadContactData(view);
            this.updateAddPersonButton(view, 0);
        } else {
            ((EditText) view.findViewById(R.id.name)).setText(initialContact.name);
            ((EditText) view.findViewById(R.id.street)).setText(initialContact.street);
            ((EditText) view.findViewById(R.id.zip)).setText(initialContact.zip);
            ((EditText) view.findViewById(R.id.city)).setText(initialContact.city);
            ((EditText) view.findViewById(R.id.phone)).setText(initialContact.phone);
            ((EditText) view.findViewById(R.id.email)).setText(initialContact.email);
            HandballUtils.checkRadioButtonById(view, R.id.gg, initialContact.gg);
            for (int i = 0; i < initialContact.additionalPersons.size(); i++) {
                this.addAdditionalPersonRow(this, view, initialContact.additionalPersons.get(i).name, initialContact.additionalPersons.get(i).gg, i, true);
            }
            ((AppCompatCheckBox) view.findViewById(R.id.privacy)).setChecked(true);
            ((AppCompatCheckBox) view.findViewById(R.id.hygiene)).setChecked(true);
            this.updateAddPersonButton(view, initialContact.additionalPersons.size());
        }

        return view;
    }

    /**
     * Only action_save is handled here. Checks run in this order: required fields
     * (readContactDataFromView returns null), duplicate names, email format when an email was
     * given, then both policy boxes. The first failing check shows a toast and returns false.
     * Passing all of them starts the request and returns true, even if a request was already
     * running.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id != R.id.action_save) {
            return super.onOptionsItemSelected(item);
        }
        if (getView() == null) return false;

        ContactData contactData = HandballUtils.readContactDataFromView(getView(), false);
        if (contactData == null) {
            Toast.makeText(getContext(), R.string.contact_data_missing_fields, Toast.LENGTH_LONG).show();
            return false;
        } else if (!isNameUnique(null)) {
            Toast.makeText(getContext(), R.string.visit_game_duplicate_names, Toast.LENGTH_LONG).show();
            return false;
        } else if (!TextUtils.isEmpty(contactData.email) && !Patterns.EMAIL_ADDRESS.matcher(contactData.email).matches()) {
            Toast.makeText(getContext(), R.string.visit_game_wrong_email_format, Toast.LENGTH_LONG).show();
            return false;
        } else if (((AppCompatCheckBox) getView().findViewById(R.id.privacy)).isChecked() && ((AppCompatCheckBox) getView().findViewById(R.id.hygiene)).isChecked()) {
            submitContactData(contactData);
            return true;
        } else {
            Toast.makeText(getContext(), R.string.contact_data_missing_fields_policies, Toast.LENGTH_LONG).show();
            return false;
        }
    }
}
