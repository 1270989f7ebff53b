/*
 * Handles "ticker" messages. BaseFeedTask.onMessageReceived passes each numbered item to
 * parseItem, which drops items whose groupID is not in favoriteGroups and hands the rest to the
 * inherited parser. postNotifications then builds one notification per pending group from that
 * group's first game. A group is skipped when AppState.currentGame has the same league and game
 * ID. The quietHours, soundUri and notificationFlags values set in BaseFeedTask choose the
 * channel, sound and defaults.
 */
package app.notifications;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import app.control.AppState;
import app.control.Prefs;
import app.league.model.Game;
import app.util.Logger;

import de.cronenbergertg.app.R;
import de.renritia.activity.DetailActivity;
import de.renritia.activity.SolvoLinActivity;
import de.renritia.activity.MainActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("Registered")
public class TickerNotificationHandler extends ResultsMessagingService {
    @Override
    protected boolean parsesResults() { return false; }

    @Override
    protected Game parseItem(JSONObject jsonObj) throws JSONException {
        String groupID = jsonObj.getString("groupID");
        String leagueID = jsonObj.getString("leagueID");

        // On no match the method returns null without calling super.parseItem, so the superclass
        // parser never sees the item. onMessageReceived ignores the returned value either way.
        boolean matches = false;
        for(String fg : this.favoriteGroups)
        {
            if(fg.equals(groupID))
            {
                matches = true;
                break;
            }
        }
        if(!matches)
        {
            Logger.log(this, "addObject", "Not my favorite group: " + groupID + " and league: " + leagueID);
            return null;
        }

        return super.parseItem(jsonObj);
    }

    @Override
    protected String getType() {
        return "ticker";
    }

    @Override
    protected boolean isEnabled() {
        return Prefs.getBoolean(context.getString(R.string.pref_key_enable_ticker_notifications), true);
    }

    @Override
    protected void onFinished() {
    }

    @Override
    protected void postNotifications() {
        // only send a notification for the first pending game of each group
        if(pendingGroups.size() == 0) return;

        for (Map.Entry<String, GameBucket> pendingGroup : pendingGroups.entrySet()) {
            final String groupID = pendingGroup.getKey();
            final GameBucket bucket = pendingGroup.getValue();

            // skip this group if the ticker is currently showing its first game
            Game g = bucket.games.get(0);

            // Both IDs must match, because a game ID alone is only compared within its league.
            Game currentGame = AppState.currentGame;

            if (currentGame != null &&
                    g.league.leagueID.equals(currentGame.league.leagueID) &&
                    g.gameID.equals(currentGame.gameID)) {

                continue;
            }

            String leagueID = g.league.leagueID;
            String groupName = g.group.teamName;

            // Quiet hours route the notification to the low-importance nighttime channel;
            // otherwise the normal ticker channel is used.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, quietHours ? NotificationChannels.CHANNEL_TICKER_NIGHTTIME : NotificationChannels.CHANNEL_TICKER)
                .setSmallIcon(R.drawable.ic_action_stopwatch)
                .setTicker(String.format(context.getString(R.string.gcm_ticker_new_result), groupName))
                .setContentTitle(String.format(context.getString(R.string.gcm_ticker_new_result_title), groupName))
                .setContentText(formatScore(g));

            NotificationCompat.InboxStyle bigStyle = new NotificationCompat.InboxStyle();
            bigStyle.setBigContentTitle(groupName);

            bigStyle.addLine(String.format(context.getString(R.string.gcm_ticker_new_result_big1), g.homeTeam.name, g.guestTeam.name));
            // A score line appears only when the two scores sum to more than 1. For example, 1:1
            // sums to 2 and shows the score, while 1:0 or 0:0 shows the start text instead.
            if(g.score.pointsFor + g.score.pointsAgainst > 1)
                bigStyle.addLine(String.format(context.getString(R.string.gcm_ticker_new_result_big2), g.score.pointsFor, g.score.pointsAgainst));
            else
                bigStyle.addLine(context.getString(R.string.gcm_ticker_new_result_big2_start));

            mBuilder.setStyle(bigStyle);
            mBuilder.setAutoCancel(true);

            // soundUri is null when no ringtone is set or during quiet hours. notificationFlags
            // always includes default lights.
            mBuilder.setSound(this.soundUri);
            mBuilder.setDefaults(notificationFlags);

            // The built back stack is MainActivity (opened on this group's first tab), then
            // DetailActivity, then SolvoLinActivity on top. Pressing back from the ticker
            // therefore returns through the game's detail view to the group.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            Intent tickerIntent = new Intent(context, SolvoLinActivity.class);
            tickerIntent.putExtra(context.getPackageName() + ".game", g);
            Intent detailIntent = new Intent(context, DetailActivity.class);
            detailIntent.putExtra(context.getPackageName() + ".game", g);
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.putExtra(context.getPackageName()+".showGroup", groupID);
            mainIntent.putExtra(context.getPackageName()+".showTab", 0);
            mainIntent.setAction(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);

            stackBuilder.addNextIntent(mainIntent);
            stackBuilder.addNextIntent(detailIntent);
            stackBuilder.addNextIntent(tickerIntent);

            // Android 12 and later require an explicit mutability flag on PendingIntents.
            int flagsPendingIntent = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flagsPendingIntent = flagsPendingIntent | PendingIntent.FLAG_IMMUTABLE;
            }
            // The request code and the notification ID share one hash of the league and game IDs.
            // A later update for the same game replaces its notification, and FLAG_UPDATE_CURRENT
            // refreshes the intent extras, while different games get separate notifications.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent((leagueID+g.gameID).hashCode(), flagsPendingIntent);

            mBuilder.setContentIntent(resultPendingIntent);

            notificationManager.notify((leagueID+g.gameID).hashCode(), mBuilder.build());
        }
    }
}
