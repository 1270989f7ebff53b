/*
 * Turns the host's calendar game lists into display rows on a background thread, then calls the
 * host back on the UI thread. doInBackground builds the result rows first and the schedule rows
 * second, each map coming from HandballUtils.getFieldValues, and onPostExecute calls
 * host.onReloaded only after both lists are filled.
 */
package app.league.loader;

import android.os.AsyncTask;

import app.league.model.Game;
import app.util.HandballUtils;
import app.util.Logger;

/**
 * Rebuilds the calendar result and schedule rows from the host's game lists; with showAll off,
 * only games where isHomeFavorite is true are kept.
 */
public class CalendarReloadTask extends AsyncTask<Void, Void, Void> {

    private final CalendarHost host;
    /**
     * Fixed at construction; when false, the filter in both reload methods drops every game whose
     * isHomeFavorite is false.
     */
    private final boolean showAll;

    public CalendarReloadTask(CalendarHost host, boolean showAll) {
        this.host = host;
        this.showAll = showAll;
    }

    @Override
    protected void onPostExecute(Void results) {
        // Runs on the UI thread after doInBackground returns, so the host reads finished row
        // lists.
        host.onReloaded();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Logger.debug(this, "doInBackground", "Reloading calendar view...");

        // Results go to calendarResultRows, schedules to calendarScheduleRows; each is cleared first, so
        // a rerun does not add duplicates.
        reloadResults();
        reloadSchedules();

        Logger.debug(this, "doInBackground", "Finished reloading calendar view...");
        return null;
    }

    private void reloadResults() {
        host.getTickerData().calendarResultRows.clear();

        Logger.debug(this, "reloadResultsData", "Processing " + host.getTickerData().calendarResults.size() + " results");
        for (Game game : host.getTickerData().calendarResults) {
            // With showAll on, the favourite test is not evaluated; for example, three results of
            // which one is a home favourite give three rows with showAll on and one row with it
            // off.
            if (showAll || game.isHomeFavorite())
                host.getTickerData().calendarResultRows.add(HandballUtils.getFieldValues(game, Game.CALENDAR_RESULT_FIELDS));
        }

        // An empty list after filtering is only logged; the cleared list stays empty and the host
        // is still notified.
        if (host.getTickerData().calendarResultRows.isEmpty())
            Logger.debug(this, "reloadResultsData", "No games were found...");
    }

    private void reloadSchedules() {
        host.getTickerData().calendarScheduleRows.clear();

        Logger.debug(this, "reloadSchedulesData", "Processing " + host.getTickerData().calendarSchedule.size() + " schedules");
        for (Game game : host.getTickerData().calendarSchedule) {
            // Same filter as for results, but the rows use CALENDAR_SCHEDULE_FIELDS.
            if (showAll || game.isHomeFavorite())
                host.getTickerData().calendarScheduleRows.add(HandballUtils.getFieldValues(game, Game.CALENDAR_SCHEDULE_FIELDS));
        }

        if (host.getTickerData().calendarScheduleRows.isEmpty())
            Logger.debug(this, "reloadSchedulesData", "No games were found...");
    }

}
