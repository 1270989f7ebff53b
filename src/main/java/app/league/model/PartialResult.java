/*
 * A single-number result that prints as a space followed by its points.
 */
package app.league.model;

public class PartialResult extends MatchResult {

	@Override
	public String toString() {
		return " " + this.pointsFor;
	}

	public PartialResult(int points) {
		super();
		this.pointsFor = points;
	}

}
