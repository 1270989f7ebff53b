/*
 * Base activity that picks a theme from the UI-style preference, installs the layout's toolbar as
 * the action bar, and keeps the header view and view pager it finds in setContentView. Those
 * references drive optional auto-hiding of the header, where scroll callbacks translate the header
 * and keep list offsets in step. Menu icons are swapped for light variants, matched by menu item
 * order. setContentView must run before getSupportActionBar or enableActionBarAutoHide. Pause and
 * resume start and stop the Application's inactivity timer, and a resume after a timeout
 * broadcasts a data reload.
 */
package app.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import de.cronenbergertg.app.R;
import de.renritia.activity.Application;
import de.renritia.widget.scrollable.ScrollEvents.ScrollDirection;
import de.renritia.widget.scrollable.ScrollViewCallbacks;

import app.util.HandballUtils;
import app.util.Logger;

import app.fragments.MainPagerAdapter;

import app.control.FileUtils;
import app.control.Prefs;
import app.control.SettingsManager;

import app.widget.ScrollableListView;

/**
 * <h1>Stellt grundlegende Funktionen bereit</h1>
 */
public abstract class StyledActionBarActivity extends androidx.appcompat.app.AppCompatActivity {

	// Menu icons for a light coloured action bar, keyed by the menu item's order
	private final SparseIntArray iconByOrder = new SparseIntArray();

	/**
	 * The view that auto-hide slides up and down. It falls back to the toolbar when the layout has
	 * no viewHeader view.
	 */
	private View headerView;
	private Toolbar toolbar;
	/**
	 * Null when the layout has no pager view; then only the scrolled list gets its offset
	 * adjusted.
	 */
	private ViewPager viewPager;

	/**
	 * Throws instead of returning null, so a call made before setContentView has installed the
	 * toolbar fails right here.
	 */
	@Override
	public ActionBar getSupportActionBar() {
		ActionBar actionBar = super.getSupportActionBar();
		if (actionBar == null) {
			throw new IllegalAccessError("Must call setContentView before getting action bar!");
		}

		return actionBar;
	}

	/**
	 * Replaces the menu icons with their variants for a light coloured action
	 * bar, if that style is active.
	 * 
	 * @param menu
	 */
	public void applyLightMenuIcons(Menu menu) {
		String value = Prefs.getString(getString(de.cronenbergertg.app.R.string.pref_key_ui_styles),
				getString(de.cronenbergertg.app.R.string.pref_default_ui_style));

		// Leaves the menu unchanged unless the light action bar flag is set and the chosen style
		// is the coloured one.
		if (!getResources().getBoolean(de.cronenbergertg.app.R.bool.actionbar_color_light)
				|| !value.equals(getString(de.cronenbergertg.app.R.string.pref_entryValue_ui_style_colored))) {
			return;
		}

		for (int i = 0; i < menu.size(); i++) {
			MenuItem menuItem = menu.getItem(i);

			// A null item ends the whole method, so the remaining items and the spinner icon are
			// left as they are.
			if (menuItem == null) {
				return;
			}

			// -1 marks an order that is not mapped. Orders mapped to 0 count as present and pass 0
			// to setIcon.
			if (iconByOrder.get(menuItem.getOrder(), -1) != -1) {
				menuItem.setIcon(iconByOrder.get(menuItem.getOrder()));
			} else {
				// An unmapped order keeps its current icon and is reported rather than thrown, so
				// the menu still shows.
				Application.reportException(new Exception("Menu item with order " + menuItem.getOrder()
						+ " in class " + getClass().getSimpleName() + " has no light version!"));
			}
		}

		// Set spinner's dropdown icon if it's present...
		if (findViewById(de.cronenbergertg.app.R.id.spinner_dropdown_icon) != null) {
			((ImageView) findViewById(de.cronenbergertg.app.R.id.spinner_dropdown_icon))
					.setImageResource(de.cronenbergertg.app.R.drawable.ic_arrow_drop_down_black_24dp);
		}
	}

	/**
	 * Keys are MenuItem order values and an item matches only on an exact order. For example,
	 * order 200 gets the black refresh icon, while order 201 gets nothing and is reported.
	 */
	public StyledActionBarActivity() {
		iconByOrder.put(150, de.cronenbergertg.app.R.drawable.ic_view_list_black_36dp);
		iconByOrder.put(200, de.cronenbergertg.app.R.drawable.ic_refresh_black_36dp);
		iconByOrder.put(250, de.cronenbergertg.app.R.drawable.ic_local_library_black_36dp);
		iconByOrder.put(300, 0);
		iconByOrder.put(350, de.cronenbergertg.app.R.drawable.ic_star_black_36dp);
		iconByOrder.put(388, de.cronenbergertg.app.R.drawable.ic_action_qualification_light);
		iconByOrder.put(400, de.cronenbergertg.app.R.drawable.ic_settings_black_36dp);
		iconByOrder.put(500, de.cronenbergertg.app.R.drawable.ic_attach_money_black_36dp);
		iconByOrder.put(600, de.cronenbergertg.app.R.drawable.ic_action_handshake2_light);
		iconByOrder.put(700, de.cronenbergertg.app.R.drawable.ic_circled_user_black_36dp);
		iconByOrder.put(800, de.cronenbergertg.app.R.drawable.ic_qrcode_black_36dp);
		iconByOrder.put(900, de.cronenbergertg.app.R.drawable.ic_info_outline_black_36dp);
		iconByOrder.put(1100, de.cronenbergertg.app.R.drawable.ic_action_add_to_calendar_light);
		iconByOrder.put(1125, de.cronenbergertg.app.R.drawable.ic_action_remove_from_calendar_light);
		iconByOrder.put(1135, de.cronenbergertg.app.R.drawable.ic_action_stopwatch_light);
		iconByOrder.put(1150, de.cronenbergertg.app.R.drawable.ic_action_goalscorers_light);
		iconByOrder.put(1200, de.cronenbergertg.app.R.drawable.ic_share_black_36dp);
		iconByOrder.put(1250, de.cronenbergertg.app.R.drawable.ic_person_add_black_36dp);
		iconByOrder.put(1300, 0);
		iconByOrder.put(1400, de.cronenbergertg.app.R.drawable.ic_public_black_36dp);
		iconByOrder.put(1500, de.cronenbergertg.app.R.drawable.ic_public_black_36dp);
		iconByOrder.put(2100, de.cronenbergertg.app.R.drawable.ic_info_outline_black_36dp);
		iconByOrder.put(2200, de.cronenbergertg.app.R.drawable.ic_share_black_36dp);
		iconByOrder.put(3100, de.cronenbergertg.app.R.drawable.ic_swap_horiz_black_36dp);
		iconByOrder.put(4200, de.cronenbergertg.app.R.drawable.ic_refresh_black_36dp);
		iconByOrder.put(5100, de.cronenbergertg.app.R.drawable.ic_share_black_36dp);
		iconByOrder.put(5200, de.cronenbergertg.app.R.drawable.ic_public_black_36dp);
		iconByOrder.put(6200, de.cronenbergertg.app.R.drawable.ic_refresh_black_36dp);
		iconByOrder.put(7100, de.cronenbergertg.app.R.drawable.ic_chevron_left_black_36dp);
		iconByOrder.put(7150, de.cronenbergertg.app.R.drawable.ic_chevron_left_white_36dp);
		iconByOrder.put(7200, de.cronenbergertg.app.R.drawable.ic_chevron_right_black_36dp);
		iconByOrder.put(7250, de.cronenbergertg.app.R.drawable.ic_chevron_right_white_36dp);
		iconByOrder.put(8100, de.cronenbergertg.app.R.drawable.ic_refresh_black_36dp);
		iconByOrder.put(8200, de.cronenbergertg.app.R.drawable.ic_cloud_upload_black_36dp);
		iconByOrder.put(9100, de.cronenbergertg.app.R.drawable.ic_find_user_black_36dp);
		iconByOrder.put(9150, de.cronenbergertg.app.R.drawable.ic_find_user_female_black_36dp);
		iconByOrder.put(9600, de.cronenbergertg.app.R.drawable.ic_phone_contact_black_36dp);
		iconByOrder.put(9700, de.cronenbergertg.app.R.drawable.ic_directions_black_36dp);
		iconByOrder.put(10100, de.cronenbergertg.app.R.drawable.ic_refresh_black_36dp);
		iconByOrder.put(10200, de.cronenbergertg.app.R.drawable.ic_chevron_left_black_36dp);
		iconByOrder.put(10300, de.cronenbergertg.app.R.drawable.ic_chevron_right_black_36dp);
		iconByOrder.put(11100, de.cronenbergertg.app.R.drawable.ic_done_black_36dp);
		iconByOrder.put(11600, de.cronenbergertg.app.R.drawable.ic_done_black_36dp);
		iconByOrder.put(11700, de.cronenbergertg.app.R.drawable.ic_qrcode_black_36dp);
		iconByOrder.put(11750, de.cronenbergertg.app.R.drawable.ic_delete_black_36dp);
	}

	/**
	 * Runs at the end of setContentView, so overrides can rely on toolbar, headerView and
	 * viewPager already being set.
	 */
	protected void initContent() {
		loadWatermark();
	}

	/**
	 * Returns silently in portrait or on tablets. Otherwise setContentView must have run, because
	 * the callbacks read toolbar and headerView.
	 */
	public void enableActionBarAutoHide(final ScrollableListView listView) {
		if (!HandballUtils.isLandscape()) {
			return;
		}

		if (HandballUtils.isTablet()) {
			return;
		}

		if (toolbar == null) {
			throw new IllegalStateException("SetContentView must have been called in order to enable auto-hiding toolbar");
		}

		Logger.log(this, "enableActionBarAutoHide", "Enabling...");
		// Starts the list below the full header height.
		listView.setHeaderOffset(getHeaderHeight());

		listView.setScrollViewCallbacks(new ScrollViewCallbacks() {

			// Captured on the first drag event. Later drag events measure movement against these
			// values.
			int baseScrollY;
			float baseTranslationY;
			// Drag events since the drag began. A short drag (under 5 events) makes an upward
			// direction change hide the header.
			int scrollCount;

			@Override
			public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
				// Scroll changes that are not drags leave the header and list offset untouched.
				if (dragging) {

					int toolbarHeight = toolbar.getHeight();
					// Both currentY and baseScrollY include the toolbar height, so it cancels out
					// in their difference.
					int currentY = (scrollY + toolbarHeight);
					float headerTransY = headerView.getTranslationY();

					if (firstScroll) {
						scrollCount = 1;
						baseScrollY = currentY;
						baseTranslationY = headerTransY;
					} else scrollCount++;

					// Move the header along with the scroll, at most by the toolbar's height
					if (currentY > baseScrollY && baseTranslationY >= 0) {
						// Example with a 56 px toolbar and base 100: at currentY 130 the result is
						// -(30), clamped to [-56, 0], giving -30.
						headerTransY = Math.min(0, Math.max(-toolbarHeight, -(currentY - baseScrollY)));
					} else if (currentY < baseScrollY && baseTranslationY <= -toolbarHeight) {
						// Moving back up from a fully hidden header: with base 100 and currentY
						// 80, -56 - (-20) gives -36, which reveals 20 px.
						headerTransY = Math.min(0, Math.max(-toolbarHeight, -toolbarHeight - (currentY - baseScrollY)));
					}

					// Stops a running show or hide animation so it does not overwrite the
					// translation that follows the finger.
					ViewCompat.animate(headerView).cancel();

					headerView.setTranslationY(headerTransY);
					Logger.log(this, "onScrollChanged", "firstScroll: " + firstScroll + " - baseTrans: " + baseScrollY
							+ " - scroll: " + currentY + " - headerTransY: " + headerTransY);

					// Adjust the padding of the list... Let it have the
					// same
					// height of the curr. header...
					int headerViewHeight = getHeaderHeight();
					Logger.log(this, "onScrollChanged", "headerViewHeight: " + headerViewHeight);

					// Keeps the list top equal to the visible header part. For example, a header
					// of 104 with translation -30 gives offset 74.
					listView.setHeaderOffset((int) (headerViewHeight + headerTransY));
				}
			}

			@Override
			public void onDownMotionEvent() {
				// NOOP
			}

			@Override
			public void onScrollDirectionChanged(ScrollDirection scrollDirection) {
				// Clears the drag base; the next drag event that reports firstScroll sets it
				// again.
				baseScrollY = 0;

				if (headerView == null || toolbar == null) {
					return;
				}

				int maxOffset = toolbar.getHeight();
				float offset = headerView.getTranslationY();

				// Scrolling down always brings back the full header.
				if (scrollDirection == ScrollDirection.DOWN) {
					showHeader();
				} else if (scrollDirection == ScrollDirection.UP) {
					// Hide when at least half of the toolbar is already hidden,
					// or after only a few scroll events
					if ((offset <= (-maxOffset / 2)) && listView.getCurrentScrollY() > (-maxOffset / 3) || scrollCount < 5) {
						hideHeader();
					} else {
						showHeader();
					}
				} else {
					// With no direction, a header resting fully shown or fully hidden only
					// refreshes the list offsets. A header stopped part way is snapped back to
					// shown.
					if (isHeaderShown() || isHeaderHidden()) {
						adjustListPadding(isHeaderShown());
					} else {
						showHeader();
					}
				}
			}

			private void hideHeader() {
				float headerTransY = headerView.getTranslationY();
				float targetTransY = -toolbar.getHeight();

				// Skips a new 200 ms animation when the header is already at the target. The list
				// offsets are adjusted either way.
				if (headerTransY != targetTransY) {
					ViewCompat.animate(headerView).cancel();
					ViewCompat.animate(headerView).translationY(targetTransY).setDuration(200).start();
				}

				adjustListPadding(false);
			}

			private void adjustListPadding(boolean expandHeader) {
				int headerViewHeight = getHeaderHeight();
				int toolbarHeight = toolbar.getHeight();
				// For a hidden header the offset shrinks by the toolbar height, for example 104 -
				// 56 = 48.
				int listHeaderOffset = headerViewHeight - (expandHeader ? 0 : toolbarHeight);

				listView.setHeaderOffset(listHeaderOffset);

				// Only a MainPagerAdapter gets the new initial position. The lists on pages other
				// than the current item (0 standings, 1 results, 2 schedule) are given the same
				// offset and keep their first visible row.
				if (viewPager != null && viewPager.getAdapter() instanceof MainPagerAdapter) {

					((MainPagerAdapter) viewPager.getAdapter()).setInitialPosition(expandHeader ? 0 : toolbarHeight);

					if (viewPager.getCurrentItem() != 0) {
						ScrollableListView standingsList = (ScrollableListView) findViewById(R.id.standings_list);
						if (standingsList != null) {
							standingsList.setSelectionFromTop(standingsList.getFirstVisiblePosition(), listHeaderOffset);
							standingsList.setHeaderOffset(listHeaderOffset);
						}
					}

					if (viewPager.getCurrentItem() != 1) {
						ScrollableListView resultsList = (ScrollableListView) findViewById(R.id.results_list);
						if (resultsList != null) {
							resultsList.setSelectionFromTop(resultsList.getFirstVisiblePosition(), listHeaderOffset);
							resultsList.setHeaderOffset(listHeaderOffset);
						}
					}

					if (viewPager.getCurrentItem() != 2) {
						ScrollableListView scheduleList = (ScrollableListView) findViewById(R.id.schedule_list);
						if (scheduleList != null) {
							scheduleList.setSelectionFromTop(scheduleList.getFirstVisiblePosition(), listHeaderOffset);
							scheduleList.setHeaderOffset(listHeaderOffset);
						}
					}
				}
			}

			private void showHeader() {
				if (headerView.getTranslationY() != 0) {
					ViewCompat.animate(headerView).cancel();
					ViewCompat.animate(headerView).translationY(0).setDuration(200).start();
				}

				adjustListPadding(true);
			}

			private boolean isHeaderHidden() {
				// Exact float comparisons. Translations in the middle of an animation count as
				// neither shown nor hidden.
				return headerView.getTranslationY() == -toolbar.getHeight();
			}

			private boolean isHeaderShown() {
				return headerView.getTranslationY() == 0;
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Apply theme...
		String value = Prefs.getString(getString(de.cronenbergertg.app.R.string.pref_key_ui_styles),
				getString(de.cronenbergertg.app.R.string.pref_default_ui_style));

		// setTheme comes before super.onCreate and setContentView so the chosen theme applies to
		// the inflated views. Any other style keeps the default theme.
		if (value.equals(getString(de.cronenbergertg.app.R.string.pref_entryValue_ui_style_colored))) {
			if (getResources().getBoolean(de.cronenbergertg.app.R.bool.actionbar_color_light)) {
				setTheme(de.cronenbergertg.app.R.style.AppThemeColoredLight);
			} else {
				setTheme(de.cronenbergertg.app.R.style.AppThemeColoredDark);
			}
		}

		super.onCreate(savedInstanceState);

		try {
			// Uses the activity's own manifest label as title when it has a label resource. If the
			// component is not found, the title is left unchanged.
			int labelResId = getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA).labelRes;
			if (labelResId > 0) {
				setTitle(labelResId);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		String value = Prefs.getString(getString(de.cronenbergertg.app.R.string.pref_key_ui_styles),
				getString(de.cronenbergertg.app.R.string.pref_default_ui_style));

		// Same condition that applyLightMenuIcons checks again itself before swapping icons.
		if (getResources().getBoolean(de.cronenbergertg.app.R.bool.actionbar_color_light)
				&& value.equals(getString(de.cronenbergertg.app.R.string.pref_entryValue_ui_style_colored))) {

			applyLightMenuIcons(menu);

			// Set spinner's dropdown icon if it's present...
			if (findViewById(de.cronenbergertg.app.R.id.spinner_dropdown_icon) != null) {
				((ImageView) findViewById(de.cronenbergertg.app.R.id.spinner_dropdown_icon))
						.setImageResource(de.cronenbergertg.app.R.drawable.ic_arrow_drop_down_black_24dp);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Swallows the menu key on LGE devices; it is handled in onKeyUp.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The brand comparison ignores case. Consuming the down event keeps the default handling
		// from seeing it, so only onKeyUp acts on the key.
		if (keyCode == KeyEvent.KEYCODE_MENU && "LGE".equalsIgnoreCase(Build.BRAND)) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens the options menu on the menu key on LGE devices.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_MENU && "LGE".equalsIgnoreCase(Build.BRAND)) {
			openOptionsMenu();
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		// The timer starts on every pause; onResume stops it, after reloading first if the
		// Application flagged a timeout in between.
		super.onPause();
		((Application) getApplication()).startInactivityTimer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Application app = ((Application) getApplication());
		if (app.timedOut) {
			// The default implementation sends the reload broadcast; subclasses may override it.
			reloadData();
		}
		app.stopInactivityTimer();
	}

	public int getHeaderHeight() {
		// Once laid out, the result is the header height minus the height of the view tagged
		// viewShadow.
		View viewShadow = headerView.findViewWithTag("viewShadow");
		int headerViewHeight = headerView.getHeight();
		// A height of 0 means the header is not laid out yet. The estimate branch does not
		// subtract the shadow.
		if (headerViewHeight == 0) {
			// Header not laid out yet: estimate from the dimension resources
			int resId = 0;
			// A header holding a view tagged listHeader uses the larger dimension.
			if (headerView.findViewWithTag("listHeader") != null) {
				resId = de.cronenbergertg.app.R.dimen.height_actionBarWithPagerTabStripAndListHeader;
			} else {
				resId = de.cronenbergertg.app.R.dimen.height_actionBarWithPagerTabStrip;
			}
			headerViewHeight = (int) getResources().getDimension(resId);
			// Without a view tagged tabStrip, the tab strip height is taken off the estimate.
			if (headerView.findViewWithTag("tabStrip") == null) {
				float tabStripHeight = getResources().getDimension(de.cronenbergertg.app.R.dimen.height_pagertabstrip);
				headerViewHeight = (int) (headerViewHeight - tabStripHeight);
			}

		} else {
			if (viewShadow != null) {
				headerViewHeight -= viewShadow.getHeight();
			}
		}

		return headerViewHeight;
	}

	protected void reloadData() {
		broadcastReload();
	}

	protected void loadWatermark() {
		// Shows the configured background image in the watermark view, via the advertisement
		// lookup of SettingsManager.
		FileUtils.setImage(this, R.id.watermark, SettingsManager.getInstance()
				.getAdvertisement(SettingsManager.getInstance().background_image));
	}

	protected void broadcastSettingChanged(String key, String value) {
		// The broadcast carries a single extra whose key and value are the changed setting.
		Intent intent = new Intent("de.renritia.APP_SETTINGS_CHANGED").putExtra(key, value);
		sendBroadcast(intent);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

		toolbar = (Toolbar) findViewById(de.cronenbergertg.app.R.id.toolbar);
		// Every layout passed here must contain a toolbar view, or this throws.
		if (toolbar == null) throw new IllegalStateException("StyledActionBarActivity must implement toolbar");
		setSupportActionBar(toolbar);

		headerView = findViewById(de.cronenbergertg.app.R.id.viewHeader);
		// Without a separate header, auto-hide slides the toolbar itself.
		if (headerView == null) headerView = toolbar;

		viewPager = (ViewPager) findViewById(de.cronenbergertg.app.R.id.pager);

		// Called last so initContent and its overrides see the toolbar, header and pager already
		// assigned.
		initContent();
	}

	protected void broadcastReconfigure() {
		sendBroadcast(new Intent("de.renritia.RECONFIGURE_ACTIVITIES"));
	}

	protected void broadcastRecreate() {
		sendBroadcast(new Intent("de.renritia.RECREATE_ACTIVITIES"));
	}

	protected void broadcastRefresh() {
		sendBroadcast(new Intent("de.renritia.REFRESH_ACTIVITIES"));
	}

	protected void broadcastReload() {
		sendBroadcast(new Intent("de.renritia.RELOAD_DATA"));
	}
}
