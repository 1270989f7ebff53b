/*
 * Sends one of two live-ticker admin requests over HTTPS and maps the HTTP status code to
 * callbacks on the UI thread. The constructor that is used fixes the request type: a
 * LifecycleCallbacks makes a create request, and a ViewCallbacks makes a status check.
 * doInBackground only stores the response code. onPostExecute then calls exactly one callback
 * chosen from that code.
 */
package de.renritia.task;

import android.os.AsyncTask;

import de.cronenbergertg.app.R;
import de.renritia.activity.Application;

import app.util.HandballUtils;
import app.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import app.control.AppState;

import app.league.loader.LifecycleCallbacks;
import app.league.loader.ViewCallbacks;

public class TickerAdminTask extends AsyncTask<String, Void, Void> {

    public enum RequestType {
        TYPE_CREATE, TYPE_CHECK_STATUS
    };

    private RequestType requestType;
    private LifecycleCallbacks createCallback;
    private ViewCallbacks statusCallback;
    /**
     * Stays 0 when the request throws before a status arrives. Zero falls to the final branch, so
     * it calls onLoadFailed for a create request and onClose for a status check.
     */
    private int responseCode;

    public TickerAdminTask(LifecycleCallbacks callback) {
        createCallback = callback;
        requestType = RequestType.TYPE_CREATE;
    }

    public TickerAdminTask(ViewCallbacks callback) {
        statusCallback = callback;
        requestType = RequestType.TYPE_CHECK_STATUS;
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            Logger.logcfg(this, "doInBackground", "Trying to create/check live ticker admin request...");
            String rawUrl;
            if (requestType == RequestType.TYPE_CREATE) {
                // Every substituted value is URL-encoded before formatting, and the filled
                // template is appended to the base URL after "&".
                rawUrl = String.format(Application.getAppContext().getString(R.string.solvolin_url), "cronenbergertg")
                        + "&"
                        + String.format(Application.getAppContext().getString(R.string.live_ticker_url_request),
                        HandballUtils.urlEncode(AppState.clientName),
                        HandballUtils.urlEncode(params[0]),
                        HandballUtils.urlEncode(params[1]));
            } else {
                rawUrl = String.format(Application.getAppContext().getString(R.string.solvolin_url), "cronenbergertg")
                        + "&"
                        + String.format(Application.getAppContext().getString(R.string.live_ticker_url_status),
                            HandballUtils.urlEncode(AppState.clientName));
            }
            URL url = new URL(rawUrl);
            Logger.logcfg(this, "doInBackground", "URL: " + url.toString());
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();;
            connection.setSSLSocketFactory(HandballUtils.createSslSocketFactory());
            connection.setConnectTimeout(10000);
            // getResponseCode sends the GET and blocks until the status line arrives; the response
            // body is never read.
            responseCode = connection.getResponseCode();
            Logger.logcfg(this, "doInBackground", "Received response code: " + responseCode + " - message: " + connection.getResponseMessage());
            connection.disconnect();
            Logger.logcfg(this, "doInBackground", "Response: " + responseCode);
            Logger.logcfg(this, "doInBackground", "Finished sending live ticker admin request...");
            // Holds back the callbacks for 750 ms after a response. An interrupt skips only this
            // pause and keeps the stored code.
            Thread.sleep(750);
        } catch (InterruptedException interrupted) {
        } catch (MalformedURLException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        // For create: 200 sent, 429 already requested, anything else failed. For status: 200,
        // 403, 202, 404, anything else.
        switch (requestType) {
            case TYPE_CREATE:
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    createCallback.onLoad();
                } else if (responseCode == 429) {
                    createCallback.onLoadCancelled();
                } else {
                    createCallback.onLoadFailed();
                }
                break;
            // Example: a 404 from the status check calls onRefresh, while 202 calls onClear.
            case TYPE_CHECK_STATUS:
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    statusCallback.onStop();
                } else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    statusCallback.onStart();
                } else if (responseCode == HttpURLConnection.HTTP_ACCEPTED) {
                    statusCallback.onClear();
                } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    statusCallback.onRefresh();
                } else {
                    statusCallback.onClose();
                }
                break;
        }

    }
}
