package app.league.loader;

/**
 * Callbacks for loading and for lifecycle pause and resume.
 */
public interface LifecycleCallbacks {

    void onLoad();

    void onPause();

    void onResume();
}
