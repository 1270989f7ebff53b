/*
 * One standings row with place, team, game counts and score columns, sortable by its numeric
 * place.
 */
package app.league.model;

public class TableRow implements Comparable<TableRow> {

	/**
	 * Dotted entries such as "team.name" name nested fields read by the table view.
	 */
	public static final String[] FIELDS = {
		"place", "team.name", "team.favoriteName", "games", "wins", "draws", "loses", "goals",
		"goalDifference", "scores", "setScore", "gameScore", "leagueName", "promotionMarker", "group.teamLogo"
	};

	public String place;
	public Team team;
	public String games;
	public String wins;
	public String draws;
	public String loses;
	public String goalDifference;
	public MatchResult goals;
	public MatchResult gameScore;
	public MatchResult setScore;
	public MatchResult scores;
	public Label leagueName;
	public Integer promotionMarker;
	public Group.League league;
	public Group group;

	@Override
	public int compareTo(TableRow another) {
		// Compares places as integers, so "10" comes after "2". A place that is null or not a
		// number makes the rows compare equal.
		try {
			int place1 = Integer.parseInt(place);
			int place2 = Integer.parseInt(another.place);
			return place1 - place2;
		} catch (NumberFormatException exc) {
			return 0;
		}
	}

}
