/*
 * Holds a game's player statistics and works out once, in the constructor, which optional columns
 * have any data.
 */
package app.league.model;

import java.io.Serializable;

public class Goalscorers implements Serializable {

	public PlayerStats[] players;
	public boolean hasGoalsPenalty;
	public boolean hasCards;
	public boolean hasTimePenalties;

	public Goalscorers(PlayerStats[] players) {
		this.players = players;
		computeFlags();
	}

	/**
	 * A flag turns on if any player has a penalty or card value other than null, "0/0" or "-/-",
	 * or a positive time-penalty count. The flags are computed only here.
	 */
	private void computeFlags() {
		for (PlayerStats playerData : players) {
			if (playerData.goalsPenalty != null &&
				!playerData.goalsPenalty.equals("0/0") &&
				!playerData.goalsPenalty.equals("-/-")) {
				hasGoalsPenalty = true;
			}
			if (playerData.cards != null &&
				!playerData.cards.equals("0/0") &&
				!playerData.cards.equals("-/-")) {
				hasCards = true;
			}
			if (playerData.timePenalties > 0) {
				hasTimePenalties = true;
			}
		}
	}

}
