/*
 * Checks, under Robolectric, that Prefs keeps list entries in the order they were added. It also
 * checks that removing each entry again leaves an empty list rather than null. Every add and
 * remove call passes a fresh empty list as its third argument.
 */
package app.control;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stored lists the calendar keeps its saved leagues in. */
@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    @Test
    public void listsKeepTheirEntriesAndAreEmptyOnceTheLastIsRemoved() {
        Prefs.addToList("leagues", "men1", new ArrayList<>());
        Prefs.addToList("leagues", "wa", new ArrayList<>());
        assertEquals(Arrays.asList("men1", "wa"), Prefs.getList("leagues", null));
        Prefs.removeFromList("leagues", "men1", new ArrayList<>());
        Prefs.removeFromList("leagues", "wa", new ArrayList<>());
        assertEquals(new ArrayList<String>(), Prefs.getList("leagues", null));
    }
}
