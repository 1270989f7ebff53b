/*
 * Downloads league JSON over HTTPS, parses it into the host's DataManager and saves the raw text
 * to a local file, and handleError reads that file instead. processData is the shared path for
 * both sources: it parses the text into json, builds qualification groups from "q2", records a
 * test end from "quit", and reloads settings and teams when the "s" stamp differs from the stored
 * one. dataChanged is set only by that settings reload and is passed to the host in onPostExecute.
 */
package app.league.loader;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsonorg.JsonOrgModule;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.control.DataManager;
import app.control.EmptyDataSource;
import app.control.FileUtils;
import app.control.SettingsManager;
import app.league.model.Group;
import app.league.model.Sport;
import app.util.HandballUtils;
import app.util.Logger;

public class DataLoadTask extends CancelableTask<String> {

    /**
     * Set by prepare from the first argument and read by runInBackground.
     */
    private URL url;
    /**
     * Named after the runtime class of the host's DataManager; an EmptyDataSource host, for
     * example, uses "EmptyDataSource.json", so different data sources keep separate saved files.
     */
    private final String fileName;
    /**
     * Stays false unless processData sees a new settings stamp; it is the value passed to
     * onDataLoaded.
     */
    private boolean dataChanged;
    private final DataLoadHost callback;

    public DataLoadTask(DataLoadHost callback) {
        this.callback = callback;
        this.fileName = callback.getTickerData().getClass().getSimpleName() + ".json";
    }

    /**
     * Compares two group arrays position by position on groupID and teamName; a null old array or
     * a different length counts as changed, and the same groups in another order (A,B against B,A)
     * also count as changed. newTeams must not be null.
     */
    private boolean teamsChanged(Group[] oldTeams, Group[] newTeams) {
        if (oldTeams == null || oldTeams.length != newTeams.length)
            return true;
        for (int i = 0; i < oldTeams.length; i++) {
            if (!oldTeams[i].groupID.equals(newTeams[i].groupID) || !oldTeams[i].teamName.equals(newTeams[i].teamName))
                return true;
        }
        return false;
    }

    private void loadQualifications() throws JSONException {
        Logger.debug(this, "loadQualifications", "Loading qualifications array");
        // The "q2" value must be an array; otherwise getJSONArray throws a JSONException, which
        // processData catches and turns into loadFailed.
        JSONArray qualifications2 = callback.getTickerData().json.getJSONArray("q2");
        Group[] newTeams = new Group[qualifications2.length()];
        for (int i = 0; i < qualifications2.length(); i++) {
            Logger.debug(this, "loadQualifications", "Processing qualification " + i);
            JSONObject qualification = qualifications2.getJSONObject(i);

            newTeams[i] = new Group();
            newTeams[i].groupID = qualification.getString("i");
            newTeams[i].teamName = qualification.getString("n");
            String clubNameDisplay = qualification.getString("cnd");
            // An empty "cnd" leaves clubNameDisplay as Group set it.
            if (!TextUtils.isEmpty(clubNameDisplay)) {
                newTeams[i].clubNameDisplay = clubNameDisplay;
            }
            // "sp" is an index into Sport.values(); a value outside that range throws, and the
            // catch in processData sets loadFailed.
            newTeams[i].sport = Sport.values()[qualification.getInt("sp")];
            if (SettingsManager.getInstance().enable_live_ticker_qualification) {
                newTeams[i].solvoLinEnabled = true;
            }
            // Registration starts from the settings defaults; each non-null field of an optional
            // "vr" object then overrides level, minValue or maxValue separately.
            newTeams[i].visitorRegistration = new Group.VisitorRegistration(SettingsManager.getInstance().visitors_enable_registration, SettingsManager.getInstance().visitors_preregistration_start_time, SettingsManager.getInstance().visitors_preregistration_end_time);
            if (!qualification.isNull("vr")) {
                JSONObject vr = qualification.getJSONObject("vr");
                if (!vr.isNull("r")) {
                    newTeams[i].visitorRegistration.level = vr.getInt("r");
                }
                if (!vr.isNull("ps")) {
                    newTeams[i].visitorRegistration.minValue = vr.getInt("ps");
                }
                if (!vr.isNull("pe")) {
                    newTeams[i].visitorRegistration.maxValue = vr.getInt("pe");
                }
            }

            // Each entry of "l" becomes one League, in the same order as the array.
            JSONArray teams2 = qualification.getJSONArray("l");
            newTeams[i].leagues = new Group.League[teams2.length()];
            for (int j = 0; j < teams2.length(); j++) {
                JSONObject team = teams2.getJSONObject(j);

                newTeams[i].leagues[j] = new Group.League();
                newTeams[i].leagues[j].leagueID = team.getString("i");
                newTeams[i].leagues[j].externalID = team.getString("e");
                String clubName = team.getString("cn");
                if (!TextUtils.isEmpty(clubName)) {
                    newTeams[i].leagues[j].clubName = clubName;
                }
                // Each optional key fills one fixed slot of systemInformation (system 0, type 1,
                // champ 2, federation 3, urlpart 4, country 5); a missing or null key leaves that
                // slot unchanged.
                if (!team.isNull("system"))
                    newTeams[i].leagues[j].systemInformation[0] = team.getString("system");
                if (!team.isNull("type"))
                    newTeams[i].leagues[j].systemInformation[1] = team.getString("type");
                if (!team.isNull("champ"))
                    newTeams[i].leagues[j].systemInformation[2] = team.getString("champ");
                if (!team.isNull("federation"))
                    newTeams[i].leagues[j].systemInformation[3] = team.getString("federation");
                if (!team.isNull("urlpart"))
                    newTeams[i].leagues[j].systemInformation[4] = team.getString("urlpart");
                if (!team.isNull("country"))
                    newTeams[i].leagues[j].systemInformation[5] = team.getString("country");
            }
        }
        // The parsed groups are stored on the loaded source before any comparison, whichever
        // branch follows.
        callback.getTickerData().otherTeams = newTeams;

        // An EmptyDataSource is compared with the shared DataManager's other teams; only when they
        // differ are the groups pushed into the source's teams and the shared instance's other
        // teams, and the source is marked filtered.
        if (callback.getTickerData() instanceof EmptyDataSource) {
            DataManager existingData = DataManager.getInstance();
            Group[] existingTeams = existingData.otherTeams;
            if (existingTeams == null)
                existingTeams = DataManager.getInstance().otherTeams;
            if (teamsChanged(existingTeams, newTeams)) {
                Logger.debug(this, "loadQualifications", "Updating qualification teams");
                callback.getTickerData().filtered = true;
                callback.getTickerData().setTeams(newTeams);
                existingData.setOtherTeams(newTeams);
            }
        } else
            callback.getTickerData().setOtherTeams(newTeams);
    }

    /**
     * Reads the saved file when the download failed; processData is called with saveToFile false,
     * so the file is not written back with its own content.
     */
    private void loadSavedData() {
        try {
            String savedData = FileUtils.readFile(fileName);
            Logger.debug(this, "loadSavedData", "Loaded saved data, now processing...");

            processData(savedData, false);
            // Set once processData returns, whatever its outcome.
            callback.getTickerData().fromSavedFile = true;
            Logger.debug(this, "loadSavedData", "Finished processing saved data");
        } catch (IOException e) {
            Logger.debug(this, "loadSavedData", "Error loading saved data, returning error...");
            // A read failure only sets loadFailed; no data is loaded.
            callback.getTickerData().loadFailed = true;
            e.printStackTrace();
        }
    }

    /**
     * Parses data into the host's DataManager and applies its sections; null data is only logged
     * and leaves the DataManager untouched.
     */
    private void processData(String data, boolean saveToFile) {
        Logger.debug(this, "processReceivedData", "Processing received data");

        if (data != null) {
            try {
                Logger.debug(this, "processReceivedData", "Loading json object");
                // The JsonOrgModule lets Jackson return an org.json JSONObject, which the rest of
                // the loader reads through getJSONArray and getString.
                ObjectMapper mapper = new ObjectMapper();
                mapper.registerModule(new JsonOrgModule());
                callback.getTickerData().json = mapper.readValue(data, JSONObject.class);

                Logger.debug(this, "processReceivedData", "Loading qualifications");
                if (callback.getTickerData().json.has("q2")) {
                    loadQualifications();
                }
                if (callback.getTickerData().json.has("quit")) {
                    callback.getTickerData().testingEnded = true;
                    JSONObject quit = callback.getTickerData().json.getJSONObject("quit");
                    // sportKey becomes null when the "quit" object has no "app" key.
                    callback.getTickerData().sportKey = quit.has("app") ? quit.getString("app") : null;
                }
                if (callback.getTickerData().json.has("s")) {
                    Logger.debug(this, "processReceivedData", "Checking settings last modification date...");
                    // Settings are reloaded only when the stamp string differs from
                    // settings_last_modified; an equal stamp skips straight to downloadFiles.
                    if (!callback.getTickerData().json.getString("s").equals(SettingsManager.getInstance().settings_last_modified)) {
                        Logger.debug(this, "processReceivedData", "Settings have changed, reloading...");
                        // Order matters: settings are fetched, then reloaded, and only then are
                        // teams compared with the new groups and rebuilt by initTeams.
                        SettingsManager.retrieveSettings();

                        SettingsManager.reload();

                        dataChanged = true;
                        DataManager existingData = callback.getTickerData();
                        // As in loadQualifications, an EmptyDataSource defers to the shared
                        // DataManager for its teams.
                        if (existingData instanceof EmptyDataSource)
                            existingData = DataManager.getInstance();

                        if (teamsChanged(existingData.teams, SettingsManager.getInstance().groups)) {
                            existingData.filtered = true;
                            Logger.debug(this, "processReceivedData", "Team IDs or names have changed");
                        }

                        // Runs after every settings change, even when the team comparison found no
                        // difference.
                        existingData.initTeams();
                    }
                    // Runs whenever the json has an "s" key, whether or not the settings changed.
                    SettingsManager.downloadFiles();
                }

                // The file is written only after every step above succeeded; any exception jumps
                // to the catch, so a payload that fails to process does not replace the saved
                // copy.
                if (saveToFile) {
                    Logger.debug(this, "processReceivedData", "Finished processing data, now saving json file...");
                    FileUtils.writeString(fileName, data);
                    Logger.debug(this, "processReceivedData", "Finished saving json file");
                } else {
                    Logger.debug(this, "processReceivedData", "Finished processing data...");
                }
            } catch (Exception e) {
                // Any failure while parsing or applying data is recorded here rather than thrown,
                // so onPostExecute still calls the host.
                callback.getTickerData().loadFailed = true;
                e.printStackTrace();
            }
        } else
            Logger.debug(this, "processReceivedData", "No data received");
    }

    @Override
    protected void onPostExecute(Void result) {
        // Reports only whether settings changed; failures reach the host through loadFailed on its
        // DataManager.
        callback.onDataLoaded(dataChanged);
    }

    @Override
    void prepare(String[] urls) {
        try {
            Logger.debug(this, "doInBackground", "Starting to receive data...");
            // Only the first URL argument is used; further ones are ignored.
            url = new URL(urls[0]);
        } catch (MalformedURLException e) {
            callback.getTickerData().loadFailed = true;
            e.printStackTrace();
        }
    }

    @Override
    void cleanup() {
    }

    @Override
    void onFinished() {
    }

    @Override
    void runInBackground() throws IOException {
        // The cast requires an https URL.
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

        try {
            connection.setSSLSocketFactory(HandballUtils.createSslSocketFactory());
            // Connect timeout is 10 seconds and read timeout 15 seconds.
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(15 * 1000);

            // The response body is read as gzip-compressed text.
            String result = HandballUtils.readGzipString(connection.getInputStream());
            // A cancelled task stops before processing, so neither the DataManager nor the saved
            // file changes.
            if (isCancelled())
                return;

            Logger.debug(this, "doInBackground", "Received data, now processing...");
            processData(result, true);
            Logger.debug(this, "doInBackground", "Finished processing new data...");
        } finally {
            // The finally block disconnects on success, on early return after cancellation and
            // when reading throws.
            connection.disconnect();
        }
    }

    @Override
    void handleError(Exception e) {
        // After the base handling, falls back to the last saved copy of the data.
        super.handleError(e);
        Logger.debug(this, "doInBackground", "Error retrieving data, trying to load saved data...");
        loadSavedData();
    }
}
