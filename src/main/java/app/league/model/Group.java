/*
 * Describes one team of the club with its leagues, sport, sponsors, background and
 * visitor-registration limits. Static helpers look a group up by id and turn a group array into
 * parallel arrays of ids or names. Lookups return the first match or null.
 */
package app.league.model;

import java.io.Serializable;

public class Group implements Serializable {

	public static class VisitorRegistration implements Serializable {

		public int level;
		/**
		 * The bounds are boxed and may be null.
		 */
		public Integer minValue;
		public Integer maxValue;

		public VisitorRegistration(int level, Integer minValue, Integer maxValue) {
			this.level = level;
			this.minValue = minValue;
			this.maxValue = maxValue;
		}

	}

	public static class League implements Serializable {

		public String leagueID;
		public String clubName;
		public int playtime;
		public int pausetime;
		public int halftimes;
		/**
		 * Sized to six entries by the constructor; Game reads entry zero to decide whether results
		 * may be submitted.
		 */
		public String[] systemInformation;
		public String externalID;

		public League() {
			systemInformation = new String[6];
		}

		public static League findByLeagueId(League[] leagues, String id) {
			if (leagues == null || leagues.length == 0)
				return null;

			for (League league : leagues) {
				// A league with a null leagueID throws here, while a null id simply never matches.
				if (league.leagueID.equals(id))
					return league;
			}

			return null;
		}

	}

	public String groupID;
	public String teamName;
	public String clubNameDisplay;
	public Sponsor tableSponsor;
	public SponsorRotation teamLoadingSponsors;
	public TeamBackground teamBackground;
	public SortOrder gameOrder;
	public League[] leagues;
	public Sport sport;
	public VisitorRegistration visitorRegistration;
	public String teamLogo;
	public boolean solvoLinEnabled;

	public String gender;
	public String age;
	public boolean isAdult;

	public Group() {
		sport = Sport.SPORT_NONE;
	}

	public static Group findByGroupId(Group[] groups, String team) {
		if (groups == null || groups.length == 0)
			return null;

		for (Group group : groups) {
			if (group.groupID.equals(team))
				return group;
		}

		return null;
	}

	/**
	 * Output positions match the input, so position i of groupIds and of teamNamesWithSport refer
	 * to the same group.
	 */
	public static String[] groupIds(Group[] groups) {
		if (groups == null)
			return null;

		String[] array = new String[groups.length];

		for (int i = 0; i < array.length; i ++) {
			array[i] = groups[i].groupID;
		}

		return array;
	}

	public static String[] teamNamesWithSport(Group[] groups, boolean withSport) {
		if (groups == null)
			return null;

		String[] array = new String[groups.length];

		for (int i = 0; i < array.length; i ++) {
			// With withSport set and a sport present, "Men 1" becomes "Men 1|" followed by the
			// sport's toString; otherwise the name stays as it is.
			array[i] = groups[i].teamName +
				(withSport && groups[i].sport != null ? ("|" + groups[i].sport.toString()) : "");
		}

		return array;
	}

}
