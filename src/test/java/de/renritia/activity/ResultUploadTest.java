/*
 * Drives the live ticker screen through the end-of-game result upload and through a request for
 * ticker rights, checking what the club server stores and what the user is told. Games come from
 * SolvoLinActivityTest.game with a result service name added, and are opened under a client name
 * that identifies the device to the server. Dialogs are found by fragment tag after waiting,
 * filled in and confirmed with their positive button. Server-side records are read from the tables
 * kept in ClubServer.state().
 */
package de.renritia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import de.cronenbergertg.app.R;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.control.Prefs;
import app.control.SettingsManager;
import app.dialog.RequestAdminDialog;
import app.league.model.Game;
import app.league.model.Team;
import app.util.HandballUtils;
import stubs.ClubServer;

/** Reporting the final result from the live ticker, and asking for ticker rights (stand-in club server). */
@RunWith(RobolectricTestRunner.class)
public class ResultUploadTest {

    /**
     * The server's base URL plus the ticker path, set once per class; used for direct HTTPS calls
     * made as another device.
     */
    private static String ticker;

    @BeforeClass
    public static void startServer() throws Exception {
        ticker = ClubServer.start() + "/cronenbergertg/ticker?os=android";
    }

    /** A game of stubs/cronenbergertg/data.json in a league of the given result service ("system"). */
    private static Game game(String league, String system, String id, Team home, Team guest) {
        Game game = SolvoLinActivityTest.game(league, id, home, guest);
        // Puts the result service name into the first systemInformation slot of the league that
        // SolvoLinActivityTest.game built.
        game.league.systemInformation[0] = system;
        return game;
    }

    private static SolvoLinActivity open(Game game, String client) throws Exception {
        return SolvoLinActivityTest.open(game, client);
    }

    /** This device ticks the end of the game and opens the result upload from the menu. */
    private static SolvoLinActivity endAndReport(Game game, String client) throws Exception {
        // Result submission is switched on in the settings singleton before the screen is built.
        SettingsManager.getInstance().enable_result_submission = true;
        SolvoLinActivity activity = open(game, client);
        await(() -> activity.findViewById(R.id.solvolin_actions).getVisibility() == View.VISIBLE);
        // Before the end is ticked, the upload menu item must stay hidden.
        assertFalse(uploadOffered(activity));
        // The end is ticked and then sent; the wait below lasts until the upload menu item becomes
        // visible.
        activity.findViewById(R.id.button_end).performClick();
        activity.findViewById(R.id.button_send).performClick();
        await(() -> uploadOffered(activity));
        shadowOf(activity).clickMenuItem(R.id.action_upload_result);
        return activity;
    }

    private static boolean uploadOffered(SolvoLinActivity activity) {
        // Idling first runs any main-looper work queued since the last check, such as a menu
        // update, before the item's visibility is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getOptionsMenu().findItem(R.id.action_upload_result).isVisible();
    }

    /**
     * Creates the named table in the server state when it is absent, so reading a table that
     * nobody has written yet gives an empty map, not null.
     */
    private static Map<String, Object> table(String name) {
        //noinspection unchecked
        return (Map<String, Object>) ClubServer.state().computeIfAbsent(name, k -> new ConcurrentHashMap<String, Object>());
    }

    private static Dialog dialog(SolvoLinActivity activity, String tag) throws InterruptedException {
        // A dialog fragment appears only once its transaction has run; waiting on the tag avoids
        // reading null.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * Works only for android.app.AlertDialog; for any other Dialog the cast throws.
     */
    private static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        MainActivityTest.waitFor("the screen", done);
    }

    @Test
    public void uploadsHalfTimeAndFinalScoreWithTheLogin() throws Exception {
        SolvoLinActivity activity = endAndReport(game("oawj", "noservice", "2057",
                new Team("2", "JSG Talsperre"), new Team("1", "Cronenberger TG")), "reporter");

        Dialog score = dialog(activity, "ScoreDialog");
        // Picker order: halftime home, halftime guest, final home, final guest; the values 10, 12,
        // 21, 25 must come back as halftime_home=10, halftime_guest=12, home=21, guest=25.
        int[] pickers = {R.id.picker_hH, R.id.picker_hG, R.id.picker_sH, R.id.picker_sG};
        int[] values = {10, 12, 21, 25};
        for (int i = 0; i < 4; i++)
            ((NumberPicker) score.findViewById(pickers[i])).setValue(values[i]);
        ok(score);

        Dialog login = dialog(activity, "LoginDialog");
        ((EditText) login.findViewById(R.id.login_username)).setText("results");
        ((EditText) login.findViewById(R.id.login_password)).setText("ctg-results-2025");
        ok(login);

        // Records are keyed league/game, so this upload lands under "oawj/2057", with the login
        // name stored as user.
        await(() -> table("scores").containsKey("oawj/2057"));
        assertEquals("{halftime_home=10, halftime_guest=12, home=21, guest=25, user=results}",
                table("scores").get("oawj/2057").toString());
        await(() -> "The result has been sent.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(uploadOffered(activity));
    }

    @Test
    public void aWrongLoginAsksAgainAndAResultSentMeanwhileIsReported() throws Exception {
        // A stored login with a wrong password: the upload is tried with it first, and the
        // LoginDialog only follows the rejection.
        Prefs.putString(RuntimeEnvironment.getApplication().getString(R.string.pref_key_resultservice_login_username), "results");
        Prefs.putString(RuntimeEnvironment.getApplication().getString(R.string.pref_key_resultservice_login_password), "wrong");
        SolvoLinActivity activity = endAndReport(game("vlm", "sis", "1125",
                new Team("2", "TV Lindenhof"), new Team("3", "HSG Bergtal")), "scorer");
        // The score dialog is confirmed with its initial picker values.
        ok(dialog(activity, "ScoreDialog"));

        await(() -> "Wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));
        Dialog login = dialog(activity, "LoginDialog");
        // The repeated login dialog is prefilled with the stored user name.
        assertEquals("results", ((EditText) login.findViewById(R.id.login_username)).getText().toString());

        // A record put under this game's key before the retry makes the server treat the game as
        // already reported.
        table("scores").put("vlm/1125", Map.of("user", "another club member"));
        ((EditText) login.findViewById(R.id.login_password)).setText("ctg-results-2025");
        ok(login);

        // Waits until a dialog other than the login dialog is the latest one and is showing.
        await(() -> ShadowAlertDialog.getLatestDialog() != login && ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals("A result has already been sent for this game.",
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void aDeviceWithoutTickerRightsRequestsThem() throws Exception {
        Game game = game("vlm", "sis", "1131", new Team("1", "Cronenberger TG"), new Team("2", "TV Lindenhof"));
        // A direct control request under another client name makes that client the ticker holder
        // for this game before the fan's screen opens.
        HttpsURLConnection control = (HttpsURLConnection) new URL(ticker + "&action=control&client=steward&league=vlm&game=1131").openConnection();
        control.setSSLSocketFactory(HandballUtils.createSslSocketFactory());
        assertEquals(200, control.getResponseCode());
        // Removed again in the finally block, so later tests that share the server state never see
        // this flag.
        ClubServer.state().put("ticker_open", false);
        try {
            SolvoLinActivity activity = open(game, "fan");
            assertFalse(activity.findViewById(R.id.tickerer_takeover).isShown());

            // The same request is sent twice: the first is accepted and the second is refused as a
            // repeat; each round waits for the toast and for the dialog to close before the next
            // click.
            for (String toast : new String[]{"Your request has been sent.", "You have already sent a request."}) {
                activity.findViewById(R.id.tickerer_row).performClick();
                Dialog request = dialog(activity, "RequestAdminDialog");
                ((EditText) request.findViewById(R.id.request_name)).setText("Fan Meier");
                ((EditText) request.findViewById(R.id.request_team)).setText("Men 1");
                ok(request);
                await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
                await(() -> activity.getSupportFragmentManager().findFragmentByTag("RequestAdminDialog") == null);
            }
            // Keyed by client name, the stored request holds the entered name and team with status
            // pending.
            assertEquals("{name=Fan Meier, team=Men 1, status=pending}", table("tickerRequests").get("fan").toString());

            // either answer reaching the sending dialog after the screen was turned
            activity.findViewById(R.id.tickerer_row).performClick();
            dialog(activity, "RequestAdminDialog");
            RequestAdminDialog sender = (RequestAdminDialog) activity.getSupportFragmentManager().findFragmentByTag("RequestAdminDialog");
            // The activity is recreated while the dialog is open; the old fragment instance is
            // then given both answers and must not throw.
            activity.recreate();
            ShadowLooper.idleMainLooper();
            sender.onLoadFailed();
            sender.onLoad();
        } finally {
            ClubServer.state().remove("ticker_open");
        }
    }
}
