package app.league.model;

import java.io.Serializable;

/**
 * A group's squad; the inherited team pair is the squad photo (file name and timestamp).
 */
public class Squad extends ResultHolder implements Serializable {

	public Group group;
	public String gender;
	public String description;
	public String trainings;
	public String contact;
	public Player[] players;
	public Official[] staff;
	public Goalscorers goalscorers;
	public boolean showNoSquadInfo;

	public Squad() {
	}

	/**
	 * A placeholder squad that only shows the hint that favourites have no squad.
	 */
	public Squad(boolean showNoSquadInfo) {
		this.showNoSquadInfo = showNoSquadInfo;
	}

	public boolean hasPlayers() {
		return players != null && players.length > 0;
	}

	public boolean hasStaff() {
		return staff != null && staff.length > 0;
	}

	public boolean hasGoalscorers() {
		return goalscorers != null && goalscorers.players.length > 0;
	}

}
