package app.league.loader;

/**
 * Callbacks for the outcome of a load: done, failed or cancelled.
 */
public interface LifecycleCallbacks {

    void onLoad();

    void onLoadFailed();

    void onLoadCancelled();
}
