/*
 * Calendar screen showing two game lists, results and schedule, in a tabbed ViewPager. Data lives
 * in the shared DataManager singleton and is loaded by a CalendarController created with this
 * activity as host. Once both lists are known, onTablesReloaded builds or updates the two
 * GamesAdapters through setListAdapters. Lifecycle hooks choose the reload depth through loadData.
 * The home/away toggle in showAwayGames is saved to preferences, except for tournament sports,
 * where it is always on.
 */
package de.renritia.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import de.cronenbergertg.app.R;
import de.renritia.widget.PagerSlidingTabStrip;

import app.control.CalendarController;
import app.control.CalendarHost;
import app.control.DataManager;
import app.control.Prefs;
import app.league.loader.TableHost;
import app.solvolin.CalendarPagerAdapter;
import app.solvolin.GamesAdapter;
import app.util.HandballUtils;
import app.util.Logger;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Eine Activity fuer die Anzeige des Spielplans. */
public class CalendarActivity extends DrawerActivity implements TableHost, CalendarHost {
	private ViewPager viewPager;
	private CalendarPagerAdapter pagerAdapter;
	private Menu optionsMenu;

	/**
	 * Doubles as the answer to hasCalendarData. It is forced to true for tournaments and otherwise
	 * read from and written to preferences.
	 */
	public boolean showAwayGames;
	/**
	 * Filled only by onRestoreInstanceState; this class never applies them to the lists itself.
	 */
	public int resultsScrollPosition, scheduleScrollPosition;
	/**
	 * Created once by setListAdapters and afterwards reconfigured and notified instead of
	 * replaced.
	 */
	public GamesAdapter resultsAdapter, scheduleAdapter;

	private CalendarController dataLoader;

	/**
	 * Reads optionsMenu, so it must run only after onCreateOptionsMenu has stored the menu; both
	 * callers keep that order. Tournaments get a club title and no toggle. Other sports show the
	 * toggle, whose label offers the opposite of the current mode.
	 */
	private void updateTitleAndMenu() {
		switch (HandballUtils.getSportType()) {
			case GLOBAL_SPORT_HANDBALL_TOURNAMENT:
			case GLOBAL_SPORT_SOCCER_TOURNAMENT:
				this.setTitle(String.format(this.getString(R.string.action_calendar_ownclub), this.getString(R.string.app_name_short)));
				this.optionsMenu.findItem(R.id.action_show_away_games).setVisible(false);
			break;

			default:
				this.optionsMenu.findItem(R.id.action_show_away_games).setVisible(true);
				if (this.showAwayGames) {
					this.setTitle(R.string.title_activity_overallschedule);
					this.optionsMenu.findItem(R.id.action_show_away_games).setTitle(R.string.action_show_home_games);
				} else {
					this.setTitle(R.string.title_activity_calendar);
					this.optionsMenu.findItem(R.id.action_show_away_games).setTitle(R.string.action_show_away_games);
				}
		}
	}

	/**
	 * reloadType 0 is the first load, 1 a refresh, 2 a full reload. Nothing happens while a load
	 * is running. Type 2 or missing sponsors reload everything. Type 1, or empty calendarSchedule or
	 * calendarScheduleRows, reloads the calendar. Otherwise only the view is rebuilt; e.g. type 0 with
	 * sponsors loaded and both lists filled calls reloadCalendarView(false, true).
	 */
	private void loadData(final int reloadType) {
		if (this.getTickerData().running) {
			return;
		}

		if (reloadType == 2 || !this.getTickerData().sponsorsLoaded) {
			this.dataLoader.reloadDataFromServer(false);
		} else {
			// should we reload the calendar schedule and its rows?
			if (reloadType == 1 || this.getTickerData().calendarSchedule == null || this.getTickerData().calendarSchedule.isEmpty() || this.getTickerData().calendarScheduleRows == null || this.getTickerData().calendarScheduleRows.isEmpty()) {
				this.dataLoader.reloadCalendar();
			} else {
				this.dataLoader.reloadCalendarView(false, true);
			}
		}
	}

	/**
	 * Views are reconfigured before the type-1 load, so the reload renders into the updated
	 * layout.
	 */
	@Override
    protected void reconfigure() {
        Logger.log(this, "reconfigureAndRefresh", "Reconfiguring calendar activity");
        super.reconfigure();
		this.initContent();
		this.loadData(1);
    }

	@Override
    protected void refresh() {
        Logger.log(this, "refresh", "Refreshing calendar activity");
        super.refresh();
		this.loadData(1);
    }

	/**
	 * Type 2 forces a full data reload, the same path the connection warning uses.
	 */
	@Override
    protected void reload() {
        Logger.log(this, "reload", "Reloading calendar activity");
        super.reload();
		this.loadData(2);
    }

	public void OnClickConnectionWarning(final View v) {
		this.loadData(2);
	}

	@Override
	public DataManager getTickerData() {
		return DataManager.getInstance();
	}

	/**
	 * Header layout follows fromSavedFile. The results adapter reads calendarResultRows and the schedule
	 * adapter reads calendarScheduleRows, both grouped by "date".
	 */
	@Override
	public void setListAdapters() {
		int headLayout;
		if (this.getTickerData().fromSavedFile) {
			headLayout = R.layout.fragment_calendar_header_old;
		} else {
			headLayout = R.layout.fragment_calendar_header;
		}

		String[] from;
		int[] to;
		
		// results
		from = new String[] { "date", "time", "homeTeam.favoriteName", "guestTeam.favoriteName", "address", "score" };
		// from and to pair by position, so both arrays must keep the same length and order;
		// "score" lands in R.id.score.
		to = new int[] { R.id.date, R.id.time, R.id.homeTeam, R.id.guestTeam, R.id.address, R.id.score };

		// On later calls the same adapter gets the new mapping and header, and
		// notifyDataSetChanged redraws it without a new adapter instance.
		if (this.resultsAdapter == null) {
			Logger.log(this, "setCalendarListAdapter", "Showing " + this.getTickerData().calendarResultRows.size() + " results...");

			this.resultsAdapter = new GamesAdapter(this, this.getTickerData().calendarResultRows, headLayout, R.layout.fragment_calendar_results_row, from, to, "date", true, false);
		} else {
			this.resultsAdapter.setFromKeys(from);
			this.resultsAdapter.setToViewIds(to);
			this.resultsAdapter.setHeaderLayout(headLayout);
			this.resultsAdapter.notifyDataSetChanged();
		}
		
		// schedule
		from = new String[] { "date", "time", "homeTeam.favoriteName", "guestTeam.favoriteName", "address", "referee", "judges" };
		// Schedule rows map referee and judges in place of the score.
		to = new int[] { R.id.date, R.id.time, R.id.homeTeam, R.id.guestTeam, R.id.address, R.id.referee, R.id.judges };

		if (this.scheduleAdapter == null) {
			Logger.log(this, "setCalendarListAdapter", "Showing " + this.getTickerData().calendarScheduleRows.size() + " schedules...");

			this.scheduleAdapter = new GamesAdapter(this, this.getTickerData().calendarScheduleRows, headLayout, R.layout.fragment_calendar_schedule_row, from, to, "date", true, false);
		} else {
			this.scheduleAdapter.setFromKeys(from);
			this.scheduleAdapter.setToViewIds(to);
			this.scheduleAdapter.setHeaderLayout(headLayout);
			this.scheduleAdapter.notifyDataSetChanged();
		}

		this.pagerAdapter.notifyDataSetChanged();
    }

	/**
	 * When both lists are empty only the connection warning is shown. The adapters stay untouched
	 * and the pager is not made visible.
	 */
	@Override
	public void onTablesReloaded() {
		// look if we have something to show
		if (this.getTickerData().calendarScheduleRows.size() == 0 && this.getTickerData().calendarResultRows.size() == 0) {
			// nothing to show...
			Logger.log(this, "onCalendarViewReloaded", "Nothing to render...");
			this.findViewById(R.id.connection_warning).setVisibility(View.VISIBLE);
			return;
		}

		this.setListAdapters();

		this.findViewById(R.id.pager).setVisibility(View.VISIBLE);

		Logger.log(this, "onCalendarViewReloaded", "Finished rendering calendar view");
    }

	/**
	 * Maps the controller's progress flag onto the DrawerActivity indicator.
	 */
	@Override
	public void showProgress(final boolean visible) {
		if (visible) {
			this.showProgressIndicator();
		} else {
			this.hideProgressIndicator();
		}
	}

	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_calendar);
		
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Tournaments ignore the saved preference entirely and always include away games.
        switch (HandballUtils.getSportType()) {
        	case GLOBAL_SPORT_HANDBALL_TOURNAMENT:
        	case GLOBAL_SPORT_SOCCER_TOURNAMENT:
        		// tournament... always show away games
        		this.showAwayGames = true;
			break;
			default:
				// other sports: use the saved choice
				this.showAwayGames = Prefs.getBoolean(this.getString(R.string.save_show_away_games), false);
		}

		// The pager and pagerAdapter are set up before the controller is built and the first load
		// starts, so setListAdapters finds pagerAdapter non-null.
		this.viewPager = this.findViewById(R.id.pager);
		this.pagerAdapter = new CalendarPagerAdapter(this.getSupportFragmentManager());
		this.viewPager.setAdapter(this.pagerAdapter);
		this.viewPager.setOffscreenPageLimit(this.pagerAdapter.getCount() - 1);

		final PagerSlidingTabStrip tabStrip = findViewById(R.id.tabs);
		tabStrip.setViewPager(this.viewPager);

		// load data
		this.dataLoader = new CalendarController(this, String.format(this.getString(R.string.data_url), "cronenbergertg"));

		// initial load
		this.loadData(0);
    }

	/**
	 * The menu is stored before updateTitleAndMenu runs, because that method reads it.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		this.optionsMenu = menu;
		this.getMenuInflater().inflate(R.menu.calendar, menu);
		this.updateTitleAndMenu();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int itemId = item.getItemId();
		switch (itemId) {
			case android.R.id.home:
				this.onBackPressed();
				return true;
			case R.id.action_refresh:
				this.dataLoader.reloadDataFromServer(false);
				return true;
			// Flips the flag, rebuilds the view, relabels the menu item and saves the new choice
			// for the next start.
			case R.id.action_show_away_games:
				this.showAwayGames = !this.showAwayGames;

				this.dataLoader.reloadCalendarView(true, true);

				this.updateTitleAndMenu();
				
				Prefs.putBoolean(this.getString(R.string.save_show_away_games), this.showAwayGames);

				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Called after onCreate, so viewPager already exists when the saved tab is restored. Missing
	 * keys leave the fields at their current values, 0 by default.
	 */
	@Override
    protected void onRestoreInstanceState(final Bundle saveInstanceState) {
        super.onRestoreInstanceState(saveInstanceState);

		// restore tab position
		if (saveInstanceState.containsKey(this.getString(R.string.save_selected_navigation_tab_calendar))) {
			this.viewPager.setCurrentItem(saveInstanceState.getInt(this.getString(R.string.save_selected_navigation_tab_calendar)));
		}

		if (saveInstanceState.containsKey(this.getString(R.string.save_current_scroll_position_results))) {
			this.resultsScrollPosition = saveInstanceState.getInt(this.getString(R.string.save_current_scroll_position_results));
		}

		if (saveInstanceState.containsKey(this.getString(R.string.save_current_scroll_position_schedule))) {
			this.scheduleScrollPosition = saveInstanceState.getInt(this.getString(R.string.save_current_scroll_position_schedule));
		}
    }

	/**
	 * Saves the current tab, plus each list's first visible row.
	 */
	@Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

		// save tab position
		outState.putInt(this.getString(R.string.save_selected_navigation_tab_calendar), this.viewPager.getCurrentItem());

		// A list whose page was never created is null here, so its key is not written.
		final StickyListHeadersListView resultsList = this.findViewById(R.id.results_list);
		if (resultsList != null) {
			outState.putInt(this.getString(R.string.save_current_scroll_position_results), resultsList.getFirstVisiblePosition());
		}

		final StickyListHeadersListView scheduleList = this.findViewById(R.id.calendar_list);
		if (scheduleList != null) {
			outState.putInt(this.getString(R.string.save_current_scroll_position_schedule), scheduleList.getFirstVisiblePosition());
		}
    }

	@Override
	public void onVisibilityChanged(boolean visible) {
	}

	@Override
	public View getRootView() {
		return this.getWindow().getDecorView().getRootView();
	}

	// ControllerHost, as the controllers call it: the TableHost members above under their names.
	@Override
	public DataManager getState() {
		return this.getTickerData();
	}

	@Override
	public void refreshViews() {
		this.setListAdapters();
	}

	@Override
	public void onViewsReloaded() {
		this.onTablesReloaded();
	}

	@Override
	public View getRootView2() {
		return this.getRootView();
	}

	@Override
	public void onDataRetrieved(boolean changed) {
	}

	@Override
	public void onLeaguesLoaded(boolean changed) {
	}

	/**
	 * Answers with the showAwayGames flag.
	 */
	@Override
	public boolean hasCalendarData() {
		return this.showAwayGames;
	}

	/**
	 * Gives the drawer R.id.action_calendar as the entry to mark checked.
	 */
	@Override
	protected int getCheckedItemId() {
		return R.id.action_calendar;
	}

	@Override
	public DrawerActivity getBaseActivity() {
		return this;
	}
}
