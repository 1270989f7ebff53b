/*
 * Holds one player's scoring, penalty and card statistics, and numbers the players within each
 * team after sorting them.
 */
package app.league.model;

import java.io.Serializable;
import java.util.Arrays;

public class PlayerStats implements Serializable {

	public String place;
	public String name;
	public Team team;
	public int goals;
	public float goalsAverage;
	public String goalsPenalty;
	public float goalsPenaltyPercent;
	public String appearances;
	public String cards;
	public float cardsAverage;
	public int timePenalties;
	public float timePenaltiesAverage;

	public static final String[] FIELDS = {
		"place", "name", "goals", "goalsAverage",
		"goalsPenalty", "goalsPenaltyPercent",
		"cards", "cardsAverage",
		"timePenalties", "timePenaltiesAverage",
		"appearances", "team.name"
	};
	
	/**
	 * Sorts the array in place, then restarts numbering at each change of team. For example, goals
	 * 7 and 5 for team A and 9 for team B give places 1, 2 and 1. item.team must be non-null.
	 */
	public static void assignPlaces(PlayerStats[] playerStats, Team selectedTeam) {
		Arrays.sort(playerStats, new PlayerStatsComparator(selectedTeam));

		int placement = 0;
		Team lastGroup = null;

		for (PlayerStats item : playerStats) {
			if (!item.team.equals(lastGroup)) {
				placement = 0;
				lastGroup = item.team;
			}

			item.place = Integer.toString(++ placement);
		}
	}

}
