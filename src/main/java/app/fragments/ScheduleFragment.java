/*
 * Shows upcoming games from the activity's cached schedule adapter and keeps their live ticker
 * data current. While the fragment is resumed and user-visible, a 30-second CountDownTimer keeps
 * starting a SolvoLinTask through downloadActions. Two guards stop redundant requests:
 * lastDownload limits refreshIfStale to one download per 30 seconds, and a non-null actionsTask
 * blocks overlapping downloads until a GameListener callback clears it. updateView draws the list
 * and footers and may trigger a download; onFinished redraws with refreshData false, so a finished
 * download never starts another one from the redraw. Two footers are added: a favorites hint and
 * calendar links that depend on which leagues are already saved to the calendar.
 */
package app.fragments;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import de.cronenbergertg.app.R;
import de.renritia.activity.DetailActivity;
import de.renritia.widget.scrollable.StickyListHeadersListView;

import app.control.DataManager;
import app.control.Prefs;
import app.control.SettingsManager;
import app.league.loader.GameListener;
import app.league.loader.SolvoLinTask;
import app.league.model.Game;
import app.solvolin.StickyHeaderAdapter;
import app.main.TeamTabsActivity;
import app.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScheduleFragment extends ListBaseFragment
        implements GameListener {

    /**
     * Time a download was last started, not finished; null makes the next refreshIfStale download
     * at once.
     */
    private Calendar lastDownload;
    private CountDownTimer countDownTimer;
    /**
     * In-flight marker: while non-null, downloadActions does nothing. It is cleared only in
     * onCancelled and onFinished, so no new download starts until one of them is called.
     */
    private SolvoLinTask actionsTask;
    private View favoritesFooter, calendarFooter;


    /******************************************************
     * BACKGROUND TASKS
     *****************************************************/

    // download the actions if list is stale
    private void refreshIfStale() {
        // do nothing if the list is current
        Calendar timeout = Calendar.getInstance();
        // Example: at 12:00:45 the cutoff is 12:00:15, so a lastDownload of 12:00:10 is stale and
        // downloads, while 12:00:20 does not.
        timeout.add(Calendar.SECOND, -30);

        if (lastDownload == null || lastDownload.before(timeout)) {
            downloadActions();
        }
    }

    // start a background task to download actions for the ticker
    private void downloadActions() {
        // cancel if already downloading or any unfinished task
        if (actionsTask != null) return;

        Logger.debug(this, "downloadActions", "Downloading actions...");
        Logger.debug(this, "downloadActions", "ts: " + lastDownload);

        // Checked after the in-flight test, because getStore returns null when detached and is
        // dereferenced next.
        if (getActivity() == null) return;

        int teamIndex = getStore().teamIndex;
        // A teamIndex at or past the end of teams passes a null team to the task instead of
        // indexing out of bounds.
        actionsTask = new SolvoLinTask(this, teamIndex >= getStore().teams.length
                ? null
                : getStore().teams[teamIndex]);
        actionsTask.execute();
        // Stamped when the task starts, so a download that later fails still counts toward the
        // 30-second limit.
        lastDownload = Calendar.getInstance();
    }


    /******************************************************
     * UPDATE CONTENT
     *****************************************************/

    // create sticky header adapter and scroll to saved position
    private void updateView(boolean refreshList, boolean refreshData) {
        // refreshList controls the adapter and scroll restore; refreshData controls whether a
        // ticker download may be triggered.
        Logger.debug(this, "update", "Updating view content: "+ refreshList);

        // return if the activity is not set yet
        if (getActivity() == null) {
            Logger.debug(this, "update", "Fragment is currently not attached to activity");
            return;
        }

        // load cached or newly created adapter
        StickyHeaderAdapter scheduleAdapter = ((TeamTabsActivity)getActivity()).scheduleAdapter;

        // update listview
        if (scheduleAdapter != null && refreshList) {
            final StickyListHeadersListView scheduleList =
                    (StickyListHeadersListView) contentView.findViewById(R.id.schedule_list);

            // A new adapter instance from the activity is attached; the same instance is only
            // notified of changed data.
            if (scheduleList.getAdapter() != scheduleAdapter) {
                scheduleList.setAdapter(scheduleAdapter);
            } else {
                scheduleAdapter.notifyDataSetChanged();
            }

            // scroll list to saved position
            Logger.debug(this, "update", "Resetting saved scroll position");
            // Runs after the list has taken the new data; the activity is checked again because
            // the fragment may detach first.
            scheduleList.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;

                    // The saved position is applied once and reset to 0; 0 is treated as nothing
                    // saved.
                    if (((TeamTabsActivity) getActivity()).scheduleScrollPosition > 0) {
                        scheduleList.setSelection(
                                ((TeamTabsActivity) getActivity()).scheduleScrollPosition);
                        Logger.debug(this, "run", "List position set to savedScrollPositionSchedules="
                                + ((TeamTabsActivity) getActivity()).scheduleScrollPosition);
                        ((TeamTabsActivity) getActivity()).scheduleScrollPosition = 0;
                    }
                }
            });
        }

        // update footer
        if (getStore().isTeamIndexInvalid()
                && SettingsManager.getInstance().favorites_months_after > 0) {
            favoritesFooter.findViewById(R.id.favorites_list_footer).setVisibility(View.VISIBLE);
        } else {
            favoritesFooter.findViewById(R.id.favorites_list_footer).setVisibility(View.GONE);
        }

        // update calendar
        if (calendarFooter != null) {
            // With an invalid team index both calendar links are hidden, and the teams array is
            // not indexed.
            if (((TeamTabsActivity) getActivity()).getState().isTeamIndexInvalid()) {
                calendarFooter.findViewById(R.id.list_footer_add_calendar).setVisibility(View.GONE);
                calendarFooter.findViewById(R.id.list_footer_add_calendar_2).setVisibility(View.GONE);

            } else {
                // get groupid for display and the state of the savecalendar setting
                List<String> saved = Prefs.getList(getString(R.string.save_calendar_whole_leagues), new ArrayList<>());
                // Safe to index teams directly only because this branch runs when
                // isTeamIndexInvalid is false.
                String groupId = ((TeamTabsActivity) getActivity()).getState().teams[((TeamTabsActivity) getActivity()).getState().teamIndex].groupID;

                // A group already in the saved calendar-league list shows the second link;
                // otherwise the first link is shown.
                if (saved.contains(groupId)) {
                    calendarFooter.findViewById(R.id.list_footer_add_calendar).setVisibility(View.GONE);
                    calendarFooter.findViewById(R.id.list_footer_add_calendar_2).setVisibility(View.VISIBLE);
                } else {
                    calendarFooter.findViewById(R.id.list_footer_add_calendar).setVisibility(View.VISIBLE);
                    calendarFooter.findViewById(R.id.list_footer_add_calendar_2).setVisibility(View.GONE);
                }
            }
        }

        // show data-available-view
        if (scheduleAdapter != null && scheduleAdapter.getCount() != 0) {
            contentView.findViewById(R.id.info_nogames).setVisibility(View.GONE);

            // Downloads are considered only when the adapter has rows. If the list was also
            // refreshed, clearing lastDownload forces refreshIfStale to download, unless a task is
            // still in flight. For example, updateContent(true) leads to updateView(true, true)
            // and a fresh download.
            if (refreshData) {
                if (refreshList) {
                    lastDownload = null;
                }

                refreshIfStale();
            }

            Logger.debug(this, "update", "Finished updating view content");
            return;
        }

        // Null adapter or zero rows: the hint is shown and no download is triggered.
        contentView.findViewById(R.id.info_nogames).setVisibility(View.VISIBLE);
    }


    /******************************************************
     * AUTO REFRESH / TIMER MANAGEMENT
     *****************************************************/

    public void startAutoRefresh() {
        // immediately download actions if necessary
        refreshIfStale();

        // create timer
        countDownTimer = new CountDownTimer(30000, 30000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // nothing to do here
            }

            @Override
            public void onFinish() {
                Logger.debug(this, "onFinish", "Countdown finished");
                // Restarting before downloading keeps the 30-second cycle going; if the previous
                // task is still running, downloadActions returns at once, so ticks do not stack
                // requests.
                countDownTimer.start(); // restart the timer
                downloadActions();      // download ticker actions
            }
        };

        countDownTimer.start();
    }

    public void stopAutoRefresh() {
        // Null until startAutoRefresh has run once; cancelling stops future ticks, but a task
        // already running is left alone.
        if (countDownTimer != null) countDownTimer.cancel();
    }


    /******************************************************
     * CALLBACKS / LISTENERS
     *****************************************************/

    @Override
    public DataManager getStore() {
        // Returns null when detached; callers check getActivity first before dereferencing.
        if (getActivity() == null) return null;

        return ((TeamTabsActivity)getActivity()).getState();
    }

    @Override
    public void onCancelled() {
        Logger.debug(this, "onDownloadCancelled", "Download cancelled");
        // Clearing the marker lets the next tick or refreshIfStale start a new download.
        actionsTask = null;
    }

    @Override
    public void onFinished(int statusCode) {
        actionsTask = null;

        // refresh the list when the download returned a non-error status
        if (statusCode != 0 && statusCode < 400) {
            // Status 1 to 399, e.g. 200, redraws the list; 0 or 400 and above only clear the
            // marker. Passing false for refreshData keeps this redraw from starting another
            // download.
            updateView(true, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAutoRefresh();
    }

    // stop refresh timer
    @Override
    public void onPause() {
        super.onPause();
        // Stops polling while paused; onResume starts it again if the page is visible.
        stopAutoRefresh();
    }

    // restart refresh timer if the fragment is visible
    @Override
    public void onResume() {
        super.onResume();
        // Only the tab the user can see polls; hidden tabs start the timer when resumed while
        // visible.
        if (getUserVisibleHint()) {
            startAutoRefresh();
        }
    }


    /******************************************************
     * LIST INITIALIZATION / CALLBACKS
     *****************************************************/

    // class for schedules
    public class ScheduleClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logger.debug(this, "onItemClick", "Item " + position + " clicked");
            if (getActivity() == null) return;

            // get game info
            Intent intent = new Intent(getActivity(), DetailActivity.class);
            // The raw position is passed to getScheduleGameAt; a null result opens nothing.
            Game game = getStore().getScheduleGameAt(position);

            if (game != null) {
                intent.putExtra(getActivity().getPackageName() + ".game", game);
                startActivity(intent);
            }
        }
    }

    // show settings link
    @Override
    public void addFooter(LayoutInflater inflater) {
        setupList(R.id.schedule_list, new ScheduleClickListener());

        // set footer text
        String footerText;

        int months = SettingsManager.getInstance().favorites_months_after;
        // Exactly 1 uses the singular string; any other value, including 0, formats the plural
        // with the count.
        if (months == 1) {
            footerText = getString(R.string.list_footer_schedule_1);
        } else {
            footerText = String.format(getString(R.string.list_footer_schedule_2), months);
        }

        // get text for switching to favorites view
        footerText = String.format("%s %s", footerText, getString(R.string.list_footer_schedule_3));

        favoritesFooter = inflater.inflate(R.layout.fragment_favorites_list_footer, null, true);
        ((TextView)favoritesFooter.findViewById(R.id.favorites_list_footer_text)).setText(footerText);
        // The favorites footer is disabled, so it does not act as a clickable row.
        favoritesFooter.setEnabled(false);
        listView.addFooterView(favoritesFooter);

        // add calendar footer
        calendarFooter = inflater.inflate(R.layout.fragment_list_footer_add_calendar, null, true);
        // Added after the favorites footer, so it sits below it; updateView sets which calendar
        // link is visible.
        listView.addFooterView(calendarFooter);
    }

    // update adapter contents
    @Override
    public void updateContent(boolean forceReload) {
        // Always allows a ticker download; forceReload also clears lastDownload so the download is
        // not throttled.
        updateView(forceReload, true);
    }
}
