/*
 * Checks that PriorityMapping gives DEFAULT 0, VERY_LOW 1 and HIGHEST 2. It also checks that
 * fromValue inverts toValue for every Priority and that value 3 is rejected with an
 * IllegalArgumentException carrying the shown message.
 */
package priority;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.google.android.datatransport.Priority;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // these packages need nothing of the app
public class PriorityMappingTest {
    @Test
    public void mapsBothWaysAndRejectsAnUnknownValue() {
        assertEquals(0, PriorityMapping.toValue(Priority.DEFAULT));
        assertEquals(1, PriorityMapping.toValue(Priority.VERY_LOW));
        assertEquals(2, PriorityMapping.toValue(Priority.HIGHEST));
        // Round trip over all constants, so every Priority must map to a value that maps back to
        // it.
        for (Priority priority : Priority.values()) {
            assertEquals(priority, PriorityMapping.fromValue(PriorityMapping.toValue(priority)));
        }
        assertEquals("Unknown Priority for value 3",
                assertThrows(IllegalArgumentException.class, () -> PriorityMapping.fromValue(3)).getMessage());
    }
}
