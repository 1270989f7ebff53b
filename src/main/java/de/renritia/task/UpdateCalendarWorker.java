/*
 * A WorkManager job that syncs calendar entries with the club's game schedule. doWork either reads
 * the last saved JSON file or, when the "download" input flag is true, downloads gzip data and
 * saves it. processJson then walks every configured group and league, builds Game objects into
 * three shared collections, and passes them to HandballUtils to update, delete and add calendar
 * entries. The collections are filled completely before the calendar passes read them. isStopped
 * is checked between steps, so a cancelled job ends early as a failure.
 */
package de.renritia.task;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsonorg.JsonOrgModule;

import de.cronenbergertg.app.R;
import de.renritia.activity.Application;

import app.util.HandballUtils;
import app.util.Logger;

import app.control.DateParser;
import app.control.FileUtils;
import app.control.Prefs;
import app.control.SettingsManager;

import app.league.loader.LeagueLoadTask;

import app.league.model.Address;
import app.league.model.Game;
import app.league.model.Group;
import app.league.model.Team;

import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCalendarWorker extends Worker {
    /**
     * Both formats are created in processJson from SettingsManager before any group is processed,
     * because processScheduledGames passes them to parseGame.
     */
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    private final ArrayList<Game> games = new ArrayList<Game>();
    /**
     * League ID, then game ID, then Game. It shares its inner maps with gamesByGroup. If a league
     * ID appears under two groups, this map keeps only the last group's inner map, while games
     * keeps every game.
     */
    private final HashMap<String, HashMap<String, Game>> gamesByLeague = new HashMap<String, HashMap<String, Game>>();
    private final HashMap<String, HashMap<String, HashMap<String, Game>>> gamesByGroup = new HashMap<String, HashMap<String, HashMap<String, Game>>>();


    /**
     * Games with an empty or unparseable "d" date are skipped. Note that the caller passes the
     * club name pattern as clubNameRegex and the stripped name as clubName.
     */
    private void processScheduledGames(Group group, Group.League league, JSONObject leagueObj, HashMap<String, Team> teams, HashMap<String, Address> addresses, String clubNameRegex, String clubName, HashMap<String, Game> leagueGames) throws JSONException {
        // "sc" holds the scheduled games and "n" the league name. A missing key throws a
        // JSONException, which aborts the whole run through processJson's catch.
        JSONArray ar = leagueObj.getJSONArray("sc");
        String leagueName = leagueObj.getString("n");
        Logger.logcfg(this, "doWork", "Processing " + ar.length() + " scheduled games for group " + group.groupID + " and league " + league.leagueID);
        for (int j = 0; j < ar.length(); j++) {
            if (isStopped()) break;
            JSONObject gameObj = ar.getJSONObject(j);
            if (TextUtils.isEmpty(gameObj.getString("d")))
                continue;
            Calendar cal = DateParser.parseDate(gameObj.getString("d"));
            if (cal == null)
                continue;
            Game game = new Game();
            HandballUtils.parseGame(group, league, game, gameObj, cal, dateFormat, timeFormat, teams, addresses, Application.getAppContext().getString(R.string.referee_notassigned), clubNameRegex, clubName, leagueName, false);
            games.add(game);
            // If a game ID repeats within a league, leagueGames keeps only the later game, while
            // games holds both.
            leagueGames.put(game.gameID, game);
        }
    }

    private void processGroup(Group group, JSONObject groups, JSONObject leagues) throws JSONException {
        // A configured group that is absent from the JSON "g" object gets no entry in
        // gamesByGroup.
        if (!groups.has(group.groupID)) {
            Logger.logcfg(this, "doWork", "Group " + group.groupID + " not existing, skipping");
            return;
        }
        HashMap<String, HashMap<String, Game>> allLeagueGames = new HashMap<String, HashMap<String, Game>>();
        gamesByGroup.put(group.groupID, allLeagueGames);
        Logger.logcfg(this, "doWork", "Loading group " + group.groupID);
        for (Group.League league : group.leagues) {
            if (isStopped()) break;
            processLeague(group, league, leagues, allLeagueGames);
        }
    }

    private void processLeague(Group group, Group.League league, JSONObject leagues, HashMap<String, HashMap<String, Game>> allLeagueGames) throws JSONException {
        if (!leagues.has(league.leagueID)) {
            Logger.logcfg(this, "doWork", "League " + league.leagueID + " not existing, skipping");
            return;
        }
        Logger.logcfg(this, "doWork", "Loading league " + league.leagueID);
        JSONObject leagueObj = leagues.getJSONObject(league.leagueID);
        HashMap<String, Team> teams = LeagueLoadTask.parseTeams(leagueObj);
        HashMap<String, Address> addresses = LeagueLoadTask.parseAddresses(leagueObj);
        // This check runs only after teams and addresses have been parsed. When it fails, no game
        // map is registered for this league.
        if (group.teamName == null) {
            Logger.logcfg(this, "doWork", "Failure: No teamName set");
            return;
        }
        HashMap<String, Game> leagueGames = new HashMap<String, Game>();
        allLeagueGames.put(league.leagueID, leagueGames);
        gamesByLeague.put(league.leagueID, leagueGames);
        String clubNameRegex = HandballUtils.getClubName(league);
        String clubName = HandballUtils.stripRegexAnchors(clubNameRegex);
        Logger.logcfg(this, "doWork", "Loading games for league " + league.leagueID);
        processScheduledGames(group, league, leagueObj, teams, addresses, clubNameRegex, clubName, leagueGames);
    }

    public UpdateCalendarWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * Returns false for null data, a missing groups setting, a stop, or any exception. It returns
     * true only after all three calendar passes finish. When writeFile is set, the raw text is
     * saved before parsing, so data that later fails to parse still replaces the saved copy.
     */
    private boolean processJson(String data, boolean writeFile) {
        if (data == null) {
            return false;
        }
        try {
            if (writeFile) {
                FileUtils.writeString("DataManager.json", data);
            }
            Logger.logcfg(this, "doWork", "Loading json object");
            ObjectMapper mapper = new ObjectMapper();
            // JsonOrgModule lets Jackson produce an org.json JSONObject directly, which the rest
            // of the method navigates.
            mapper.registerModule(new JsonOrgModule());

            JSONObject json = mapper.readValue(data, JSONObject.class);
            if (isStopped()) return false;
            dateFormat = new SimpleDateFormat(SettingsManager.getInstance().general_date_format, HandballUtils.getDefaultLocale());
            timeFormat = new SimpleDateFormat(SettingsManager.getInstance().general_time_format, HandballUtils.getDefaultLocale());
            // The top level must contain "g" and "l". Group entries are only tested for presence,
            // while league entries supply all the game data.
            JSONObject groups = json.getJSONObject("g");
            JSONObject leagues = json.getJSONObject("l");
            if (SettingsManager.getInstance().groups == null) {
                Logger.logcfg(this, "doWork", "Failure: No groups found");
                return false;
            }
            for (Group group : SettingsManager.getInstance().groups) {
                if (isStopped()) return false;
                processGroup(group, groups, leagues);
            }
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat(SettingsManager.getInstance().general_datetime_format, HandballUtils.getDefaultLocale());

            JSONObject savedCalendarEntries = Prefs.getJson(getApplicationContext().getString(R.string.save_calendar_entries));
            // A single "now" value is taken once and shared by the update, delete and add passes.
            Calendar limitDate = Calendar.getInstance();
            for (Game game : games) {
                if (isStopped()) return false;
                HandballUtils.updateCalendarEntry(getApplicationContext(), savedCalendarEntries, game, limitDate, dateTimeFormat);
            }
            // now delete obsolete calendar entries
            Logger.logcfg(this, "doWork", "Deleting obsolete calendar entries: " + gamesByLeague);
            // Runs after the update pass and before the add pass. It receives the per-league map,
            // while the add pass below receives the per-group map.
            HandballUtils.deleteObsoleteCalendarEntries(getApplicationContext(), savedCalendarEntries, limitDate, dateTimeFormat, gamesByLeague);
            // now add missing calendar entries
            for (Group group : SettingsManager.getInstance().groups) {
                if (isStopped()) return false;
                HandballUtils.addMissingCalendarEntries(getApplicationContext(), savedCalendarEntries, group, limitDate, dateTimeFormat, gamesByGroup);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onStopped() {
        super.onStopped();
    }

    @Override
    public Result doWork() {
        HttpsURLConnection connection = null;
        try {
            // Without the "download" flag, the job reuses the file written by the last download.
            if (!getInputData().getBoolean("download", false)) {
                String data = FileUtils.readFile("DataManager.json");
                Logger.logcfg(this, "doWork", "Processing with saved data...");
                if (processJson(data, false)) {
                    Logger.logcfg(this, "doWork", "Finished processing with saved data...");
                    return Result.success();
                }
                return Result.failure();
            } else {
                connection = (HttpsURLConnection) new URL(
                        String.format(getApplicationContext().getString(R.string.data_url), "cronenbergertg"))
                        .openConnection();
                connection.setSSLSocketFactory(HandballUtils.createSslSocketFactory());
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(30000);

                // The body is always read as gzip. An HTTP error status or a timeout throws an
                // IOException, which makes the run fail.
                String data = HandballUtils.readGzipString(connection.getInputStream());
                // Checked before processJson, so a job that is cancelled during the transfer does
                // not overwrite the saved file.
                if (isStopped()) return Result.failure();
                Logger.logcfg(this, "doWork", "Received data, now processing...");
                if (processJson(data, true)) {
                    Logger.logcfg(this, "doWork", "Finished processing with new data...");
                    return Result.success();
                }
                return Result.failure();
            }
        } catch (IOException e) {
            return Result.failure();
        } finally {
            // Runs on every exit path, including the early returns.
            if (connection != null)
                connection.disconnect();
        }
    }
}
