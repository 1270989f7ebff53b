/*
 * Shows the news feed. It starts RSSIntentService with a ResultReceiver and gets the item list
 * back through a Handler, then passes it to a retained NewsFragment once the loading screen has
 * hidden. A null list, from a failure or a cancel, hides the list and shows the connection
 * warning. The fragment keeps its instance and root view across recreation, so onCreate skips the
 * download when the retained list already holds items.
 */
package de.renritia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.main.StyledActionBarActivity;
import app.util.Callback;
import app.util.HandballUtils;
import app.util.Logger;

import de.cronenbergertg.app.R;
import de.renritia.rss.RSSIntentService;
import de.renritia.widget.scrollable.ListView;

import news.NewsAdapter;
import news.NewsItem;

import java.util.List;

public class NewsActivity extends DrawerActivity {

    /**
     * Holds the last received list between onNewsReceived and the callback in showNews that hands
     * it to the fragment.
     */
    List<NewsItem> newsItems;

    /**
     * The Handler is created when the activity is constructed, so results are delivered on that
     * thread. A missing "items" entry yields null, which takes the error path.
     */
    private final ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            List<NewsItem> items = (List<NewsItem>) resultData.getSerializable("items");
            onNewsReceived(items);
        }
    };

    private void onNewsReceived(List<NewsItem> items) {
        Logger.log(this, "onNewsReceivedFromServer", "Received news feed from intent, processing...");

        // Null marks failure or cancellation: the list is hidden, the warning is shown, and the
        // stored items are left unchanged.
        if (items == null) {
            if (findViewById(R.id.news_list) != null)
                findViewById(R.id.news_list).setVisibility(View.GONE);

            findViewById(R.id.connection_warning).setVisibility(View.VISIBLE);
            HandballUtils.hideLoadingScreen(this, null);
            return;
        }

        newsItems = items;

        // Perform the final rendering
        Logger.log(this, "onReceiveResult", "Finished loading items, now rendering views...");
        showNews(true);
    }

    private void showNews(boolean updateFragment) {
        // With updateFragment false the loading screen is only hidden, which onCreate uses when
        // the retained fragment already displays items.
        HandballUtils.hideLoadingScreen(this, updateFragment ? new Callback() {
            @Override
            public void onFinished() {

                Logger.log(this, "onNewsReloaded", "Updating fragment...");

                // The fragment is found by the tag "rss", the same tag used when onCreate adds it;
                // if it is absent, the items stay stored but are not shown.
                NewsFragment fragment = (NewsFragment) getSupportFragmentManager().findFragmentByTag("rss");

                if (fragment != null)
                    fragment.setNewsItems(newsItems);

                if (findViewById(R.id.news_list) != null)
                    findViewById(R.id.news_list).setVisibility(View.VISIBLE);

                Logger.log(this, "onNewsReloaded", "Finished rendering view...");
            }
        } : null);
    }

    /**
     * Hides the list, the warning and the no-news notice before showing the loading screen, then
     * starts the service, which replies through resultReceiver.
     */
    private void reloadNews() {
        Logger.log(this, "reloadNews", "Reloading news...");

        if (findViewById(R.id.news_list) != null)
            findViewById(R.id.news_list).setVisibility(View.GONE);

        HandballUtils.showLoadingScreen(this, null, true);
        findViewById(R.id.connection_warning).setVisibility(View.GONE);

        if (findViewById(R.id.info_nonews) != null)
            findViewById(R.id.info_nonews).setVisibility(View.GONE);

        Intent intent = new Intent(this, RSSIntentService.class);
        intent.putExtra("receiver", resultReceiver);
        startService(intent);
    }

    @Override
    protected void reconfigure() {
        super.reconfigure();

        initContent();

        reloadNews();
    }

    @Override
    protected void refresh() {
        super.refresh();
        reloadNews();
    }

    /**
     * Unlike refresh, this skips the base class and only downloads the feed again.
     */
    @Override
    protected void reload() {
        reloadNews();
    }

    public void OnClickCancelRefresh(@SuppressWarnings("unused") View view) {
        Logger.log(this, "OnClickCancelRefresh", "Refresh cancelled");
        // After the service is stopped, the cancel is reported through onNewsReceived(null), so
        // the screen shows the same state as a failed download.
        stopService(new Intent(this, RSSIntentService.class));
        onNewsReceived(null);
    }

    public void OnClickConnectionWarning(@SuppressWarnings("unused") View view) {
        reloadNews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        boolean startLoad = true;
        // On first creation the fragment is added with the tag "rss". On recreation the retained
        // fragment in the container is reused, and the download is skipped if it already has
        // items.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new NewsFragment(), "rss")
                    .commit();
        } else {
            NewsFragment newsFragment = (NewsFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            if (newsFragment != null && newsFragment.hasNewsItems())
                startLoad = false;
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState != null && !startLoad)
            showNews(false);
        else
            reloadNews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.news, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_refresh:
                reloadNews();
                return true;
            case android.R.id.home:
                // Return to the previous screen
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected int getCheckedItemId() {
        return R.id.action_news;
    }

    public static class NewsFragment extends Fragment implements AdapterView.OnItemClickListener {

        private ListView listView;
        private View rootView;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            ((StyledActionBarActivity) getActivity()).enableActionBarAutoHide(listView);
        }


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps listView and rootView alive across configuration
            // changes, so onCreateView can reuse them.
            setRetainInstance(true);
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {

            // The view is built once and reused. On reuse it is first detached from its old
            // parent, since a view can have only one parent and adding it again would throw.
            if (rootView == null) {
                rootView = inflater.inflate(R.layout.fragment_news, container, false);

                listView = rootView.findViewById(R.id.news_list);
                listView.setOnItemClickListener(this);
            } else {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                if (parent != null)
                    parent.removeView(rootView);
            }

            return rootView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, @NonNull View view, int position, long rowId) {

            NewsItem selItem = (NewsItem) ((NewsAdapter) parent.getAdapter()).getItem(position);
            // A null item is reported and the click is ignored; otherwise the item is passed to
            // NewsDetailActivity under the package-prefixed ".news" key.
            if (selItem == null) {
                Application.reportException(new Exception("Clicked news item with null value"));
                return;
            }

            Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
            intent.putExtra(getActivity().getPackageName() + ".news", selItem);
            startActivity(intent);
        }

        public boolean hasNewsItems() {
            // True only when the view exists, an adapter is set and it holds at least one item.
            return listView != null && listView.getAdapter() != null && listView.getAdapter().getCount() > 0;
        }

        public void setNewsItems(List<NewsItem> items) {
            // Items arriving before the view is created are dropped here. items must be non-null,
            // and an empty list shows the no-news notice.
            if (listView == null)
                return;

            listView.setAdapter(new NewsAdapter(getActivity(), items));

            if (items.size() == 0)
                rootView.findViewById(R.id.info_nonews).setVisibility(View.VISIBLE);
            else
                rootView.findViewById(R.id.info_nonews).setVisibility(View.GONE);
        }
    }
}
