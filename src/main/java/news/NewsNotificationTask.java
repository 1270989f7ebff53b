/*
 * Turns items of a JSON news feed into system notifications. Each item that parses is queued in a
 * list, and each queued item gets one notification. Tapping it opens the news detail screen on top
 * of the news list and main screen. isReady sets up the date formats and a fresh list, which
 * parseItem and postNotifications both use. Context, quiet-hours flag, sound, defaults and the
 * notification manager are inherited from BaseFeedTask.
 */
package news;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import app.control.DateParser;
import app.control.Prefs;
import app.control.SettingsManager;
import app.notifications.BaseFeedTask;
import app.notifications.NotificationChannels;
import app.util.HandballUtils;
import app.util.Logger;

import de.cronenbergertg.app.R;
import de.renritia.activity.Application;
import de.renritia.activity.MainActivity;
import de.renritia.activity.NewsActivity;
import de.renritia.activity.NewsDetailActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("Registered")
public class NewsNotificationTask extends BaseFeedTask<NewsItem> {

    /**
     * parseDateFormat reads the feed's date strings; displayDateFormat formats the date shown in
     * the notification ticker.
     */
    private SimpleDateFormat parseDateFormat, displayDateFormat;

    private ArrayList<NewsItem> newsItems;

    @Override
    protected NewsItem parseItem(JSONObject item) throws JSONException {

        // Each entry wraps its fields in a "news" object with short keys; "t" (title) and "dT"
        // (date) are read with getString and so must be present, or JSONException is thrown.
        JSONObject news = item.getJSONObject("news");

        String title = news.getString("t");
        Date pubDate;
        try {
            // The configured feed pattern is tried first, and DateParser is used as a fallback. If
            // both fail, the item is returned as null and never queued.
            pubDate = parseDateFormat.parse(news.getString("dT"));
        }
        catch (ParseException e) {
            Calendar cal = DateParser.parseDate(news.getString("dT"));
            pubDate = (cal != null ? cal.getTime() : null);
            if (pubDate == null)
                return null;
        }

        // Every other key is optional and becomes null when absent; a null id makes NewsItem
        // derive one from date and title.
        String id = (news.has("i") ? news.getString("i") : null);
        String author = (news.has("a") ? news.getString("a") : null);
        String description = (news.has("d") ? news.getString("d") : null);
        String category = (news.has("c") ? news.getString("c") : null);
        String link = (news.has("l") ? news.getString("l") : null);
        String linkText = (news.has("lt") ? news.getString("lt") : null);
        String image = (news.has("ca") ? news.getString("ca") : null);
        String sponsor = (news.has("sp") ? news.getString("sp") : null);
        NewsItem newsItem = new NewsItem(id, title, pubDate, author, description, category, link, linkText, image, sponsor);
        // Every successfully parsed item is also queued here, so postNotifications posts one
        // notification per item parsed in this run.
        newsItems.add(newsItem);
        return newsItem;
    }

    @Override
    protected boolean isEnabled() {

        // Notifications are on unless the user has turned the preference off.
        final boolean enabled = Prefs.getBoolean(context.getString(R.string.pref_key_enable_news_notifications), true);
        if (!enabled)
            Logger.debug(this, "onReceive", "Should not receive notifications when news notifications are disabled");
        return enabled;
    }

    @Override
    protected String getType() {

        return "news";
    }

    @Override
    protected void postNotifications() {

        for (NewsItem item : newsItems) {
            // The same hash serves as notification id and pending-intent request code, so an item
            // with the same id replaces its earlier notification and updates its intent.
            final int id = item.getId().hashCode();
            final String text = item.getPreview();
            String smallText = text;
            // Long previews are cut to 300 characters: e.g. a 350-character text keeps its first
            // 297 characters plus "...".
            if (smallText != null && smallText.length() > 300)
                smallText = smallText.substring(0, 297) + "...";
            // During quiet hours the separate night-time channel is used.
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context, quietHours ? NotificationChannels.CHANNEL_NEWS_NIGHTTIME : NotificationChannels.CHANNEL_NEWS)
                            .setSmallIcon(Application.getInstance().getResources().getIdentifier("ic_launcher", "mipmap", Application.getInstance().getPackageName()))
                            .setTicker(String.format(context.getString(R.string.gcm_new_news), displayDateFormat.format(item.getDate())))
                            .setContentTitle(item.getTitle())
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(smallText))
                            .setContentText(smallText);
            // The notification is removed once tapped.
            builder.setAutoCancel(true);
            builder.setSound(soundUri);
            builder.setDefaults(notificationFlags);
            // The back stack is built in order main, news list, detail, so Back from the detail
            // screen returns to the list and then to the main screen.
            final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            final Intent detailIntent = new Intent(context, NewsDetailActivity.class);
            // The whole item travels as a Serializable extra under a key prefixed with the package
            // name.
            detailIntent.putExtra(context.getPackageName() + ".news", item);
            final Intent newsIntent = new Intent(context, NewsActivity.class);
            final Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.setAction(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            stackBuilder.addNextIntent(mainIntent);
            stackBuilder.addNextIntent(newsIntent);
            stackBuilder.addNextIntent(detailIntent);
            // From Android 12 on, pending intents must state their mutability, so FLAG_IMMUTABLE
            // is added only there.
            final PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
                    id,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                            (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) :
                            PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultPendingIntent);

            notificationManager.notify(id, builder.build());
        }
    }

    @Override
    public boolean isReady() {

        // Must run before parseItem and postNotifications, which use both formats and the list
        // without null checks. The feed format uses the configured feed locale so month and day
        // names parse whatever the device language is.
        parseDateFormat = new SimpleDateFormat(SettingsManager.getInstance().news_feed_date_format, new Locale(SettingsManager.getInstance().news_feed_date_locale));
        displayDateFormat = new SimpleDateFormat(SettingsManager.getInstance().news_datetime_format, HandballUtils.getDefaultLocale());
        // A fresh list per run keeps items queued in an earlier run from being posted again.
        newsItems = new ArrayList<>();
        return true;
    }

    @Override
    protected void onFinished() {

    }
}
