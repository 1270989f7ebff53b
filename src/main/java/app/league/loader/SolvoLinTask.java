package app.league.loader;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsonorg.JsonOrgModule;

import de.cronenbergertg.app.R;
import de.renritia.activity.Application;

import app.control.AppState;
import app.league.model.Group;
import app.league.model.MatchResult;
import app.util.HandballUtils;
import app.util.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles retrieving live-ticker scores in background task, parsing the
 * resulting JSON data and "injecting" resulting values into "scheduleRows".
 */
public class SolvoLinTask extends CancelableTask<Void> {

    private int responseCode;

    private GameListener callback;

    private Group group;

    /**
     * Takes callback object and sets needed values. Callback has to implement
     * <code>GameListener</code>.
     *
     * @param callback Class implementing the <code>GameListener</code> interface.
     * @param group    Optional group whose ID is added to the request.
     */
    public SolvoLinTask(GameListener callback, Group group) {
        this.callback = callback;
        this.group = group;
    }

    /**
     * Parses JSON data and "injects" relevant data into "scheduleRows" of
     * <code>DataManager</code>.
     *
     * @param result JSON data retrieved from server as string.
     */
    @SuppressWarnings("unchecked")
    private void parseGames(String result) throws IOException, JSONException {
        Logger.debug(this, "processDownloadedGames", "Processing downloaded games...");
        // Create JSON node mapper with enabled org.json module for easy parsing.
        ObjectMapper mapper = new ObjectMapper();
        mapper.registerModule(new JsonOrgModule());
        // Get object tree.
        JSONObject data = mapper.readValue(result, JSONObject.class);
        // Process data.
        if (data.has("lt")) {
            // Get existing scheduleRows.
            ArrayList<HashMap<String, Object>> scheduleRows = callback.getStore().scheduleRows;
            // Fire up keyset iterator.
            JSONObject container = data.getJSONObject("lt");
            // Rows already updated stay changed if a later entry throws, since they are edited in
            // place.
            Iterator<String> liveTicketKeys = container.keys();
            // Iterate ticket keys.
            while (liveTicketKeys.hasNext()) {
                // Key is the league ID.
                String leagueID = liveTicketKeys.next();
                JSONArray array = container.getJSONArray(leagueID);
                // Iterate all games of given league ID.
                for (int c = 0; c < array.length(); c++) {
                    // Each array element must be an object; any other value throws a
                    // ClassCastException that the IO and JSON catch does not cover.
                    JSONObject entry = (JSONObject) array.get(c);
                    // Try to match current game to downloaded games, grab scores.
                    for (HashMap<String, Object> row : scheduleRows) {
                        // A row matches only when its league ID equals the key and its game ID
                        // equals the entry "id"; both compare as strings, so a numeric value in
                        // the row never matches.
                        if (leagueID.equals(row.get("league.leagueID"))) {
                            if (entry.getString("id").equals(row.get("gameID"))) {
                                // Pairs match, grab scores.
                                row.put("score", new MatchResult(entry.getInt("sH"), entry.getInt("sG"), true));
                                // Only the first matching row of a league gets the score; any
                                // duplicate rows keep their old value.
                                break;
                            }
                        }
                    }
                }
            }
            // Update DataManager.
            callback.getStore().scheduleRows = scheduleRows;
        }
        Logger.debug(this, "doInBackground", "Finished processing downloaded games.");
    }

    /**
     * Runs in background, retrieves and forwards live-ticker data.
     *
     * @throws IOException thrown on IO errors from <code>HttpsURLConnection</code>. (e.g. any I/O exception occurs)
     */
    @Override
    void runInBackground() throws IOException {
        // Execute task.
        Logger.debug(this, "doInBackground", "Trying to retrieve live ticker scores...");
        // Add optional group ID.
		String groupID = "";
		if (group != null) {
			groupID = group.groupID;
		}
        // The empty group ID still fills the second format argument, so the parameter is sent with
        // no value when no group is given.
        URL url = new URL(String.format(Application.getInstance().getString(R.string.solvolin_url), "cronenbergertg") + "&" +
                String.format(Application.getInstance().getString(R.string.live_ticker_url_schedule), HandballUtils.urlEncode(AppState.clientName), groupID));
        Logger.debug(this, "doInBackground", "URL: " + url.toString());
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        // Set custom socket factory.
        connection.setSSLSocketFactory(HandballUtils.createSslSocketFactory());
        try {
            // Timeouts are set before getResponseCode, which opens the connection; setting them
            // afterwards would have no effect.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            responseCode = connection.getResponseCode();
            Logger.debug(this, "doInBackground", "Received response code: " + responseCode + " - message: " + connection.getResponseMessage());
            BufferedInputStream stream;
            // Status 400 and above keeps the error body readable for logging; getInputStream would
            // throw on those codes instead.
            if (connection.getResponseCode() >= 400) {
                stream = new BufferedInputStream(connection.getErrorStream());
            } else {
                stream = new BufferedInputStream(connection.getInputStream());
            }
            InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
            StringWriter result = new StringWriter();
            // Perform raw read.
            int size;
            char[] buffer = new char[10240];
            // A zero or negative count ends the loop; the cancellation check runs once per read
            // chunk of up to 10240 chars.
            while ((size = reader.read(buffer)) > 0) {
                result.write(buffer, 0, size);
                // Check if task got cancelled, stop without processing if so.
                if (isCancelled()) {
                    // Leaving here skips parsing, so the store keeps its old rows, while
                    // responseCode still holds the HTTP status read earlier.
                    return;
                }
            }
            // Fetch string and close writer and reader.
            String data = result.toString();
            Logger.debug(this, "doInBackground", "Received response data: " + data);
            result.close();
            reader.close();
            // Start processing downloaded games.
            if (connection.getResponseCode() >= 400) {
                // Skip processing of error responses.
                return;
            }
            parseGames(data);
        } catch (MalformedURLException me) {
            // MalformedURLException is a subclass of IOException so catching
            // it first to skip the stack trace.
            responseCode = 0;
        } catch (IOException | JSONException e) {
            responseCode = 0;
            e.printStackTrace();
        } finally {
            // Disconnect runs on every path, including the early returns for cancellation and
            // error codes.
            connection.disconnect();
        }
    }

    @Override
    void onFinished() {
        // Do nothing.
    }

    @Override
    void prepare(Void[] par) {
        // Nothing to prepare.
    }

    @Override
    protected void onProgressUpdate(Void[] values) {
        // Ignore.
    }

    /**
     * Forwards the response code to the callback.
     *
     * @param result Results returned from <code>runInBackground</code>.
     */
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // onFinished runs after every completed run, success included; the code 0 marks a caught IO
        // or JSON error, otherwise it is the HTTP status.
        callback.onFinished(responseCode);
    }

    /**
     * Notifies the callback on cancellation.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        // A cancelled run reports through onCancelled rather than onFinished, so no response code
        // reaches the callback.
        callback.onCancelled();
    }

	@Override
	void cleanup() {
        // Do nothing.
	}
}
