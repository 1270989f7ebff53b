/*
 * Pairs a displayed first string with a second one; only first is shown, and both feed the hash.
 */
package app.league.model;

import java.io.Serializable;

public class Label implements Serializable {

	private String second;
	private String first;

    public Label(String first, String second) {
    	this.first = first;
        this.second = second;
    }

    @Override
    public int hashCode() {
        // Hashes the concatenation, so ("ab","c") and ("a","bc") hash alike.
        return (first + second).hashCode();
    }

    public String toString() {
        return first;
    }

}
