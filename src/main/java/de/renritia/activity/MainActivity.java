/*
 * Runs the main team screen. It builds a stable device identifier, prepares notification channels,
 * and then either initializes from settings that are already loaded or starts a SettingsLoadTask,
 * whose onSettingsLoaded callback leads into initialize. initialize restores the saved team
 * selection and the own-team-only flag, unless a resource counter forces a reset. It then applies
 * any group or tab requested by the starting intent and reloads data. When data arrives,
 * onDataRetrieved clears season-bound favorites and calendar preferences after a season change and
 * reschedules the daily calendar worker. The options menu, a long press of the menu key, and
 * onSelectionChanged keep the own-team-only item in step with the shared DataManager state.
 */
package de.renritia.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.WorkManager;

import app.control.AppState;
import app.control.DataManager;
import app.control.Prefs;
import app.control.SettingsManager;
import app.fragments.MainPagerAdapter;
import app.league.loader.SettingsLoadCallback;
import app.league.loader.SettingsLoadTask;
import app.main.TeamTabsActivity;
import app.notifications.GameStore;
import app.notifications.NotificationChannels;
import app.util.HandballUtils;
import app.util.Logger;

import de.cronenbergertg.app.R;
import de.renritia.fcm.FCMController;
import de.renritia.task.UpdateCalendarWorker;

import androidx.work.Constraints;
import androidx.work.PeriodicWorkRequest;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class MainActivity extends TeamTabsActivity implements SettingsLoadCallback {

    /**
     * Set in onCreateOptionsMenu and null before then, which is why toggleOwnTeamOnly and
     * onSelectionChanged return early when it is missing.
     */
    private Menu menu;
    /**
     * Records whether the middle menu items are currently disabled, so onLeaguesLoaded only walks
     * the menu when the loaded state actually flips.
     */
    private boolean menuItemsDisabled;

    @Override
    public DataManager getState() {
        // Every call returns the same DataManager instance, so the team index, ownTeamOnly and
        // loading flags used throughout this class are read and written on that one shared object.
        return DataManager.getInstance();
    }

    /**
     * Hashes ANDROID_ID into a name-based UUID, so the same device always yields the same string;
     * if anything in the conversion throws, the unhashed value is returned as it is.
     */
    private String createDeviceUuid() {
        String hash = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            hash = UUID.nameUUIDFromBytes(hash.getBytes("UTF-8")).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hash;
    }

    private void initialize() {
        getState().initTeams();

        final boolean showOwnTeamOnlyDefault = getResources().getBoolean(R.bool.default_own_team_only);
        // A stored counter of -1 means none was ever saved. For example, on first start the saved
        // value is -1 and the resource holds 3, so the else branch resets the selection and stores
        // 3; on the next start both are 3 and the saved values are restored.
        final int lastClearDataCounter = preferences.getInt(getString(R.string.save_clear_saved_data), -1);
        final int currClearDataCounter = getResources().getInteger(R.integer.clear_saved_data_counter);

        if (currClearDataCounter == lastClearDataCounter) {
            // Load saved values
            int savedTeamID = preferences.getInt(getString(R.string.save_selected_navigation_item), 0);
            String[] teamNames = getTeamNames();
            // The saved index is applied only while it is within the current team list, so a
            // shorter list after an update cannot select a team that no longer exists.
            if (teamNames != null && savedTeamID < teamNames.length)
                selectTeam(savedTeamID);
            getState().ownTeamOnly =
                    preferences.getBoolean(getString(R.string.save_show_own_team_only), showOwnTeamOnlyDefault);
            Logger.log(this, "initialize", "currentTeamID: " + getState().teamIndex);
            Logger.log(this, "initialize", "showOwnTeamOnly: " + getState().ownTeamOnly);
        } else {
            // Overwrite old values
            selectTeam(0);
            preferences.edit().putInt(getString(R.string.save_clear_saved_data), currClearDataCounter).apply();
            getState().ownTeamOnly = showOwnTeamOnlyDefault;
            Logger.log(this, "initialize", "Reset saved data due to counter changed from " + lastClearDataCounter + " to " + currClearDataCounter);
        }

        Logger.log(this, "initialize", "Loaded saved data");

        // Check if a specific group was requested by the starting intent
        boolean reloadData = true;
        // The extra key is prefixed with the package name. Every team whose groupID matches is
        // selected in turn, so the last match wins; with no match the selection stays as restored
        // above.
        String groupToShow = getIntent().getStringExtra(getPackageName() + ".showGroup");
        if (groupToShow != null) {
            Logger.log(this, "initialize", "External request to show group: " + groupToShow);

            for (int i = 0; i < getState().teams.length; i++)
                if (getState().teams[i].groupID.equals(groupToShow))
                    selectTeam(i);

            getState().sponsorsLoaded = false;
            // Passing false to reloadData below is the only difference from a normal start, and
            // sponsors are marked unloaded first.
            reloadData = false;

            Logger.log(this, "initialize", "currentTeamID after change: " + getState().teamIndex);

            // clear saved notifications for this team
            GameStore store = GameStore.getInstance(this);
            // Stored game notifications for the opened group are dropped, because the user has now
            // navigated to that group.
            store.clearGroup(groupToShow);
            Logger.log(this, "initialize", "Clearing saved notifications for league " + groupToShow);
        }

        // The tab defaults to 0 when the intent carries no showTab extra.
        int tab = getIntent().getIntExtra(getPackageName() + ".showTab", 0);

        viewPager.setCurrentItem(tab);
        setupNavigation();

        reloadData(reloadData);
    }

    /**
     * Hides any earlier connection warning, shows the sponsor progress marker, and starts the
     * settings download with this activity as the callback; the result comes back through
     * onSettingsLoaded.
     */
    private void loadDataFromServer() {
        findViewById(R.id.connection_warning).setVisibility(View.GONE);

        HandballUtils.showMarkerProgress(this, getState().getLoadingSponsors(), false, false, null);

        new SettingsLoadTask(this).execute();
    }

    private void scheduleCalendarUpdate() {

        WorkManager.getInstance(this).pruneWork();

        Constraints.Builder cb = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.NOT_ROAMING)
                .setRequiresBatteryNotLow(true);

        // Requests a run of UpdateCalendarWorker every 24 hours with the input flag "download" set
        // to true, under the constraints built above, the first run 30 seconds from now.
        PeriodicWorkRequest request =
                new PeriodicWorkRequest.Builder(UpdateCalendarWorker.class, 24, TimeUnit.HOURS)
                        .setInputData(new Data.Builder().putBoolean("download", true).build())
                        .setConstraints(cb.build())
                        .setInitialDelay(30, TimeUnit.SECONDS)
                        .build();

        // The work is enqueued under the unique name "updateCalendarPeriodic" with REPLACE, so
        // calling this after every data retrieval keeps a single schedule instead of stacking
        // duplicates.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("updateCalendarPeriodic", ExistingPeriodicWorkPolicy.REPLACE, request);
    }

    @Override
    protected void refreshData(boolean onlyStandings) {

        // Until settings exist, a full refresh falls back to downloading settings, and a
        // standings-only refresh does nothing.
        if (!SettingsManager.isLoaded()) {

            if (!onlyStandings)
                loadDataFromServer();

        } else
            super.refreshData(onlyStandings);
    }

    public void toggleOwnTeamOnly() {
        // Toggling is ignored while teams are loading and before the menu exists. The new value is
        // the inverse of the item's current checked state, so the menu item, not the field, is the
        // source of truth.
        if (getState().loading)
            return;

        if (menu == null)
            return;

        MenuItem item = menu.findItem(R.id.action_ownteam_only);
        getState().ownTeamOnly = !item.isChecked();

        // Save value
        preferences.edit().putBoolean(getString(R.string.save_show_own_team_only), getState().ownTeamOnly).apply();

        // onSelectionChanged runs after the value is saved and before the views are rebuilt, so the
        // menu item's check mark and title already match the new flag when the pages redraw.
        onSelectionChanged();

        Logger.log(this, "onOptionsItemSelected", "showOwnTeamOnly: " + getState().ownTeamOnly);
        Logger.log(this, "onOptionsItemSelected", "Saved data");

        refreshController.reloadViews(true, false);
    }

    /**
     * Click handler for the qualification link, shown while the data has qualification groups.
     */
    public void OnClickQualification(View view) {
        startActivity(new Intent(this, QualificationActivity.class));
    }

    /**
     * Click handler for the tutorial overlay; the persisted flag records that the tutorial was
     * dismissed.
     */
    public void OnClickHideTutorial(View view) {
        findViewById(R.id.tutorial).setVisibility(View.GONE);
        preferences.edit().putBoolean(getString(R.string.save_tutorial_done), true).apply();
    }

    @Override
    public void onLeaguesLoaded(boolean anyLeaguesLoaded) {

        // Items from index 2 up to, but excluding, the last one are switched. With five items,
        // indices 2 and 3 change. The flag guards each direction so the loop runs once per change.
        // The menu is read without a null check here, so it must already exist whenever the loaded
        // state differs from the flag.
        if (getState().testingEnded && !menuItemsDisabled) {

            for (int i = 2; i < menu.size() - 1; i++)
                menu.getItem(i).setEnabled(false);

            menuItemsDisabled = true;
        } else if (!getState().testingEnded && menuItemsDisabled) {

            for (int i = 2; i < menu.size() - 1; i++)
                menu.getItem(i).setEnabled(true);

            menuItemsDisabled = false;
        }

        super.onLeaguesLoaded(anyLeaguesLoaded);
    }

    @Override
    public void onViewsReloaded() {
        super.onViewsReloaded();

        // Adult teams hide the qualification link unless the server setting allows it; otherwise
        // the link appears only when otherTeams is non-empty.
        if (getState().isAdult() && !SettingsManager.getInstance().show_qualification_link_in_adults) {
            findViewById(R.id.link_qualification).setVisibility(View.GONE);
            findViewById(R.id.title_qualification_enabled).setVisibility(View.GONE);
        } else if (getState().otherTeams != null && getState().otherTeams.length > 0) {
            findViewById(R.id.link_qualification).setVisibility(View.VISIBLE);
            findViewById(R.id.title_qualification_enabled).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.link_qualification).setVisibility(View.GONE);
            findViewById(R.id.title_qualification_enabled).setVisibility(View.GONE);
        }

        onSelectionChanged();
    }

    @Override
    public void onDataRetrieved(boolean notifyUpdateOnNextSave) {

        // Compares the season stored locally, 0 if none, with the server's current season; a
        // server value of 0 is ignored. For example, stored 0 and server 7 means first start or a
        // new season, so favorites and calendar keys are wiped and 7 is stored.
        int storedSeason = preferences.getInt(getString(R.string.save_favorites_checked), 0);
        int serverSeason = SettingsManager.getInstance().current_season;
        if (storedSeason != serverSeason && serverSeason != 0) {

            // remove entries
            Prefs.removeKey(getString(R.string.pref_key_list_favorites));

            Prefs.removeKey(getString(R.string.save_favorite_team_shown));

            // save season
            preferences.edit().putInt(getString(R.string.save_favorites_checked), serverSeason).apply();

            Prefs.removeKey("json" + getString(R.string.save_calendar_entries));
            Prefs.removeKey(getString(R.string.save_calendar_whole_leagues));
            Prefs.removeKey(getString(R.string.save_calendar_foreign_games));

            // fill favorites with first team
            Logger.log(this, "onDataRetrievedFromServer", "Season change or first start, filling favorites with first team id...");
            if (getState().teams != null) {
                // Seeds the favorites with the first team's groupID, which assumes the team array
                // is non-empty; the messaging controller is then updated with the new favorites.
                Prefs.putString(getString(R.string.pref_key_list_favorites), getState().teams[0].groupID);
                FCMController.fetchToken();
            }
        }

        // Rescheduled on every retrieval; the REPLACE policy keeps this to a single periodic job.
        scheduleCalendarUpdate();

        super.onDataRetrieved(notifyUpdateOnNextSave);

        // The sponsor is shown in the progress marker only while AppState.sponsorShown is false.
        if (!AppState.sponsorShown)
            HandballUtils.showSponsorInView(this, findViewById(R.id.marker_progress), R.id.progress_sponsor, getState().getLoadingSponsors(), getState().getSport());
    }

    @Override
    public void onSettingsLoaded() {

        // A failed load hides the loading screen and shows the connection warning. A successful
        // one broadcasts a reconfigure and then runs initialize, which expects settings to be
        // present.
        if (!SettingsManager.isLoaded()) {
            // no settings have been retrieved
            Logger.log(this, "onSettingsRetrievedFromServer", "No settings retrieved");

            // show error component
            HandballUtils.hideLoadingScreen(this, null);
            findViewById(R.id.connection_warning).setVisibility(View.VISIBLE);
        } else {
            broadcastReconfigure();
            initialize();
        }
    }

    @Override
    protected void onSelectionChanged() {
        super.onSelectionChanged();

        if (menu == null)
            return;

        // The own-team-only item stays disabled until settings are loaded.
        MenuItem item = menu.findItem(R.id.action_ownteam_only);

        if (!SettingsManager.isLoaded()) {
            item.setEnabled(false);
            return;
        }

        // When show_actions is 1, the title describes the action the tap will perform: all teams
        // while ownTeamOnly is on, own team only while it is off.
        if (getResources().getInteger(R.integer.show_actions) == 1) {
            if (getState().ownTeamOnly)
                item.setTitle(R.string.action_allteams);
            else
                item.setTitle(R.string.action_ownteam_only);
        }

        // An invalid team index forces the item to checked and disabled, so the user cannot switch
        // off the own-team filter then.
        if (getState().isTeamIndexInvalid()) {
            item.setChecked(true);
            item.setEnabled(false);
        } else {
            item.setChecked(getState().ownTeamOnly);
            item.setEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both are assigned before super.onCreate, so they are already set when that call runs.
        layoutResId = R.layout.activity_main;
        groupId = String.format(getString(R.string.data_url), "cronenbergertg");

        super.onCreate(savedInstanceState);

        ((TextView) findViewById(R.id.title_qualification_enabled))
                .setText(String.format(getString(R.string.link_to_qualification_activity), HandballUtils.getCurrentYear()));
        ((TextView) findViewById(R.id.title_qualification_disabled))
                .setText(String.format(getString(R.string.no_qualification), HandballUtils.getCurrentYear()));

        // Load uuid if existing
        AppState.clientName = preferences.getString(getString(R.string.save_device_uuid), createDeviceUuid());
        // A stored identifier wins over the freshly computed one. createDeviceUuid is still
        // evaluated each time as the default argument, and writing the value back keeps the
        // first-run identifier for later starts.
        preferences.edit().putString(getString(R.string.save_device_uuid), AppState.clientName).apply();
        Logger.log(this, "onCreate", "deviceUUID: " + AppState.clientName);

        FCMController.fetchToken();
        NotificationChannels.createAllChannels();

        // On API 26 and above, the old notification toggle preferences are removed. The
        // containsKey check on the master key makes this happen only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Prefs.containsKey(getString(R.string.pref_key_enable_notifications))) {
            // Remove notification settings
            Prefs.removeKey(getString(R.string.pref_key_enable_notifications));
            Prefs.removeKey(getString(R.string.pref_key_enable_news_notifications));
            Prefs.removeKey(getString(R.string.pref_key_enable_ticker_notifications));
            Prefs.removeKey(getString(R.string.pref_key_enable_relocation_notifications));
        }

        Prefs.putInt(getString(R.string.save_app_version), HandballUtils.getVersionCode());

        // Settings may already be loaded by an earlier instance; otherwise initialize runs later
        // from onSettingsLoaded.
        if (SettingsManager.isLoaded()) {
            initialize();
        } else {
            loadDataFromServer();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main, menu);

        // The menu is kept before onSelectionChanged runs, so that call can set the own-team
        // item's state on the freshly inflated menu.
        this.menu = menu;

        onSelectionChanged();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Logger.log(this, "onKeyDown", "Menu Key fired down");
            // Tracking the down event is needed for onKeyLongPress to be delivered and for onKeyUp
            // to see isTracking as true.
            event.startTracking();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, @NonNull KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Logger.log(this, "onKeyLongPress", "Menu Key long pressed");

            // A long press on the menu key toggles the own-team filter, but only when settings are
            // loaded and the team index is valid; the key is consumed either way.
            if (SettingsManager.isLoaded() && !getState().isTeamIndexInvalid()) {

                if (this.menu != null)
                    toggleOwnTeamOnly();
            }

            return true;
        }

        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        // A tracked, uncancelled release of the menu key is handled here and consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.isTracking() && !event.isCanceled()) {
            Logger.log(this, "onKeyUp", "Menu Key fired up");
            getSupportActionBar().openOptionsMenu();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_ownteam_only) {
            toggleOwnTeamOnly();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected MainPagerAdapter createPagerAdapter() {
        return new MainPagerAdapter(getSupportFragmentManager());
    }

    @Override
    public void recreate() {
        // Sponsors are marked unloaded before the activity is rebuilt, so the new instance loads
        // them again.
        getState().sponsorsLoaded = false;
        super.recreate();
    }

    @Override
    protected boolean consumePendingIntent(Intent intent) {

        // Once settings are loaded, a favorites change reloads the teams with the first flag true,
        // and a standings-layout change is consumed without further action. Any other intent, or
        // any intent before settings load, goes to the base class.
        if (SettingsManager.isLoaded()) {
            if (intent.getStringExtra(getString(R.string.pref_key_list_favorites)) != null) {
                reloadTeams(true, false);
                return true;
            }

            if (intent.getStringExtra(getString(R.string.pref_key_standings_layout)) != null)
                return true;
        }

        return super.consumePendingIntent(intent);
    }

    @Override
    protected void onAppSettingsChanged(Intent intent) {
        // Unlike consumePendingIntent, the base class always runs first, and a favorites change
        // reloads the teams with the first flag false.
        super.onAppSettingsChanged(intent);

        if (SettingsManager.isLoaded()) {
            if (intent.getStringExtra(getString(R.string.pref_key_list_favorites)) != null) {
                reloadTeams(false, false);
            }
        }
    }

    @Override
    protected int getCheckedItemId() {
        return R.id.action_teams;
    }
}
