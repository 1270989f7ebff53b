/*
 * Exercises the live ticker screen against the club server: following events posted by another
 * device, posting a goal and reading it back, and taking over control. Other devices are imitated
 * by direct HTTPS requests to the ticker URL, while the screen under test is opened with a Game
 * built here and a client name set in AppState. Server-side effects are checked in
 * ClubServer.state(), whose "ticker" map holds one entry per league/game key. ResultUploadTest
 * reuses game and open.
 */
package de.renritia.activity;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import de.cronenbergertg.app.R;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.control.AppState;
import app.league.model.Game;
import app.league.model.Group;
import app.league.model.MatchResult;
import app.league.model.Sport;
import app.league.model.Team;
import app.util.HandballUtils;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stubs.ClubServer;

/** The live ticker screen against the stand-in club server: follow, post a goal, take over. */
@RunWith(RobolectricTestRunner.class)
public class SolvoLinActivityTest {

    private static String ticker;

    @BeforeClass
    public static void startServer() throws Exception {
        ticker = ClubServer.start() + "/cronenbergertg/ticker?os=android";
    }

    /** A game of the sample club's schedule (stubs/cronenbergertg/data.json, league vlm or oawj). */
    static Game game(String league, String id, Team home, Team guest) {
        // The Game is built bare: ids, a league with two halves, handball as sport, both teams,
        // and empty full-time and half-time results.
        Game game = new Game();
        game.gameID = id;
        game.league = new Group.League();
        game.league.leagueID = league;
        game.league.halftimes = 2;
        game.group = new Group();
        game.group.sport = Sport.SPORT_HANDBALL;
        game.homeTeam = home;
        game.guestTeam = guest;
        game.score = new MatchResult();
        game.halfTimeScore = new MatchResult();
        return game;
    }

    static SolvoLinActivity open(Game game, String client) throws Exception {
        // A static field: the name stays set for every screen opened later, until the next open
        // changes it.
        AppState.clientName = client;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SolvoLinActivity.class)
                .putExtra(RuntimeEnvironment.getApplication().getPackageName() + ".game", game);
        SolvoLinActivity activity = Robolectric.buildActivity(SolvoLinActivity.class, intent).setup().get();
        // Waits until the home score text is filled in, which marks the screen as loaded for every
        // caller of open.
        await(() -> text(activity, R.id.homeTeamScore).length() > 0);
        return activity;
    }

    /** Another device's request to the ticker: a GET query, or a POST form when post is set. */
    private static void otherDevice(String form, boolean post) throws Exception {
        // A GET appends the form to the existing query parameters; a POST sends it as the body to
        // the bare ticker URL.
        URL url = new URL(post ? ticker : ticker + "&" + form);
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        // The socket factory from HandballUtils is set on this connection only.
        connection.setSSLSocketFactory(HandballUtils.createSslSocketFactory());
        if (post) {
            // setDoOutput(true) turns the request into a POST with a body.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request and waits for the answer; anything other than 200
        // fails the test.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        MainActivityTest.waitFor("the screen", done);
    }

    private static String text(SolvoLinActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The events list's texts, newest first. */
    private static String events(SolvoLinActivity activity) {
        ListAdapter adapter = ((StickyListHeadersListView) activity.findViewById(R.id.solvolin_list_events)).getAdapter();
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item is a map, and its "content" entry is the text shown in the row.
            texts.append(((Map<?, ?>) adapter.getItem(i)).get("content")).append('\n');
        }
        return texts.toString();
    }

    private static Map<?, ?> serverTicker(String game) {
        // The "ticker" map of the server state, looked up by a "league/game" key such as
        // "vlm/1124".
        return (Map<?, ?>) ((Map<?, ?>) ClubServer.state().get("ticker")).get(game);
    }

    @Test
    public void followsTheEventsAndScoreOfAnotherDevice() throws Exception {
        String game = "&league=vlm&game=1118&client=rival";
        // Three events from "rival": a home goal at 5' (1:0), a guest goal at 9' (1:1) and a card
        // at 11' whose 0:0 must not reset the score; created values 1000, 2000 and 3000 order
        // them.
        otherDevice("action=post&type=1&team=1&minute=5&half=1&home=1&guest=0&created=1000" + game, true);
        otherDevice("action=post&type=1&team=6&minute=9&half=1&home=1&guest=1&created=2000" + game, true);
        otherDevice("action=post&type=2&team=6&minute=11&half=1&home=0&guest=0&created=3000" + game, true); // a card has no score

        SolvoLinActivity activity = open(game("vlm", "1118", new Team("1", "Cronenberger TG"),
                new Team("6", "HC Rosenhuegel")), "follower");

        // Newest first: the card, then the 1:1 goal, then the 1:0 goal; each goal text carries the
        // score after that goal.
        String expected = "Yellow card, HC Rosenhuegel (11')\n1:1 goal for HC Rosenhuegel (9')\n"
                + "1:0 goal for Cronenberger TG (5')\n";
        await(() -> events(activity).equals(expected));
        // The scores come from the latest goal, 1:1, not from the card's 0:0.
        assertEquals("1", text(activity, R.id.homeTeamScore));
        assertEquals("1", text(activity, R.id.guestTeamScore));
        assertEquals("Ticker rival", text(activity, R.id.tickerer));
        // Another client holds the ticker, so this device gets no action buttons.
        assertEquals(View.GONE, activity.findViewById(R.id.solvolin_actions).getVisibility());
        activity.recreate();   // turned: the system makes the pages' fragments anew
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void postsAGoalThatTheServerStoresAndServesAgain() throws Exception {
        Game game = game("vlm", "1124", new Team("5", "TuS Wiesental"), new Team("1", "Cronenberger TG"));
        SolvoLinActivity ticking = open(game, "poster");
        await(() -> ticking.findViewById(R.id.solvolin_actions).getVisibility() == View.VISIBLE);

        // One home goal: plus, then send.
        ticking.findViewById(R.id.button_home_plus).performClick();
        ticking.findViewById(R.id.button_send).performClick();
        await(() -> serverTicker("vlm/1124") != null
                && !((List<?>) serverTicker("vlm/1124").get("events")).isEmpty());

        Map<?, ?> stored = (Map<?, ?>) ((List<?>) serverTicker("vlm/1124").get("events")).get(0);
        // Numbers come back as Long: type 1 for the goal, team "5" as the home team's id, and a
        // 1:0 score.
        assertEquals(1L, stored.get("ty"));
        assertEquals("5", stored.get("team"));
        assertEquals(1L, stored.get("sH"));
        assertEquals(0L, stored.get("sG"));

        // A second screen under another client name, built from a fresh Game, must read the goal
        // back from the server.
        SolvoLinActivity following = open(game("vlm", "1124", new Team("5", "TuS Wiesental"),
                new Team("1", "Cronenberger TG")), "viewer");
        await(() -> events(following).equals("1:0 goal for TuS Wiesental (1')\n"));
        assertEquals("1", text(following, R.id.homeTeamScore));
    }

    @Test
    public void takesOverControlFromAnotherDevice() throws Exception {
        // A GET control request makes "rival" the holder of oawj/2052 before this device opens the
        // game.
        otherDevice("action=control&client=rival&league=oawj&game=2052", false);
        SolvoLinActivity activity = open(game("oawj", "2052", new Team("1", "Cronenberger TG"),
                new Team("4", "HSG Bergtal")), "taker");
        assertEquals(View.GONE, activity.findViewById(R.id.solvolin_actions).getVisibility());

        await(() -> activity.findViewById(R.id.tickerer_takeover).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.tickerer_takeover).performClick();
        // Idling lets the confirmation dialog show; its positive button confirms the takeover.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The server's holder entry changes to this device's client name, after which the action
        // buttons must be visible.
        await(() -> "taker".equals(serverTicker("oawj/2052").get("holder")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.solvolin_actions).getVisibility());
    }
}
