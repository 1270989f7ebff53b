package app.league.loader;

import app.control.DataManager;

/**
 * Defines a callback providing ticker data and a loading state.
 */
public interface TickerListener {

    /**
     * Implement this to set the loading indicator.
     *
     * @param state Loading state
     */
    public void setLoading(boolean state);

    /**
     * Implement this to return a <code>DataManager</code> class.
     *
     * @return Data manager class
     */
    public DataManager getTickerData();
}
