/*
 * Lets a host supply the DataManager that calendar reloads rebuild, and be told when they finish.
 */
package app.league.loader;

import app.control.DataManager;

public interface CalendarHost {

    void onReloaded();

    DataManager getTickerData();

}
