package app.league.loader;

import app.league.model.ContactData;

/**
 * Listener for the outcome of a visitor registration request, carrying the sent contact data.
 */
public interface TickerEventListener {

    void onLimitReached(ContactData contactData, int count, Integer expiration);

    void onDuplicateRegistration(ContactData contactData, int duplicatePerson);

    void onRequestSucceeded(ContactData contactData, String action, int registrationId, String[] seatCodes, Integer expiration);

    void onRequestFailed(String action, String message);

}
