/*
 * Models one scheduled or finished game with its teams, scores, venue and league, and decides what
 * the user may do with it. The string arrays list the dotted field paths that each view reads.
 * Visitor registration and result submission both depend on isResult, on whether the home team is
 * the club's own team as Team.isFavorite reports, and on the settings singleton. Ordering compares
 * the parsed date and time, and games lacking either sort last.
 */
package app.league.model;

import de.cronenbergertg.app.R;
import de.renritia.activity.Application;

import app.control.SettingsManager;
import app.util.HandballUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Game implements Serializable, Comparable<Game> {

	/**
	 * Dotted entries such as "homeTeam.name" name nested fields. The result lists leave out
	 * referee and address; the schedule lists add ids, referee, address or judges.
	 */
	public static final String[] RESULT_FIELDS = {
		"gameNo", "date", "time", "originalDate",
		"homeTeam.name", "guestTeam.name",
		"homeTeam.favoriteName", "guestTeam.favoriteName",
		"score", "scores", "leagueName", "group.teamLogo", "group.sport", "isFavorite",
	};

	public static final String[] SCHEDULE_FIELDS = {
		"league.leagueID", "gameID", "gameNo", "date", "time", "originalDate",
		"homeTeam.name", "guestTeam.name",
		"homeTeam.favoriteName", "guestTeam.favoriteName",
		"score", "referee", "address", "leagueName", "group.teamLogo", "group.sport", "isFavorite",
	};

	// fields used by the calendar
	public static final String[] CALENDAR_RESULT_FIELDS = {
		"date", "time", "originalDate",
		"homeTeam.favoriteName", "guestTeam.favoriteName",
		"homeTeam.name", "guestTeam.name",
		"address", "score", "scores", "group.teamLogo", "group.sport"
	};
	public static final String[] CALENDAR_SCHEDULE_FIELDS = {
		"date", "time", "originalDate",
		"homeTeam.favoriteName", "guestTeam.favoriteName",
		"homeTeam.name", "guestTeam.name",
		"address", "referee", "judges", "group.teamLogo", "group.sport"
	};

	public String externalID;

    public String date;
    public String time;
    public String gameNo;

    public String originalDate;

    public Team homeTeam;
    public Team guestTeam;

    public Group group;

    public MatchResult score;

    public MatchResult scores;

    public String gameID;

    public String referee;
    public String judges;
    public Address address;
    public int matchDay;

    public MatchResult halfTimeScore;
    public MatchResult halfTimeScore2;
    public MatchResult halfTimeScore3;
    public MatchResult halfTimeScore4;
    public MatchResult halfTimeScore5;

    public Goalscorers goalscorers;

    public String leagueName;

    public String ticketLink;
    public String sponsor;

    public String info;

    public String stream;

    public Group.League league;

    public boolean isFavorite;
    /**
     * Set for played games; a result blocks both visitor registration and result submission.
     */
    public boolean isResult;

    /**
     * 0 disables registration, 1 allows a single visitor and anything above 1 allows several, as
     * read by allowsVisitorRegistration and allowsMultipleVisitors.
     */
    public int visitorRegistrationEnabled;

	/**
	 * Prefers the home team, then the guest team, when it is the club's own team; otherwise falls
	 * back to the home team.
	 */
	private Team pickTeam() {
		if (homeTeam.isFavorite()) {
			return homeTeam;
		} else if (guestTeam.isFavorite()) {
			return guestTeam;
		} else {
			return homeTeam;
		}
	}

	/**
	 * Only "sis" and "noservice" in systemInformation[0] allow submission; "sis" also needs a
	 * favorite (own) home team. A null entry would throw in the switch.
	 */
	private boolean isSisService() {
		if (league != null && league.systemInformation != null) {
			switch (league.systemInformation[0]) {
			case "sis":
				return isHomeFavorite();
			case "noservice":
				return true;
			}
		}
		return false;
	}

    /**
     * Static so that a null game is handled and gives false.
     */
    public static boolean isResult(Game game) {
        return game != null && game.isResult;
    }

    public boolean allowsMultipleVisitors() {
        // For an upcoming game whose home team is the own team, a value of 2 allows several
        // visitors, while 1 allows registration but not several.
        return allowsVisitorRegistration() && visitorRegistrationEnabled > 1;
    }

    /**
     * Only upcoming games whose home team is the club's own team, with registration enabled.
     */
    public boolean allowsVisitorRegistration() {
        return !isResult(this) && isHomeFavorite() && visitorRegistrationEnabled > 0;
    }

	public boolean canSubmitResult() {
		// Needs an upcoming game, the global submission switch and a league whose first
		// systemInformation entry permits submission.
		return !isResult(this) && SettingsManager.getInstance().enable_result_submission && isSisService();
	}

	@Override
	public int compareTo(Game another) {
        try {
            // Parses date and time joined by one space with the configured datetime pattern. A
            // game that has both sorts before one that lacks either, and two games lacking them
            // compare equal.
            SimpleDateFormat formatter = new SimpleDateFormat(SettingsManager.getInstance().general_datetime_format, HandballUtils.getDefaultLocale());
            Date date1 = hasDateAndTime() ? formatter.parse(date + " " + time) : null;
            Date date2 = another.hasDateAndTime() ? formatter.parse(another.date + " " + another.time) : null;

            if (date1 == null || date2 == null) {
                if (date1 != null) {
                    return -1;
                } else if (date2 != null) {
                    return 1;
                } else {
                    return 0;
                }
            }

            return date1.compareTo(date2);
        } catch (ParseException e) {
            return 0;
        }
	}

    public String getDateTime() {
        return formatDateTime(" ");
    }

    public String formatDateTime(String separator) {
        // Falls back to a localized no-date text when either part is null.
        return date != null && time != null ?
            (date + separator + time) :
            Application.getInstance().getString(R.string.detail_no_date);
    }

	public String getHalfTimeScore() {
		// Up to five partial scores are combined by MatchResult.join.
		return MatchResult.join(halfTimeScore, halfTimeScore2, halfTimeScore3, halfTimeScore4, halfTimeScore5);
	}

    public boolean hasDateAndTime() {
        return date != null && time != null;
    }

    public boolean hasGoalscorers() {
        // False when goalscorers is absent or lists no players.
        return goalscorers != null && goalscorers.players.length > 0;
    }

	public boolean isGuestFavorite() {
		return guestTeam.isFavorite();
	}

    public boolean isHomeFavorite() {
        return homeTeam.isFavorite();
    }

    public boolean involvesFavorite() {
        return isHomeFavorite() || isGuestFavorite();
    }

	public void sortGoalscorers() {
		// Places restart per team, and the picked team's scorers are listed first. goalscorers
		// must be non-null here.
		Team teamToSort = pickTeam();
		PlayerStats.assignPlaces(goalscorers.players, teamToSort);
	}

}
