/*
 * Takes a finished data load, with a settings-changed flag, and supplies its DataManager.
 */
package app.league.loader;

import app.control.DataManager;

public interface DataLoadHost {

    void onDataLoaded(boolean dataChanged);

    DataManager getTickerData();

}
