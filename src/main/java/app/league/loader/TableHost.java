/*
 * Supplies the DataManager for table reloads, sets adapters, takes completion.
 */
package app.league.loader;

import app.control.DataManager;

public interface TableHost {

    void onTablesReloaded();

    DataManager getTickerData();

    void setListAdapters();

}
