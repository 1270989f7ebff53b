/*
 * Drives the main screen's squad page inside MainActivityTest's harness, then opens the players
 * pager, the staff page, the goalscorers list and the full-screen team photo, one per test. It
 * asserts the texts and intents each screen produces for the server's data. Every test goes
 * through open(), which clicks a link on the squad page and builds the requested activity from the
 * captured intent; page() and texts() reduce views to text through MainActivityTest.texts. The
 * server is started once per class, and setUp and tearDown delegate to a MainActivityTest instance
 * so each test gets that class's per-test state.
 */
package de.renritia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.control.FileUtils;
import de.cronenbergertg.app.R;
import stubs.ClubServer;

/** The squad page of the main screen and the screens its links open, on the stand-in server's squad of "men1". */
@RunWith(RobolectricTestRunner.class)
public class SquadScreensTest {

    /**
     * Used only to borrow MainActivityTest's per-test setUp and tearDown; JUnit runs only this
     * class's own tests here.
     */
    private final MainActivityTest main = new MainActivityTest();

    @BeforeClass
    public static void startServer() throws Exception {
        // start() reuses a server that already runs, so calling it once per class does not start a
        // second one.
        ClubServer.start();
    }

    @Before
    public void setUp() throws Exception {
        main.setUp();
    }

    @After
    public void tearDown() throws Exception {
        main.tearDown();
    }

    /** Starts the app, goes to its squad page, clicks the view and starts the activity the click asks for. */
    private static <T extends Activity> T open(int viewId, Class<T> screen) throws Exception {
        MainActivity activity = MainActivityTest.start(null).get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(3);
        // The pager was just moved to item 3, taken here as the squad page; the wait also requires
        // a click listener, so the click is not made before the page has wired its links.
        MainActivityTest.waitFor("the squad page", () -> activity.findViewById(viewId) != null && activity.findViewById(viewId).hasOnClickListeners());
        activity.findViewById(viewId).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails with the class name if the click started some other screen, then builds the
        // requested screen with that same intent and its extras.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String texts(Activity activity) {
        // Starts from the decor view, so everything in the activity's window counts, not only its
        // content view.
        return MainActivityTest.texts(activity.getWindow().getDecorView(), true);
    }

    /** The texts of the pager's current page, also those below the screen. */
    private static String page(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // An empty string while the current page is not attached yet lets waitFor keep polling
        // instead of failing on null.
        View page = pager.findViewWithTag(pager.getCurrentItem());
        return page == null ? "" : MainActivityTest.texts(page, false);
    }

    @Test
    public void playersPagerShowsTheServersPlayersWithTheirDetails() throws Exception {
        SquadPlayersActivity players = open(R.id.squad_players, SquadPlayersActivity.class);
        assertEquals("Players (men)", players.getTitle().toString());
        // The data arrives from the server after the activity is set up, so the first player's
        // name is polled for before the details are asserted.
        MainActivityTest.waitFor("the first player", () -> page(players).contains("Lukas Brandt"));
        String page = page(players);
        assertTrue(page, page.contains("1.92m / 90kg") && page.contains("left-handed") && page.contains("HSG Bergtal"));

        // The next player is reached through the action_next menu item; the wait then covers the
        // new page being filled.
        shadowOf(players).clickMenuItem(R.id.action_next);
        MainActivityTest.waitFor("the next player", () -> page(players).contains("Jonas Becker"));
        page = page(players);
        assertTrue(page, page.contains("Joni") && page.contains("61.00%") && page.contains("64") && page.contains("In Cronenberger TG since"));
    }

    @Test
    public void staffPageDialsTheCoachsContact() throws Exception {
        SquadStaffActivity staff = open(R.id.squad_staff, SquadStaffActivity.class);
        MainActivityTest.waitFor("the coach", () -> page(staff).contains("Thomas Richter"));
        assertTrue(page(staff).contains("B licence"));

        shadowOf(staff).clickMenuItem(R.id.action_contact);
        AlertDialog contacts = ShadowAlertDialog.getLatestAlertDialog();
        // The contact chooser must list three entries for the coach; item 0 is expected to dial
        // the given number.
        assertEquals(3, contacts.getListView().getAdapter().getCount());
        shadowOf(contacts).clickOnItem(0);
        Intent dial = shadowOf(staff).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+49 202 4712", dial.getData().toString());
    }

    @Test
    public void goalscorersPageListsTheSeasonsScorersSorted() throws Exception {
        GoalscorersActivity scorers = open(R.id.squad_goalscorers, GoalscorersActivity.class);
        MainActivityTest.waitFor("the scorers", () -> texts(scorers).contains("Tim Wagner"));
        String list = texts(scorers);
        assertTrue(list, list.contains("Season"));
        // Rank, name and goals of each scorer, newline-joined as texts() is expected to yield
        // them. The loop asserts that each entry occurs before the next one: for i = 1, rank 1
        // must come before rank 2. A missing last entry gives indexOf -1 and also fails, so the
        // whole ranking is covered.
        String[] ranked = {"1\nJonas Becker\n64", "2\nFelix Hoffmann\n31", "3\nNiklas Schulz\n27", "4\nTim Wagner\n12"};
        for (int i = 1; i < ranked.length; i++)
            assertTrue(list, list.indexOf(ranked[i - 1]) >= 0 && list.indexOf(ranked[i - 1]) < list.indexOf(ranked[i]));
        scorers.recreate();   // turned: the system makes the page's fragment anew
        // Lets the recreated activity's queued work run; the test has no assertion after this, so
        // it passes when that work completes without an exception.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void teamPhotoOpensFullScreen() throws Exception {
        FullScreenImageActivity image = open(R.id.squad_image, FullScreenImageActivity.class);
        assertEquals("men1_team.png", image.getIntent().getStringExtra("filename"));
        // Reads the same image the activity shows from the "squads" folder, so sizes can be
        // compared with the displayed bitmap rather than pixels.
        Bitmap file = FileUtils.readImageFromFolder("men1_team.png", "squads");
        assertNotNull(file);
        Bitmap shown = ((BitmapDrawable) ((ImageView) image.findViewById(R.id.image)).getDrawable()).getBitmap();
        assertEquals(file.getWidth(), shown.getWidth());
        assertEquals(file.getHeight(), shown.getHeight());
    }
}
