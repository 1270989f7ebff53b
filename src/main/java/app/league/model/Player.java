/*
 * A player whose number, name and position come from GameDetail, ordered by number and then name,
 * and shown as the number or as "number (name)".
 */
package app.league.model;

import android.text.TextUtils;

public class Player extends GameDetail implements Comparable<Player> {

	public Player() {}

	public Player(String number, String name, String position) {
		this.number = number;
		this.name = name;
		this.position = position;
	}

	/**
	 * Sorts numerically when both numbers are non-empty digits, otherwise by text, then by name.
	 */
	@Override
	public int compareTo(Player another) {
		int nr = 0;
		if (!TextUtils.isEmpty(this.number) && !TextUtils.isEmpty(another.number)
				&& TextUtils.isDigitsOnly(this.number) && TextUtils.isDigitsOnly(another.number)) {
			// A numeric difference makes "9" sort before "10", which plain text comparison would
			// reverse.
			nr = Integer.parseInt(this.number) - Integer.parseInt(another.number);
		} else {
			// If either number is empty or has a non-digit, String ordering is used instead, e.g.
			// "10a" before "9".
			nr = this.number.compareTo(another.number);
		}
		if (nr != 0) {
			return nr;
		}
		return this.name.compareTo(another.name);
	}

	public String getDisplayName() {
		return this.number + " (" + this.name + ")";
	}

	@Override
	public String toString() {
		return this.number;
	}

}
