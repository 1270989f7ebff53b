/*
 * Fetches, reloads and downloads settings files on a background thread, then notifies the listener
 * on the UI thread.
 */
package app.league.loader;

import android.os.AsyncTask;

import java.io.IOException;

import app.control.SettingsManager;
import app.util.Logger;

public class SettingsLoadTask extends AsyncTask<Void, Void, Void> {

    private SettingsLoadCallback listener;

    public SettingsLoadTask(SettingsLoadCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(Void results) {
        listener.onSettingsLoaded();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // The three steps run in order; an IOException skips the rest, but onPostExecute still
            // calls onSettingsLoaded.
            SettingsManager.retrieveSettings();

            SettingsManager.reload();

            SettingsManager.downloadFiles();
        } catch (IOException e) {
            Logger.debug(this, "doInBackground", "Error retrieving settings, trying to load saved settings...");
            e.printStackTrace();
        }
        return null;
    }

}
