/*
 * Exercises VisitGameActivity against ClubServer: a registration with one extra person, the
 * server's 422 for a name already registered, its 429 for too few seats, and removing a person
 * from a stored pre-registration. Each test builds a Game for league "vlm" and group "men1" and
 * starts the activity with it as the extra. It fills the form and the person dialog as a user
 * would, saves through the menu, and polls with await() until the answer reaches the UI. Results
 * are checked in three places: the views, the server's recorded registrations from
 * ClubServer.state(), and what HandballUtils stored locally for the game.
 */
package de.renritia.activity.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import de.cronenbergertg.app.R;

import app.control.AppState;
import app.control.SettingsManager;
import app.league.model.ContactRequest;
import app.league.model.Game;
import app.league.model.Group;
import app.league.model.Team;
import app.util.HandballUtils;
import stubs.ClubServer;

/** Visitor registration against the stand-in club server: register, its answers 422 and 429, remove a person. */
@RunWith(RobolectricTestRunner.class)
public class VisitGameActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ClubServer.start();
    }

    @Before
    public void loadSettings() throws Exception {
        // Before every test the settings are fetched and reloaded into SettingsManager, and
        // AppState.clientName gets a fixed value.
        SettingsManager.retrieveSettings();
        SettingsManager.reload();
        AppState.clientName = "visitor";
    }

    private static VisitGameActivity open(String gameId) {
        // Only the fields set here are filled; league and game must be ones the server knows,
        // since ClubServer's visit() answers 404 for an unknown game.
        Game game = new Game();
        game.gameID = gameId;
        game.league = new Group.League();
        game.league.leagueID = "vlm";
        game.group = new Group();
        game.group.groupID = "men1";
        game.homeTeam = new Team("5", "TuS Wiesental");
        game.guestTeam = new Team("1", "Cronenberger TG");
        // The Game is passed under the package name plus ".game", the key the activity is expected
        // to read it from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisitGameActivity.class)
                .putExtra(RuntimeEnvironment.getApplication().getPackageName() + ".game", game);
        return Robolectric.buildActivity(VisitGameActivity.class, intent).setup().get();
    }

    /** Another visitor's pre-registration, sent straight to the server; returns its answer. */
    private static JSONObject preregister(String gameId, String form) throws Exception {
        // Formats the contact_data_url resource with the same fixed group and league values as
        // open() plus the action and gameId, so this registration lands in the same list the
        // activity uses.
        URL url = new URL(String.format(RuntimeEnvironment.getApplication().getString(R.string.contact_data_url),
                "cronenbergertg", "preregister", "men1", "vlm", gameId));
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        // Connects with the socket factory the app itself builds rather than the JVM's default
        // one.
        connection.setSSLSocketFactory(HandballUtils.createSslSocketFactory());
        // With output enabled, asking for the output stream turns the default GET into a POST
        // whose body is the form written below.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        // ClubServer puts the registration id under "message" and the seats under "data", which
        // the third test reads back.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds, each advancing the main looper by 100 ms of looper time and sleeping
        // 20 ms of real time so background requests can finish; after about 6 seconds of sleeping
        // the final assertion fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void fillForm(VisitGameActivity activity, String name) {
        String[][] fields = {{"name", name}, {"street", "Hauptstraße 1"}, {"zip", "42349"}, {"city", "Wuppertal"}, {"phone", "0202 123"}};
        // Each field's view id is looked up by its resource name, so the first element of every
        // pair must be an id defined in the layout.
        for (String[] field : fields)
            ((EditText) activity.findViewById(activity.getResources().getIdentifier(field[0], "id", activity.getPackageName()))).setText(field[1]);
        activity.findViewById(R.id.privacy).performClick();
        activity.findViewById(R.id.hygiene).performClick();
    }

    /** Through the add button and AddPersonDialog, as a user adds a person. */
    private static void addPerson(VisitGameActivity activity, String name) {
        activity.findViewById(R.id.add_person).performClick();
        // Idling shows the dialog, so ShadowDialog reports it as the latest one.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        RadioGroup gg = dialog.findViewById(R.id.gg);
        // Checks the second child of the gg group; the first test expects this person to be sent
        // with gg=1.
        gg.check(gg.getChildAt(1).getId());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button, idling lets the dialog's result run so the new row can be
        // added to the table.
        ShadowLooper.idleMainLooper();
    }

    private static List<View> personRows(VisitGameActivity activity) {
        ViewGroup table = activity.findViewById(R.id.contact_data_additional_table);
        List<View> rows = new ArrayList<>();
        // Only children carrying the row id are returned; any other children of the table are
        // skipped.
        for (int i = 0; i < table.getChildCount(); i++)
            if (table.getChildAt(i).getId() == R.id.contact_data_additional_row)
                rows.add(table.getChildAt(i));
        return rows;
    }

    private static String latestMessage() {
        // Reads the message view of the newest dialog, so the caller must already know that the
        // latest dialog is an AlertDialog with a message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static List<Map<String, Object>> registrations(String gameId) {
        // ClubServer keeps registrations under "visits", keyed "league/game"; each entry is a map
        // with id, persons, seats and expiry.
        return (List<Map<String, Object>>) ((Map<?, ?>) ClubServer.state().get("visits")).get("vlm/" + gameId);
    }

    @Test
    public void registersWithAnAdditionalPersonAndShowsTheNumber() throws Exception {
        VisitGameActivity activity = open("1124");
        fillForm(activity, "Paula Berg");
        addPerson(activity, "Rudi Berg");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // The wait ends when a view with the reg_id id appears, which the test takes as the saved
        // state of the screen.
        await(() -> activity.findViewById(R.id.reg_id) != null);

        Map<String, Object> sent = registrations("1124").get(0);
        // The added person's 1 matches the second radio button chosen in addPerson; the main
        // person comes first in the sent list.
        assertEquals("[{name=Paula Berg, gg=0}, {name=Rudi Berg, gg=1}]", sent.get("persons").toString());
        assertEquals(String.valueOf(sent.get("id")), ((TextView) activity.findViewById(R.id.reg_id)).getText().toString());
        // ClubServer returns its preregistration_minutes as data.expiration, and the subtitle is
        // expected to show it as 60 minutes.
        assertEquals("Pre-registered: valid for another 60 minutes", ((TextView) activity.findViewById(R.id.subtitle)).getText().toString());
        // ClubServer hands out the lowest free seats in person order, so on a game with no other
        // registrations the main person gets seat 1 and the first extra row shows seat 2.
        assertEquals("Rudi Berg (seat 2)", ((TextView) personRows(activity).get(0).findViewById(R.id.contact_data_additional_row_name)).getText().toString());
        // The local copy must carry the id the server assigned; the cast boxes it so it compares
        // equal to the server's Long.
        assertEquals(sent.get("id"), (long) HandballUtils.getContactDataForGame("vlm", "1124").id);
    }

    @Test
    public void duplicatePersonAndTooFewSeatsAreShownOnTheForm() throws Exception {
        // Two earlier registrations of four persons each take 8 seats, leaving 2 of the 10 seats
        // the comment further down assumes.
        preregister("1125", "name=Anna&additional_persons[0][name]=Ben&additional_persons[1][name]=Carl&additional_persons[2][name]=Dora");
        preregister("1125", "name=Emil&additional_persons[0][name]=Fritz&additional_persons[1][name]=Gina&additional_persons[2][name]=Hans");
        VisitGameActivity activity = open("1125");
        fillForm(activity, "Ida");
        addPerson(activity, "Ben");

        shadowOf(activity).clickMenuItem(R.id.action_save);   // 422: the person at index 1 is registered already
        // The instanceof test guards latestMessage(), which needs an AlertDialog's message view,
        // while another dialog may still be the latest.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && latestMessage().contains("Ben is already"));

        // Deletes the clashing row and confirms the delete dialog with its positive button.
        personRows(activity).get(0).findViewById(R.id.contact_data_additional_row_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        addPerson(activity, "Jana");
        addPerson(activity, "Karl");
        shadowOf(activity).clickMenuItem(R.id.action_save);   // 429: 3 persons, 2 of 10 seats free
        await(() -> latestMessage().startsWith("Only 2 seats are still free. A pre-registered seat may become free in"));
        // Neither failed save was stored by the server, so only the two earlier registrations
        // exist.
        assertEquals(2, registrations("1125").size());
        assertEquals(R.id.name, activity.findViewById(R.id.name).getId());   // still the form
    }

    @Test
    public void removesAPersonFromTheRegistration() throws Exception {
        // Registers on the server first, then saves a matching local ContactRequest carrying the
        // server's id and seats, so the activity opens on an existing registration with two extra
        // persons.
        JSONObject answer = preregister("1131", "name=Lena&additional_persons[0][name]=Mia&additional_persons[0][gg]=1&additional_persons[1][name]=Nils&additional_persons[1][gg]=0");
        HandballUtils.saveContactDataForGame("vlm", "1131", ContactRequest.fromJson(new JSONObject()
                .put("contactData", new JSONObject("{name: 'Lena', street: 'a', zip: '1', city: 'b', phone: '2', gg: '0',"
                        + " additionalPersons: [{name: 'Mia', gg: '1'}, {name: 'Nils', gg: '0'}]}"))
                .put("action", "preregister").put("id", answer.getInt("message")).put("seats", answer.getJSONObject("data").getJSONArray("seats"))));
        VisitGameActivity activity = open("1131");
        assertEquals(2, personRows(activity).size());

        // Deleting the first extra row and confirming it should send the change to the server; the
        // wait ends when the table shows one row.
        personRows(activity).get(0).findViewById(R.id.contact_data_additional_row_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> personRows(activity).size() == 1);

        // On the server the same registration now lists only the main person and the remaining
        // extra person.
        assertEquals("[{name=Lena, gg=0}, {name=Nils, gg=0}]", registrations("1131").get(0).get("persons").toString());
        assertTrue(((TextView) personRows(activity).get(0).findViewById(R.id.contact_data_additional_row_name)).getText().toString().startsWith("Nils"));
        // The locally stored copy shrinks as well, to one additional person.
        assertEquals(1, HandballUtils.getContactDataForGame("vlm", "1131").contactData.additionalPersons.size());
    }
}
