/*
 * Runs the main screen against the club server and checks what it shows and how it reacts to a
 * team switch, the own-team filter, a failed connection and launch extras. Before each test, setUp
 * clears the static singletons and routes WorkManager onto the calling thread. The static helpers
 * waitFor, texts, loaded and start are shared with the other activity tests. Loading finishes on
 * the main looper, so every check of loaded state goes through waitFor instead of a single looper
 * idle.
 */
package de.renritia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.MenuItem;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.control.DataManager;
import app.control.EmptyDataSource;
import app.control.SettingsManager;
import de.cronenbergertg.app.R;
import stubs.ClubServer;

/** The main screen against the stand-in club server: team pages, team switch, own-team filter, warnings, extras. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ClubServer.start();
    }

    @Before
    public void setUp() throws Exception {
        // each test starts the app as a new process does: no settings or league data in memory
        for (Class<?> c : new Class<?>[]{SettingsManager.class, DataManager.class, EmptyDataSource.class}) {
            // Each listed class must declare a static field named instance, or getDeclaredField
            // throws NoSuchFieldException and setUp fails; setting it to null drops whatever the
            // previous test left there.
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // WorkManager (the calendar update MainActivity schedules) on this thread, in memory
        Context context = RuntimeEnvironment.getApplication();
        // A direct executor runs each task at once on the submitting thread, so WorkManager's work
        // and bookkeeping run on the test thread instead of background pools.
        Executor sync = Runnable::run;
        Configuration config = new Configuration.Builder().setExecutor(sync).setTaskExecutor(sync).build();
        // With a delegate set, WorkManager.getInstance returns this instance instead of
        // initialising its own.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, config, new WorkManagerTaskExecutor(sync), true));
    }

    @After
    public void tearDown() throws Exception {
        // Called after every test so that a test that stops the server, such as the connection
        // warning test, does not leave it down for the next test.
        ClubServer.start();
        // Cleared so that the next setUp installs a fresh instance and does not reuse this test's.
        WorkManagerImpl.setDelegate(null);
    }

    /** Runs the main looper (tasks end on it) until the condition holds, for 30 s at most. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Each round advances the paused main looper's clock by 100 ms and runs whatever falls
        // due, checks the condition, then sleeps 50 ms of real time so background threads can
        // progress. The 600 rounds give 30 s of real sleep and 60 s of looper time before the
        // AssertionError.
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean())
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The texts of the shown views, one a line; onScreen: only those within the screen. */
    static String texts(View view, boolean onScreen) {
        // && binds tighter than ||, so a view that is not VISIBLE, or that is off screen when
        // onScreen is set, yields "" and none of its children are visited.
        if (view.getVisibility() != View.VISIBLE || onScreen && !view.getGlobalVisibleRect(new Rect()))
            return "";
        StringBuilder sb = new StringBuilder();
        // Pre-order: a view's own text comes before its children's, and a TextView with empty text
        // adds no blank line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                sb.append(texts(((ViewGroup) view).getChildAt(i), onScreen));
        return sb.toString();
    }

    static View page(MainActivity activity, int listId) {
        return activity.findViewById(listId);
    }

    static boolean loaded(Activity activity) {
        View list = activity.findViewById(R.id.standings_list);
        // The null check lets this run before the standings list exists in the layout, in which
        // case the screen counts as not loaded.
        return activity.findViewById(R.id.pager).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.marker_progress).getVisibility() != View.VISIBLE
                && list != null && texts(list, false).length() > 0;
    }

    static ActivityController<MainActivity> start(Intent intent) throws InterruptedException {
        // setup takes the activity through create, start, post-create, resume and visible; the
        // page data still arrives later, which is why start then waits.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        waitFor("the team pages", () -> loaded(controller.get()));
        return controller;
    }

    static MenuItem menuItem(MainActivity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    @Test
    public void showsTheFirstTeamsStandingsResultsAndSchedule() throws Exception {
        MainActivity activity = start(null).get();
        assertEquals("Men 1", ((TextView) activity.findViewById(android.R.id.text1)).getText().toString());
        assertTrue(texts(page(activity, R.id.standings_list), false).contains("SG Nordstadt"));
        assertTrue(texts(page(activity, R.id.results_list), false).contains("TV Lindenhof"));
        assertTrue(texts(page(activity, R.id.schedule_list), false).contains("HC Rosenhuegel"));
    }

    @Test
    public void teamSwitchIsKeptForTheNextStart() throws Exception {
        ActivityController<MainActivity> first = start(null);
        MainActivity activity = first.get();
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
        // Waits for a standings entry of the second team, not only for loading, because the first
        // team's pages already count as loaded when the selection changes.
        waitFor("the second team", () -> loaded(activity) && texts(page(activity, R.id.standings_list), false).contains("JSG Talsperre"));
        // The first screen is fully destroyed before a second one is started in the same test, so
        // the checks below run against a newly created screen.
        first.pause().stop().destroy();

        MainActivity next = start(null).get();
        assertEquals(1, DataManager.getInstance().teamIndex);
        assertTrue(texts(page(next, R.id.standings_list), false).contains("JSG Talsperre"));
        ((Spinner) next.findViewById(R.id.spinner)).setSelection(0);
        // Switches back to the first team and waits until its standings are shown again.
        waitFor("the first team", () -> loaded(next) && texts(page(next, R.id.standings_list), false).contains("SG Nordstadt"));
    }

    @Test
    public void ownTeamOnlyHidesOtherClubsGames() throws Exception {
        MainActivity activity = start(null).get();
        assertTrue(texts(page(activity, R.id.results_list), false).contains("TuS Wiesental"));
        // onOptionsItemSelected returns true when the activity handles the item; the same item is
        // selected again below to turn the filter off.
        assertTrue(activity.onOptionsItemSelected(menuItem(activity, R.id.action_ownteam_only)));
        waitFor("the own games", () -> loaded(activity) && !texts(page(activity, R.id.results_list), false).contains("TuS Wiesental"));
        assertTrue(texts(page(activity, R.id.results_list), false).contains("TV Lindenhof"));

        assertTrue(activity.onOptionsItemSelected(menuItem(activity, R.id.action_ownteam_only)));
        waitFor("all games", () -> loaded(activity) && texts(page(activity, R.id.results_list), false).contains("TuS Wiesental"));
    }

    @Test
    public void serverDownShowsTheConnectionWarningAndItsRetryLoads() throws Exception {
        ClubServer.stop();
        // Built without start, which would wait for loaded pages and time out while the server is
        // down.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View warning = activity.findViewById(R.id.connection_warning);
        waitFor("the connection warning", () -> warning.getVisibility() == View.VISIBLE);
        assertFalse(loaded(activity));

        ClubServer.start();
        // The warning itself is clickable and retries loading; once the server answers, the pages
        // load and the warning is set to GONE.
        warning.performClick();
        waitFor("the team pages", () -> loaded(activity));
        assertEquals(View.GONE, warning.getVisibility());
    }

    @Test
    public void notificationExtrasOpenTheGroupAndTab() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Both extra keys carry the package name as prefix; group "wa" with tab 2 must select team
        // index 1 and pager page 2, whose schedule list is checked below.
        Intent intent = new Intent(context, MainActivity.class)
                .putExtra(context.getPackageName() + ".showGroup", "wa")
                .putExtra(context.getPackageName() + ".showTab", 2);
        MainActivity activity = start(intent).get();
        assertEquals(1, DataManager.getInstance().teamIndex);
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(texts(page(activity, R.id.schedule_list), false).contains("HSG Bergtal"));
    }

    @Test
    public void qualificationLinkOpensTheQualificationGroups() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity activity = start(new Intent(context, MainActivity.class).putExtra(context.getPackageName() + ".showGroup", "wa")).get();
        View link = activity.findViewById(R.id.link_qualification);
        assertEquals(View.VISIBLE, link.getVisibility());
        // The click only records the intent; the shadow hands it back, and the
        // QualificationActivity is built from it by hand.
        link.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QualificationActivity.class.getName(), next.getComponent().getClassName());

        QualificationActivity qualification = Robolectric.buildActivity(QualificationActivity.class, next).setup().get();
        waitFor("the qualification group", () -> loaded(qualification) && texts(qualification.findViewById(R.id.standings_list), false).contains("HSG Uhlenbruch"));
        assertEquals("Girls A qualification", ((TextView) qualification.findViewById(android.R.id.text1)).getText().toString());
    }
}
