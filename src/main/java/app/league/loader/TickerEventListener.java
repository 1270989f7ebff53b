package app.league.loader;

import app.league.model.ContactData;

/**
 * Listener for ticker event changes, carrying the event together with score and text details.
 */
public interface TickerEventListener {

    void onEventAdded(ContactData event, int modified, Integer player);

    void onEventRemoved(ContactData event, int otherTeamGoals);

    void onEventUpdated(ContactData event, String clubText, int modified, String[] goals, Integer player);

    void onTextChanged(String clubText, String otherTeamText);

}
