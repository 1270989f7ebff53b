package app.league.model;

import java.io.Serializable;

/**
 * One squad member (player, official or management entry) as HandballUtils.parsePlayer fills it
 * and the squad pages show it.
 */
public class GameDetail implements Serializable {

	public String number = "";
	public String name = "";
	public String position;
	public String gender;
	public StringPair photoName;

	public String nickname;
	public String birthDate;
	public String birthplace;
	public String activeSince;
	public String dominantSide;
	public float height;
	public int weight;
	public String nationality;
	public String moreInfo;
	public String contractUntil;
	public String maritalStatus;
	public String achievements;
	public float throwingRate;
	public int firstDivisionGames;
	public int firstDivisionGoals;
	public int internationalGames;
	public int internationalGoals;
	public String hobbies;
	public String previousClubs;
	public String lifeMotto;
	public int goals;

	public Group group;

}
