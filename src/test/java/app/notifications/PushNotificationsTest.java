/*
 * Hands data messages to FCMController.onMessageReceived the way FCM delivers them, then inspects
 * the notifications held by Robolectric's NotificationManager shadow. Before each test, settings
 * load from ClubServer, men1 is the only favourite, notifications are allowed all day and men1's
 * stored games are cleared, because GameStore keeps them between tests. game() builds one game
 * payload, push() packs the items under numbered keys, and opens() finds the screen that a tap
 * opens.
 */
package app.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import de.cronenbergertg.app.R;
import de.renritia.activity.DetailActivity;
import de.renritia.activity.MainActivity;
import de.renritia.activity.NewsDetailActivity;
import de.renritia.activity.SolvoLinActivity;
import de.renritia.fcm.FCMController;

import app.control.AppState;
import app.control.Prefs;
import app.control.SettingsManager;
import app.league.loader.SettingsLoadTask;
import app.league.model.Game;
import app.league.model.Group;

import stubs.ClubServer;

/** Push messages handed to FCMController as FCM would, with the sample club's settings loaded. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Only the group, league and game ids vary; the scores are fixed, so the title and text can be
     * checked exactly.
     */
    private static String game(String groupID, String leagueID, String gameID) {
        return "{\"groupID\":\"" + groupID + "\",\"leagueID\":\"" + leagueID + "\",\"leagueName\":\"Verbandsliga\",\"game\":{"
                + "\"d\":\"2026-05-01T18:30:00+02:00\",\"g\":\"" + gameID + "\",\"id\":\"" + gameID + "\","
                + "\"tH\":\"Cronenberger TG\",\"tG\":\"HSG Bergtal\",\"a\":\"1\",\"aN\":\"Hauptstraße 12\",\"aS\":\"42349\","
                + "\"aC\":\"Wuppertal\",\"aCo\":\"GER\",\"sH\":28,\"sG\":25,\"hH\":14,\"hG\":12,\"cH\":0,\"cG\":0,\"r\":\"nna\",\"ve\":0}}";
    }

    /**
     * Each call gets a new controller; the overload below takes a given one so that several
     * messages reach the same instance.
     */
    private static void push(String type, String... items) {
        push(new FCMController(), type, items);
    }

    private static void push(FCMController service, String type, String... items) {
        Bundle data = new Bundle();
        data.putString("type", type);
        // The keys are the type plus a 1-based index, for example "relocation1" and "relocation2"
        // for two items.
        for (int i = 0; i < items.length; i++)
            data.putString(type + (i + 1), items[i]);
        service.onMessageReceived(new RemoteMessage(data));
    }

    private void pref(int key, String value) {
        Prefs.putString(ctx.getString(key), value);
    }

    private List<Notification> posted() {
        return shadowOf(manager).getAllNotifications();
    }

    private static String title(Notification n) {
        return n.extras.getString(Notification.EXTRA_TITLE);
    }

    /** The screen a tap opens: the top of the notification's back stack. */
    private static Intent opens(Notification n) {
        Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
        // The content intent may hold a back stack, and the last intent in it is the activity
        // shown.
        return stack[stack.length - 1];
    }

    @BeforeClass
    public static void startServer() throws Exception {
        ClubServer.start();
    }

    @Before
    public void loadSettings() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new SettingsLoadTask(() -> { }).execute();
        shadowOf(Looper.getMainLooper()).idle();
        // A single favourite; tests that need two set "men1~~~wa" instead.
        pref(R.string.pref_key_list_favorites, "men1");
        // The window spans the whole day, so no message falls into quiet hours unless a test
        // changes this.
        pref(R.string.pref_key_timepicker_notifications, "00:00-23:59");
        GameStore.getInstance(ctx).clearGroup("men1");
    }

    @Test
    public void resultsOfOneGameOpenItsDetailAndStoredGamesJoinTheNext() {
        push("game", game("men1", "vlm", "101"));
        Notification n = posted().get(0);
        assertEquals("New result Men 1", title(n));
        assertEquals("Cronenberger TG 28:25 HSG Bergtal", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(DetailActivity.class.getName(), opens(n).getComponent().getClassName());

        // A second result for the same group replaces the first notification, so the count stays
        // at 1 and the title turns plural.
        push("game", game("men1", "vlm", "102"));
        assertEquals(1, posted().size());
        n = posted().get(0);
        assertEquals("New results Men 1", title(n));
        assertEquals(MainActivity.class.getName(), opens(n).getComponent().getClassName());
        // With several games the tap opens the main screen on tab 1, passed as the
        // package-prefixed showTab extra.
        assertEquals(1, opens(n).getIntExtra(ctx.getPackageName() + ".showTab", -1));
    }

    @Test
    public void dismissingResultsClearsOnlyThatGroupsStoredGames() throws Exception {
        pref(R.string.pref_key_list_favorites, "men1~~~wa");
        // The second favourite's stored games must be cleared too, or earlier tests would change
        // its count.
        GameStore.getInstance(ctx).clearGroup("wa");
        push("game", game("men1", "vlm", "101"));
        push("game", game("wa", "oawj", "201"));
        assertEquals(1, GameStore.getInstance(ctx).getNotificationsForGroup("men1").size());
        for (Notification n : posted())
            if (title(n).endsWith("Men 1"))
                n.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GameStore.getInstance(ctx).getNotificationsForGroup("men1").isEmpty());
        assertEquals(1, GameStore.getInstance(ctx).getNotificationsForGroup("wa").size());
    }

    @Test
    public void relocationOpensTheGamesDetail() {
        // One relocation message with two items should post one notification for each game.
        push("relocation", game("men1", "vlm", "101"), game("men1", "vlm", "102"));
        assertEquals("one for each game", 2, posted().size());
        Notification n = posted().get(0);
        assertEquals("Game relocated: Men 1", title(n));
        assertEquals(DetailActivity.class.getName(), opens(n).getComponent().getClassName());
    }

    @Test
    public void tickerOpensTheLiveTickerAndSkipsOnlyTheGameOnScreen() {
        pref(R.string.pref_key_list_favorites, "men1~~~wa");
        // Marks game 101 of men1's first league as shown on screen. Only that ticker is skipped,
        // so wa's ticker still posts. The field is reset right after the push so later tests are
        // not affected.
        AppState.currentGame = new Game();
        AppState.currentGame.gameID = "101";
        AppState.currentGame.league = Group.findByGroupId(SettingsManager.getInstance().groups, "men1").leagues[0];
        push("ticker", game("men1", "vlm", "101"), game("wa", "oawj", "201"));
        AppState.currentGame = null;
        assertEquals(1, posted().size());
        Notification n = posted().get(0);
        assertEquals("Live ticker Girls A", title(n));
        assertEquals(SolvoLinActivity.class.getName(), opens(n).getComponent().getClassName());
    }

    @Test
    public void newsOpensTheArticle() {
        push("news", "{\"news\":{\"t\":\"Saisonstart\",\"dT\":\"2026-05-01T18:30:00+02:00\",\"i\":\"n1\",\"d\":\"Das erste Heimspiel\"}}");
        Notification n = posted().get(0);
        assertEquals("Saisonstart", title(n));
        assertEquals(NewsDetailActivity.class.getName(), opens(n).getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void newTokenIsRegisteredWithTheClubServer() {
        // onNewToken must register the token with the club server under this client name, along
        // with the current favourites and the game-notification setting.
        AppState.clientName = "client-13";
        new FCMController().onNewToken("token-13");
        Map<String, Object> device = (Map<String, Object>) ((Map<String, Object>) ClubServer.state().get("push")).get("client-13");
        assertEquals("token-13", device.get("token"));
        assertEquals("men1", device.get("list_favorites"));
        assertEquals("1", device.get("notification_games"));
    }

    @Test
    public void filtersDisabledTypeNonFavouriteGroupAndQuietHours() {
        Prefs.putBoolean(ctx.getString(R.string.pref_key_enable_notifications), false);
        push("game", game("men1", "vlm", "101"));
        assertTrue(posted().isEmpty());
        Prefs.putBoolean(ctx.getString(R.string.pref_key_enable_notifications), true);

        // wa is not a favourite here, so its result is dropped.
        push("game", game("wa", "oawj", "201"));
        assertTrue(posted().isEmpty());

        FCMController service = new FCMController();
        // The window starts and ends at the hour two hours from now (at 14:xx both ends are
        // 16:00), so the current time is outside it. The result still posts, but on the nighttime
        // channel.
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24;
        pref(R.string.pref_key_timepicker_notifications, String.format("%02d:00-%02d:00", hour, hour));
        push(service, "game", game("men1", "vlm", "101"));
        assertEquals("results_notifications_nighttime", posted().get(0).getChannelId());
        // Restoring the full-day window sends the next result through the same controller on the
        // regular channel.
        pref(R.string.pref_key_timepicker_notifications, "00:00-23:59");
        push(service, "game", game("men1", "vlm", "102"));
        assertEquals("results_notifications", posted().get(0).getChannelId());
    }
}
