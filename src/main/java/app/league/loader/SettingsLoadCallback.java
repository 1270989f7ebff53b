/*
 * Lets SettingsLoadTask notify its caller after the settings steps ran.
 */
package app.league.loader;

public interface SettingsLoadCallback {

    void onSettingsLoaded();

}
