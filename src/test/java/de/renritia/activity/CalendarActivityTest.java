/*
 * Starts CalendarActivity against ClubServer after running MainActivityTest's per-test setUp, then
 * waits for loading to finish before reading both tabs. The schedule must show only home games
 * until the menu toggle adds away games. tearDown drops the WorkManager delegate so that no
 * instance carries over into the next test.
 */
package de.renritia.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.widget.Toolbar;
import androidx.work.impl.WorkManagerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.cronenbergertg.app.R;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stubs.ClubServer;

/** The calendar screen against the stand-in club server: its two tabs list the club's games. */
@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ClubServer.start();
    }

    @Before
    public void setUp() throws Exception {
        new MainActivityTest().setUp();
    }

    @After
    public void tearDown() {
        WorkManagerImpl.setDelegate(null);
    }

    /** The rows the tab's list holds (also those scrolled out of sight). */
    private static String rows(CalendarActivity activity, int listId) {
        // Reads the adapter rather than the visible views, so rows scrolled out of view still
        // count; a missing adapter gives an empty string.
        ListAdapter adapter = ((StickyListHeadersListView) activity.findViewById(listId)).getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            sb.append(adapter.getItem(i)).append('\n');
        return sb.toString();
    }

    @Test
    public void tabsListTheClubsScheduleAndResults() throws Exception {
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        // Loading is asynchronous, so the test waits for all three signs together: the pager is
        // shown, the progress marker is hidden and the results list has text.
        MainActivityTest.waitFor("the calendar", () -> activity.findViewById(R.id.pager).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.marker_progress).getVisibility() != View.VISIBLE
                && MainActivityTest.texts(activity.findViewById(R.id.results_list), false).length() > 0);

        // the club's home games: Men 1 against HC Rosenhuegel, Girls A against HSG Bergtal
        String schedule = MainActivityTest.texts(activity.findViewById(R.id.calendar_list), false);
        assertTrue(schedule, schedule.contains("HC Rosenhuegel") && schedule.contains("HSG Bergtal"));
        // Checked against the adapter, so an away game cannot hide off-screen and pass by
        // accident.
        assertFalse(rows(activity, R.id.calendar_list).contains("TuS Wiesental"));
        String results = MainActivityTest.texts(activity.findViewById(R.id.results_list), false);
        assertTrue(results, results.contains("TV Lindenhof") && results.contains("28:25"));

        // the menu's toggle adds the away games
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_show_away_games));
        // Selecting the toggle reloads the list asynchronously, so the test polls until the away
        // opponent appears.
        MainActivityTest.waitFor("the away games", () -> rows(activity, R.id.calendar_list).contains("TuS Wiesental"));
    }
}
