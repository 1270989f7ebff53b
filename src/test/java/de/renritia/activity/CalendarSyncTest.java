/*
 * Puts the first team's games into a calendar installed in the device's calendar provider by
 * clicking through the main screen, then runs UpdateCalendarWorker after the server moves a game.
 * Each test grants calendar read and write permissions and installs a fresh calendar. tearDown
 * resets WorkManager and removes the server's "moved" state so later tests see the original dates.
 * events() reads titles and start times and asserts that every event belongs to the installed
 * calendar.
 */
package de.renritia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CalendarContract;

import androidx.viewpager.widget.ViewPager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.DeviceCalendar;
import de.cronenbergertg.app.R;
import de.renritia.task.UpdateCalendarWorker;
import stubs.ClubServer;

/** A team's games in the device calendar: added from the main screen, kept up to date by the daily worker. */
@RunWith(RobolectricTestRunner.class)
public class CalendarSyncTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The id of the calendar installed for this test, checked against each event that events()
     * reads.
     */
    private long calendarId;

    @BeforeClass
    public static void startServer() throws Exception {
        ClubServer.start();
    }

    @Before
    public void setUp() throws Exception {
        new MainActivityTest().setUp();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        calendarId = DeviceCalendar.install("Club games");
    }

    @After
    public void tearDown() {
        WorkManagerImpl.setDelegate(null);
        ClubServer.state().remove("moved");
    }

    /** Event title to start time, as the calendar provider holds them. */
    private Map<String, Long> events() {
        // Keeps the provider's order; a second event with the same title would overwrite the
        // first.
        Map<String, Long> events = new LinkedHashMap<>();
        try (Cursor c = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART, CalendarContract.Events.CALENDAR_ID}, null, null, null)) {
            while (c.moveToNext()) {
                assertEquals(calendarId, c.getLong(2));
                events.put(c.getString(0), c.getLong(1));
            }
        }
        return events;
    }

    private static void confirm() {
        // The looper is idled before the click so the dialog is showing, and after it so the
        // button's handler has run.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The schedule page's "add to calendar" link, "yes" (all the team's games), the calendar chooser's OK. */
    private void addFirstTeamsGames() throws Exception {
        MainActivity activity = MainActivityTest.start(null).get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.list_footer_add_calendar).performClick();
        confirm();
        confirm();
        // the save task has ended when its toast shows
        MainActivityTest.waitFor("the events", () -> app.getString(R.string.dialog_calendar_entry_created).equals(ShadowToast.getTextOfLatestToast()));
        // Four events should exist once the save has finished.
        assertEquals(4, events().size());
    }

    @Test
    public void addsTheTeamsGamesToTheDeviceCalendar() throws Exception {
        addFirstTeamsGames();
        assertTrue(events().toString(), events().containsKey("Men 1 Cronenberger TG vs HC Rosenhuegel"));
        assertTrue(events().containsKey("TV Lindenhof vs HSG Bergtal"));
    }

    @Test
    public void aDeniedCalendarAccessIsExplainedBeforeItIsAskedAgain() throws Exception {
        MainActivity activity = MainActivityTest.start(null).get();
        // With rationale set to true, a denied result for request code 1 must bring up the
        // explanation dialog rather than asking again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR, true);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_CALENDAR}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.permission_WRITE_CALENDAR),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void dailyUpdateMovesTheEventOfAMovedGame() throws Exception {
        addFirstTeamsGames();
        // From now on the server reports this game at the new time; tearDown removes the change.
        ClubServer.moveGame("1131", "+12 19:00");

        // the run MainActivity schedules daily ("updateCalendarPeriodic"), with its input
        WorkManager.getInstance(app).enqueue(new OneTimeWorkRequest.Builder(UpdateCalendarWorker.class)
                .setInputData(new Data.Builder().putBoolean("download", true).build()).build()).getResult().get();
        ShadowLooper.idleMainLooper();

        // The expected start is today in Berlin plus 12 days at 19:00, matching the "+12 19:00"
        // move.
        long moved = LocalDate.now(ZoneId.of("Europe/Berlin")).plusDays(12).atTime(19, 0).atZone(ZoneId.of("Europe/Berlin")).toInstant().toEpochMilli();
        assertEquals(moved, (long) events().get("Men 1 Cronenberger TG vs TV Lindenhof"));
        // The count is unchanged, so the worker moved the existing event instead of adding a
        // second one.
        assertEquals(4, events().size());
    }
}
