/*
 * Posts a game score as a form-encoded HTTPS request and reports the result to a ScoreCallback on
 * the main thread. doInBackground sends the request and records the outcome in responseCode and
 * errorMessage, and onPostExecute reads them to pick the callback. Success needs both HTTP 200 and
 * a response message equal to a configured string.
 */
package app.league.loader;

import android.os.AsyncTask;

import app.util.HandballUtils;
import app.util.Logger;

import de.cronenbergertg.app.R;
import de.renritia.activity.Application;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class ScoreSendTask extends AsyncTask<String, Void, Void>
{
	/**
	 * 0 means success, 1 a malformed URL, 2 an I/O error and 4 an unexpected response message; any
	 * other value is the HTTP status.
	 */
	protected int responseCode = 0;
	protected String errorMessage;
	protected ScoreCallback callback;

	public ScoreSendTask(ScoreCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected Void doInBackground(String... params)
	{
		try
		{
			Logger.log(this, "doInBackground", "Trying to send score...");
			responseCode = 0;

			// params[0] is the URL and params[1] a format string; params[2] to [5] fill it as
			// encoded strings, and params[6] to [9] are parsed as integers, so those four must be
			// numeric.
			String postStr = String.format(params[1],
				HandballUtils.urlEncode(params[2]),
				HandballUtils.urlEncode(params[3]),
				HandballUtils.urlEncode(params[4]),
				HandballUtils.urlEncode(params[5]),
				Integer.parseInt(HandballUtils.urlEncode(params[6])),
				Integer.parseInt(HandballUtils.urlEncode(params[7])),
				Integer.parseInt(HandballUtils.urlEncode(params[8])),
				Integer.parseInt(HandballUtils.urlEncode(params[9])));

			Logger.log(this, "doInBackground", "POST: " + postStr);

			URL aurl = new URL(params[0]);
			HttpsURLConnection ucon = (HttpsURLConnection) aurl.openConnection();
			ucon.setSSLSocketFactory(HandballUtils.createSslSocketFactory());
			ucon.setConnectTimeout(10000);
			ucon.setDoOutput(true);
			// With redirects off, a 3xx reply is reported through onError with its status.
			ucon.setInstanceFollowRedirects(false);
			ucon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			ucon.setRequestProperty("charset", "UTF-8");
			ucon.setRequestProperty("Content-Length", "" + Integer.toString(postStr.getBytes().length));
			ucon.setUseCaches(false);
			Logger.log(this, "doInBackground", "Before sending request");
			DataOutputStream wr = new DataOutputStream(ucon.getOutputStream());
			wr.writeBytes(postStr);
			wr.flush();
			wr.close();
			Logger.log(this, "doInBackground", "Before receiving response");
			int statusCode = ucon.getResponseCode();
			Logger.log(this, "doInBackground", "Checking response status: " + statusCode);
			String message = ucon.getResponseMessage();
			Logger.log(this, "doInBackground", "Getting response message: " + message);

			ucon.disconnect();

			// A 200 reply whose message differs from the configured success string is recorded as
			// code 4 and goes to onError.
			if (statusCode != HttpURLConnection.HTTP_OK)
			{
				responseCode = statusCode;
				errorMessage = message;
				return null;
			}
			else if (!Application.getAppContext().getString(R.string.addscore_url_success_response).equals(message))
			{
				responseCode = 4;
				errorMessage = message;
				return null;
			}

			Logger.log(this, "doInBackground", "Response: " + statusCode + " " + message);
			Logger.log(this, "doInBackground", "Finished sending score...");

		}
		catch (MalformedURLException e)
		{
			responseCode = 1;
			errorMessage = e.toString();
		}
		catch (IOException e)
		{
			responseCode = 2;
			errorMessage = e.toString();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		// 401 and 403 map to onUnauthorized and 422 maps to onUnprocessable; codes 1, 2 and 4 and
		// all other statuses go to onError.
		switch (responseCode)
		{
			case 0:
				callback.onSuccess();
				break;

			case HttpURLConnection.HTTP_UNAUTHORIZED:
			case HttpURLConnection.HTTP_FORBIDDEN:
				callback.onUnauthorized();
				break;

			case 422:
				callback.onUnprocessable();
				break;

			default:
				callback.onError(responseCode, errorMessage);
				break;
		}
	}
}
