/*
 * Holds one match's report: start time, venue, team names and arrays of cards, goals, missed
 * shots, saves and substitutions, with null-or-empty checks that isEmpty combines with the
 * inherited team field.
 */
package app.league.model;

public class MatchData extends ResultHolder {

	public String startTime;
	public String venue;
	public String homeTeamName;
	public String guestTeamName;
	public NamedPair[] cards;
	public Incident[] goals;
	public Incident[] missedShots;
	public Incident[] saves;
	public GameInfo[] substitutions;

	/**
	 * Used only by isEmpty in this class.
	 */
	private boolean hasCards() {
		return this.cards != null && this.cards.length > 0;
	}

	public boolean hasGoals() {
		return this.goals != null && this.goals.length > 0;
	}

	public boolean hasMissedShots() {
		return this.missedShots != null && this.missedShots.length > 0;
	}

	public boolean hasSubstitutions() {
		return this.substitutions != null && this.substitutions.length > 0;
	}

	public boolean hasSaves() {
		return this.saves != null && this.saves.length > 0;
	}

	/**
	 * True only when team is null and every event array is null or has no entries; one populated
	 * array makes the match non-empty.
	 */
	public boolean isEmpty() {
		return this.team == null && !hasCards() && !hasGoals() && !hasMissedShots() && !hasSaves() && !hasSubstitutions();
	}

}
