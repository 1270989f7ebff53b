/*
 * What a screen gives LeagueController: its activity, the shared DataManager, its root view, and
 * hooks that are called as each loading stage finishes.
 */
package app.control;

import android.view.View;

import de.renritia.activity.DrawerActivity;

public interface ControllerHost {

    public DrawerActivity getBaseActivity();

    public DataManager getState();

    public void refreshViews();

    public void onViewsReloaded();

    public void onDataRetrieved(boolean changed);

    public View getRootView2();

    void onLeaguesLoaded(boolean changed);
}
