/*
 * Orders player statistics so that one chosen team comes first and other teams follow by name.
 * Within a team, players rank by goals, highest first.
 */
package app.league.model;

import java.util.Comparator;

public class PlayerStatsComparator implements Comparator<PlayerStats> {

	private Team selectedTeam;

	public PlayerStatsComparator(Team selectedTeam) {
		this.selectedTeam = selectedTeam;
	}

	@Override
	public int compare(PlayerStats lhs, PlayerStats rhs) {
		if (lhs.team.equals(rhs.team)) {
			// rhs minus lhs gives descending goals: 3 against 8 returns 5, which puts the 8-goal
			// player first.
			return - lhs.goals + rhs.goals;
		} else {
			if (lhs.team.equals(selectedTeam)) {
				return -1;
			} else if (rhs.team.equals(selectedTeam)){
				return 1;
			} else {
				return lhs.team.compareTo(rhs.team);
			}
		}
	}

}
