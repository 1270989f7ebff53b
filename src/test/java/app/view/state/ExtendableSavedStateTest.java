/*
 * Writes an ExtendableSavedState holding two named Bundles into a Parcel and reads it back through
 * CREATOR, checking that both entries and their values survive. setDataPosition(0) rewinds the
 * parcel between writing and reading; without it the read would start at the end of the data.
 */
package app.view.state;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;

import androidx.customview.view.AbsSavedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // these packages need nothing of the app
public class ExtendableSavedStateTest {
    @Test
    public void bundlesSurviveAParcelRoundTrip() {
        // EMPTY_STATE stands as the super state, so only the added bundles go into the parcel.
        ExtendableSavedState state = new ExtendableSavedState(AbsSavedState.EMPTY_STATE);
        Bundle first = new Bundle();
        first.putString("tab", "schedule");
        Bundle second = new Bundle();
        second.putInt("position", 3);
        state.states.put("first", first);
        state.states.put("second", second);

        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ExtendableSavedState restored = ExtendableSavedState.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(2, restored.states.size());
        assertEquals("schedule", restored.states.get("first").getString("tab"));
        assertEquals(3, restored.states.get("second").getInt("position"));
    }
}
