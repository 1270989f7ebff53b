/*
 * Checks that tapping the first result row on the main screen starts the game detail screen, and
 * that the detail shows the same game the row showed. The per-test reset comes from a
 * MainActivityTest instance, whose setUp and tearDown run around each test here.
 */
package de.renritia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.cronenbergertg.app.R;
import de.renritia.widget.scrollable.StickyListHeadersListView;
import stubs.ClubServer;

/** A result row on the main screen opens the game detail screen for that game. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    /**
     * Held only for its setUp and tearDown, which clear the app's singletons and install the
     * in-memory WorkManager that the main screen needs.
     */
    private final MainActivityTest main = new MainActivityTest();

    @BeforeClass
    public static void startServer() throws Exception {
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

    private static String text(DetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void resultRowShowsItsGamesTeamsAndScore() throws Exception {
        MainActivity mainActivity = MainActivityTest.start(null).get();
        ListView list = ((StickyListHeadersListView) mainActivity.findViewById(R.id.results_list)).getWrappedList();
        View row = list.getChildAt(0);
        // Read before the click, while the row is the laid-out child at position 0; false collects
        // every visible view's text, whether or not it is on screen.
        String rowTexts = MainActivityTest.texts(row, false);
        list.performItemClick(row, 0, list.getItemIdAtPosition(0));

        // Robolectric does not launch the started activity; it records the intent, which the next
        // line checks and then builds into a DetailActivity by hand.
        Intent intent = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertEquals("Men 1 Cronenberger TG", text(detail, R.id.homeTeam));
        assertEquals("SG Nordstadt", text(detail, R.id.guestTeam));
        assertEquals("22:26", text(detail, R.id.score));
        // The row must show the same guest team and score as the detail; the row's texts are the
        // failure message.
        assertTrue(rowTexts, rowTexts.contains("SG Nordstadt") && rowTexts.contains("22:26"));
    }
}
