/*
 * Downloads the configured news feed over HTTPS on the IntentService worker thread, parses it with
 * RssNewsParser and hands the item list back through the ResultReceiver found in the intent's
 * "receiver" extra. Parse and network failures are logged and still produce a reply, whose "items"
 * entry is then null.
 */
package de.renritia.rss;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import app.util.HandballUtils;
import app.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import news.NewsItem;
import news.RssNewsParser;

import app.control.SettingsManager;

import org.xmlpull.v1.XmlPullParserException;

public class RSSIntentService extends IntentService {
    public RSSIntentService() {
        super("RssService");
    }

    /**
     * Uses the app's SSL socket factory. The returned stream belongs to the caller, and an HTTP
     * error status surfaces as an IOException from getInputStream.
     */
    public InputStream openFeedStream(String feedUrl) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(feedUrl).openConnection();
        connection.setSSLSocketFactory(HandballUtils.createSslSocketFactory());
        return connection.getInputStream();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // fetch the news feed and parse it into a list
        List<NewsItem> items = null;
        try {
            Logger.logcfg(this, "onHandleIntent", "Getting news feed...");
            items = new RssNewsParser().parse(this, openFeedStream(SettingsManager.getInstance().news_feed_url));
        } catch (XmlPullParserException e) {
            Logger.logcfg(this, "onHandleIntent", "Error parsing feed");
            e.printStackTrace();
        } catch (IOException e) {
            Logger.logcfg(this, "onHandleIntent", "Error getting feed");
            e.printStackTrace();
        }
        Logger.logcfg(this, "onHandleIntent", "Finished getting news feed, bundling...");
        // bundle the list to be sent back to invoker
        Bundle data = new Bundle();
        // The List is put into the Bundle as a Serializable, so the receiver must cast it back and
        // treat null as a failed fetch.
        data.putSerializable("items", (Serializable)items);
        // get receiver reference from intent => call it back
        ResultReceiver resultReceiver = intent.getParcelableExtra("receiver");
        Logger.logcfg(this, "onHandleIntent", "Finished bundling, sending to invoker...");
        // The result code is always 0. Without a receiver the feed is still fetched, but nobody
        // gets a reply.
        if (resultReceiver != null) {
            resultReceiver.send(0, data);
        }
    }
}
