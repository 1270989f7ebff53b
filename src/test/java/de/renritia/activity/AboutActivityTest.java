/*
 * Loads the settings from ClubServer synchronously, with AsyncTasks run inline and the main looper
 * drained, before starting AboutActivity. The imprint must already be in SettingsManager when
 * setup() runs the activity through create and resume. The test checks that the filled company and
 * phone fields are shown and that the empty VAT row is hidden.
 */
package de.renritia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.league.loader.SettingsLoadTask;
import de.cronenbergertg.app.R;
import stubs.ClubServer;

/** The About screen shows the imprint from the settings and hides the rows left empty there. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheSettingsImprintAndHidesEmptyRows() throws Exception {
        ClubServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new SettingsLoadTask(() -> { }).execute();
        shadowOf(Looper.getMainLooper()).idle();

        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Cronenberger TG e.V.", ((TextView) activity.findViewById(R.id.about_imprint_company)).getText().toString());
        assertEquals("+49 202 4711", ((TextView) activity.findViewById(R.id.about_imprint_phone)).getText().toString());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.about_imprint_phone_row).getVisibility());
        // GONE rather than INVISIBLE, so the empty row takes up no space in the layout.
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.about_imprint_vat_row).getVisibility());
    }
}
