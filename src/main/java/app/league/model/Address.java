/*
 * Holds a postal address and joins its non-empty parts into one string, using a separator that the
 * caller chooses. The constructor turns a three-letter country code into a display name. format
 * and toString both go through formatParts, which can prefix the address id when the settings
 * singleton allows it.
 */
package app.league.model;

import android.text.TextUtils;

import app.control.SettingsManager;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Address implements Serializable {

	/**
	 * Only three codes are known; any other code, including null, maps to an empty country name,
	 * so "FRA" stores "".
	 */
	private static final Map<String, String> COUNTRY_NAMES;

	static {
		Map<String, String> map = new HashMap<>();
		map.put("GER", "Germany");
		map.put("AUT", "Austria");
		map.put("SWE", "Sweden");
		COUNTRY_NAMES = Collections.unmodifiableMap(map);
	}

	private static String countryName(String countryCode) {
		return COUNTRY_NAMES.get(countryCode) != null ? COUNTRY_NAMES.get(countryCode) : "";
	}

	public String addressId;
	public String street;
	public String zip;
	public String city;
	public String country;

	public Address(String street, String zip, String city, String country) {
		this.street = street;
		this.zip = zip;
		this.city = city;
		// country keeps the display name, not the code, so toShortString prints "Germany" rather
		// than "GER".
		this.country = countryName(country);
	}

	public Address(String addressId, String street, String zip, String city, String country) {
		this(street, zip, city, country);
		this.addressId = addressId;
	}

	public boolean isIncomplete() {
		// Checks only zip and city, so an address with no street or country still counts as
		// complete.
		return zip == null || city == null || zip.equals("") || city.equals("");
	}

	public String format(String glue) {
		return formatParts(glue, false, true);
	}

	public String formatParts(String glue, boolean addAddressId, boolean addStreet) {
		String buffer = "";

		if (addAddressId && SettingsManager.getInstance().show_address_id && !TextUtils.isEmpty(addressId)) {
			buffer = addressId;
		}

		if (addStreet && !TextUtils.isEmpty(street)) {
			// A separator goes only between parts that are present: street "Main St", zip "12345"
			// and no city, joined with ", ", give "Main St, 12345".
			if (!buffer.equals("")) {
				buffer += glue;
			}

			buffer += street;
		}

		if (!TextUtils.isEmpty(zip)) {
			if (!buffer.equals("")) {
				buffer += glue;
			}

			buffer += zip;
		}

		if (!TextUtils.isEmpty(city)) {
			if (!buffer.equals("")) {
				buffer += glue;
			}

			buffer += city;
		}

		return buffer;
	}

	public String toShortString() {
		String cityName = "";

		// Keeps the city up to its first space, so "Frankfurt am Main" gives "Frankfurt". A city
		// with no space, or one that starts with a space, falls back to the whole name. A null
		// city throws.
		if (city.indexOf(' ') > -1) {
			cityName = city.substring(0, city.indexOf(' '));
		}

		if (cityName.equals("")) {
			cityName = city;
		}

		// Zip and city are joined without a space after the comma, giving "12345,Frankfurt,
		// Germany".
		return zip + "," + cityName + ", " + country;
	}

	@Override
	public String toString() {
		return format(", ");
	}

}
