/*
 * Sends a one-off request to the live-ticker control URL for a game and ignores the outcome. The
 * URL is built from the activity's string resources with the client name, league id and game id.
 * The status is only logged, URL or I/O failures are dropped or printed, and nothing is reported
 * back to the activity.
 */
package app.league.loader;

import android.os.AsyncTask;

import app.control.AppState;
import app.league.model.Game;
import app.util.HandballUtils;
import app.util.Logger;

import de.cronenbergertg.app.R;
import de.renritia.activity.SolvoLinActivity;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class SolvoLinControlTask extends AsyncTask<Void, Void, Void>
{
	private SolvoLinActivity activity;
	private Game game;

	public SolvoLinControlTask(SolvoLinActivity activity, Game game)
	{
		this.activity = activity;
		this.game = game;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		try
		{
			Logger.log(this, "doInBackground", "Trying to send live ticker control notice (do not care if failing)...");

			// All three values are URL-encoded before being placed in the format string.
			URL url = new URL(String.format(activity.getString(R.string.solvolin_url), "cronenbergertg") + "&" + String.format(activity.getString(R.string.live_ticker_url_control),
				HandballUtils.urlEncode(AppState.clientName),
				HandballUtils.urlEncode(game.league.leagueID),
				HandballUtils.urlEncode(game.gameID)));

			Logger.log(this, "doInBackground", "URL: " + url.toString());
			HttpsURLConnection ucon = (HttpsURLConnection) url.openConnection();
			ucon.setSSLSocketFactory(HandballUtils.createSslSocketFactory());
			ucon.setConnectTimeout(5000);
			// Reading the status sends the request; only a connect timeout is set, so waiting for
			// the reply has no time limit here.
			int responseCode = ucon.getResponseCode();
			Logger.log(this, "doInBackground", "Received response code: " + responseCode + " - message: " + ucon.getResponseMessage());
			ucon.disconnect();
			Logger.log(this, "doInBackground", "Response: " + responseCode);
			Logger.log(this, "doInBackground", "Finished sending live ticker control notice...");
		}
		catch (MalformedURLException e)
		{
			// ignore
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
