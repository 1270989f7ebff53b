/*
 * A serializable key and value pair of strings in public, mutable fields.
 */
package app.league.model;

import java.io.Serializable;

public class StringPair implements Serializable {

	public String key;
	public String value;

	public StringPair(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
