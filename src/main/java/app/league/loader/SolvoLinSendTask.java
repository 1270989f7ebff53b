/*
 * Uploads live ticker events one by one on a background thread, then tells the activity when the
 * run ends or is cancelled. Each event not already sending or sent becomes a form-encoded body,
 * either a deletion by its server id or a post with game, time, score, player and lineup, which is
 * POSTed to the solvolin URL. The JSON reply sets the event's server id and may refresh the
 * player's lineup stats, and the HTTP status decides whether the event ends as sent or as an
 * error.
 */
package app.league.loader;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsonorg.JsonOrgModule;

import de.cronenbergertg.app.R;
import de.renritia.activity.Application;
import de.renritia.activity.SolvoLinActivity;

import app.control.AppState;
import app.league.model.Game;
import app.league.model.LineupPlayer;
import app.league.model.TickerEvent;
import app.util.HandballUtils;
import app.util.Logger;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SolvoLinSendTask extends AsyncTask<TickerEvent, Void, Void> {

    private final SolvoLinActivity activity;
    private final Game game;

    public SolvoLinSendTask(SolvoLinActivity activity, Game game) {
        this.activity = activity;
        this.game = game;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.onActionsUploaded();
    }

    @Override
    protected void onCancelled() {
        activity.onUploadCancelled();
    }

    @Override
    protected Void doInBackground(TickerEvent... actions) {
        for (TickerEvent action : actions) {
            // Events already sending or sent are skipped, so passing the whole event list again
            // does not upload them twice.
            switch (action.status) {
                case STATUS_SENDING:
                case STATUS_SENT:
                    continue;
                default:
                    sendAction(action);
            }
        }
        return null;
    }

    /**
     * Sends one event and records the outcome in its status; network and URL errors set the error
     * status and are not thrown.
     */
    private void sendAction(TickerEvent action) {
        try {
            Logger.debug(this, "doInBackground", "Trying to send live ticker action, forDeletion: " + action.forDeletion + "...");
            // Set before any network work, so the status already shows sending while this request
            // is in flight.
            action.status = TickerEvent.EventStatus.STATUS_SENDING;
            // Despite its name, this string is the form body written to the connection, not the
            // address.
            String url;

            int type;
            // An event marked for deletion is sent as a deletion request, needing the server id from an
            // earlier successful post.
            if (action.forDeletion) {
                // An eventId of 0 means no server id was recorded; the problem is reported and no
                // request is made.
                if (action.eventId == 0) {
                    Exception ex = new Exception("Could not find ID for live ticker action while deleting! League: " + game.league.leagueID + ", game: " + game.gameID + ", timestamp: " + action.createdAt);
                    Application.reportException(ex);
                    return;
                }

                url = String.format(activity.getString(R.string.live_ticker_url_deletion),
                        HandballUtils.urlEncode(AppState.clientName),
                        action.eventId);
                // type records which request was built (1 deletion, 0 post) for the status check
                // after the response.
                type = 1;
            } else {
                // Lineup entries are joined with "|"; two entries "4" and "11" give "4|11", and a
                // null lineup gives an empty string.
                String lineup = action.lineup != null ? TextUtils.join("|", action.lineup) : "";
                String number = action.player != null ? action.player.number : "";
                // The arguments must follow the order of the placeholders in the
                // live_ticker_url_post resource; free-text fields are URL-encoded and null ones
                // become empty strings.
                url = String.format(activity.getString(R.string.live_ticker_url_post),
                        HandballUtils.urlEncode(AppState.clientName),
                        HandballUtils.urlEncode(game.league.leagueID),
                        HandballUtils.urlEncode(game.gameID),
                        action.type.ordinal(),
                        HandballUtils.urlEncode(action.teamId != null ? action.teamId : ""),
                        action.time.minute,
                        action.halftime,
                        action.homeScore,
                        action.guestScore,
                        action.createdAt,
                        number,
                        lineup,
                        HandballUtils.urlEncode(action.text != null ? action.text : ""));
                type = 0;
            }

            Logger.debug(this, "doInBackground", "POST: " + url);

            // The endpoint comes from the solvolin_url resource with a fixed club value filled in.
            URL object = new URL(String.format(activity.getString(R.string.solvolin_url), "cronenbergertg"));

            HttpsURLConnection connection = (HttpsURLConnection) object.openConnection();
            connection.setSSLSocketFactory(HandballUtils.createSslSocketFactory());
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("charset", "UTF-8");
            // The declared length is the byte count of the body string.
            connection.setRequestProperty("Content-Length", "" + Integer.toString(url.getBytes().length));
            connection.setUseCaches(false);

            Logger.debug(this, "doInBackground", "Before sending request");
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.writeBytes(url);
            wr.flush();
            wr.close();

            Logger.debug(this, "doInBackground", "Before checking response status");
            int response = connection.getResponseCode();
            String message = connection.getResponseMessage();
            Logger.debug(this, "doInBackground", "Received response code: " + response + " - message: " + message);

            // Status codes of 400 and above are read from the error stream, so the server's error
            // body is still logged.
            BufferedInputStream in = new BufferedInputStream(connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream());
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringWriter writer = new StringWriter();

            // Reads the reply in 10 KB chunks until the reader returns no more characters.
            char[] buffer = new char[1024 * 10];
            int n;
            while ((n = reader.read(buffer)) > 0) {
                writer.write(buffer, 0, n);
            }
            String data = writer.toString();
            Logger.debug(this, "doInBackground", "Received response data: " + data);

            writer.close();
            reader.close();

            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.registerModule(new JsonOrgModule());
                JSONObject json = mapper.readValue(data, JSONObject.class);
                // A reply without a numeric "id" throws here, and the catch below leaves the
                // previous eventId in place.
                action.eventId = json.getInt("id");
                // Update the player's statistics with the values returned by the server
                if (!json.isNull("p") && action.player != null && action.teamId != null && activity.getLineup() != null) {
                    // The side is chosen by comparing the event's team id with the home team's id.
                    LineupPlayer stats = activity.getLineup().getStats(action.player, game.homeTeam.id.equals(action.teamId));
                    if (stats != null) {
                        SolvoLinActionsTask.parsePlayer(stats, json.getJSONObject("p"));
                    }
                }
            } catch (JSONException | IOException ignored) {
            }

            connection.disconnect();

            // Any code other than 200 marks the event as failed.
            if (response != 200) {
                action.status = TickerEvent.EventStatus.STATUS_ERROR;
            } else if (type == 0 && action.forDeletion) {
                action.status = TickerEvent.EventStatus.STATUS_ERROR;
            } else {
                action.status = TickerEvent.EventStatus.STATUS_SENT;
            }

            Logger.debug(this, "doInBackground", "Response: " + response + ", id: " + action.eventId);
            Logger.debug(this, "doInBackground", "Finished sending live ticker action...");
        } catch (MalformedURLException e) {
            action.status = TickerEvent.EventStatus.STATUS_ERROR;
        } catch (IOException e) {
            action.status = TickerEvent.EventStatus.STATUS_ERROR;
            e.printStackTrace();
        }
    }
}
