/*
 * Runs one calendar operation for a league's games in the background and reports it to a
 * CalendarListener on the main thread. params[0] names the operation: "create" adds games to the
 * device calendar and records the league in saved lists, "delete" and "unlink" pass the league to
 * HandballUtils, and "update" refreshes stored entries. The returned name picks the listener
 * callback, and a null result means no callback.
 */
package app.league.loader;

import android.content.Context;
import android.os.AsyncTask;

import app.control.Prefs;
import app.control.SettingsManager;
import app.league.model.Game;
import app.util.HandballUtils;

import de.cronenbergertg.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class CalendarSaveTask extends AsyncTask<String, Void, String>
{
	private ArrayList<Game> games;
	private Context context;
	private CalendarListener listener;

	public CalendarSaveTask(Context ctx, CalendarListener listener, ArrayList<Game> games)
	{
		this.context = ctx;
		this.listener = listener;
		this.games = games;
	}

	/**
	 * Updates the stored calendar entry for each game and returns true if any update reported
	 * true; an empty game list gives false.
	 */
	private boolean saveAllGames()
	{
		boolean found = false;
		SimpleDateFormat sdf = new SimpleDateFormat(SettingsManager.getInstance().general_datetime_format, HandballUtils.getDefaultLocale());
		JSONObject entries = Prefs.getJson(context.getString(R.string.save_calendar_entries));
		Calendar cal = Calendar.getInstance();
		for (Game game : games)
		{
			if (HandballUtils.updateCalendarEntry(context, entries, game, cal, sdf)) found = true;
		}
		return found;
	}

	@Override
	protected String doInBackground(String... params)
	{
		if (params == null || params.length == 0) return null;
		String taskType = params[0];
		int reminder;
		// params[1] is read for every operation, so callers pass at least two arguments.
		String leagueUid = params[1];

		switch (taskType)
		{
			case "create":
				// "create" also expects params[2] as the reminder, parsed as an integer, and
				// params[3], where only "1" limits the export to favourite games.
				reminder = Integer.parseInt(params[2]);
				boolean addFavoritesOnly = params[3].equals("1");
				SimpleDateFormat sdf = new SimpleDateFormat(SettingsManager.getInstance().general_datetime_format, HandballUtils.getDefaultLocale());
				for (Game game : games)
				{
					// A game is added when addFavoritesOnly is off, or when
					// game.involvesFavorite() returns true.
					if (game.involvesFavorite() || !addFavoritesOnly)
					{
						HandballUtils.addGameToCalendar(context, sdf, game, reminder);
					}
				}
				// The league always joins the whole-leagues list, while its foreign-games entry is
				// removed first and re-added only when non-favourite games were exported too.
				Prefs.addToList(context.getString(R.string.save_calendar_whole_leagues), leagueUid, new ArrayList<>());
				Prefs.removeFromList(context.getString(R.string.save_calendar_foreign_games), leagueUid, new ArrayList<>());
				if (!addFavoritesOnly)
					Prefs.addToList(context.getString(R.string.save_calendar_foreign_games), leagueUid, new ArrayList<>());
				break;

			case "delete":
				HandballUtils.deleteGroupCalendarEntries(context, listener.getState(), leagueUid);
				break;

			case "unlink":
				HandballUtils.unlinkGroupCalendarEntries(context, listener.getState(), leagueUid);
				break;

			case "update":
				// A null result makes onPostExecute skip the listener when no entry changed.
				if (!saveAllGames()) taskType = null;
				break;
		}

		return taskType;
	}

	@Override
	protected void onPostExecute(String result)
	{
		if (result == null) return;
		switch (result)
		{
			case "create":
				listener.onCreated();
				break;

			case "delete":
			case "unlink":
				listener.onDeleted();
				break;

			case "update":
				listener.onUpdated();
				break;
		}
	}
}
