package de.renritia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.cronenbergertg.app.R;
import stubs.ClubServer;

/** The Application named in the manifest starts: crash reporting by default, the stored language. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void startsCrashReportingAndAppliesStoredLanguage() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        assertTrue("crash logs are on by default", ACRA.isInitialised());

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_key_language), "de").commit();
        // from Android 13 on, AppCompat hands the locales to the system through a running activity
        Robolectric.buildActivity(AppCompatActivity.class).setup();
        app.onCreate(); // the next start reads the stored language

        assertEquals("de", AppCompatDelegate.getApplicationLocales().toLanguageTags());
    }

    @Test
    public void mainScreenStartsAsTheLauncherStartsItAndSchedulesTheCalendarUpdate() throws Exception {
        ClubServer.start();
        WorkManagerImpl.setDelegate(null); // WorkManager as the app itself initializes it
        MainActivityTest.start(null);
        List<WorkInfo> work = WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosForUniqueWork("updateCalendarPeriodic").get(10, TimeUnit.SECONDS);
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    }
}
