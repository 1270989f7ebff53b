/*
 * Rebuilds the standings, result and schedule rows of the host's DataManager from its seasonData
 * on a background thread, then notifies the host on the UI thread.
 */
package app.league.loader;

import android.os.AsyncTask;

import java.util.HashMap;

import app.league.model.Game;
import app.league.model.TableRow;
import app.util.HandballUtils;
import app.util.Logger;

public class TableReloadTask extends AsyncTask<Void, Void, Void> {

    private TableHost host;

    public TableReloadTask(TableHost host) {
        this.host = host;
    }

    @Override
    protected void onPostExecute(Void results) {
        host.onTablesReloaded();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Logger.debug(this, "doInBackground", "Reloading tables...");

        fillTables();
        fillResults();
        fillSchedules();

        // sponsorsLoaded is set after all three row lists are rebuilt.
        host.getTickerData().sponsorsLoaded = true;

        Logger.debug(this, "doInBackground", "Setting list adapters...");
        // host.setListAdapters runs on the worker thread, before onPostExecute calls
        // onTablesReloaded.
        host.setListAdapters();

        Logger.debug(this, "doInBackground", "Finished reloading tables...");
        return null;
    }

    private void fillResults() {
        // Cleared first, so a repeated reload replaces rows instead of appending.
        host.getTickerData().resultRows.clear();

        for (Game game : host.getTickerData().seasonData.results) {
            // With ownTeamOnly off every game is kept; with it on, only games where
            // involvesFavorite is true.
            if (game.involvesFavorite() || !host.getTickerData().ownTeamOnly) {
                host.getTickerData().resultRows.add(HandballUtils.getFieldValues(game, Game.RESULT_FIELDS));
            }
        }
    }

    private void fillSchedules() {
        host.getTickerData().scheduleRows.clear();

        for (Game game : host.getTickerData().seasonData.schedule) {
            // Same ownTeamOnly rule as for results.
            if (game.involvesFavorite() || !host.getTickerData().ownTeamOnly) {
                host.getTickerData().scheduleRows.add(HandballUtils.getFieldValues(game, Game.SCHEDULE_FIELDS));
            }
        }
    }

    private void fillTables() {
        // Like the other two lists, standings are cleared before refilling.
        host.getTickerData().standingRows.clear();

        for (TableRow tableRow : host.getTickerData().seasonData.rows) {
            HashMap<String, Object> values = HandballUtils.getFieldValues(tableRow, TableRow.FIELDS);
            // Rows for which getFieldValues returns null are skipped.
            if (values != null)
                host.getTickerData().standingRows.add(values);
        }
    }

}
