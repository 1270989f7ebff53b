/*
 * Holds a visitor's contact details plus any extra persons registered with them. It converts to
 * and from JSON by reflection over the public field names listed in the FIELDS arrays, so those
 * arrays, the fields and the JSON keys must stay in step. clone works by a round trip through
 * toJson and fromJson. Completeness and the person count depend on the email requirement in the
 * settings singleton.
 */
package app.league.model;

import android.text.TextUtils;

import app.control.SettingsManager;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactData implements Serializable, Cloneable {

	public static class ContactPerson implements Serializable {

		public String name;
		public String gg;

		/**
		 * Each name must match a public field exactly, because it is resolved with getField.
		 */
		private static final String[] FIELDS = {
			"name", "gg"
		};

	}

	/**
	 * Lists the reflected fields in the order toJson writes them and hasMissingFields checks them.
	 */
	private static final String[] FIELDS = {
		"name", "street", "zip", "city", "phone", "email", "gg"
	};

	public String name;
	public String street;
	public String zip;
	public String city;
	public String phone;
	public String email;
	public String gg;

	public ArrayList<ContactPerson> additionalPersons;

	public ContactData() {
		additionalPersons = new ArrayList<>();
	}

	public static ContactData fromJson(JSONObject object) {
		if (object == null)
			return null;

		ContactData data = new ContactData();

		try {
			for (String field : FIELDS) {
				// A missing key leaves that field null. An exception stops the loop, logs it and
				// still returns the object as filled so far.
				if (object.has(field))
					ContactData.class.getField(field).set(data, object.getString(field));
			}

			if (object.has("additionalPersons")) {
				JSONArray array = object.getJSONArray("additionalPersons");

				for (int i = 0; i < array.length(); i++) {
					JSONObject aPerson = array.getJSONObject(i);
					ContactPerson person = new ContactPerson();

					for (String field : ContactPerson.FIELDS) {
						// Every person field must be present; otherwise getString throws, and that
						// person and all later persons are dropped.
						ContactPerson.class.getField(field).set(person, aPerson.getString(field));
					}

					data.additionalPersons.add(person);
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}

		return data;
	}

	@Override
	public ContactData clone() {
		return ContactData.fromJson(toJson());
	}

	public int countPendingPersons() {
		int res = 0;

		// Counts the main contact and each extra person whose gg is not "1", with null counting as
		// pending. For example, main "1" and persons "0" and null give 2.
		if (!"1".equals(gg)) res ++;

		for (ContactPerson person : additionalPersons) {
			if (!"1".equals(person.gg)) res ++;
		}

		return res;
	}

	public int getPersonCount() {
		// Zero when the main contact is incomplete; otherwise the main person plus the extras, so
		// 2 extras give 3.
		return hasMissingFields() ? 0 : additionalPersons.size() + 1;
	}

	public boolean hasMissingFields() {
		try {
			for (String field : FIELDS) {
				// email is skipped unless visitors_require_email is set. Every other listed field,
				// gg included, must be non-empty, and a reflection failure counts as missing.
				if (field.equals("email") && !SettingsManager.getInstance().visitors_require_email)
					continue;

				if (TextUtils.isEmpty((String) ContactData.class.getField(field).get(this)))
					return true;
			}
			return false;
		} catch (Exception exc) {
			return true;
		}
	}

	public void removePerson(int index) {
		// Indices at or past the end are ignored.
		if (additionalPersons.size() > index) {
			additionalPersons.remove(index);
		}
	}

	public JSONObject toJson() {
		JSONObject object = new JSONObject();

		try {
			for (String field : FIELDS) {
				// With org.json, putting a null value removes the key, so null fields are left out
				// and fromJson leaves them null again.
				object.put(field, ContactData.class.getField(field).get(this));
			}

			JSONArray array = new JSONArray();

			for (ContactPerson aPerson : additionalPersons) {
				JSONObject object1 = new JSONObject();

				for (String field : ContactPerson.FIELDS) {
					object1.put(field, ContactPerson.class.getField(field).get(aPerson));
				}

				array.put(object1);
			}

			// additionalPersons is written even when empty.
			object.put("additionalPersons", array);
		} catch (Exception exc) {
			exc.printStackTrace();
		}

		return object;
	}

}
