/*
 * Runs a team screen: tabbed pages in a ViewPager, a team chooser, and loading handed off to a
 * LeagueController. The chooser is a sidebar list when the layout contains one, and an action bar
 * spinner otherwise. Choosing a team stores the index in getState() and in preferences, then asks
 * the controller to load leagues. The controller calls back refreshViews to rebuild the list
 * adapters, then onViewsReloaded to redraw the pager and show dialogs; calendar tasks report back
 * through onCreated, onUpdated and onDeleted. Subclasses supply getState and createPagerAdapter,
 * and must set layoutResId and groupId before this class's onCreate uses them.
 */
package app.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import de.cronenbergertg.app.R;
import de.renritia.activity.Application;
import de.renritia.activity.DrawerActivity;
import de.renritia.activity.GoalscorersActivity;
import de.renritia.activity.SquadPlayersActivity;
import de.renritia.activity.SquadStaffActivity;
import de.renritia.fcm.FCMController;
import de.renritia.widget.PagerSlidingTabStrip;

import app.util.HandballUtils;
import app.util.Logger;

import app.fragments.MainPagerAdapter;
import app.fragments.ScheduleFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.control.AppState;
import app.control.ControllerHost;
import app.control.DataManager;
import app.control.FileUtils;
import app.control.LeagueController;
import app.control.Prefs;
import app.control.SettingsManager;

import app.league.loader.CalendarListener;
import app.league.loader.CalendarSaveTask;
import app.league.model.Group;
import app.league.model.TeamBackground;

import app.solvolin.GamesAdapter;
import app.solvolin.HighlightSpinnerAdapter;
import app.solvolin.StickyHeaderAdapter;
import app.solvolin.StripedAdapter;
import app.solvolin.StyledSpinnerAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public abstract class TeamTabsActivity extends DrawerActivity implements AdapterView.OnItemSelectedListener, ControllerHost, CalendarListener {

    /**
     * Each scroll position is restored from the instance state, and each adapter is built in
     * refreshViews and reused on later calls; both are public for use outside this class.
     */
    public int standingsScrollPosition;
    public StickyHeaderAdapter standingsAdapter;
    public int resultsScrollPosition;
    public StickyHeaderAdapter resultsAdapter;
    public int scheduleScrollPosition;
    public StickyHeaderAdapter scheduleAdapter;

    protected MainPagerAdapter pagerAdapter;
    protected PagerSlidingTabStrip tabStrip;
    protected ViewPager viewPager;
    protected ActionBar actionBar;
    protected LeagueController refreshController;
    protected SharedPreferences preferences;
    protected int layoutResId;
    protected String groupId;
    private DisplayMetrics metrics;
    /**
     * Page index last marked for schedule auto-refresh; onPageSelected updates it only when a
     * schedule page is left or shown. It is saved and restored with the instance state.
     */
    private int currentFragmentIndex;
    /**
     * Display size taken in onCreate; its height centres the selected sidebar row, e.g. a height
     * of 1920 gives an offset of 1920 / 2.2 = 872 pixels from the top.
     */
    private Point screenSize;

    /**
     * Does nothing while there are no team names. Whether to use the sidebar or the spinner
     * depends only on whether the layout has the sidebar list view.
     */
    protected void setupNavigation() {
        String[] teams = getTeamNames();
        if (teams == null) {
            return;
        }
        if (hasSidebar()) {
            actionBar.setDisplayShowTitleEnabled(true);
            final ListView sidebarListView = (ListView) findViewById(R.id.sidebar_teams_list);
            HighlightSpinnerAdapter arrayAdapter = new HighlightSpinnerAdapter(TeamTabsActivity.this, R.layout.actionbar_spinner_dropdown_item, teams);
            // The highlight starts on the stored team index, and selectTeamFromList moves it on
            // each click.
            arrayAdapter.highlightedPosition = getState().teamIndex;
            sidebarListView.setAdapter(arrayAdapter);
            sidebarListView.setSelectionFromTop(getState().teamIndex, (int) (screenSize.y / 2.2));
            // Clicks go through selectTeamFromList, which ends in the same onItemSelected used by
            // the spinner.
            sidebarListView.setOnItemClickListener((parent, view, position, id) -> selectTeamFromList(arrayAdapter, parent, view, position, id));
        } else {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(R.layout.actionbar_spinner);
            actionBar.setDisplayShowCustomEnabled(true);
            View.inflate(this, R.layout.actionbar_spinner, null);
            // The spinner is found in the custom view that setCustomView added to the action bar
            // just above.
            Spinner mSpinnerView = (Spinner) findViewById(R.id.spinner);
            ArrayAdapter<String> mSpinnerAdapter = new StyledSpinnerAdapter(this, R.layout.actionbar_spinner_item, teams);
            mSpinnerAdapter.setDropDownViewResource(R.layout.actionbar_spinner_dropdown_item);
            // With fewer than two entries there is nothing to switch to; getTeamNames adds the
            // favorites entry only from two teams up, so a single team gives a single entry.
            mSpinnerView.setClickable(teams.length >= 2);
            mSpinnerView.setAdapter(mSpinnerAdapter);
            mSpinnerView.setSelection(getState().teamIndex);
            // The listener is set after setSelection; any callback for the stored index is ignored
            // by the early return in onItemSelected.
            mSpinnerView.setOnItemSelectedListener(this);
        }
    }

    /**
     * Moves the highlight to the clicked row and re-centres it before handing the click to
     * onItemSelected, so both choosers share one path.
     */
    private void selectTeamFromList(HighlightSpinnerAdapter adapter, AdapterView<?> parent, View view, int position, long id) {
        adapter.highlightedPosition = position;
        adapter.notifyDataSetChanged();
        ListView listView = (ListView) parent;
        listView.setSelectionFromTop(position, (int) (screenSize.y / 2.2));
        onItemSelected(parent, view, position, id);
    }

    /**
     * Clears the filtered flag, goes back to the first team and rebuilds the chooser, because the
     * team list it showed may no longer match. Loading is left to the caller.
     */
    protected void resetSelectedTeam() {
        getState().filtered = false;
        selectTeam(0);
        setupNavigation();
    }

    /**
     * Stores the index in state and in the activity preferences, then runs the onSelectionChanged
     * hook. It loads no data; each caller that needs new data calls loadLeagues itself.
     */
    protected void selectTeam(int position) {
        getState().teamIndex = position;
        preferences.edit().putInt(getString(R.string.save_selected_navigation_item), getState().teamIndex).apply();
        Logger.log(this, "setTeamID", "currentTeamID: " + getState().teamIndex);
        onSelectionChanged();
    }

    /**
     * Hook for subclasses; empty here.
     */
    protected void onSelectionChanged() {
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Same steps as refresh after the parent call: a filtered team list is reset to the first team
     * before leagues are loaded again.
     */
    @Override
    protected void reconfigure() {
        super.reconfigure();
        if (getState().filtered) {
            resetSelectedTeam();
        }
        refreshController.loadLeagues(true);
    }

    @Override
    protected void refresh() {
        super.refresh();
        if (getState().filtered) {
            resetSelectedTeam();
        }
        refreshController.loadLeagues(true);
    }

    /**
     * Selects the last chooser entry: with three teams the names hold four entries, so index 3,
     * the appended favorites entry, is chosen. With one team length minus one gives 0, and with no
     * teams index 0 is used.
     */
    protected void reloadTeams(boolean setupNavigation, boolean loadLeagues) {
        String[] teams = getTeamNames();
        if (teams == null) {
            selectTeam(0);
        } else {
            selectTeam(teams.length - 1);
        }
        if (setupNavigation) {
            setupNavigation();
        }
        if (loadLeagues) {
            refreshController.loadLeagues(true);
        }
    }

    /**
     * Returns until onCreate has set the adapter, pager and tab strip. The flag tells the pager
     * adapter whether its pages need a full reload.
     */
    protected void updateViewPager(boolean fullReload) {
        if (pagerAdapter == null || viewPager == null || tabStrip == null) {
            return;
        }
        Logger.log(this, "updateViewPager", pagerAdapter.getCount() + " items in view pager, current selection: " + viewPager.getCurrentItem());
        pagerAdapter.setPendingUpdate(fullReload);
        int currentItem = viewPager.getCurrentItem();
        // Leaves page 3 for the first page while the shared season data or its first value is
        // missing.
        if (currentItem == 3 && (DataManager.getInstance().seasonData == null || DataManager.getInstance().seasonData.firstValue() == null)) {
            viewPager.setCurrentItem(0);
        }
        viewPager.getAdapter().notifyDataSetChanged();
        // Tabs stretch to fill the strip when there are at most three of them, or on tablets and
        // in landscape.
        tabStrip.setShouldExpand(pagerAdapter.getCount() <= 3 || HandballUtils.isTablet() || HandballUtils.isLandscape());
        tabStrip.updateTabs();
    }

    @Override
    protected void reload() {
        super.reload();
        refreshController.reloadDataFromServer(false);
    }

    /**
     * Until sponsors are loaded a full server reload is done; after that only the views are
     * rebuilt from the data already held.
     */
    protected void reloadData(boolean showProgress) {
        if (!getState().sponsorsLoaded) {
            refreshData(showProgress);
        } else {
            refreshController.reloadViews(false, false);
        }
    }

    protected void refreshData(boolean showProgress) {
        refreshController.reloadDataFromServer(showProgress);
    }

    /**
     * Does nothing without season data. Otherwise the first season value is passed to the target
     * activity under the package name followed by ".squad".
     */
    public void openSquadActivity(Class<? extends StyledActionBarActivity> targetActivityClass) {
        if (getState().seasonData == null || getState().seasonData.firstValue() == null) {
            return;
        }
        Intent intent = new Intent(this, targetActivityClass);
        intent.putExtra(getPackageName() + ".squad", getState().seasonData.firstValue());
        startActivity(intent);
    }

    /**
     * The chooser reports the chosen game index, which is passed on together with the overwrite
     * flag.
     */
    public void createCalendarEntries(final boolean overwrite) {
        HandballUtils.showCalendarChooser(this, gameIndex -> createCalendarEntry(overwrite, gameIndex));
    }

    /**
     * Task arguments are the action, the group id, the game index as text and "1" or "0" for
     * overwrite. The group is read directly as teams[teamIndex], and season data is read without a
     * null check.
     */
    private void createCalendarEntry(boolean overwrite, int gameIndex) {
        new CalendarSaveTask(Application.getAppContext(), this, getState().seasonData.schedule)
                .execute("create", getState().teams[getState().teamIndex].groupID, gameIndex + "", overwrite ? "1" : "0");
    }

    /**
     * Returns quietly when calendar write permission is missing; this path never asks for it. It
     * also stops when no team is selected or there is no season data.
     */
    private void updateCalendarEntries() {
        if (!HandballUtils.hasPermission(this, Manifest.permission.WRITE_CALENDAR)) {
            return;
        }
        Group selectedTeam = getState().getSelectedTeam();
        if (selectedTeam == null || getState().seasonData == null) {
            return;
        }
        new CalendarSaveTask(getApplicationContext(), this, getState().seasonData.schedule)
                .execute("update", selectedTeam.groupID);
    }

    /**
     * Clears the watermark when the team index is invalid or no team is selected; otherwise it
     * shows that team's background.
     */
    private void applyTeamBackground() {
        if (getState().isTeamIndexInvalid()) {
            setWatermark(null);
            return;
        }
        Group selectedTeam = getState().getSelectedTeam();
        if (selectedTeam == null) {
            setWatermark(null);
        } else {
            setWatermark(selectedTeam.teamBackground);
        }
    }

    private void setWatermark(TeamBackground teamBackground) {
        FileUtils.setImage(this, R.id.watermark, teamBackground);
    }

    /**
     * Returns true only when the dialog was shown, so onViewsReloaded skips the feedback dialog in
     * that pass. Nothing is shown once data has been loaded, once the dialog has been answered,
     * when there are fewer than two teams, or when the stored favorites already contain the
     * separator, that is, two or more saved favorites.
     */
    private boolean showFavoriteTeamDialog() {
        if (AppState.dataLoaded) {
            return false;
        }
        boolean favoriteTeamShown = Prefs.containsKey(getString(R.string.save_favorite_team_shown));
        if (favoriteTeamShown
                || DataManager.getInstance().teams == null
                || DataManager.getInstance().teams.length <= 1
                || Prefs.getString(getString(R.string.pref_key_list_favorites), "").contains("~~~")) {
            return false;
        }
        // Names and ids come from the same group array in the same order, so a checked row
        // position indexes the matching group id.
        String[] teamNames = Group.teamNamesWithSport(SettingsManager.getInstance().groups, false);
        String[] groupIds = Group.groupIds(SettingsManager.getInstance().groups);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_favorite_title));

        List<String> listItems = Arrays.asList(teamNames);
        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this, R.layout.dialog_favorite_team_row, listItems);
        View listView = getLayoutInflater().inflate(R.layout.dialog_favorite_team, null);

        final ListView list = listView.findViewById(R.id.dialog_favorite_team_list);
        list.setAdapter(listAdapter);
        list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        // The first row starts checked, so confirming at once saves one favorite.
        list.setItemChecked(0, true);
        builder.setView(listView);
        builder.setPositiveButton(R.string.dialog_favorite_confirm, (di, i) -> saveFavoriteTeams(list, groupIds, di, i));
        // Choosing later only marks the dialog as shown, so it is not offered again.
        builder.setNegativeButton(R.string.dialog_favorite_later, (di, i) -> dismissFavoriteDialog(di, i));
        builder.create().show();
        return true;
    }

    /**
     * Shown only when the stored count is a multiple of 10 and the dialog has not been answered.
     * Counts 0, 10 and 20 pass, 13 does not; with no stored count the default 0 passes.
     */
    private void showFeedbackDialog() {
        boolean feedbackShown = Prefs.getBoolean(getString(R.string.save_feedback_popup_shown), false);
        int loadingSponsorShowingCount = Prefs.getInt(getString(R.string.save_loading_sponsor_showing_count), 0);
        if (loadingSponsorShowingCount % 10 != 0 || feedbackShown) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_feedback_message)
                .setTitle(R.string.dialog_feedback_title);
        builder.setPositiveButton(R.string.dialog_yes, (di, i) -> openPlayStoreRating(di, i));
        // The neutral button sets no flag, so the dialog comes back at the next multiple of 10.
        builder.setNeutralButton(R.string.dialog_later, TeamTabsActivity::ignoreDialogClick);
        builder.setNegativeButton(R.string.dialog_no, (di, i) -> dismissFeedbackDialog(di, i));
        try {
            // A BadTokenException, raised when the window can no longer show a dialog, is
            // swallowed so the reload flow carries on.
            HandballUtils.showDialogIfActive(this, builder.create());
        } catch (WindowManager.BadTokenException ignored) {
        }
    }

    /**
     * The positive answer keeps existing entries; the neutral answer in
     * confirmCalendarCreateOverwrite overwrites them.
     */
    private void confirmCalendarCreateKeep(DialogInterface dialog, int which) {
        createCalendarEntries(false);
    }

    private void confirmCalendarCreateOverwrite(DialogInterface dialog, int which) {
        createCalendarEntries(true);
    }

    /**
     * Unlink and delete both send only the group id and no schedule; they differ only in the
     * action string.
     */
    private void unlinkCalendarEntries(Group selectedTeam, DialogInterface dialog, int which) {
        new CalendarSaveTask(getApplicationContext(), this, null)
                .execute("unlink", selectedTeam.groupID);
    }

    private void deleteCalendarEntries(Group selectedTeam, DialogInterface dialog, int which) {
        new CalendarSaveTask(getApplicationContext(), this, null)
                .execute("delete", selectedTeam.groupID);
    }

    /**
     * Marks the dialog as shown first, so it stays answered whatever is checked.
     * SparseBooleanArray keys come in ascending order, so firstCheckedId is the lowest checked
     * row; rows that were checked and then unchecked hold false and are skipped. Rows 0 and 2
     * checked give "id0~~~id2", with their group ids in place of the placeholders.
     */
    private void saveFavoriteTeams(ListView list, String[] groupIds, DialogInterface dialog, int which) {
        Prefs.putBoolean(getString(R.string.save_favorite_team_shown), true);
        int firstCheckedId = 0;
        List<String> currentFavorites = new ArrayList<>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                if (currentFavorites.isEmpty()) {
                    firstCheckedId = checked.keyAt(i);
                }
                currentFavorites.add(groupIds[checked.keyAt(i)]);
            }
        }
        String favorites = TextUtils.join("~~~", currentFavorites);
        Prefs.putString(getString(R.string.pref_key_list_favorites), favorites);
        FCMController.fetchToken();

        // No favorites changes nothing. One favorite selects its row position as the team index
        // and loads it. Two or more go through reloadTeams, which selects the last chooser entry.
        switch (currentFavorites.size()) {
            case 0:
                break;
            case 1:
                selectTeam(firstCheckedId);
                setupNavigation();
                refreshController.loadLeagues(true);
                break;
            default:
                reloadTeams(true, true);
        }
    }

    private void dismissFavoriteDialog(DialogInterface dialog, int which) {
        Prefs.putBoolean(getString(R.string.save_favorite_team_shown), true);
    }

    /**
     * Sets the shown flag before opening anything, so the dialog is not repeated. The market link
     * is tried first; if no app handles it, the web link is opened, both formatted with the
     * package name.
     */
    private void openPlayStoreRating(DialogInterface dialog, int which) {
        Prefs.putBoolean(getString(R.string.save_feedback_popup_shown), true);
        String marketUri = String.format(getString(R.string.weblink_playstore1), getPackageName());
        String webUri = String.format(getString(R.string.weblink_playstore2), getPackageName());
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUri)));
        }
    }

    /**
     * No-op listener for the later button, leaving the shown flag unset.
     */
    private static void ignoreDialogClick(DialogInterface dialog, int which) {
    }

    private void dismissFeedbackDialog(DialogInterface dialog, int which) {
        Prefs.putBoolean(getString(R.string.save_feedback_popup_shown), true);
    }

    /**
     * Names of the state's teams, with the sport included as set by the true flag.
     */
    protected String[] getTeams() {
        return Group.teamNamesWithSport(getState().teams, true);
    }

    /**
     * Null passes through and fewer than two teams are returned as they are. Otherwise the
     * favorites label is appended as the last entry, e.g. ["A", "B"] becomes ["A", "B",
     * favorites]. getTeams is called again on each check, so each call builds the array anew.
     */
    protected String[] getTeamNames() {
        if (getTeams() == null) {
            return null;
        }
        if (getTeams().length < 2) {
            return getTeams();
        }
        return HandballUtils.appendToArray(getTeams(), getString(R.string.list_favorites));
    }

    protected abstract MainPagerAdapter createPagerAdapter();

    /**
     * True only when the current layout contains the sidebar team list.
     */
    public boolean hasSidebar() {
        return findViewById(R.id.sidebar_teams_list) != null;
    }

    /**
     * Order matters: the layout must be set before any findViewById, the pager adapter must exist
     * before it is given to the pager, and the controller is created last with groupId, after the
     * views it reports back to.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
        preferences = getPreferences(MODE_PRIVATE);

        pagerAdapter = createPagerAdapter();
        viewPager = (ViewPager) findViewById(R.id.pager);
        // Tells schedule pages when they are left or shown
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            // If the tracked page is a schedule, its auto-refresh is stopped and the method
            // returns without starting one on the new page. Otherwise auto-refresh starts when the
            // new page is a schedule. Example: from page 0 to schedule page 2 it starts and the
            // index becomes 2; moving to 1 then stops page 2 and the index becomes 1.
            @Override
            public void onPageSelected(int i) {
                Fragment fragment = pagerAdapter.getFragment(currentFragmentIndex);
                if (fragment instanceof ScheduleFragment) {
                    ((ScheduleFragment) fragment).stopAutoRefresh();
                    currentFragmentIndex = i;
                    return;
                }
                fragment = pagerAdapter.getFragment(i);
                if (fragment instanceof ScheduleFragment) {
                    ((ScheduleFragment) fragment).startAutoRefresh();
                    currentFragmentIndex = i;
                    return;
                }
            }
        });
        // Keeps up to three pages on each side of the current one alive, so their lists and state
        // survive paging.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setViewPager(viewPager);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Uses the default display's full width and height, which the sidebar centring relies on.
        screenSize = new Point(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());
        actionBar = getSupportActionBar();

        refreshController = new LeagueController(this, groupId);
    }

    /**
     * Cancels any running load with false, unlike the user cancel, which passes true.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getState().cancelLoading(false);
    }

    /**
     * Choosing the current team again does nothing, which also filters the spinner's callback when
     * it is first set up. Any other position is stored and its leagues are loaded.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Logger.log(this, "onItemSelected", "Item " + position + " selected");
        if (position == getState().teamIndex) {
            return;
        }

        selectTeam(position);
        refreshController.loadLeagues(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the refresh action is handled here; all other items go to the parent.
        if (item.getItemId() != R.id.action_refresh) {
            return super.onOptionsItemSelected(item);
        }
        refreshController.reloadDataFromServer(false);
        return true;
    }

    /**
     * Codes 1 and 2 are the ones used by the add-all and remove-all handlers. After a grant, the
     * same handler runs again with a null view and carries on or asks for the next permission. Any
     * other code throws.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!HandballUtils.handlePermissionResult(this, requestCode, permissions, grantResults)) {
            return;
        }
        switch (requestCode) {
            case 1:
                OnAddAllToCalendarClick(null);
                break;
            case 2:
                OnRemoveAllFromCalendarClick(null);
                break;
            default:
                throw new IllegalArgumentException("Unsupported request code " + requestCode);
        }
    }

    /**
     * Every key is checked first because onSaveInstanceState writes scroll positions only for the
     * lists it finds.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey(getString(R.string.save_selected_navigation_tab))) {
            viewPager.setCurrentItem(savedInstanceState.getInt(getString(R.string.save_selected_navigation_tab)));
        }
        if (savedInstanceState.containsKey(getString(R.string.save_current_scroll_position_standings))) {
            standingsScrollPosition = savedInstanceState.getInt(getString(R.string.save_current_scroll_position_standings));
        }
        if (savedInstanceState.containsKey(getString(R.string.save_current_scroll_position_results))) {
            resultsScrollPosition = savedInstanceState.getInt(getString(R.string.save_current_scroll_position_results));
        }
        if (savedInstanceState.containsKey(getString(R.string.save_current_scroll_position_schedule))) {
            scheduleScrollPosition = savedInstanceState.getInt(getString(R.string.save_current_scroll_position_schedule));
        }
        if (savedInstanceState.containsKey(getString(R.string.save_current_fragment_index))) {
            currentFragmentIndex = savedInstanceState.getInt(getString(R.string.save_current_fragment_index));
        }
        Logger.log(this, "onRestoreInstanceState", "Instance state restored");
    }

    /**
     * A filtered team list triggers refresh, which resets the selection and reloads leagues; the
     * pager is then redrawn without a full reload.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getState().filtered) {
            refresh();
        }
        updateViewPager(false);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(getString(R.string.save_selected_navigation_tab), viewPager.getCurrentItem());
        // Each list is looked up by id and cast to the sticky header list type, and its position
        // is saved only when that list is in the current view tree.
        StickyListHeadersListView list = (de.renritia.widget.scrollable.StickyListHeadersListView) findViewById(R.id.standings_list);
        if (list != null) {
            savedInstanceState.putInt(getString(R.string.save_current_scroll_position_standings), list.getFirstVisiblePosition());
        }
        list = (de.renritia.widget.scrollable.StickyListHeadersListView) findViewById(R.id.results_list);
        if (list != null) {
            savedInstanceState.putInt(getString(R.string.save_current_scroll_position_results), list.getFirstVisiblePosition());
        }
        list = (de.renritia.widget.scrollable.StickyListHeadersListView) findViewById(R.id.schedule_list);
        if (list != null) {
            savedInstanceState.putInt(getString(R.string.save_current_scroll_position_schedule), list.getFirstVisiblePosition());
        }
        savedInstanceState.putInt(getString(R.string.save_current_fragment_index), currentFragmentIndex);
        Logger.log(this, "onSaveInstanceState", "Instance state saved");
    }

    /**
     * Click handlers for the three squad buttons; each opens its activity only when season data is
     * present.
     */
    public void OnClickGoalscorers(View v) {
        openSquadActivity(GoalscorersActivity.class);
    }

    public void OnClickPlayers(View v) {
        openSquadActivity(SquadPlayersActivity.class);
    }

    public void OnClickStaff(View v) {
        openSquadActivity(SquadStaffActivity.class);
    }

    public void OnClickConnectionWarning(View v) {
        refreshController.reloadDataFromServer(false);
    }

    /**
     * Cancels the load with true, then reports the data as retrieved without progress, which
     * broadcasts a refresh.
     */
    public void OnClickCancelRefresh(View v) {
        Logger.log(this, "OnClickCancelRefresh", "Refresh cancelled");
        getState().cancelLoading(true);
        Toast.makeText(this, R.string.dialog_reload_cancelled, Toast.LENGTH_SHORT).show();
        onDataRetrieved(false);
    }

    /**
     * Both calendar permissions use request code 1. While a request is pending the method returns,
     * and onRequestPermissionsResult calls it again once access is granted.
     */
    public void OnAddAllToCalendarClick(View v) {
        if (!HandballUtils.requestPermissionIfNeeded(this, Manifest.permission.WRITE_CALENDAR, 1)) {
            return;
        }
        if (!HandballUtils.requestPermissionIfNeeded(this, Manifest.permission.READ_CALENDAR, 1)) {
            return;
        }
        // The schedule scroll position is moved to the number of schedule rows, so the list returns
        // past them after the calendar change.
        scheduleScrollPosition = getState().scheduleRows.size();
        // When only own team games are shown, entries are created without asking. Otherwise the user
        // chooses between keeping and overwriting existing entries.
        if (getState().ownTeamOnly) {
            createCalendarEntries(true);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.dialog_create_all_calendar_entries))
                    .setMessage(getString(R.string.dialog_create_all_calendar_entries_text))
                    .setPositiveButton(R.string.dialog_yes, (di, i) -> confirmCalendarCreateKeep(di, i))
                    .setNeutralButton(R.string.dialog_no, (di, i) -> confirmCalendarCreateOverwrite(di, i));
            builder.create().show();
        }
    }

    /**
     * Only write access is needed here. In the dialog, yes deletes the entries, no only unlinks
     * them, and cancel does nothing. The selected team is captured now for both callbacks.
     */
    public void OnRemoveAllFromCalendarClick(View v) {
        if (!HandballUtils.requestPermissionIfNeeded(this, Manifest.permission.WRITE_CALENDAR, 2)) {
            return;
        }
        scheduleScrollPosition = getState().scheduleRows.size();
        Group selectedTeam = getState().getSelectedTeam();
        if (selectedTeam == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_delete_calendar_entries))
                .setMessage(getString(R.string.dialog_delete_calendar_entries_text))
                .setPositiveButton(R.string.dialog_yes, (di, i) -> deleteCalendarEntries(selectedTeam, di, i))
                .setNeutralButton(R.string.dialog_no, (di, i) -> unlinkCalendarEntries(selectedTeam, di, i))
                .setNegativeButton(R.string.dialog_cancel, null);
        builder.create().show();
    }

    /**
     * Forces a full reload of the pager pages.
     */
    public void OnClickReloadSquadImage(View v) {
        updateViewPager(true);
    }

    @Override
    public DrawerActivity getBaseActivity() {
        return this;
    }

    @Override
    public View getRootView2() {
        return getWindow().getDecorView().getRootView();
    }

    @Override
    public abstract DataManager getState();

    /**
     * The success flag is not read. If the current page is beyond the new page count it falls back
     * to page 0, e.g. page 4 when only 3 pages remain.
     */
    @Override
    public void onLeaguesLoaded(boolean success) {
        if (viewPager.getCurrentItem() >= pagerAdapter.getCount()) {
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    public void refreshViews() {
        // Saved-file data uses the old header layouts. Landscape or the classic preference uses
        // the legacy standings layouts.
        boolean modeSimple = getState().fromSavedFile;
        boolean modeLegacy = HandballUtils.isLandscape() || Prefs
                .getString(getString(R.string.pref_key_standings_layout), getString(R.string.pref_default_standings_layout))
                .equals(getString(R.string.pref_entryValue_standings_layout_classic));

        int standingsHeader = modeSimple ?
                R.layout.fragment_standings_header_old
                : modeLegacy ?
                R.layout.fragment_standings_header_legacy
                : R.layout.fragment_standings_header;
        int rowLayoutId = modeLegacy ?
                R.layout.fragment_standings_row_legacy
                : R.layout.fragment_standings_row;
        int resultsHeader = modeSimple ?
                R.layout.fragment_results_header_old
                : R.layout.fragment_results_header;
        int scheduleHeader = modeSimple ?
                R.layout.fragment_schedule_header_old
                : R.layout.fragment_schedule_header;

        String keyTeam = "team.name";
        String keyHomeTeam = "homeTeam.name";
        String keyGuestTeam = "guestTeam.name";
        String keyLeagueName = "leagueName";

        // With an invalid team index, team names come from the favoriteName fields, and results
        // and schedule are grouped by date instead of league, with favorites headers. Standings
        // keep their league grouping and header.
        if (getState().isTeamIndexInvalid()) {
            keyTeam = "team.favoriteName";
            keyHomeTeam = "homeTeam.favoriteName";
            keyGuestTeam = "guestTeam.favoriteName";
            keyLeagueName = "date";
            scheduleHeader = modeSimple ?
                    R.layout.fragment_schedule_header_favorites_old
                    : R.layout.fragment_schedule_header_favorites;
            resultsHeader = modeSimple ?
                    R.layout.fragment_results_header_favorites_old
                    : R.layout.fragment_results_header_favorites;
        }

        // Field names and view ids are parallel arrays, matched by index, so both must keep the
        // same length and order.
        String[] standingsFieldNames = {"place", keyTeam, "games", "wins", "draws", "loses", "goals", "goalDifference", "scores", "leagueName"};
        int[] standingsFieldIds = {R.id.place, R.id.teamName, R.id.games, R.id.wins, R.id.draws, R.id.loses, R.id.goals, R.id.goalDifference, R.id.scores, R.id.league};
        // A new standings adapter is built only when the row layout changes; otherwise the
        // existing one is given the new keys and header, and its grouping key stays "leagueName".
        if (standingsAdapter == null || standingsAdapter.getItemLayout() != rowLayoutId) {
            standingsAdapter = new StripedAdapter(this, getState().standingRows, standingsHeader, rowLayoutId, standingsFieldNames, standingsFieldIds, "leagueName");
        } else {
            standingsAdapter.setFromKeys(standingsFieldNames);
            standingsAdapter.setToViewIds(standingsFieldIds);
            standingsAdapter.setHeaderLayout(standingsHeader);
        }

        String[] resultsFieldNames = {"date", "time", keyHomeTeam, keyGuestTeam, "score", "leagueName"};
        int[] resultsFieldIds = {R.id.date, R.id.time, R.id.homeTeam, R.id.guestTeam, R.id.score, R.id.league};
        // Results and schedule adapters are created once and then rebuilt only in their mappings,
        // headers and grouping keys; they differ in rows, layouts and the last constructor flag.
        if (resultsAdapter == null) {
            resultsAdapter = new GamesAdapter(this, getState().resultRows, resultsHeader, R.layout.fragment_results_row, resultsFieldNames, resultsFieldIds, keyLeagueName, false, false);
        } else {
            resultsAdapter.setFromKeys(resultsFieldNames);
            resultsAdapter.setToViewIds(resultsFieldIds);
            resultsAdapter.setHeaderLayout(resultsHeader);
            resultsAdapter.setHeaderKey(keyLeagueName);
        }

        String[] scheduleFieldNames = {"date", "time", keyHomeTeam, keyGuestTeam, "score", "referee", "address", "leagueName"};
        int[] scheduleFieldIds = {R.id.date, R.id.time, R.id.homeTeam, R.id.guestTeam, R.id.score, R.id.referee, R.id.address, R.id.league};
        if (scheduleAdapter == null) {
            scheduleAdapter = new GamesAdapter(this, getState().scheduleRows, scheduleHeader, R.layout.fragment_schedule_row, scheduleFieldNames, scheduleFieldIds, keyLeagueName, false, true);
        } else {
            scheduleAdapter.setFromKeys(scheduleFieldNames);
            scheduleAdapter.setToViewIds(scheduleFieldIds);
            scheduleAdapter.setHeaderLayout(scheduleHeader);
            scheduleAdapter.setHeaderKey(keyLeagueName);
        }
    }

    /**
     * Marks loading finished, redraws the pager fully, hides the warning and info views, shows the
     * pager, and offers at most one of the two dialogs.
     */
    @Override
    public void onViewsReloaded() {
        Logger.log(this, "onViewsReloaded", "Views reloaded, preparing for rendering...");
        getState().loading = false;
        updateViewPager(true);
        viewPager.destroyDrawingCache();
        applyTeamBackground();
        findViewById(R.id.connection_warning).setVisibility(View.GONE);
        findViewById(R.id.data_warning).setVisibility(View.GONE);
        findViewById(R.id.info_endedtesting).setVisibility(View.GONE);
        findViewById(R.id.pager).setVisibility(View.VISIBLE);
        Logger.log(this, "onViewsReloaded", "Finished rendering views");
        if (!showFavoriteTeamDialog()) {
            showFeedbackDialog();
        }
        Group selectedTeam = getState().getSelectedTeam();
        if (selectedTeam == null) {
            return;
        }
        // Calendar entries are updated only for a valid team index, when saved calendar entries
        // exist and when addToList returns true for the selected group id.
        if (!getState().isTeamIndexInvalid()
                && Prefs.getJson(getString(R.string.save_calendar_entries)).length() > 0) {
            boolean firstUpdate = Prefs.addToList(getString(R.string.save_calendar_updated_leagues),selectedTeam.groupID, new ArrayList<>());
            if (firstUpdate) {
                updateCalendarEntries();
            }
        }
    }

    /**
     * After creating or deleting entries the pager is redrawn without a full reload; an update
     * only shows its toast.
     */
    @Override
    public void onCreated() {
        updateViewPager(false);
        Toast.makeText(this, getString(R.string.dialog_calendar_entry_created), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUpdated() {
        Toast.makeText(this, getString(R.string.dialog_calendar_entry_updated), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDeleted() {
        updateViewPager(false);
        Toast.makeText(this, getString(R.string.dialog_calendar_entry_removed), Toast.LENGTH_SHORT).show();
    }

    /**
     * A filtered team list is reset first. A load with progress broadcasts a reconfigure and one
     * without broadcasts a refresh.
     */
    @Override
    public void onDataRetrieved(boolean withProgress) {
        if (getState().filtered) {
            Logger.log(this, "onDataRetrievedFromServer", "Teams have changed, resetting spinner and current team");
            resetSelectedTeam();
        }
        if (withProgress) {
            broadcastReconfigure();
        } else {
            broadcastRefresh();
        }
    }
}
