/*
 * Runs a screen's staged load and passes each stage's result to its ControllerHost.
 * reloadDataFromServer shows a sponsor loading screen and starts loadFile. onDataLoaded then
 * reports to the host and, unless loading failed, calls loadLeagues. loadLeagues picks the
 * favourite groups or the single selected group and loads their games. Its result arrives in
 * setLoading, which shows a warning on failure or moves on to reloadViews. Tables are loaded next,
 * and renderAfterReload refreshes the views and hides the loading screen. All flags (loading,
 * loadFailed, testingEnded) live in the host's DataManager.
 */
package app.control;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import de.cronenbergertg.app.R;
import de.renritia.activity.Application;

import app.league.loader.DataLoadHost;
import app.league.loader.TableHost;
import app.league.loader.TickerListener;
import app.league.model.Group;
import app.league.model.SponsorRotation;

import app.util.HandballUtils;
import app.util.Logger;

import java.util.Locale;

public class LeagueController
    implements DataLoadHost, TickerListener, TableHost
{

    /**
     * groupId is only used as the argument to loadFile in reloadDataFromServer.
     */
    private final ControllerHost host;
    private final String groupId;

    public LeagueController(ControllerHost host, String groupId) {
        this.host = host;
        this.groupId = groupId;
    }

    /**
     * Refreshes the host's views first, then clears loading and hides the loading screen.
     */
    private void renderAfterReload() {
        setListAdapters();
        onTablesReloaded();
    }

    /**
     * Each call asks the host, so every flag read or written here belongs to the host's
     * DataManager.
     */
    @Override
    public DataManager getTickerData() {
        return host.getState();
    }

    @Override
    public void setLoading(boolean changed){

        // Cleared before any branch, so loading is false even when the failure path returns early.
        getTickerData().loading = false;

        // An activity that is not visible is handled like a failed load: the loading screen is
        // hidden, a warning is shown, and no views are rebuilt.
        if (getTickerData().loadFailed || !host.getBaseActivity().isActivityVisible() ) {
            // data could not be retrieved

            Logger.log(this, "onLeaguesLoaded", "Data not loaded");

            HandballUtils.hideLoadingScreen(host.getBaseActivity(), null);

            // When testingEnded is set, the ended-testing panel is shown instead of the generic
            // data warning.
            if ( getTickerData().testingEnded ){

                TextView infoText = (TextView) host.getRootView2().findViewById(R.id.info_endedtesting_text);

                String info;
                // With a sportKey the app-specific text is formatted with that key; without one
                // the generic text is used unchanged.
                if ( getTickerData().sportKey != null )
                    info = String.format(Application.getAppContext().getString(R.string.info_endedtesting_app),
                                         getTickerData().sportKey);
                else
                    info = Application.getAppContext().getString(R.string.info_endedtesting);

                infoText.setText(info);

                host.getRootView2().findViewById(R.id.info_endedtesting).setVisibility(View.VISIBLE);
            }
            else
                host.getRootView2().findViewById(R.id.data_warning).setVisibility(View.VISIBLE);

            return;
        }

        // The host is always told false here, whatever value of changed arrived.
        host.onLeaguesLoaded(false);

        // reloadViews(true, false) loads the tables without showing another loading screen, since
        // one is already up.
        if ( changed )
            reloadViews(true, false);
    }

    @Override
    public void setListAdapters() {
        host.refreshViews();
    }

    @Override
    public void onTablesReloaded() {
        Logger.log(this, "onViewsReloaded", "Views reloaded, preparing for rendering...");
        getTickerData().loading = false;

        HandballUtils.hideLoadingScreen(host.getBaseActivity(), host::onViewsReloaded);
    }


    @Override
    public void onDataLoaded(boolean changed) {

        // The host is notified before the failure check, so it sees failed results too.
        host.onDataRetrieved(changed);
        getTickerData().loading = false;

        if (getTickerData().loadFailed) {
            // data could not be retrieved

            Logger.log(this, "onDataRetrievedFromServer", "No data retrieved");

            HandballUtils.hideLoadingScreen(host.getBaseActivity(), null);
            host.getRootView2().findViewById(R.id.connection_warning).setVisibility(View.VISIBLE);

            return;
        }

        // true makes loadLeagues fetch team games from the loader instead of going straight to
        // setLoading.
        loadLeagues(true);
    }

    /**
     * Subclasses may override; by default the loading screen uses the DataManager's loading
     * sponsors.
     */
    protected SponsorRotation createPage(){
        return getTickerData().getLoadingSponsors();
    }


    public void loadLeagues(boolean changed) {

        Group[] teams;

        // An invalid team index switches to favourites mode, which loads every saved favourite
        // group.
        if ( getTickerData().isTeamIndexInvalid()) { // add favorite teams

            // read prefs
            String favsList = Prefs.getString(Application.getAppContext().getString(R.string.pref_key_list_favorites), "");

            Logger.log(this, "loadLeagues", "Favorites is activated: " + favsList);

            // An empty preference passes null to findTeams. Otherwise the text is split on the
            // same separator Prefs.putList uses, e.g. "A~~~B" becomes ["A", "B"].
            String[] favs = favsList.equals("") ? null : favsList.split("~~~");

            teams = getTickerData().findTeams(favs);

        } else { // add single team

            Group team = getTickerData().getSelectedTeam();

            // Without a selected team nothing loads: flags, views and the loading screen are left
            // as they were.
            if (team == null) return;
            Logger.log(this, "loadLeagues", "No favorites, loading single group: " + team);

            teams = new Group[1];

            teams[0] = team;
        }

        // Reset before loading so that an earlier failure does not leave the warning path active.
        getTickerData().loadFailed = false;

        Logger.log(this, "loadLeagues", "Reloading data... dataHasChanged: " + changed);
        host.getRootView2().findViewById(R.id.pager).setVisibility(View.GONE);
        host.getRootView2().findViewById(R.id.data_warning).setVisibility(View.GONE);
        host.getRootView2().findViewById(R.id.info_endedtesting).setVisibility(View.GONE);

        // Make sure loading screen is created before

        HandballUtils.showSponsorLoading(host.getBaseActivity(), createPage(), false,
                                         getTickerData().getSport());

        // Unchanged data skips the games load. setLoading(true) then works from data already held
        // and, because its argument is true, continues to reloadViews.
        if (changed)
            getTickerData().loadTeamGames(this, teams);
        else
            setLoading(true);
    }

    public void reloadDataFromServer(boolean loading) {

        Logger.log(this, "reloadDataFromServer",
                 "Reloading data from server... countStatistics: " + loading);

        host.getRootView2().findViewById(R.id.pager).setVisibility(View.GONE);
        host.getRootView2().findViewById(R.id.connection_warning).setVisibility(View.GONE);
        host.getRootView2().findViewById(R.id.data_warning).setVisibility(View.GONE);
        host.getRootView2().findViewById(R.id.info_endedtesting).setVisibility(View.GONE);

        // The stored calendar-updated leagues entry is dropped on every server reload.
        Prefs.removeKey(Application.getAppContext().getString(R.string.save_calendar_updated_leagues));

        String statsString = "";

        // The sponsor counters are read and then removed, so each value is sent once and the next
        // read starts again from the default of zero.
        if (loading) {
            // get loading statistics from preferences
            int showingCount = Prefs
                    .getInt(Application.getAppContext().getString(R.string.save_loading_sponsor_showing_count),
                              0);
            float showingTime = Prefs
                    .getFloat(Application.getAppContext().getString(R.string.save_loading_sponsor_showing_time),
                                0f);
            int clickCount = Prefs
                    .getInt(Application.getAppContext().getString(R.string.save_sponsor_click_count), 0);
            int clickSectionCount = Prefs
                    .getInt(Application.getAppContext().getString(R.string.save_sponsor_section_click_count),
                              0);

            Prefs.removeKey(
                    Application.getAppContext().getString(R.string.save_loading_sponsor_showing_count));
            Prefs.removeKey(
                    Application.getAppContext().getString(R.string.save_loading_sponsor_showing_time));
            Prefs.removeKey(Application.getAppContext().getString(R.string.save_sponsor_click_count));
            Prefs.removeKey(
                    Application.getAppContext().getString(R.string.save_sponsor_section_click_count));

            // set string parameters

            statsString = "?client=" + HandballUtils.urlEncode(AppState.clientName);
            statsString += "&platform=" + HandballUtils
                    .urlEncode("Android " + android.os.Build.VERSION.RELEASE);
            statsString += "&device=" + HandballUtils.urlEncode(HandballUtils.getDeviceName());
            statsString += "&version=" + HandballUtils.getVersionCode();
            statsString += "&sponsorCount=" + showingCount;
            // Locale.ENGLISH keeps a dot as decimal separator, e.g. 3.456f becomes "3.46".
            statsString += "&sponsorTime=" + HandballUtils
                    .urlEncode(String.format(Locale.ENGLISH, "%.2f", showingTime));
            statsString += "&sponsorClickCount=" + clickCount;
            statsString += "&sponsorSectionClickCount=" + clickSectionCount;

            Logger.log(this, "reloadDataFromServer", "Parameters string: " + statsString);
        }

        // Make sure loading screen is created before

        HandballUtils.showSponsorLoading(host.getBaseActivity(), createPage(), true,
                                         getTickerData().getSport());

        // This controller is passed as the callback host for the file load.
        getTickerData().loadFile(this, groupId, statsString);
    }

    public void reloadViews(boolean changed, boolean loading) {

        Logger.log(this, "reloadViews", "Reloading views... dataHasChanged: " + changed);

        // The pager and warnings are only hidden, and a loading screen only shown, when loading is
        // true; setLoading passes false because a loading screen is already up.
        if (loading) {
            host.getRootView2().findViewById(R.id.pager).setVisibility(View.GONE);
            host.getRootView2().findViewById(R.id.data_warning).setVisibility(View.GONE);
            host.getRootView2().findViewById(R.id.info_endedtesting).setVisibility(View.GONE);

            // Make sure loading screen is created before
            HandballUtils.showSponsorLoading(host.getBaseActivity(), createPage(), false,
                                             getTickerData().getSport());
        }

        // Unchanged data posts renderAfterReload to the Handler, so rendering runs after the
        // current call returns.
        if (changed)
            getTickerData().loadTables(this);
        else
            new Handler().post(this::renderAfterReload);
    }
}
