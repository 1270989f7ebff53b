/*
 * Shows one news item, passed as the extra "<package>.news" by the news list and by the news
 * notification: title, date, author, the item's HTML and, when it has one, its link.
 */
package de.renritia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.control.SettingsManager;
import app.main.StyledActionBarActivity;
import app.util.HandballUtils;

import de.cronenbergertg.app.R;
import de.renritia.widget.WebView;

import news.NewsItem;

import java.text.SimpleDateFormat;

/**
 * Activity for one news item; the item read in onCreate is kept so that onClickLink can still open
 * its link after onCreate has returned.
 */
public class NewsDetailActivity extends StyledActionBarActivity {

    private NewsItem item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The item is read before any view is filled, because every line below and onClickLink use
        // it.
        item = (NewsItem) getIntent().getSerializableExtra(getPackageName() + ".news");

        ((TextView) findViewById(R.id.news_title)).setText(item.getTitle());
        // Without a date, the date view keeps the text it has in the layout. The date pattern
        // comes from SettingsManager and the locale from HandballUtils.
        if (item.getDate() != null)
            ((TextView) findViewById(R.id.news_date)).setText(new SimpleDateFormat(SettingsManager.getInstance().news_datetime_format, HandballUtils.getDefaultLocale()).format(item.getDate()));
        ((TextView) findViewById(R.id.news_author)).setText(item.getAuthor());
        ((WebView) findViewById(R.id.news_content)).loadHtml(SettingsManager.getInstance().news_feed_base_url, item.getDescription() != null ? item.getDescription() : "");

        TextView linkView = findViewById(R.id.news_link);
        // An empty or null link hides the link view, so its click handler, onClickLink, has a link
        // to parse.
        if (TextUtils.isEmpty(item.getLink())) {
            linkView.setVisibility(View.GONE);
        } else {
            // The link text is shown when it is set; otherwise the address itself is shown, for
            // example when there is a link but no link text.
            linkView.setText(TextUtils.isEmpty(item.getLinkText()) ? item.getLink() : item.getLinkText());
        }
    }

    /**
     * Click handler that ignores the view it is given. It opens the item's link with whichever app
     * handles ACTION_VIEW for that Uri.
     */
    public void onClickLink(@SuppressWarnings("unused") View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink())));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow, enabled in onCreate, acts like the back button and returns to the previous
        // screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
