package app.league.model;

/**
 * Sport of a group. The ordinal is the server's "sp" value, the index into R.array.sports and the
 * number in the "data_from_<ordinal>" footer image, so the order must not change.
 */
public enum Sport {

	SPORT_NONE, SPORT_HANDBALL, SPORT_BEACHHANDBALL, SPORT_SOCCER, SPORT_HOCKEY,
	SPORT_TENNIS, SPORT_VOLLEYBALL, SPORT_BASKETBALL;

	/**
	 * Only the handball variants count two-minute suspensions.
	 */
	public static boolean hasTimePenalties(Sport sport) {
		return sport == SPORT_HANDBALL || sport == SPORT_BEACHHANDBALL;
	}

}
