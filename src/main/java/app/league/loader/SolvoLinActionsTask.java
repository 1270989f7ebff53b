/*
 * Downloads live-ticker data for one game and delivers it to a SolvoLinListener. runInBackground
 * runs through CancelableTask, requests a URL built from resource format strings and reads the
 * whole body. It then either parses the body into scores, status flags, lineups, new actions and
 * deleted actions, or, for a 416 reply, records the follow-up URL. The parsed values stay in
 * fields until onPostExecute, on the main thread, hands them to onActionsReceived, or calls
 * onError when responseCode is 0 or at least 400. Network and JSON failures reset responseCode to
 * 0.
 */
package app.league.loader;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsonorg.JsonOrgModule;

import app.control.AppState;
import app.league.model.Game;
import app.league.model.Player;
import app.league.model.LineupPlayer;
import app.league.model.PlayerStatsStore;
import app.league.model.TickerEvent;
import app.util.HandballUtils;
import app.util.Logger;

import de.cronenbergertg.app.R;
import de.renritia.activity.Application;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolvoLinActionsTask extends CancelableTask<Void>
{
	private final SolvoLinListener listener;
	/**
	 * Selects "get" or "head" as the first value in the ticker URL, and fromTimestamp fills the
	 * last slot.
	 */
	private final boolean fullDownload;
	private final long fromTimestamp;
	private final Game game;
	/**
	 * 0 after any caught failure, and onPostExecute treats 0 like an HTTP error.
	 */
	private int responseCode;
	private String nextUrl; // URL delivered with a 416 response
	private ArrayList<TickerEvent> actions;
	private ArrayList<TickerEvent> deletedActions;
	private PlayerStatsStore lineup;
	private int homeGoals;
	private int guestGoals;
	private int homeHalfGoals;
	private int guestHalfGoals;
	private int version;
	private long lastUpdate;
	private boolean hasText;
	private boolean isRunning;
	private boolean isFinished;
	private String title;


	public SolvoLinActionsTask(final SolvoLinListener listener, Game game, final boolean fullDownload, final long fromTimestamp)
	{
		this.listener = listener;
		this.game = game;
		this.fullDownload = fullDownload;
		this.fromTimestamp = fromTimestamp;
	}

	/**
	 * Missing or empty keys give 0 goals, 0 fouls and empty penalty and shot strings; goal and
	 * foul values that are present must parse as integers.
	 */
	public static void parsePlayer(LineupPlayer player, JSONObject po) throws JSONException
	{
		player.goals = !TextUtils.isEmpty(po.optString("g")) ? Integer.parseInt(po.getString("g")) : 0;
		player.penalties = !TextUtils.isEmpty(po.optString("gPn")) ? po.getString("gPn") : "";
		player.shots = !TextUtils.isEmpty(po.optString("c")) ? po.getString("c") : "";
		player.fouls = !TextUtils.isEmpty(po.optString("tP")) ? Integer.parseInt(po.getString("tP")) : 0;
	}

	/**
	 * Picks the team by comparing action.teamId with the game's home and guest ids, then looks in
	 * starters before substitutes. Returns null for a null number, a team that matches neither
	 * side, or an unknown number.
	 */
	private static LineupPlayer findPlayer(PlayerStatsStore stats, Game game, TickerEvent action, String num)
	{
		LineupPlayer retval = null;
		if (num == null) return null;
		boolean homeTeam = game.homeTeam.id.equals(action.teamId);
		boolean guestTeam = game.guestTeam.id.equals(action.teamId);

		Logger.logStatic(SolvoLinActionsTask.class, "findPlayer", "Searching player " + num + ", isHomeTeam: " + homeTeam + ", isGuestTeam: " + guestTeam);

		if (homeTeam)
		{
			retval = stats.homeStarters.get(num);
			if (retval == null)
				retval = stats.homeSubstitutes.get(num);
		}
		else if (guestTeam)
		{
			retval = stats.guestStarters.get(num);
			if (retval == null)
				retval = stats.guestSubstitutes.get(num);
		}
		return retval;
	}

	@Override
	void prepare(Void[] par)
	{
	}

	private void processActions(final String responseText) throws JSONException, IOException
	{
		Logger.log(this, "doInBackground", "Processing downloaded actions...");
		TickerEvent action;
		ObjectMapper mapper = new ObjectMapper();
		mapper.registerModule(new JsonOrgModule());
		// Jackson with JsonOrgModule turns the text into an org.json JSONObject.
		JSONObject obj = mapper.readValue(responseText, JSONObject.class);
		// Without an "lt" object no field is set, yet onPostExecute still reports success for a
		// reply below 400, passing null lists and zero scores.
		if (obj.has("lt"))
		{
			obj = obj.getJSONObject("lt");

			TickerEvent.EventType[] values;

			// session data
			homeGoals = obj.getInt("sH");
			// sH, sG, hH, hG and f are required here; a missing one throws JSONException, which
			// runInBackground catches, so the result becomes an error.
			guestGoals = obj.getInt("sG");
			homeHalfGoals = obj.getInt("hH");
			guestHalfGoals = obj.getInt("hG");
			isFinished = obj.getBoolean("f");
			if (obj.has("r")) isRunning = obj.getBoolean("r");
			if (obj.has("tx")) hasText = obj.getBoolean("tx");
			if (obj.has("v")) version = obj.getInt("v");
			if (obj.has("ti") && !obj.isNull("ti")) title = obj.getString("ti");
			if (obj.has("t")) lastUpdate = obj.getLong("t");

			// The lineup is only built from a "p" object, and substitutes in "st" are read only
			// when "p" exists.
			if (obj.has("p"))
			{
				lineup = new PlayerStatsStore();
				JSONObject playerObj = obj.getJSONObject("p");
				parsePlayers(playerObj, lineup.homeStarters, "h");
				parsePlayers(playerObj, lineup.guestStarters, "g");

				if (obj.has("st"))
				{
					JSONObject subObj = obj.getJSONObject("st");
					parsePlayers(subObj, lineup.homeSubstitutes, "h");
					parsePlayers(subObj, lineup.guestSubstitutes, "g");
				}
			}

			// actions
			if (obj.has("a"))
			{
				actions = new ArrayList<>();
				JSONArray aObj = obj.getJSONArray("a");

				values = TickerEvent.EventType.values();

				for (int i = 0; i < aObj.length(); i++)
				{
					JSONObject ao = aObj.getJSONObject(i);

					int ty = ao.getInt("ty");
					// ty indexes EventType by declaration order; for example, with five types, any
					// value of 5 or more is skipped.
					if (ty < values.length)
					{
						action = new TickerEvent(values[ty], ao.getInt("h"), new TickerEvent.GameTime(ao.getInt("ti"), !ao.isNull("se") ? ao.getInt("se") : null));
						action.status = TickerEvent.EventStatus.STATUS_SENT;
						action.eventId = ao.getInt("i");

						// The team arrives as a name: a match with the home or guest name stores
						// that team's id, and otherwise the raw name becomes teamId.
						if (!ao.isNull("te"))
						{
							String te = ao.getString("te");
							if (game.homeTeam.name.equals(te)) action.teamId = game.homeTeam.id;
							else if (game.guestTeam.name.equals(te)) action.teamId = game.guestTeam.id;
							else action.teamId = te;
						}

						action.homeScore = ao.getInt("sH");
						action.guestScore = ao.getInt("sG");

						if (!ao.isNull("m"))
						{
							action.text = ao.getString("m");
						}

						action.createdAt = ao.getLong("ts");

						// if team is set, also look up player
						if (lineup != null && action.teamId != null)
						{
							Logger.log(this, "doInBackground", "Teams: " + game.homeTeam.id + ", " + game.guestTeam.id + ", action team: " + action.teamId);

							// Player lookups need both a parsed lineup and a team; otherwise
							// player and lineup stay unset.
							if (!ao.isNull("p"))
							{
								action.player = findPlayer(lineup, game, action, ao.getString("p"));
							}

							if (!ao.isNull("mp"))
							{
								String p = ao.getString("mp");
								// "mp" lists player numbers separated by "|", which is escaped
								// because TextUtils.split takes a regex. "7|12" gives two lookups,
								// and unknown numbers leave null slots.
								String[] parts = TextUtils.split(p, "\\|");
								action.lineup = new Player[parts.length];
								for (int counter = 0; counter < parts.length; counter++)
								{
									p = parts[counter];
									action.lineup[counter] = findPlayer(lineup, game, action, p);
								}
							}
						}
						actions.add(action);
					}
				}
			}

			// deletions
			if (obj.has("d"))
			{
				// Deletions carry only an id and a timestamp, so each becomes a TYPE_NONE event.
				deletedActions = new ArrayList<>();
				JSONArray dObj = obj.getJSONArray("d");

				for (int i = 0; i < dObj.length(); i++)
				{
					JSONObject del = dObj.getJSONObject(i);

					action = new TickerEvent(TickerEvent.EventType.TYPE_NONE);
					action.eventId = del.getInt("i");
					action.createdAt = del.getLong("ts");
					deletedActions.add(action);
				}
			}
		}
		Logger.log(this, "doInBackground", "Finished downloading live ticker action...");
	}

	private void handleErrorResponse(final int code, final String responseText) throws JSONException, IOException
	{
		// Only a 416 body is parsed; its "u" value becomes nextUrl, which is later passed to
		// onError.
		if (code == 416)
		{
			ObjectMapper mapper = new ObjectMapper();
			mapper.registerModule(new JsonOrgModule());
			JSONObject json = mapper.readValue(responseText, JSONObject.class);
			if (!json.isNull("u"))
			{
				nextUrl = json.getString("u");
			}
		}
	}

	/**
	 * Fills the map keyed by the "nu" string. Entries lacking "nu" or "na" are skipped, and a
	 * repeated number replaces the earlier player.
	 */
	private void parsePlayers(JSONObject obj, TreeMap<String, LineupPlayer> map, String start) throws JSONException
	{
		if (obj == null) return;
		if (!obj.has(start)) return;

		JSONArray pObj = obj.getJSONArray(start);
		for (int i = 0; i < pObj.length(); i++)
		{
			obj = pObj.getJSONObject(i);
			if (obj.isNull("nu") || obj.isNull("na")) continue;
			String num = obj.getString("nu");
			LineupPlayer stats = new LineupPlayer(num, obj.getString("na"), obj.isNull("p") ? null : obj.getString("p"));
			parsePlayer(stats, obj);
			map.put(num, stats);
		}
	}

	@Override
	void runInBackground() throws IOException
	{
		Logger.log(this, "doInBackground", "Trying to retrieve live ticker actions, fullDownload: " + fullDownload);

		// The first resource takes a fixed name; the second takes the mode, the encoded client
		// name, the league id, the game id and the start timestamp.
		final String urlString = String.format(Application.getAppContext().getString(R.string.solvolin_url), "cronenbergertg")
			+ "&" + String.format(Application.getAppContext().getString(R.string.live_ticker_url_get), fullDownload ? "get" : "head", HandballUtils.urlEncode(AppState.clientName), game.league.leagueID, game.gameID, fromTimestamp);
		final URL url = new URL(urlString);
		Logger.log(this, "doInBackground", "URL: " + url.toString());
		final HttpsURLConnection ucon = (HttpsURLConnection) url.openConnection();
		ucon.setSSLSocketFactory(HandballUtils.createSslSocketFactory());
		try
		{
			ucon.setConnectTimeout(5000);
			ucon.setReadTimeout(10000);
			// getResponseCode performs the request, so the timeouts above must be set before it.
			responseCode = ucon.getResponseCode();
			Logger.log(this, "doInBackground", "Received response code: " + responseCode + " - message: " + ucon.getResponseMessage());
			// Replies of 400 and above are read from the error stream, so a 416 payload can still
			// be parsed.
			InputStream is = ucon.getResponseCode() >= 400 ? ucon.getErrorStream() : ucon.getInputStream();
			java.io.BufferedInputStream in = new java.io.BufferedInputStream(is);
			java.io.InputStreamReader isr = new java.io.InputStreamReader(in, "UTF-8");
			java.io.StringWriter sw = new java.io.StringWriter();
			char[] buffer = new char[10240];
			for (; ; )
			{
				int rsz = isr.read(buffer);
				if (rsz > 0)
				{
					sw.write(buffer, 0, rsz);
				}
				else
					break;
				// Checked after each chunk; returning early skips parsing, and AsyncTask then
				// calls onCancelled instead of onPostExecute.
				if (isCancelled()) return;
			}
			final String responseText = sw.toString();
			Logger.log(this, "doInBackground", "Received response data: " + responseText);
			sw.close();
			isr.close();
			if (ucon.getResponseCode() >= 400)
			{
				handleErrorResponse(responseCode, responseText);
			}
			else
			{
				processActions(responseText);
			}
		}
		catch (MalformedURLException e)
		{
			// ignore
			responseCode = 0;
		}
		catch (IOException | JSONException e)
		{
			// Parsing and network errors reset the code, so the listener gets onError instead of
			// partly filled fields.
			responseCode = 0;
			e.printStackTrace();
		}
		finally
		{
			ucon.disconnect();
		}
	}

	@Override
	protected void onPostExecute(Void aVoid)
	{
		Logger.log(this, "onPostExecute", "Delivering actions to activity");

		// Codes 1 to 399 count as success, for example 200. 0 and codes of 400 or more go to
		// onError with nextUrl, which stays null unless a 416 reply supplied one.
		if (responseCode == 0 || responseCode >= 400)
		{
			listener.onError(responseCode, nextUrl);
		}
		else
		{
			listener.onActionsReceived(
				actions,
				deletedActions,
				lineup,
				homeGoals,
				guestGoals,
				homeHalfGoals,
				guestHalfGoals,
				version,
				lastUpdate,
				title,
				isRunning,
				hasText,
				isFinished);
		}
	}

	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		listener.onCancelled();
	}

	@Override
	void cleanup()
	{

	}

	@Override
	void onFinished()
	{

	}
}
