/*
 * Pairs two point totals, for and against, with an overtime flag. It derives league points from a
 * final score per sport, parses and prints the "for:against" form and joins several results.
 * Results are ordered by points for, then by fewer points against, then by overtime.
 */
package app.league.model;

import java.io.Serializable;

public class MatchResult implements Serializable, Comparable<MatchResult> {

	public int pointsFor;
	public int pointsAgainst;
	private boolean overtime;

	/**
	 * Soccer and hockey give 3 per win and 1 per draw, tennis 2 and 0, and every other sport 2 and
	 * 1; for example a handball 25:22 gives 2:0 and a soccer 1:1 gives 1:1.
	 */
	private static MatchResult calculatePoints(int homeScore, int guestScore, Sport sport) {
		MatchResult points = new MatchResult();
		int win;
		int draw;
		switch (sport) {
		case SPORT_SOCCER:
		case SPORT_HOCKEY:
			win = 3;
			draw = 1;
			break;
		case SPORT_TENNIS:
			win = 2;
			draw = 0;
			break;
		default:
			win = 2;
			draw = 1;
			break;
		}
		points.pointsFor = homeScore > guestScore ? win : homeScore == guestScore ? draw : 0;
		points.pointsAgainst = guestScore > homeScore ? win : homeScore == guestScore ? draw : 0;
		return points;
	}

	public static boolean isEmptyOrNull(MatchResult matchPoints) {
		return matchPoints == null || matchPoints.isZero();
	}

	/**
	 * Splits at the first colon, so "30:28" gives 30:28; null, a missing colon, or blank or
	 * non-numeric parts are caught and give 0:0, which isEmptyOrNull then treats like no result.
	 * The overtime flag is never set here.
	 */
	public static MatchResult parse(String string) {
		MatchResult points = new MatchResult();
		try {
			int homePoints = Integer.parseInt(string.substring(0, string.indexOf(":")));
			int guestPoints = Integer.parseInt(string.substring(string.indexOf(":") + 1));
			points.pointsFor = homePoints;
			points.pointsAgainst = guestPoints;
		} catch (Exception ex) {
			points.pointsFor = 0;
			points.pointsAgainst = 0;
		}
		return points;
	}

	/**
	 * Null entries are skipped without leaving a separator, so join(30:28, null, 2:0) gives "30:28
	 * , 2:0".
	 */
	public static String join(MatchResult... results) {
		StringBuilder builder = new StringBuilder();
		for (MatchResult points : results) {
			if (points != null) {
				if (builder.length() > 0) {
					builder.append(" , ");
				}
				builder.append(points.toString());
			}
		}
		return builder.toString();
	}

	/**
	 * Overtime is left unchanged.
	 */
	public void setPoints(int homeScore, int guestScore, Sport sport) {
		MatchResult result = calculatePoints(homeScore, guestScore, sport);
		this.pointsFor = result.pointsFor;
		this.pointsAgainst = result.pointsAgainst;
	}

	@Override
	public int compareTo(MatchResult another) {
		// Higher points for sort later; with equal points for, fewer points against sort later;
		// with both equal, an overtime result sorts before a regulation one.
		if (this.pointsFor != another.pointsFor) {
			return this.pointsFor - another.pointsFor;
		} else if (this.pointsAgainst != another.pointsAgainst) {
			return another.pointsAgainst - this.pointsAgainst;
		} else if (this.overtime != another.overtime) {
			return this.overtime ? -1 : 1;
		} else {
			return 0;
		}
	}

	public boolean isZero() {
		return this.pointsFor == 0 && this.pointsAgainst == 0;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality follows compareTo, so the overtime flag counts even though toString omits it.
		if (obj instanceof MatchResult) {
			return this.compareTo((MatchResult) obj) == 0;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return this.pointsFor + ":" + this.pointsAgainst;
	}

	public MatchResult() {
		super();
	}

	public MatchResult(int pointsFor, int pointsAgainst) {
		this();
		this.pointsFor = pointsFor;
		this.pointsAgainst = pointsAgainst;
	}

	public MatchResult(int pointsFor, int pointsAgainst, boolean overtime) {
		this(pointsFor, pointsAgainst);
		this.overtime = overtime;
	}

}
