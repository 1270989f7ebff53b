/*
 * Hooks a view implements: clear, close, refresh, start and stop.
 */
package app.league.loader;

public interface ViewCallbacks {

    void onClear();

    void onClose();

    void onRefresh();

    void onStart();

    void onStop();
}
