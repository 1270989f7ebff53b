package de.renritia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.control.SettingsManager;
import app.main.StyledActionBarActivity;
import app.util.Logger;

import de.cronenbergertg.app.R;

/**
 * Base of the screens reached from the navigation drawer (teams, calendar, news, sponsors, about).
 * Puts the drawer around the screen's layout and delivers the app's broadcasts
 * (de.renritia.RECONFIGURE_ACTIVITIES, REFRESH_ACTIVITIES, RELOAD_DATA, RECREATE_ACTIVITIES,
 * APP_SETTINGS_CHANGED) to reconfigure(), refresh(), reload(), recreate() and
 * onAppSettingsChanged(). Broadcasts arriving while the screen is not visible wait until it is.
 */
public abstract class DrawerActivity extends StyledActionBarActivity {

    private static final String ACTION_RECONFIGURE = "de.renritia.RECONFIGURE_ACTIVITIES";
    private static final String ACTION_REFRESH = "de.renritia.REFRESH_ACTIVITIES";
    private static final String ACTION_RELOAD = "de.renritia.RELOAD_DATA";
    private static final String ACTION_RECREATE = "de.renritia.RECREATE_ACTIVITIES";
    private static final String ACTION_SETTINGS_CHANGED = "de.renritia.APP_SETTINGS_CHANGED";

    private final Map<String, Intent> pendingIntents = new LinkedHashMap<>();
    private boolean activityVisible;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ListView drawerList;
    private final List<MenuItem> drawerItems = new ArrayList<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log(DrawerActivity.this, "onReceive", intent.getAction() + ", visible: " + activityVisible);
            if (activityVisible) {
                dispatch(intent);
            } else {
                pendingIntents.put(intent.getAction(), intent);
            }
        }
    };

    /**
     * Id of the drawer item of this screen, shown checked.
     */
    protected abstract int getCheckedItemId();

    /**
     * Settings were downloaded again: the screen takes them over.
     */
    protected void reconfigure() {
        updateDrawer();
    }

    /**
     * The data on the device changed: the screen shows it again.
     */
    protected void refresh() {
    }

    /**
     * The data is to be downloaded again.
     */
    protected void reload() {
    }

    /**
     * An app setting changed while this screen was visible; the intent holds the key and its new value.
     */
    protected void onAppSettingsChanged(Intent intent) {
    }

    /**
     * An app setting changed while this screen was in the background: by default the screen is
     * built again with it.
     *
     * @return true when the change was dealt with
     */
    protected boolean consumePendingIntent(Intent intent) {
        recreate();
        return true;
    }

    public boolean isActivityVisible() {
        return activityVisible;
    }

    public void onVisibilityChanged(boolean visible) {
    }

    public void showProgress(boolean visible) {
        if (visible) {
            showProgressIndicator();
        } else {
            hideProgressIndicator();
        }
    }

    public void showProgressIndicator() {
        findViewById(R.id.drawer_progress).setVisibility(View.VISIBLE);
    }

    public void hideProgressIndicator() {
        findViewById(R.id.drawer_progress).setVisibility(View.GONE);
    }

    public View getRootView() {
        return getWindow().getDecorView().getRootView();
    }

    private void dispatch(Intent intent) {
        switch (intent.getAction()) {
            case ACTION_RECONFIGURE:
                reconfigure();
                break;
            case ACTION_REFRESH:
                refresh();
                break;
            case ACTION_RELOAD:
                reload();
                break;
            case ACTION_RECREATE:
                recreate();
                break;
            case ACTION_SETTINGS_CHANGED:
                onAppSettingsChanged(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_RECONFIGURE);
        filter.addAction(ACTION_REFRESH);
        filter.addAction(ACTION_RELOAD);
        filter.addAction(ACTION_RECREATE);
        filter.addAction(ACTION_SETTINGS_CHANGED);
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityVisible = true;
        onVisibilityChanged(true);
        List<Intent> pending = new ArrayList<>(pendingIntents.values());
        pendingIntents.clear();
        for (Intent intent : pending) {
            if (!ACTION_SETTINGS_CHANGED.equals(intent.getAction()) || !consumePendingIntent(intent)) {
                dispatch(intent);
            }
        }
    }

    @Override
    protected void onPause() {
        activityVisible = false;
        onVisibilityChanged(false);
        super.onPause();
    }

    /**
     * Puts the screen's layout into the drawer layout.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ViewGroup content = findViewById(android.R.id.content);
        View screen = content.getChildAt(0);
        content.removeView(screen);
        drawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_drawer, content, false);
        ((ViewGroup) drawerLayout.findViewById(R.id.drawer_content)).addView(screen, 0);
        content.addView(drawerLayout);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // The first screen of the task opens the drawer from the home button; the others go back
        drawerToggle.setDrawerIndicatorEnabled(isTaskRoot());
        if (isTaskRoot()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        drawerList = findViewById(R.id.drawer_list);
        drawerList.setOnItemClickListener((parent, view, position, id) -> openDrawerItem(drawerItems.get(position)));
        updateDrawer();
    }

    /**
     * Lists the drawer's items: news and sponsors only when the settings have them.
     */
    private void updateDrawer() {
        if (drawerList == null) {
            return;
        }
        ((TextView) findViewById(R.id.drawer_header)).setText(SettingsManager.getInstance().own_club_name_display);
        Menu menu = new PopupMenu(this, drawerList).getMenu();
        getMenuInflater().inflate(R.menu.drawer, menu);
        menu.findItem(R.id.action_news).setVisible(SettingsManager.hasNewsFeed());
        menu.findItem(R.id.action_sponsors).setVisible(SettingsManager.hasSponsors());
        drawerItems.clear();
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                drawerItems.add(menu.getItem(i));
                titles.add(menu.getItem(i).getTitle());
            }
        }
        drawerList.setAdapter(new ArrayAdapter<>(this, R.layout.drawer_item, titles));
        for (int i = 0; i < drawerItems.size(); i++) {
            drawerList.setItemChecked(i, drawerItems.get(i).getItemId() == getCheckedItemId());
        }
    }

    /**
     * The screens are started by class name: each of them is a DrawerActivity itself.
     */
    private void openDrawerItem(MenuItem item) {
        drawerLayout.closeDrawers();
        int id = item.getItemId();
        if (id == getCheckedItemId()) {
            return;
        }
        String screen = id == R.id.action_teams ? "MainActivity"
                : id == R.id.action_calendar ? "CalendarActivity"
                : id == R.id.action_news ? "NewsActivity"
                : id == R.id.action_sponsors ? "SponsorsActivity"
                : "AboutActivity";
        Intent intent = new Intent().setClassName(this, "de.renritia.activity." + screen);
        if (id == R.id.action_teams) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        startActivity(intent);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // The options menu may offer the drawer's screens too
        int id = item.getItemId();
        if (id == R.id.action_teams || id == R.id.action_calendar || id == R.id.action_news
                || id == R.id.action_sponsors || id == R.id.action_about) {
            openDrawerItem(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
