/*
 * Posts relocation notifications. It reuses the parent's filtering in parseItem, which buckets
 * accepted games by group in pendingGroups, but builds one notification per game rather than one
 * per group. It has its own enable preference and reports parsesResults as false, so
 * HandballUtils.parseGame is told not to parse results. It does not merge previously stored games
 * into the buckets. onFinished is empty, so the raw messages collected here are never written to
 * GameStore.
 */
package app.notifications;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import de.cronenbergertg.app.R;
import de.renritia.activity.DetailActivity;
import de.renritia.activity.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import app.control.Prefs;
import app.league.model.Game;

@SuppressLint("Registered")
public class RelocationMessagingService extends ResultsMessagingService {

    @Override
    protected boolean isEnabled() {
        // Defaults to enabled when the preference has never been set.
        return Prefs.getBoolean(context.getString(R.string.pref_key_enable_relocation_notifications), true);
    }

    @Override
    protected void postNotifications() {
        Iterator iter;
        if (pendingGroups.size() == 0) return;

        iter = pendingGroups.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry me = (Map.Entry) iter.next();
            String groupID = (String) me.getKey();
            ArrayList<Game> games = ((GameBucket)me.getValue()).games;

            // Each game in the bucket gets a notification of its own.
            for (Game game : games) {
                String leagueID = game.league.leagueID;
                String teamName = game.group.teamName;

                // quietHours, inherited from the base class, selects the night-time relocation
                // channel instead of the normal one.
                String channelId = quietHours ? NotificationChannels.CHANNEL_RELOCATIONS_NIGHTTIME : NotificationChannels.CHANNEL_RELOCATIONS;

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.drawable.ic_location_on_black_36dp)
                        .setTicker(String.format(context.getString(R.string.gcm_relocation_title), teamName))
                        .setContentTitle(String.format(context.getString(R.string.gcm_relocation_title), teamName))
                        .setContentText(String.format(context.getString(R.string.gcm_relocation_short_text), game.homeTeam.name, game.guestTeam.name))
                        ;


                // The expanded text adds the date, time and address to the team names shown in the
                // collapsed text.
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle()
                        .bigText(String.format(context.getString(R.string.gcm_relocation_text), game.homeTeam.name, game.guestTeam.name, game.getDateTime(), game.address));

                builder.setStyle(style);

                // Additional configs
                builder.setAutoCancel(true);

                builder.setSound(soundUri);
                builder.setDefaults(notificationFlags);


                // Create an explicit intent for an Activity in your app
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                // Tapping opens the game's detail screen, which receives the Game under the
                // package-name-prefixed ".game" key.
                Intent resultIntent = new Intent(context, DetailActivity.class);
                resultIntent.putExtra(context.getPackageName()+".game", game);

                // Sits below the detail screen in the back stack and opens the game's group on tab
                // 2.
                Intent mainIntent = new Intent(context, MainActivity.class);
                mainIntent.putExtra(context.getPackageName()+".showGroup", groupID);
                mainIntent.putExtra(context.getPackageName()+".showTab", 2);
                mainIntent.setAction(Intent.ACTION_MAIN);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
                // On Android 12 (S) and later FLAG_IMMUTABLE is added, since PendingIntents there
                // must state their mutability.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                }
                // The main screen is added first and the detail screen second, so Back from the
                // detail screen returns to the group view.
                stackBuilder.addNextIntent(mainIntent);
                stackBuilder.addNextIntent(resultIntent);

                // get unique id for every match
                int notificationId = (leagueID+game.gameID).hashCode();

                // Request a new code here to prevent the intent from being filtered out as the same intent
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notificationId, pendingIntentFlags);
                builder.setContentIntent(resultPendingIntent);

                // Reusing the per-game id replaces an earlier notification for the same league and
                // game rather than adding a second one.
                notificationManager.notify(notificationId, builder.build());
            }
        }
    }

    @Override
    protected boolean parsesResults() {
        return false;
    }

    @Override
    protected String getType() {
        return "relocation";
    }

    /**
     * Left empty, so the raw messages are not stored as ResultsMessagingService does.
     */
    @Override
    protected void onFinished() {
    }
}
