/*
 * Receives Firebase Cloud Messaging callbacks, passes each incoming message to a fixed list of
 * handler services, and registers the device token with the app's notification server. A token
 * arrives either through onNewToken or through fetchToken, which asks FirebaseMessaging for the
 * current one. Both paths end in sendTokenToServer, which runs registerWithServer on an AsyncTask
 * so the network call stays off the main thread. The POST body is built from Prefs at send time,
 * so changed notification settings reach the server only with the next registration.
 */
package de.renritia.fcm;

import android.os.AsyncTask;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.cronenbergertg.app.R;
import de.renritia.activity.Application;

import app.util.HandballUtils;
import app.util.Logger;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import app.control.AppState;
import app.control.Prefs;

import app.notifications.TickerNotificationHandler;
import app.notifications.ResultsMessagingService;
import app.notifications.RelocationMessagingService;

import news.NewsNotificationTask;

public class FCMController extends FirebaseMessagingService {
    /**
     * Filled in the constructor; onMessageReceived hands every message to each entry in insertion
     * order.
     */
    private ArrayList<FirebaseMessagingService> services = new ArrayList<>(3);

    public FCMController() {
        services.add(new ResultsMessagingService());
        services.add(new NewsNotificationTask());
        services.add(new TickerNotificationHandler());
        services.add(new RelocationMessagingService());
    }

    /**
     * The query string carries the formatted notification URL, the client name, os=0 and the
     * token, and the form body comes from buildPostData. Opening and closing the input stream
     * makes the request actually complete. Any IOException is logged and becomes false, with no
     * retry.
     */
    private static boolean registerWithServer(String regId) {
        String postString = buildPostData();
        try {
            HttpsURLConnection connection = (HttpsURLConnection) new URL(
                    String.format(Application.getAppContext().getString(R.string.notification_url), "cronenbergertg") + "?action=register&client=" + AppState.clientName + "&os=0&id=" + regId)
                    .openConnection();
            connection.setSSLSocketFactory(HandballUtils.createSslSocketFactory());
            connection.setConnectTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length", Integer.toString( postString.getBytes().length));
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            DataOutputStream output = new DataOutputStream(connection.getOutputStream());
            output.writeBytes(postString);
            output.flush();
            output.close();
            connection.getInputStream().close();
            Logger.log(FCMController.class, "doInBackground", "Registered with server, regId: " + regId + " - postData: " + postString + " - deviceUUID: " + AppState.clientName);
            return true;
        } catch (IOException e) {
            Logger.log(FCMController.class, "doInBackground", "Failed to register with server, regId: " + regId + " - postData: " + postString + " - deviceUUID: " + AppState.clientName);
            return false;
        }
    }

    /**
     * Completion listener for fetchToken: a token is sent on only when the task succeeded and
     * returned non-null; otherwise the task's exception, or "null" if there is none, is logged.
     */
    private static void onTokenTaskComplete(Task<String> task) {
        if (task.isSuccessful() && task.getResult() != null) {
            String token = task.getResult();
            Logger.log(FCMController.class, "updateTokenOnServer.onComplete", "Token obtained: " + token);
            sendTokenToServer(token);
        } else {
            String message = String.valueOf(task.getException());
            Logger.log(FCMController.class, "updateTokenOnServer.onComplete", "getInstanceId failed: " + message);
        }
    }

    /**
     * Every value is read from Prefs at call time. Favourites stored as "A~~~B" become "A,B" and
     * are then URL-encoded, the team-list choice is inserted as stored without encoding, and
     * booleans become "1" or "0". With no saved settings the body ends
     * notification_other_teams=0&notification_games=1&notification_news=1&notification_ticker=1&notification_relocation=1.
     */
    private static String buildPostData() {
        boolean notify = Prefs.getBoolean(Application.getAppContext().getString(R.string.pref_key_enable_notifications), true);
        boolean notifyInfo = Prefs.getBoolean(Application.getAppContext().getString(R.string.pref_key_enable_news_notifications), true);
        boolean notifyLive = Prefs.getBoolean(Application.getAppContext().getString(R.string.pref_key_enable_ticker_notifications), true);
        boolean notifyMoved = Prefs.getBoolean(Application.getAppContext().getString(R.string.pref_key_enable_relocation_notifications), true);
        String postString = String.format("list_favorites=%s&notification_teams=%s&notification_other_teams=%s", HandballUtils.urlEncode(Prefs.getString(Application.getAppContext().getString(R.string.pref_key_list_favorites), "").replaceAll("~~~", ",")), Prefs.getString(Application.getAppContext().getString(R.string.pref_key_enable_notifications_list), Application.getAppContext().getString(R.string.pref_entryValue_enable_notifications_list_favorites)), Prefs.getBoolean(Application.getAppContext().getString(R.string.pref_key_other_teams_notifications), false) ? "1" : "0");
        postString += "&notification_games=" + (notify ? "1" : "0");
        postString += "&notification_news=" + (notifyInfo ? "1" : "0");
        postString += "&notification_ticker=" + (notifyLive ? "1" : "0");
        postString += "&notification_relocation=" + (notifyMoved ? "1" : "0");
        return postString;
    }

    /**
     * The AsyncTask has no onPostExecute, so the Boolean result shows up only in the log lines
     * written by registerWithServer.
     */
    private static void sendTokenToServer(String token) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... v) {
                return registerWithServer(token);
            }
        }.execute();
    }

    /**
     * Public entry point for requesting the current token; the result arrives asynchronously in
     * onTokenTaskComplete.
     */
    public static void fetchToken() {
        // A build without the Firebase project's values has no FirebaseApp, and so no token.
        if (FirebaseApp.getApps(Application.getAppContext()).isEmpty()) return;
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(FCMController::onTokenTaskComplete);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // Every handler receives the same RemoteMessage, whatever its content.
        for (FirebaseMessagingService service : services) {
            service.onMessageReceived(message);
        }
    }

    @Override
    public void onNewToken(String token) {
        // Firebase calls this when a token is first issued or rotated, and the new token is pushed
        // to the server at once, without waiting for fetchToken.
        super.onNewToken(token);
        sendTokenToServer(token);
    };

}
