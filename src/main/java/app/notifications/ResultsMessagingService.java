/*
 * Turns incoming game-result feed messages into one summary notification per group. isReady loads
 * the date and time formats, groups, favorite groups and notification preferences that parseItem
 * reads, so it must run first. parseItem filters each JSON message by known league, favorite group
 * and favorite team, parses it into a Game, and files the Game and the raw message in a per-group
 * GameBucket. postNotifications merges each bucket with games stored by earlier runs and posts the
 * summary. onFinished then stores this run's raw messages in GameStore so later summaries for the
 * group include them.
 */
package app.notifications;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import de.cronenbergertg.app.R;
import de.renritia.activity.Application;
import de.renritia.activity.DetailActivity;
import de.renritia.activity.MainActivity;
import de.renritia.fcm.DeleteReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.control.DateParser;
import app.control.Prefs;
import app.control.SettingsManager;
import app.league.model.Address;
import app.league.model.Game;
import app.league.model.Group;
import app.league.model.Team;
import app.util.HandballUtils;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("Registered")
public class ResultsMessagingService extends BaseFeedTask<Game> {

    SimpleDateFormat dateFormat;
    SimpleDateFormat timeFormat;
    /**
     * Keyed by group ID; each bucket holds this run's accepted games and their raw messages. It is
     * rebuilt empty on every isReady call.
     */
    HashMap<String, GameBucket> pendingGroups;
    GameStore gameStore;
    Group[] groups;
    /**
     * Group IDs split on "~~~"; an empty preference yields a single empty-string entry.
     */
    String[] favoriteGroups;
    /**
     * When true, any game in a favorite group is notified, not only games that involve a favorite
     * team.
     */
    boolean notifyOtherTeams;
    /**
     * True only when the notifications-list preference equals the "all" entry; then parseItem also
     * accepts games from non-favorite groups.
     */
    boolean notifyAllGroups;

    @Override
    public boolean isReady() {
        // Patterns come from SettingsManager and use HandballUtils' default locale; both formats
        // are handed to HandballUtils.parseGame.
        dateFormat = new SimpleDateFormat(SettingsManager.getInstance().general_date_format, HandballUtils.getDefaultLocale());
        timeFormat = new SimpleDateFormat(SettingsManager.getInstance().general_time_format, HandballUtils.getDefaultLocale());
        pendingGroups = new HashMap<>();
        groups = SettingsManager.getInstance().groups;
        favoriteGroups = Prefs.getString(context.getString(R.string.pref_key_list_favorites),"").split("~~~");
        notifyAllGroups = Prefs.getString(context.getString(R.string.pref_key_enable_notifications_list), context.getString(R.string.pref_entryValue_enable_notifications_list_favorites)).equals(context.getString(R.string.pref_entryValue_enable_notifications_list_all));
        notifyOtherTeams = Prefs.getBoolean(context.getString(R.string.pref_key_other_teams_notifications), false);
        gameStore = GameStore.getInstance(context);
        // Always reports ready once the fields are loaded.
        return true;
    }

    @Override
    protected String getType() {
        return "game";
    }

    @Override
    protected boolean isEnabled() {
        // Defaults to enabled; when disabled a warning is logged, since such messages are not
        // expected to arrive.
        if (Prefs.getBoolean(context.getString(R.string.pref_key_enable_notifications), true)) {
            return true;
        } else Logger.warn(this, "onReceive", "Should not receive notifications when favorites or notifications are disabled");
        return false;
    }

    /**
     * Passed on to HandballUtils.parseGame; RelocationMessagingService overrides it with false.
     */
    protected boolean parsesResults() {
        return true;
    }

    /**
     * Builds a Game from a message holding groupID, leagueID, leagueName and a game object. That
     * object has the date under "d", the team names under "tH" and "tG", and the address parts
     * under "a", "aN", "aS", "aC" and "aCo".
     */
    private Game parseGame(JSONObject message) throws JSONException {
        JSONObject game = message.getJSONObject("game");

        String groupID = message.getString("groupID");
        String leagueID = message.getString("leagueID");
        Calendar dateTime = DateParser.parseDate(game.getString("d"));
        // The group and league are assumed to exist; parseItem checks hasLeague first, but games
        // read back from the store are not checked.
        Group group = Group.findByGroupId(groups, groupID);
        Group.League league = Group.League.findByLeagueId(group.leagues, leagueID);
        String clubNameRegex = HandballUtils.getClubName(league);
        // The club name is the club regex with its anchors removed; both forms go to
        // HandballUtils.parseGame.
        String clubName = HandballUtils.stripRegexAnchors(clubNameRegex);
        String refereeNotAssigned = context.getString(R.string.referee_notassigned);
        Game parsedGame = new Game();
        // Teams and the address are handed over as lookup maps; the game JSON refers to them by key
        HashMap<String, Team> teamsList = new HashMap<String, Team>();
        teamsList.put("0", new Team("0", game.getString("tH")));
        teamsList.put("1", new Team("1", game.getString("tG")));
        // Replaces the team names in the game object with the keys just put in teamsList, and
        // below that the address with its key. This changes the passed message, which is why
        // parseItem parses a copy and stores the untouched original.
        game.put("tH", "0");
        game.put("tG", "1");
        HashMap<String, Address> addressesList = new HashMap<>();
        addressesList.put("0", new Address(game.getString("a"), game.getString("aN"), game.getString("aS"), game.getString("aC"), game.getString("aCo")));
        game.put("a", "0");
        HandballUtils.parseGame(group, league, parsedGame, game, dateTime, dateFormat, timeFormat, teamsList, addressesList, refereeNotAssigned, clubNameRegex, clubName, message.getString("leagueName"), parsesResults());
        return parsedGame;
    }

    /**
     * Rebuilds the games stored for a group by earlier runs. Stored entries are the unmodified raw
     * messages, so parseGame reads the team names and address from them as it did on first
     * receipt.
     */
    private ArrayList<Game> parseGames(String groupID) {
        ArrayList<Game> parsedGames = new ArrayList<>();

        for (String gameString : gameStore.getNotificationsForGroup(groupID)) {
            try {
                JSONObject savedGame = new JSONObject(gameString);
                parsedGames.add(parseGame(savedGame));
            } catch (JSONException e) {
                // stored entries that cannot be parsed are skipped
            }
        }

        return parsedGames;
    }

    @Override
    protected Game parseItem(JSONObject object) throws JSONException {
        String groupID = object.getString("groupID");
        String leagueID = object.getString("leagueID");
        // Drops messages whose group and league are not in the loaded groups, before any parsing
        // happens.
        if (!HandballUtils.hasLeague(groups, groupID, leagueID)) {
            Logger.debug(this, "addObject", "Probably old or new league, ignoring group: " + groupID + " and league: " + leagueID);
            return null;
        }


        boolean isMyFavoriteGroup = false;
        // Marks the message as a favorite when any stored favorite ID equals its group ID.
        for (String favoriteGroupID : favoriteGroups) {
            if (favoriteGroupID.equals(groupID)) isMyFavoriteGroup = true;
        }
        // Non-favorite groups pass only when notifyAllGroups is set.
        if (!isMyFavoriteGroup && !notifyAllGroups) {
            Logger.debug(this, "addObject", "Not my favorite group: " + groupID + " and league: " + leagueID);
            return null;
        }

        // Do the parsing
        Game game = parseGame(new JSONObject(object.toString()));

        // Check if the parsed game is valid
        if (game.homeTeam == null || game.guestTeam == null) {
            // A game missing either team is logged, reported through Application.reportException
            // and dropped.
            Logger.warn(this, "addObject", "Game " + game.gameID + " was empty (group "
                    + groupID + ", league " + leagueID + ")");
            Application.reportException(
                    new Exception("ResultsMessagingService.addGame: " + "Game " + game.gameID + " was empty (group "
                            + groupID + ", league " + leagueID + ")")
            );
            return null;
        }

        // Since && binds tighter than ||, this reads (favorite && notifyOtherTeams) ||
        // involvesFavorite().
        if (isMyFavoriteGroup && notifyOtherTeams || game.involvesFavorite()) {
            // A bucket is created only together with its first game, so every bucket in
            // pendingGroups holds at least one game.
            GameBucket bucket = pendingGroups.get(groupID);
            if (bucket == null) {
                bucket = new GameBucket();
                pendingGroups.put(groupID, bucket);
            }
            bucket.addGame(game);
            // The unmodified raw message is kept so onFinished can store it for later
            // runs.
            bucket.addJsonObject(object);
            return game;
        } else {
            // Rejected games are only logged; nothing is added to pendingGroups.
            Logger.debug(this, "addGame", "Not my favorite team: " + game.homeTeam + " vs " + game.guestTeam
                    + " - Group: " + groupID + ", League: " + leagueID
                    + ", Game: " + game.gameID);
        }
        return null;
    }

    /**
     * Returns an empty string when a team is missing, so the notification text never reads a null
     * team.
     */
    protected String formatScore(Game game) {
        String title = "";
        if (game.homeTeam == null || game.guestTeam == null)
            return title;
        title += game.homeTeam.name;
        title += " ";
        // Example: "Home 28:25 Guest", using the score fields pointsFor and pointsAgainst.
        title += game.score.pointsFor+":"+game.score.pointsAgainst;
        title += " ";
        title += game.guestTeam.name;
        return title;
    }

    @Override
    protected void postNotifications() {
        Iterator iter;
        iter = pendingGroups.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry me = (Map.Entry) iter.next();
            String groupID = (String) me.getKey();
            ArrayList<Game> games = ((GameBucket)me.getValue()).games;

            // Stored games from earlier runs are appended after this run's games in the bucket's
            // own list, so the count and the lines below cover both.
            games.addAll(parseGames(groupID));

            // Index 0 exists because every bucket was created with a game; the group's team name
            // is taken from that first game.
            String teamName = games.get(0).group.teamName;

            // Create the notification
            String channelId = quietHours ? NotificationChannels.CHANNEL_RESULTS_NIGHTTIME : NotificationChannels.CHANNEL_RESULTS;

            // The wording depends on the count. One game uses the single-result strings and its
            // score as the text. For example, three games use the plural strings and the text "3 "
            // followed by the detail string.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(Application.getInstance().getResources().getIdentifier("ic_launcher", "mipmap", Application.getInstance().getPackageName()))
                    .setTicker(String.format(games.size() == 1 ? context.getString(R.string.gcm_new_result) : context.getString(R.string.gcm_new_results), teamName))
                    .setContentTitle(String.format(games.size() == 1 ? context.getString(R.string.gcm_new_result_title) : context.getString(R.string.gcm_new_results_title), teamName))
                    .setContentText(games.size() == 1 ? formatScore(games.get(0)) : games.size() + " " + context.getString(R.string.gcm_new_results_detail))
            ;
            // Big content style
            if (games.size() == 1) {
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle()
                        .bigText(formatScore(games.get(0)));
                builder.setStyle(style);
            } else {
                // With several games, the expanded view lists one score line per game under the
                // team name.
                NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
                style.setBigContentTitle(teamName);
                for (int i = 0; i < games.size(); i++) {
                    style.addLine(formatScore(games.get(i)));
                }
                builder.setStyle(style);
            }

            // Additional configs
            builder.setAutoCancel(true);

            builder.setSound(soundUri);
            builder.setDefaults(notificationFlags);


            // Create an explicit intent for an Activity in your app
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

            Intent resultIntent;

            // A single game opens its detail screen with the group's tab 0 below it in the back
            // stack. Several games open the group directly on tab 1, with MainActivity's declared
            // parent stack added first.
            if (games.size() == 1) {
                resultIntent = new Intent(context, DetailActivity.class);
                resultIntent.putExtra(context.getPackageName()+".game", games.get(0));


                Intent mainIntent = new Intent(context, MainActivity.class);
                mainIntent.putExtra(context.getPackageName()+".showGroup", groupID);
                mainIntent.putExtra(context.getPackageName()+".showTab", 0);
                mainIntent.setAction(Intent.ACTION_MAIN);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                stackBuilder.addNextIntent(mainIntent);
            } else {
                resultIntent = new Intent(context, MainActivity.class);
                resultIntent.putExtra(context.getPackageName()+".showGroup", groupID);
                resultIntent.putExtra(context.getPackageName()+".showTab", 1);
                resultIntent.setAction(Intent.ACTION_MAIN);
                resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);

                stackBuilder.addParentStack(MainActivity.class);
            }

            stackBuilder.addNextIntent(resultIntent);

            // Dismissing the notification broadcasts the group ID to DeleteReceiver.
            Intent deleteIntent = new Intent(context, DeleteReceiver.class);
            deleteIntent.putExtra(context.getPackageName() + ".groupID", groupID);

            int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            // FLAG_IMMUTABLE is required for PendingIntents from Android 12 (S) on.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            }
            // get unique id for every group
            int notificationId = GameStore.hashOf(groupID);

            // The group's id serves as the request code for both the delete broadcast and the
            // content intent, and as the notification id. A newer summary for the same group
            // therefore replaces the old one, and the replacement includes the stored games merged
            // above.
            PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, notificationId, deleteIntent, pendingIntentFlags);


            // Request a new code here to prevent the intent from being filtered out as the same intent
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notificationId, pendingIntentFlags);
            builder.setContentIntent(resultPendingIntent);

            builder.setDeleteIntent(deletePendingIntent);

            notificationManager.notify(notificationId, builder.build());
        }
    }

    @Override
    protected void onFinished() {
        // Saves each raw message under its group ID, so the next postNotifications for that group
        // reads it back through parseGames.
        Iterator iter;
        iter = pendingGroups.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry me = (Map.Entry) iter.next();
            String groupID = (String) me.getKey();
            ArrayList<JSONObject> rawData = ((GameBucket)me.getValue()).jsonObjects;

            for (JSONObject rawGame : rawData) {
                gameStore.addNotification(rawGame.toString(), groupID);
            }
        }
    }

}
