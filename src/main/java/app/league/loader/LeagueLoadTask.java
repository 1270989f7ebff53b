/*
 * Builds league data on a background thread from a JSON payload already held in the listener's
 * ticker data, for the groups passed to execute. doInBackground calls loadLeagues, which sets up
 * the shared date formats, today and the multipleGroups flag. It then goes through loadGroup and
 * loadLeague into loadStandings, loadResults and loadSchedule, with loadQualifications and
 * loadSquad added on a full load. Standings, squads and qualifications are written into the
 * listener's data. Results and schedule games are appended to the two lists the caller passes in.
 * A refresh rebuilds only results and schedule and keeps the existing standings and squads.
 */
package app.league.loader;

import android.os.AsyncTask;
import android.text.TextUtils;

import de.cronenbergertg.app.R;
import de.renritia.activity.Application;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import app.control.DateParser;
import app.control.SettingsManager;
import app.league.model.Address;
import app.league.model.Game;
import app.league.model.Goalscorers;
import app.league.model.Group;
import app.league.model.Label;
import app.league.model.Official;
import app.league.model.PartialResult;
import app.league.model.Player;
import app.league.model.PlayerStats;
import app.league.model.MatchResult;
import app.league.model.SortOrder;
import app.league.model.Squad;
import app.league.model.TableRow;
import app.league.model.StringPair;
import app.league.model.Team;
import app.util.HandballUtils;
import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The caller owns gameResults and schedule, and this task changes them from its background thread.
 * The caller should not read them until onPostExecute has run.
 */
public class LeagueLoadTask extends AsyncTask<Group, Void, Void> {
    private final TickerListener listener;
    private final boolean refresh;
    /**
     * Every league's results are appended here. loadLeagues clears this list only in refresh mode.
     */
    private final ArrayList<Game> gameResults;
    private final ArrayList<Game> schedule;
    /**
     * Set only in the multi-group branch of loadLeagues, which a refresh always takes. When it is
     * true, loadResults and loadSchedule drop undated games and games not involving the club, and
     * they apply the month limits from settings.
     */
    private boolean multipleGroups;
    /**
     * dateFormat, timeFormat and today stay null until loadLeagues sets them, so minDate, maxDate
     * and the game loaders must only run after that point.
     */
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    private Calendar today;

    public LeagueLoadTask(TickerListener listener, boolean refresh, ArrayList<Game> gameResults, ArrayList<Game> schedule) {
        this.listener = listener;
        this.refresh = refresh;
        this.gameResults = gameResults;
        this.schedule = schedule;
    }

    /**
     * Adds favorites_months_after months to a clone, so the Calendar passed in (today or a game
     * date) is never changed. For example, 10 March with a setting of 2 gives 10 May. A setting of
     * 0 returns null, which means no upper limit.
     */
    private Calendar maxDate(Calendar dt) {
        int cntMonths = SettingsManager.getInstance().favorites_months_after;
        if (cntMonths == 0)
            return null;

        Calendar dtMax = (Calendar) dt.clone();
        dtMax.add(Calendar.MONTH, cntMonths);
        Logger.debug(this, "loadLeagues", "dtMax is set to " + dateFormat.format(dtMax.getTime()));
        return dtMax;
    }

    /**
     * Mirror of maxDate going backwards: 10 March with favorites_months_before = 2 gives 10
     * January. A setting of 0 returns null, so no lower limit applies.
     */
    private Calendar minDate(Calendar dt) {
        int cntMonths = SettingsManager.getInstance().favorites_months_before;
        if (cntMonths == 0)
            return null;

        Calendar dtMin = (Calendar) dt.clone();
        dtMin.add(Calendar.MONTH, -cntMonths);
        Logger.debug(this, "loadLeagues", "dtMin is set to " + dateFormat.format(dtMin.getTime()));
        return dtMin;
    }

    /**
     * Midnight at the start of the current day in the default time zone. On refresh, loadSchedule
     * skips games dated before this.
     */
    private Calendar startOfDay() {
        Calendar dt = Calendar.getInstance();
        dt.set(Calendar.HOUR_OF_DAY, 0);
        dt.set(Calendar.MINUTE, 0);
        dt.set(Calendar.SECOND, 0);
        dt.set(Calendar.MILLISECOND, 0);
        return dt;
    }

    /**
     * Last millisecond of the current day. On refresh, loadResults skips results dated after this,
     * so games later today still count.
     */
    private Calendar endOfDay() {
        Calendar dt = Calendar.getInstance();
        dt.set(Calendar.HOUR_OF_DAY, 23);
        dt.set(Calendar.MINUTE, 59);
        dt.set(Calendar.SECOND, 59);
        dt.set(Calendar.MILLISECOND, 999);
        return dt;
    }

    /**
     * Parse address data from the given JSON object
     */
    public static HashMap<String, Address> parseAddresses(JSONObject root) throws JSONException {
        HashMap<String, Address> mAddresses = new HashMap<String, Address>();
        Logger.info(LeagueLoadTask.class, "loadAddresses", "Loading addresses array");
        // Each entry must have "i", "n", "s" and "c", or a JSONException ends the whole load. "co"
        // is optional and becomes null. A duplicate id replaces the earlier address in the map.
        JSONArray jsAddresses = root.getJSONArray("a");
        Logger.info(LeagueLoadTask.class, "loadAddresses", "Processing addresses");
        for (int i = 0; i < jsAddresses.length(); i++) {
            JSONObject jsAddr = jsAddresses.getJSONObject(i);
            Address addr = new Address(jsAddr.getString("i"), jsAddr.getString("n"), jsAddr.getString("s"), jsAddr.getString("c"), jsAddr.has("co") ? jsAddr.getString("co") : null);
            mAddresses.put(jsAddr.getString("i"), addr);
        }
        return mAddresses;
    }

    /**
     * Returns false for a null group, a group id not found in the payload, or the first league
     * that fails. Leagues loaded before that failure keep the data they already added.
     */
    private boolean loadGroup(Group group, JSONObject groups, JSONObject leagues) throws JSONException {
        if (group == null)
            return false;

        Logger.debug(this, "loadGroup", "Processing group " + group.groupID);

        if (!groups.has(group.groupID))
            return false;

        // Qualifications and squad are loaded inside the league loop, so they run once per league.
        // Each later call replaces the group's qualification arrays and squad entry.
        JSONObject jsGroup = groups.getJSONObject(group.groupID);
        for (Group.League league : group.leagues) {
            if (!loadLeague(group, league, leagues))
                return false;

            if (!refresh) {
                loadQualifications(jsGroup);
                loadSquad(group, jsGroup);
            }
        }

        Logger.debug(this, "loadGroup", "Finished processing group " + group.groupID);
        return true;
    }

    /**
     * Sets the failed flag when there is no payload, when a single group fails, when no group of
     * several loads, or on any JSONException. Emptying the lists or data first means a failed load
     * never shows stale data.
     */
    private void loadLeagues(Group[] groups) {
        if (listener.getTickerData().json == null) {
            Logger.debug(this, "loadLeagues", "No internet connection available");
            listener.getTickerData().loadFailed = true;
            return;
        }

        // A full load clears all ticker data. A refresh clears only the two game lists and keeps
        // standings, squads and qualifications.
        if (!refresh)
            listener.getTickerData().seasonData.clear();
        else {
            gameResults.clear();
            schedule.clear();
        }

        // After clearing, an empty selection ends the load without marking it failed, so the views
        // show nothing.
        if (groups == null || groups.length == 0) {
            Logger.debug(this, "loadLeagues", "No league selected");
            return;
        }

        // The formats are rebuilt on every run, so changes to the date or time format settings
        // take effect on the next load.
        dateFormat = new SimpleDateFormat(SettingsManager.getInstance().general_date_format, HandballUtils.getDefaultLocale());
        timeFormat = new SimpleDateFormat(SettingsManager.getInstance().general_time_format, HandballUtils.getDefaultLocale());
        today = Calendar.getInstance(HandballUtils.getDefaultLocale());
        boolean shouldSort = false;

        try {
            Logger.debug(this, "loadLeagues", "Loading leagues object");
            // Get teams, groups & leagues from the payload
            JSONObject jsGroups = listener.getTickerData().json.getJSONObject("g");
            JSONObject jsLeagues = listener.getTickerData().json.getJSONObject("l");

            // The earlier return makes length <= 1 mean exactly one group here. A refresh with one
            // group still takes the else branch, so the date and team filters apply to it.
            if (groups.length <= 1 && !refresh) {
                // Each league's lists are already ordered in loadResults and loadSchedule. A
                // global re-sort is needed only when several leagues are mixed and the order is by
                // date.
                shouldSort = groups[0] != null && groups[0].leagues.length > 1 && groups[0].gameOrder == SortOrder.ORDER_DATE;
                if (!loadGroup(groups[0], jsGroups, jsLeagues))
                    listener.getTickerData().loadFailed = true;
            } else {
                multipleGroups = true;
                shouldSort = true;
                int loadedCount = 0;
                for (Group group : groups) {
                    if (loadGroup(group, jsGroups, jsLeagues))
                        loadedCount++;
                }

                // With several groups, the load fails only if none loaded. If more than one squad
                // was stored, they are replaced by a single Squad(true) under key "0".
                if (loadedCount == 0)
                    listener.getTickerData().loadFailed = true;
                else if (listener.getTickerData().seasonData.cache.size() > 1) {
                    listener.getTickerData().seasonData.cache.clear();
                    listener.getTickerData().seasonData.cache.put("0", new Squad(true));
                }
            }

            Logger.debug(this, "loadLeagues", "Finished processing all leagues");
            if (shouldSort) {
                Logger.debug(this, "loadLeagues", "Sorting results with " + gameResults.size() + " entries");
                // Results are put in reverse of Game's natural order, and the schedule in natural
                // order, across all leagues.
                Collections.sort(gameResults, Collections.reverseOrder());

                Logger.debug(this, "loadLeagues", "Sorting schedule with " + schedule.size() + " entries");
                Collections.sort(schedule);

                Logger.debug(this, "loadLeagues", "Finished sorting games");
            }
        } catch (JSONException e) {
            listener.getTickerData().loadFailed = true;
            e.printStackTrace();
        }
    }

    /**
     * Returns false for a null league, a league id missing from the payload, or a group without
     * teamName. Teams and addresses are parsed before the teamName check, so malformed teams or
     * addresses still throw.
     */
    private boolean loadLeague(Group group, Group.League league, JSONObject leagues) throws JSONException {
        if (league == null)
            return false;

        Logger.debug(this, "loadLeague", "Processing league " + league.leagueID);

        if (!leagues.has(league.leagueID))
            return false;

        JSONObject jsLeague = leagues.getJSONObject(league.leagueID);

        // Parse Teams and Addresses
        HashMap<String, Team> teams = parseTeams(jsLeague);
        HashMap<String, Address> addresses = parseAddresses(jsLeague);

        if (group.teamName == null)
            return false;

        // optInt yields 0 when a key is absent, so leagues without these values get zero times.
        league.playtime = jsLeague.optInt("ptm");
        league.pausetime = jsLeague.optInt("pau");
        league.halftimes = jsLeague.optInt("hts");

        // Precompute club name and regex once per league
        String clubNameRegex = HandballUtils.getClubName(league);
        String clubName = HandballUtils.stripRegexAnchors(clubNameRegex);

        // Standings are only rebuilt on a full load. A refresh keeps the rows already in the data.
        if (!refresh)
            loadStandings(group, league, jsLeague, teams, clubNameRegex, clubName);
        loadResults(group, league, jsLeague, teams, addresses, clubNameRegex, clubName);
        loadSchedule(group, league, jsLeague, teams, addresses, clubNameRegex, clubName);

        Logger.debug(this, "loadLeague", "Finished processing league " + league.leagueID);
        return true;
    }

    /**
     * A missing "q" returns early and leaves the previous qualification arrays in place.
     */
    private void loadQualifications(JSONObject group) throws JSONException {
        Logger.debug(this, "loadQualifications", "Loading qualifications array");
        if (!group.has("q"))
            return;
        JSONArray jsQualifications = group.getJSONArray("q");

        ArrayList<String> qualIds = new ArrayList<String>();
        ArrayList<String> qualNames = new ArrayList<String>();
        Logger.debug(this, "loadQualifications", "Processing " + jsQualifications.length() + " qualifications");
        for (int i = 0; i < jsQualifications.length(); i++) {
            JSONObject jsLink = jsQualifications.getJSONObject(i);
            // Each entry is expected to be an object with one key. Only the first key from keys()
            // is used; others are ignored.
            String key = jsLink.keys().next();
            String value = jsLink.getString(key);
            qualIds.add(key);
            qualNames.add(value);
        }

        // Ids and names are stored as parallel arrays, so index k in one matches index k in the
        // other.
        listener.getTickerData().seasonData.groupNames = new String[qualIds.size()];
        listener.getTickerData().seasonData.groupNames = qualIds.toArray(listener.getTickerData().seasonData.groupNames);
        listener.getTickerData().seasonData.teamNames = new String[qualNames.size()];
        listener.getTickerData().seasonData.teamNames = qualNames.toArray(listener.getTickerData().seasonData.teamNames);
    }

    private void loadResults(Group group, Group.League league, JSONObject jsLeague, HashMap<String, Team> teams, HashMap<String, Address> addresses, String clubNameRegex, String clubName) throws JSONException {
        // Used only on refresh, to skip results dated after today.
        Calendar dtBlockFuturePastLimit = endOfDay();
        ArrayList<Game> gameResults = new ArrayList<Game>();

        Logger.debug(this, "loadResults", "Loading results array");
        JSONArray jsResults = jsLeague.getJSONArray("r");
        String leagueName = jsLeague.getString("n");
        Logger.debug(this, "loadStandings", "Processing " + jsResults.length() + " results");
        // Set lazily from the first dated game: minDate of whichever is earlier, that game or
        // today. For example, a first result on 1 Feb, today 15 Mar and 2 months before gives 1
        // Dec.
        Calendar dtAddLimit = null;
        for (int i = 0; i < jsResults.length(); i++) {
            JSONObject jsGame = jsResults.getJSONObject(i);
            Calendar gameDate = DateParser.parseDate(jsGame.getString("d"));
            // A non-empty date that fails to parse is reported, but the game is still handled. In
            // single-group mode it goes on to parseGame with a null date.
            if (gameDate == null && !TextUtils.isEmpty(jsGame.getString("d"))) {
                Application.reportException(new Exception("Error parsing date: " + jsGame.getString("d") + " (locale: " + HandballUtils.getDefaultLocale() + ", league: " + leagueName + ", game: " + jsGame.getString("g") + ")"));
            }

            if (multipleGroups) {
                if (gameDate == null)
                    continue;

                // This runs before the team check, so the limit comes from the first dated result
                // even when the club did not play in it.
                if (dtAddLimit == null)
                    dtAddLimit = minDate(gameDate.before(today) ? gameDate : today);

                if (!HandballUtils.matchesEitherTeam(jsGame, teams, clubNameRegex, clubName))
                    continue;

                // A future result is skipped with continue. A result older than the limit uses
                // break, which ends the scan and leaves every later entry unread.
                if (refresh && gameDate.after(dtBlockFuturePastLimit)) {
                    Logger.debug(this, "loadSchedule", "Result is after tomorrow, skipping: " + dateFormat.format(gameDate.getTime()));
                    continue;
                } else if (dtAddLimit != null && gameDate.before(dtAddLimit)) {
                    Logger.debug(this, "loadResults", "Result is out of our date range: " + dateFormat.format(gameDate.getTime()));
                    break;
                }
            }

            Game game = new Game();
            HandballUtils.parseGame(group, league, game, jsGame, gameDate, dateFormat, timeFormat, teams, addresses, Application.getAppContext().getString(R.string.referee_notassigned), clubNameRegex, clubName, leagueName, true);

            if (jsGame.has("gs")) {
                Logger.debug(this, "loadResults", "Loading goalscorers array");
                JSONArray jsGoalScorers = jsGame.getJSONArray("gs");
                Logger.debug(this, "loadStandings", "Processing " + jsGoalScorers.length() + " goalscorers");
                // Passing a null team makes parseGoalscorers look up each scorer's own team in
                // this league's teams map.
                game.goalscorers = parseGoalscorers(jsGoalScorers, null, teams);

                game.sortGoalscorers();
            }

            gameResults.add(game);
        }

        // In date order the list is sorted ascending and then reversed, giving newest first.
        // Otherwise it is only reversed, giving the payload order backwards. Either way the result
        // is appended after earlier leagues.
        if (SortOrder.isDateOrder(group.gameOrder))
            Collections.sort(gameResults);

        Collections.reverse(gameResults);
        this.gameResults.addAll(gameResults);
    }

    private void loadSchedule(Group group, Group.League league, JSONObject jsLeague, HashMap<String, Team> teams, HashMap<String, Address> addresses, String clubNameRegex, String clubName) throws JSONException {
        // Used only on refresh, to skip fixtures dated before today.
        Calendar dtBlockPastFuture = startOfDay();
        ArrayList<Game> schedule = new ArrayList<Game>();

        Logger.debug(this, "loadSchedule", "Loading schedules array");
        JSONArray jsSchedules = jsLeague.getJSONArray("sc");
        String leagueName = jsLeague.getString("n");
        Logger.debug(this, "loadStandings", "Processing " + jsSchedules.length() + " schedules");
        Calendar dtAddLimit = null;
        for (int i = 0; i < jsSchedules.length(); i++) {
            JSONObject jsGame = jsSchedules.getJSONObject(i);
            Calendar gameDate = DateParser.parseDate(jsGame.getString("d"));
            if (gameDate == null && !TextUtils.isEmpty(jsGame.getString("d"))) {
                Application.reportException(new Exception("Error parsing date: " + jsGame.getString("d") + " (locale: " + HandballUtils.getDefaultLocale() + ", league: " + leagueName + ", game: " + jsGame.getString("g") + ")"));
            }

            if (multipleGroups) {
                if (gameDate == null)
                    continue;

                // maxDate of whichever is later, the first dated game or today. For example, today
                // 15 Mar, a first fixture on 1 Apr and 3 months after gives 1 Jul. The first
                // fixture dated after that limit ends the scan with break.
                if (dtAddLimit == null)
                    dtAddLimit = maxDate(gameDate.after(today) ? gameDate : today);

                if (!HandballUtils.matchesEitherTeam(jsGame, teams, clubNameRegex, clubName))
                    continue;

                if (refresh && gameDate.before(dtBlockPastFuture)) {
                    Logger.debug(this, "loadSchedule", "Schedule is before today, skipping: " + dateFormat.format(gameDate.getTime()));
                    continue;
                } else if (dtAddLimit != null && gameDate.after(dtAddLimit)) {
                    Logger.debug(this, "loadSchedule", "Schedule is out of our date range: " + dateFormat.format(gameDate.getTime()));
                    break;
                }
            }

            Game game = new Game();
            HandballUtils.parseGame(group, league, game, jsGame, gameDate, dateFormat, timeFormat, teams, addresses, Application.getAppContext().getString(R.string.referee_notassigned), clubNameRegex, clubName, leagueName, false);
            schedule.add(game);
        }
        if (SortOrder.isDateOrder(group.gameOrder))
            Collections.sort(schedule);

        // With a reversed order, this league's fixtures are inserted at the front of the shared
        // list, so leagues loaded later come first. Otherwise they are appended.
        if (SortOrder.isReversed(group.gameOrder))
            this.schedule.addAll(0, schedule);
        else
            this.schedule.addAll(schedule);
    }

    /**
     * Returns without storing anything when "sq" is absent, JSON null or an empty object. Any
     * squad already stored for the group is then kept.
     */
    private void loadSquad(Group group, JSONObject jsGroup) throws JSONException {
        Logger.debug(this, "loadSquad", "Processing squad");
        if (!jsGroup.has("sq") || jsGroup.isNull("sq")) return;

        JSONObject jsSquad = jsGroup.getJSONObject("sq");
        if (jsSquad.length() == 0) return;

        Squad squad = new Squad();
        squad.group = group;
        // The photo (team) is set only when "i" is a JSON object. Any other type leaves it unset.
        if (jsSquad.get("i").getClass() == JSONObject.class) {
            JSONObject jsInfo = jsSquad.getJSONObject("i");
            squad.team = new StringPair(jsInfo.getString("f"), jsInfo.getString("l"));
        }
        // Gender, division, team and club are required. If one is missing, the JSONException ends
        // the whole load.
        squad.gender = jsSquad.getString("g");
        squad.description = jsSquad.getString("d");
        squad.trainings = jsSquad.getString("t");
        squad.contact = jsSquad.getString("c");
        if (jsSquad.has("p")) {
            JSONArray jsPlayers = jsSquad.getJSONArray("p");
            Player[] players = new Player[jsPlayers.length()];
            Logger.debug(this, "loadSquad", "Processing " + jsPlayers.length() + " players");
            for (int i = 0; i < jsPlayers.length(); i++) {
                JSONObject jsPlayer = jsPlayers.getJSONObject(i);
                Player player = new Player();
                HandballUtils.parsePlayer(group, squad, player, jsPlayer);
                players[i] = player;
            }
            squad.players = players;
        }

        if (jsSquad.has("s")) {
            JSONArray jsOfficials = jsSquad.getJSONArray("s");
            Official[] officials = new Official[jsOfficials.length()];
            Logger.debug(this, "loadSquad", "Processing " + jsOfficials.length() + " officials");
            for (int i = 0; i < jsOfficials.length(); i++) {
                JSONObject jsOfficial = jsOfficials.getJSONObject(i);
                Official official = new Official();
                // Officials go through the same parsePlayer call as players, keyed by the same
                // group and squad.
                HandballUtils.parsePlayer(group, squad, official, jsOfficial);
                officials[i] = official;
            }
            squad.staff = officials;
        }

        if (jsSquad.has("gs")) {
            JSONArray jsGoalscorers = jsSquad.getJSONArray("gs");
            Logger.debug(this, "loadSquad", "Processing " + jsGoalscorers.length() + " goalscorers");
            // All season scorers share one Team with id "0" and a localized label, so no
            // per-player team lookup happens. assignPlaces then ranks them.
            squad.goalscorers = parseGoalscorers(jsGoalscorers, new Team("0", Application.getAppContext().getString(R.string.goalscorers_season)), null);
            PlayerStats.assignPlaces(squad.goalscorers.players, null);
        }

        // Keyed by groupID, so a later league of the same group replaces this squad.
        listener.getTickerData().seasonData.cache.put(group.groupID, squad);
    }

    /**
     * Rows are built in payload order, and that order decides the promotion and relegation markers
     * below.
     */
    private void loadStandings(Group group, Group.League league, JSONObject jsLeague, HashMap<String, Team> teams, String clubNameRegex, String clubName) throws JSONException {
        ArrayList<TableRow> standings = new ArrayList<TableRow>();

        Logger.debug(this, "loadStandings", "Loading standings array");
        JSONArray jsStandings = jsLeague.getJSONArray("st");
        String leagueName = jsLeague.getString("n");
        int promotionLimit = jsLeague.getInt("pro");
        int relegationLimit = jsLeague.getInt("rel");
        Logger.debug(this, "loadStandings", "Processing " + jsStandings.length() + " standings");
        for (int i = 0; i < jsStandings.length(); i++) {
            JSONObject jsStand = jsStandings.getJSONObject(i);
            TableRow standing = new TableRow();
            standing.place = jsStand.getString("p");

            standing.team = teams.get(jsStand.getString("t"));
            // parseTeams creates new Team objects for each league, so setting favoriteName here
            // does not affect other leagues. The club's own team shows the club display name plus
            // the group's team name; every other team shows its plain name.
            if (standing.team != null) {
                if (HandballUtils.isTeamMatch(jsStand, teams, clubNameRegex, clubName))
                    standing.team.favoriteName = HandballUtils.getOwnClubNameDisplay(group) + " " + group.teamName;
                else
                    standing.team.favoriteName = standing.team.name;
            }

            standing.group = group;
            standing.league = league;
            // Joins the two counts with a slash, for example "12/22".
            standing.games = jsStand.getString("gP") + "/" + jsStand.getString("gO");
            standing.wins = jsStand.getString("w");
            standing.draws = jsStand.getString("d");
            standing.loses = jsStand.getString("l");

            standing.goals = new MatchResult(jsStand.getInt("gS"), jsStand.getInt("gT"));
            standing.goalDifference = jsStand.getString("gD");

            // Hockey and soccer always get a single points value. Other sports get a pair only
            // when "sM" is non-empty.
            switch (group.sport) {
                case SPORT_HOCKEY:
                case SPORT_SOCCER:
                    standing.scores = new PartialResult(jsStand.getInt("sP"));
                    break;

                default:
                    if (TextUtils.isEmpty(jsStand.getString("sM")))
                        standing.scores = new PartialResult(jsStand.getInt("sP"));
                    else
                        standing.scores = new MatchResult(jsStand.getInt("sP"), jsStand.getInt("sM"));
                    break;
            }

            // Set and game scores are read only when their first key is present and non-empty. In
            // that case the matching "M" key must hold an integer.
            if (jsStand.has("ssP") && !"".equals(jsStand.getString("ssP")))
                standing.setScore = new MatchResult(jsStand.getInt("ssP"), jsStand.getInt("ssM"));
            if (jsStand.has("gsP") && !"".equals(jsStand.getString("gsP")))
                standing.gameScore = new MatchResult(jsStand.getInt("gsP"), jsStand.getInt("gsM"));

            standing.leagueName = new Label(leagueName, group.groupID);
            // Markers go by row index, not by the place string. With 14 rows, pro 2 and rel 3,
            // rows 0–1 get 1 and rows 11–13 get 2. If the ranges overlap, promotion wins because
            // it is checked first. A rel of 0 marks no row.
            if (i < promotionLimit)
                standing.promotionMarker = 1;
            else if (i >= (jsStandings.length() - relegationLimit))
                standing.promotionMarker = 2;

            standings.add(standing);
        }

        listener.getTickerData().seasonData.rows.addAll(standings);
    }

    /**
     * "t" maps team ids to names. Every key becomes a Team, and iteration order does not matter
     * because the result is a map.
     */
    public static HashMap<String, Team> parseTeams(JSONObject root) throws JSONException {
        HashMap<String, Team> mTeams = new HashMap<String, Team>();
        Logger.info(LeagueLoadTask.class, "loadTeams", "Loading teams object");
        JSONObject jsTeams = root.getJSONObject("t");
        Logger.info(LeagueLoadTask.class, "loadTeams", "Processing teams");
        Iterator<String> iterator = jsTeams.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            mTeams.put(key, new Team(key, jsTeams.getString(key)));
        }
        return mTeams;
    }

    /**
     * When team is given, every scorer gets that team. Otherwise the scorer's "t" id is looked up
     * in teams, and an unknown id falls back to Team("0", "n/a").
     */
    private Goalscorers parseGoalscorers(JSONArray jsGoalscorers, Team team, HashMap<String, Team> teams) throws JSONException {
        ArrayList<PlayerStats> players = new ArrayList<PlayerStats>();
        for (int j = 0; j < jsGoalscorers.length(); j++) {
            JSONObject jsPlayer = jsGoalscorers.getJSONObject(j);
            PlayerStats player = new PlayerStats();
            player.name = jsPlayer.getString("n");
            // An empty goals string counts as 0. Missing averages and percentages default to 0,
            // and missing cards default to "0/0".
            player.goals = TextUtils.isEmpty(jsPlayer.getString("g")) ? 0 : Integer.parseInt(jsPlayer.getString("g"));

            if (jsPlayer.has("gA") && !TextUtils.isEmpty(jsPlayer.getString("gA")))
                player.goalsAverage = Float.parseFloat(jsPlayer.getString("gA"));
            else player.goalsAverage = 0;

            // "gPn" takes precedence over "gP", and an empty value becomes "0". With neither key,
            // goalsPenalty keeps whatever value PlayerStats starts with.
            if (jsPlayer.has("gPn"))
                player.goalsPenalty = TextUtils.isEmpty(jsPlayer.getString("gPn")) ? "0" : jsPlayer.getString("gPn");
            else if (jsPlayer.has("gP"))
                player.goalsPenalty = TextUtils.isEmpty(jsPlayer.getString("gP")) ? "0" : jsPlayer.getString("gP");

            if (jsPlayer.has("gPP") && !TextUtils.isEmpty(jsPlayer.getString("gPP")))
                player.goalsPenaltyPercent = Float.parseFloat(jsPlayer.getString("gPP"));
            else player.goalsPenaltyPercent = 0;

            if (jsPlayer.has("c") && !TextUtils.isEmpty(jsPlayer.getString("c")))
                player.cards = jsPlayer.getString("c");
            else player.cards = "0/0";

            if (jsPlayer.has("cA") && !TextUtils.isEmpty(jsPlayer.getString("cA")))
                player.cardsAverage = Float.parseFloat(jsPlayer.getString("cA"));
            else player.cardsAverage = 0;

            if (jsPlayer.has("tP") && !TextUtils.isEmpty(jsPlayer.getString("tP")))
                player.timePenalties = Integer.parseInt(jsPlayer.getString("tP"));
            else player.timePenalties = 0;

            if (jsPlayer.has("tPA") && !TextUtils.isEmpty(jsPlayer.getString("tPA")))
                player.timePenaltiesAverage = Float.parseFloat(jsPlayer.getString("tPA"));
            else player.timePenaltiesAverage = 0;

            if (jsPlayer.has("a"))
                player.appearances = jsPlayer.getString("a");

            if (team != null) player.team = team;
            else {
                player.team = teams.get(jsPlayer.getString("t"));
                if (player.team == null)
                    player.team = new Team("0", "n/a");
            }
            players.add(player);
        }

        // toArray fills the presized array, which keeps the payload order of the scorers.
        PlayerStats[] result = new PlayerStats[players.size()];
        result = players.toArray(result);
        return new Goalscorers(result);
    }

    /**
     * The groups passed to execute arrive as params. Nothing is returned, because all output goes
     * into the listener's data and the caller's lists.
     */
    @Override
    protected Void doInBackground(Group... params) {
        loadLeagues(params);
        return null;
    }

    /**
     * Runs on the main thread after loading, passing true after a full load and false after a
     * refresh.
     */
    @Override
    protected void onPostExecute(Void result) {
        listener.setLoading(!refresh);
    }
}
