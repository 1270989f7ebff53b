/*
 * Wraps contact data with an action, a numeric id, seat labels and an optional expiration, and
 * converts the whole to and from JSON. fromJson returns null rather than a partial request
 * whenever a required key is missing or malformed, so callers must check its result.
 */
package app.league.model;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactRequest implements Serializable {

    public ContactData contactData;
    public String action;
    public int id;
    public String[] seats;
    public Integer expiration;

    /**
     * Used only by fromJson, which fills the fields one by one.
     */
    private ContactRequest() { }

    public static ContactRequest fromJson(JSONObject object) {
        if (object == null)
            return null;

        try {
            ContactRequest request = new ContactRequest();

            // contactData, action and id are checked up front. seats is not: a missing seats key
            // throws inside the try, which also yields null.
            if (!(object.has("contactData") && object.has("action") && object.has("id"))) {
                return null;
            }

            request.contactData = ContactData.fromJson(object.getJSONObject("contactData"));
            request.action = object.getString("action");
            request.id = object.getInt("id");

            JSONArray seatArray = object.getJSONArray("seats");
            String[] seats = new String[seatArray.length()];

            for (int i = 0; i < seatArray.length(); i ++) {
                seats[i] = seatArray.getString(i);
            }

            request.seats = seats;
            // isNull is true both for an absent key and for a JSON null, so either one gives a
            // null expiration.
            request.expiration = !object.isNull("expiration") ? object.getInt("expiration") : null;
            return request;
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();

        try {
            object.put("contactData", contactData.toJson());
            object.put("action", action);
            object.put("id", id);
            JSONArray seatsArray = new JSONArray();
            String[] seats = this.seats;

            // A null seats array is written as an empty JSON array, which fromJson reads back as a
            // zero-length array rather than null.
            if (seats != null)
                for (String seat : seats) {
                    seatsArray.put(seat);
                }

            object.put("seats", seatsArray);

            if (expiration != null) {
                object.put("expiration", (int) expiration);
            } else {
                // Putting null removes the key in org.json, so no expiration is written, and
                // fromJson reads that back as null.
                object.put("expiration", null);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        return object;
    }

    public ContactRequest(ContactData contactData, String action, int id, String[] seats, Integer expiration) {
        this.contactData = contactData;
        this.action = action;
        this.id = id;
        this.seats = seats;
        this.expiration = expiration;
    }

}
