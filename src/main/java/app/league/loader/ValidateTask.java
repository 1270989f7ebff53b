/*
 * Downloads one settings file in the background and passes the target with the returned flag to
 * the listener on the UI thread.
 */
package app.league.loader;

import android.os.AsyncTask;

import app.control.SettingsManager;
import app.league.model.StringPair;

public class ValidateTask extends AsyncTask<Void, Void, Boolean> {

    private ResultCallback listener;
    private String name;
    private StringPair target;

    public ValidateTask(ResultCallback listener, String name, StringPair target) {
        this.listener = listener;
        this.name = name;
        this.target = target;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return SettingsManager.downloadFile(target, name);
    }

    @Override
    protected void onPostExecute(Boolean newFile) {
        // newFile is the value downloadFile returned.
        listener.onResult(target, newFile);
    }

}
