/*
 * Drives the calendar screen by reusing LeagueController's flow and swapping the table steps for
 * calendar loads. setLoading first lets the base class check for failure and tell the host that
 * leagues are loaded, then clears the ticker's running flag. It then either reloads the calendar
 * games or refreshes the calendar view. reloadCalendarView loads calendar rows through the
 * DataManager when data changed. Otherwise it posts a render to the Handler, which ends in
 * onReloaded hiding the loading screen and calling the host's onViewsReloaded. Loading screens
 * here carry no sponsor pages, because createPage returns null.
 */
package app.control;

import android.os.Handler;
import android.view.View;

import de.cronenbergertg.app.R;

import app.league.model.SponsorRotation;

import app.util.HandballUtils;
import app.util.Logger;

public class CalendarController extends LeagueController
    implements app.league.loader.CalendarHost
{

    private final CalendarHost calendarHost;

    /**
     * The same object goes to the base class as its host and is kept here typed as CalendarHost,
     * so hasCalendarData can be asked.
     */
    public CalendarController(CalendarHost calendarActivity, String parentID) {
        super(calendarActivity, parentID);
        this.calendarHost = calendarActivity;
    }

    @Override
    public void setLoading(boolean changed){
        // Passing false means the base class never calls reloadViews. Its failure branch returns
        // only from super, so the calendar steps below still run.
        super.setLoading(false); // skip tables
        getTickerData().running = false;
        if ( changed )
            reloadCalendar();
        else
            reloadCalendarView(true, false);
    }

    @Override
    public void onReloaded() {

        Logger.log(this, "onCalendarViewReloaded", "Calendar view reloaded, preparing for rendering...");
        getTickerData().running = false;

        // The host's onViewsReloaded is handed to hideLoadingScreen as its callback.
        HandballUtils.hideLoadingScreen(calendarHost.getBaseActivity(), calendarHost::onViewsReloaded);

    }

    public void reloadCalendar(){

        // Clears the failure flag on the DataManager singleton before a new calendar load starts.
        DataManager.getInstance().loadFailed = false;

        Logger.log(this, "loadCalendar", "Reloading data...");
        calendarHost.getRootView2().findViewById(R.id.pager).setVisibility(View.GONE);
        calendarHost.getRootView2().findViewById(R.id.connection_warning).setVisibility(View.GONE);

        // createPage returns null in this class, so the loading screen gets no sponsor rotation.
        HandballUtils.showLoadingScreen(calendarHost.getBaseActivity(), createPage(), false);
        getTickerData().loadCalendarGames(this);
    }

    public void reloadCalendarView(boolean changed, boolean loading) {

        // On failure only the connection warning is shown; the pager's visibility is left
        // unchanged.
        if ( getTickerData().loadFailed ){
            // calendar could not be retrieved
            Logger.log(this, "reloadCalendarView", "Error retrieving calendar, cannot refresh");
            calendarHost.getRootView2().findViewById(R.id.connection_warning).setVisibility(View.VISIBLE);
            return;
        }

        Logger.log(this, "reloadCalendarView", "Reloading calendar view...");
        calendarHost.getRootView2().findViewById(R.id.pager).setVisibility(View.GONE);
        calendarHost.getRootView2().findViewById(R.id.connection_warning).setVisibility(View.GONE);

        if ( loading )
            HandballUtils.showLoadingScreen(calendarHost.getBaseActivity(), createPage(), false);

        // Changed data reloads rows with this controller as callback. Otherwise rendering is
        // posted to the Handler, so onReloaded runs on a later turn of the message loop rather
        // than inside this call.
        if ( changed )
            getTickerData().loadCalendarRows(this, calendarHost.hasCalendarData());
        else
            new Handler().post(() ->renderLater());
    }

    private void renderLater() {
        onReloaded();
    }

    @Override
    protected SponsorRotation createPage() {
        return null;
    }
}
