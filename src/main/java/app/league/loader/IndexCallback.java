/*
 * Notifies a listener that the selected index changed to newIndex.
 */
package app.league.loader;

public interface IndexCallback {

    void onIndexChanged(int newIndex);

}
