/*
 * A lineup Player extended with one match's goal, penalty, foul and shot statistics.
 */
package app.league.model;

public class LineupPlayer extends Player {

	public LineupPlayer() {
		super();
	}

	public LineupPlayer(String number, String name, String position) {
		super(number, name, position);
	}
	
	public int goals;
	public String penalties;
	public int fouls;
	public String shots;

	/**
	 * Zero counters, null strings and "0/0" all count as having no statistics.
	 */
	public boolean hasStats() {
		return goals > 0 || (penalties != null && !penalties.equals("0/0")) || fouls > 0 || (shots != null && !shots.equals("0/0"));
	}

}
