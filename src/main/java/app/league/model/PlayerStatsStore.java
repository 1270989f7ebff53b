/*
 * Keeps the home and guest starters and substitutes of one match as four maps from player number
 * to LineupPlayer, each sorted numerically by number. getStats finds a player's statistics on one
 * side, hasAnyStats scans all four maps, and toLabelArray turns a number-keyed player map into
 * display labels with fixed entries in front.
 */
package app.league.model;

import android.text.TextUtils;

import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;

public class PlayerStatsStore {

	public TreeMap<String, LineupPlayer> homeStarters = new TreeMap<String, LineupPlayer>(new NumericStringComparator());
	public TreeMap<String, LineupPlayer> guestStarters = new TreeMap<String, LineupPlayer>(new NumericStringComparator());
	public TreeMap<String, LineupPlayer> homeSubstitutes = new TreeMap<String, LineupPlayer>(new NumericStringComparator());
	public TreeMap<String, LineupPlayer> guestSubstitutes = new TreeMap<String, LineupPlayer>(new NumericStringComparator());

	/**
	 * Extra labels come first in their own order, then each player's getDisplayName in map order;
	 * e.g. extra {"-"} with players 7 and 10 gives "-", then "7 (name)", then "10 (name)". A null
	 * map gives null instead of an array.
	 */
	public static String[] toLabelArray(TreeMap<String, Player> map, String[] extra) {
		if (map == null) {
			return null;
		}

		String[] labels = new String[map.size() + extra.length];
		Iterator<Player> values = map.values().iterator();
		int count = 0;
		for (String item : extra) {
			// The index on the left is read before count++ runs, so each extra entry lands at its
			// own position.
			labels[count] = extra[count++];
		}
		while (values.hasNext()) {
			labels[count++] = values.next().getDisplayName();
		}
		return labels;
	}

	/**
	 * Only the given side's maps are searched, starters before substitutes, so a number in both
	 * returns the starter entry; a null player or an unknown number gives null.
	 */
	public LineupPlayer getStats(Player player, boolean home) {
		if (player == null) {
			return null;
		}
		if (home && homeStarters.get(player.number) != null) {
			return homeStarters.get(player.number);
		} else if (home && homeSubstitutes.get(player.number) != null) {
			return homeSubstitutes.get(player.number);
		} else if (!home && guestStarters.get(player.number) != null) {
			return guestStarters.get(player.number);
		} else if (!home && guestSubstitutes.get(player.number) != null) {
			return guestSubstitutes.get(player.number);
		} else {
			return null;
		}
	}

	/**
	 * Stops at the first player whose hasStats is true.
	 */
	public boolean hasAnyStats() {
		for (LineupPlayer player : this.homeStarters.values()) {
			if (player.hasStats()) {
				return true;
			}
		}
		for (LineupPlayer player : this.homeSubstitutes.values()) {
			if (player.hasStats()) {
				return true;
			}
		}
		for (LineupPlayer player : this.guestStarters.values()) {
			if (player.hasStats()) {
				return true;
			}
		}
		for (LineupPlayer player : this.guestSubstitutes.values()) {
			if (player.hasStats()) {
				return true;
			}
		}

		return false;
	}

	private static class NumericStringComparator implements Comparator<String> {

		@Override
		public int compare(String lhs, String rhs) {
			// The emptiness checks matter because TextUtils.isDigitsOnly is true for an empty
			// string. Numerically equal keys such as "7" and "07" compare as 0, so a map keeps
			// them as one key.
			if (TextUtils.isDigitsOnly(lhs) && !TextUtils.isEmpty(lhs) && TextUtils.isDigitsOnly(rhs) && !TextUtils.isEmpty(rhs)) {
				return Integer.parseInt(lhs) - Integer.parseInt(rhs);
			}
			return lhs.compareTo(rhs);
		}

	}

}
