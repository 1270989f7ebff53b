/*
 * Checks, under Robolectric, that opening the second sponsor from the loaded settings starts
 * SponsorsActivity with that sponsor's id and counts the click in Prefs. It also checks that the
 * pager opens on that sponsor's page, which shows no email action, and that the page's www action
 * starts a view intent for the website. Settings come from ClubServer through SettingsLoadTask,
 * which runs synchronously and is drained on the main looper before SettingsManager is read.
 */
package de.renritia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.control.Prefs;
import app.control.SettingsManager;
import app.league.loader.SettingsLoadTask;
import de.cronenbergertg.app.R;
import stubs.ClubServer;

/** The loading screen's sponsor click opens the sponsors pager at that sponsor; its www action opens the website. */
@RunWith(RobolectricTestRunner.class)
public class SponsorsActivityTest {

    @Test
    public void sponsorClickOpensThePagerAtTheSponsorAndItsWebsite() throws Exception {
        ClubServer.start();
        // Runs AsyncTask work on the calling thread, so the load finishes inside execute(); idling
        // the main looper then delivers what it posted before SettingsManager is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new SettingsLoadTask(() -> { }).execute();
        shadowOf(Looper.getMainLooper()).idle();

        Application app = RuntimeEnvironment.getApplication();
        // Index 1 is the second sponsor in the server's settings; the assertions below expect its
        // id to be "sp2" and the click counter to go from 0 to 1.
        SettingsManager.getInstance().sponsors[1].open(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("sp2", intent.getStringExtra("sponsorId"));
        assertEquals(1, Prefs.getInt(app.getString(R.string.save_sponsor_click_count), 0));

        ActivityController<SponsorsActivity> controller = Robolectric.buildActivity(SponsorsActivity.class, intent).setup();
        SponsorsActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        // The test relies on pager pages being tagged with their position, so tag 1 is the page of
        // the current item 1.
        View page = pager.findViewWithTag(1);
        assertNotEquals(View.VISIBLE, page.findViewById(R.id.sponsor_action_email).getVisibility());

        page.findViewById(R.id.sponsor_action_www).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://autohaus-berg.example", view.getDataString());

        // another sponsor's click while the pager is open
        controller.newIntent(new Intent(app, SponsorsActivity.class).putExtra("sponsorId", "sp1"));
        // The same activity is queried again: newIntent hands the intent to the running activity,
        // and its pager must now have moved to item 0 for "sp1".
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }
}
