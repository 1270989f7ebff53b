package app.control;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import app.league.loader.CalendarHost;
import app.league.loader.CalendarReloadTask;
import app.league.loader.DataLoadHost;
import app.league.loader.DataLoadTask;
import app.league.loader.LeagueLoadTask;
import app.league.loader.TableHost;
import app.league.loader.TableReloadTask;
import app.league.loader.TickerListener;
import app.league.model.Game;
import app.league.model.Group;
import app.league.model.SeasonData;
import app.league.model.SponsorRotation;
import app.league.model.Sport;
import app.util.Logger;

import org.json.JSONObject;

public class DataManager {

	private static DataManager instance;
	
	// loaded data structure 
	public JSONObject json;
	public SeasonData seasonData;
	public String name;
	public ArrayList<HashMap<String, Object>> standingRows = new ArrayList<HashMap<String,Object>>();
	public ArrayList<HashMap<String, Object>> resultRows = new ArrayList<HashMap<String,Object>>();
	public ArrayList<HashMap<String, Object>> scheduleRows  = new ArrayList<HashMap<String,Object>>();
	public ArrayList<HashMap<String, Object>> calendarResultRows  = new ArrayList<HashMap<String,Object>>();
	public ArrayList<HashMap<String, Object>> calendarScheduleRows  = new ArrayList<HashMap<String,Object>>();
	
	// team data structures
	public Group[] teams;
	public Group[] otherTeams;
	public int teamIndex;
	
	// loading booleans
	public boolean loadFailed;
	public boolean running;
	public boolean loading;
	public boolean sponsorsLoaded, fromSavedFile, testingEnded;
	public String sportKey;
	
	public ArrayList<Game> calendarResults;
	public ArrayList<Game> calendarSchedule;
	public boolean ownTeamOnly;
	public boolean filtered;
	private AsyncTask task;
	
	protected DataManager() {
		initTeams();
	}
	
	/**
	 * In own-team-only mode the position counts own team games only, so the third such game is
	 * position 2 even if other games come between; otherwise it indexes the list. Returns null past
	 * the end.
	 */
	private Game getGameAt(ArrayList<Game> allGames, int position) {
		if (ownTeamOnly) {
			int c = 0;
			for (Game game : allGames) {
				if (game.involvesFavorite()) {
					if (c == position)
						return game;
					else
						c++;
				}
			}
			return null;
		} else {
			Game game = null;
			if (position < allGames.size())
				game = allGames.get(position);
			return game;
		}
	}
	
	/**
	 * Inverted from getGameAt: when the list is already home-only the position indexes it
	 * directly, otherwise only games matching the filter are counted.
	 */
	private Game getFilteredGameAt(ArrayList<Game> allGames, int position, boolean isHomeOnly) {
		if (isHomeOnly) {
			Game game = null;
			if (position < allGames.size())
				game = allGames.get(position);
			return game;
		} else {
			int c = 0;
			for (Game game : allGames) {
				if (game.isHomeFavorite()) {
					if (c == position)
						return game;
					else
						c++;
				}
			}
			return null;
		}
	}

	/**
	 * @return the instance of the DataManager
	 */
	public static DataManager getInstance() {
		// Lazily created on first call without synchronization, so the first call should come from
		// a single thread.
		if (instance == null)
			instance = new DataManager();
		
		return instance;
	}
	
	public void loadCalendarGames(TickerListener listener) {
		// Only one calendar games or rows load runs at a time; the flag is shared with loadCalendarRows, so
		// one blocks the other until running is cleared.
		if (running) return;
		try {
			running = true;
			// Any exception from starting the task is swallowed, leaving running set to true so
			// later calls return early.
			new LeagueLoadTask(listener, true, calendarResults, calendarSchedule).execute(teams);
		} catch (Exception e) { }
	}
	
	/**
	 * Loads the file with the given name from the given subfolder.
	 * @param host the host to communicate with (can receive events)
	 * @param subfolder the path prefix of the file
	 * @param filename the file name
	 */
	public void loadFile(DataLoadHost host, String subfolder, String filename) {
		// Shares the loading flag with loadTeamGames and loadTables; only the task stored here
		// can be cancelled by cancelLoading.
		if (loading) return;
		// Clears all previously loaded data before the new file is requested, even if starting the
		// task then fails.
		reset();
		try {
			loading = true;
			task = new DataLoadTask(host).execute(subfolder + filename);
		} catch (Exception e) { }
	}
	
	public void loadTeamGames(TickerListener listener, Group[] teams) {
		if (loading) return;
		try {
			loading = true;
			// Reads seasonData, which is non-null only after reset or a completed load; an
			// exception here is swallowed, and the flag is cleared again for the next load.
			task = new LeagueLoadTask(listener, false, seasonData.results, seasonData.schedule).execute(teams);
		} catch (Exception e) { loading = false; }
	}
	
	public void loadCalendarRows(CalendarHost host, boolean prevScheduleIsCurrent) {
		if (running) return;
		try {
			running = true;
			new CalendarReloadTask(host, prevScheduleIsCurrent).execute();
		} catch (Exception e) { }
	}
	
	public void loadTables(TableHost host) {
		if (loading) return;
		try {
			loading = true;
			task = new TableReloadTask(host).execute();
		} catch (Exception e) { }
	}
	
	/** 
	 * Finds a group by a team id.
	 * @param teamId the team id of the group to find.
	 * @return the {@code Group} object for the correspondent team id.
	 */
	public Group findTeam(String teamId) {
		return Group.findByGroupId(teams, teamId);
	}
	
	public Group[] findTeams(String... teamIds) {
		// A null id array yields null, while an unknown id yields a null slot at its index.
		if (teamIds == null) return null;
		Group[] groups = new Group[teamIds.length];
		for (int i = 0; i < teamIds.length; i++) {
			groups[i] = findTeam(teamIds[i]);
		}
		return groups;
	}
	
	/**
	 * Gets the home team game for the given position, or null if not found.
	 * <p>If the list of all games is filtered, the position is only counted for the filtered list.
	 * @param position the position of the game inside the team list.
	 * @param isHomeOnly whether the given game list is already filtered for home games.
	 * @return the {@link Game} object for the given position.
	 */
	public Game getCalendarResultAt(final int position, boolean isHomeOnly) {
		return getFilteredGameAt(calendarResults, position, isHomeOnly);
	}
	
	/**
	 * Gets the away team game for the given position, or null if not found.
	 * <p>If the list of all games is filtered, the position is only counted for the filtered list.
	 * @param position the position of the game inside the team list.
	 * @param isHomeOnly whether the given game list is already filtered for home games.
	 * @return the {@link Game} object for the given position.
	 */
	public Game getCalendarScheduleGameAt(final int position, boolean isHomeOnly) {
		return getFilteredGameAt(calendarSchedule, position, isHomeOnly);
	}
	
	public Group getSelectedTeam() {
		// Null when no teams are set, the array is empty, or teamIndex is out of range.
		if (teams == null || teams.length == 0 || teams.length <= teamIndex)
			return null;
		return teams[teamIndex];
	}
	
	public SponsorRotation getLoadingSponsors() {
		// teamIndex past the end of a non-null team array counts as invalid and yields null here.
		if (isTeamIndexInvalid()) return null;
		
		Group team = getSelectedTeam();
		if (team == null) return null;
		Logger.info(this, "getLoadingSponsors", "Loading sponsors for team " + teamIndex + ": " + team.teamLoadingSponsors);
		return team.teamLoadingSponsors;
	}
	
	public Game getResultAt(final int position) {
		return getGameAt(seasonData.results, position);
	}
	
	public Game getScheduleGameAt(final int position) {
		return getGameAt(seasonData.schedule, position);
	}
	
	public Sport getSport() {
		if (isTeamIndexInvalid()) return Sport.SPORT_NONE;
		
		Group team = getSelectedTeam();
		if (team == null) return Sport.SPORT_NONE;
		return team.sport;
	}
	
	public void reset() {
		seasonData = new SeasonData();
		// New lists are created, so lists handed to a task earlier keep their contents.
		calendarResults = new ArrayList<Game>();
		calendarSchedule = new ArrayList<Game>();
		loadFailed = false;
		sponsorsLoaded = false;
		fromSavedFile = false;
		testingEnded = false;
		json = null;
		standingRows.clear();
		resultRows.clear();
		scheduleRows.clear();
		calendarResultRows.clear();
		calendarScheduleRows.clear();
	}
	
	public boolean isAdult() {
		// An out-of-range team index defaults to adult, while a missing team defaults to not
		// adult.
		if (isTeamIndexInvalid()) return true;
		Group team = getSelectedTeam();
		if (team == null)
			return false;
		else
			return team.isAdult;
	}
	
	public boolean isTeamIndexInvalid() {
		// A null team array is never reported invalid; getSelectedTeam covers that case.
		return teams != null && teamIndex >= teams.length;
	}

	public void initTeams() {
		SettingsManager settings = SettingsManager.getInstance();
		setTeams(settings.groups);
	}
	
	public void setTeams(Group[] teams) {
		this.teams = teams;
	}
	
	public void setOtherTeams(Group[] teams) {
		this.otherTeams = teams;
	}

	public void cancelLoading(boolean force) {
		// Only the task started through loadFile, loadTeamGames or loadTables is tracked; running
		// loads are not cancelled.
		if (task != null && loading) {
			task.cancel(force);
			task = null;
			loading = false;
		}
	}
}
