package app.league.model;

/**
 * Full detail of one game, with both teams, the score and the match metadata.
 */
public class GameDetail extends ResultUploadDialog {

	public String homeTeam;
	public String guestTeam;

	public int homeScore;
	public int guestScore;

	public String league;
	public String leagueName;
	public Group group;
	public String teamLogo;
	public String time;
	public String address;
	public String referee;
	public String judges;
	public float fee;
	public String venue;
	public String stream;
	public String sponsor;
	public String notes;
	public int matchDay;
	public String ticketLink;
	public int ticketCount;
	public int duration;
	public float scoreRate;
	public StringPair extra;

}
