package app.util;

/** Called once a piece of work (e.g. hiding the loading screen) has finished. */
public interface Callback {
    void onFinished();
}
