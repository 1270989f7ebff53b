/*
 * Opens the news screen, runs the feed download it asks for, and checks the item list and the
 * detail screen of the first item. openNews loads the settings first, then builds the activity,
 * then executes by hand the service the activity started, and waits until the progress marker is
 * hidden.
 */
package de.renritia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.control.SettingsManager;

import de.cronenbergertg.app.R;
import de.renritia.rss.RSSIntentService;
import de.renritia.widget.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import stubs.ClubServer;

/** The news list from the club server's feed, and the detail of a chosen item. */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ClubServer.start();
    }

    /** Opens the list as the drawer does and lets the download service it starts run. */
    private static NewsActivity openNews() throws Exception {
        // The settings are loaded before the activity is built; the detail test later compares the
        // WebView's base URL against SettingsManager.getInstance().news_feed_base_url.
        SettingsManager.retrieveSettings();
        SettingsManager.reload();
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        // Robolectric only records startService; building the IntentService from that recorded
        // intent and calling handleIntent runs its work synchronously on the test thread.
        Robolectric.buildIntentService(RSSIntentService.class, shadowOf(activity).getNextStartedService()).handleIntent();
        MainActivityTest.waitFor("the loading sponsor's time", () -> activity.findViewById(R.id.marker_progress).getVisibility() != View.VISIBLE);
        return activity;
    }

    @Test
    public void listShowsTheFeedItemsInOrderAndDropsTheMalformedOne() throws Exception {
        ListView list = openNews().findViewById(R.id.news_list);

        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> titles = new ArrayList<>();
        // getView with a null convertView inflates a fresh row for each position, so every adapter
        // item is read, not only the rows laid out on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.rss_item_title)).getText().toString());
        // Exactly these three titles in this order: the malformed feed item must be left out
        // without disturbing the order of the others.
        assertEquals(Arrays.asList("Home win against TV Lindenhof", "Girls A win the derby", "Visitor registration for home games"), titles);
    }

    @Test
    public void detailShowsTheChosenItem() throws Exception {
        NewsActivity news = openNews();
        ListView list = news.findViewById(R.id.news_list);
        // The view passed is a freshly built row, not an attached child; position 0 and id 0
        // select the first item.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, shadowOf(news).getNextStartedActivity()).setup().get();

        assertEquals("Home win against TV Lindenhof", ((TextView) detail.findViewById(R.id.news_title)).getText().toString());
        assertEquals("Press team", ((TextView) detail.findViewById(R.id.news_author)).getText().toString());
        assertEquals("Read on the club website", ((TextView) detail.findViewById(R.id.news_link)).getText().toString());
        // The shadow keeps the last loadDataWithBaseURL call, so both the HTML body and the base
        // URL it was loaded against can be checked.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) detail.findViewById(R.id.news_content)).getLastLoadDataWithBaseURL();
        assertEquals(SettingsManager.getInstance().news_feed_base_url, page.baseUrl);
        assertTrue(page.data, page.data.contains("beat TV Lindenhof 28:25"));
    }
}
