/*
 * Models one live-ticker event of a match and renders it as a localized message. getMessage picks
 * a wording by event type and sport through the build and get helpers, filling string-resource
 * patterns with the team name, player, score and game time, then appends any free text and turns
 * newlines into <br/>. Events are equal by id when both have one and otherwise by creation time.
 * The nested GameTime formats minutes and seconds, and the enums list the event types and send
 * states.
 */
package app.league.model;

import android.text.TextUtils;

import de.cronenbergertg.app.R;
import de.renritia.activity.Application;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import app.util.HandballUtils;

public class TickerEvent implements Serializable {

	/**
	 * Positive once assigned; equals compares ids only when both events have one.
	 */
	public int eventId;
	/**
	 * Milliseconds at construction; serves as identity for events without an id.
	 */
	public long createdAt;

	public EventType type;
	public String text;
	/**
	 * Period number, read by getHalftimeHeader and by the TYPE_HALFTIME message.
	 */
	public int halftime;
	public GameTime time;
	public EventStatus status;
	/**
	 * Matched against the home and guest team ids in getTeamName.
	 */
	public String teamId;
	/**
	 * Both scores are passed into the goal patterns.
	 */
	public int homeScore;
	public int guestScore;

	public Player player;
	/**
	 * For TYPE_LINEUP the players to list; for TYPE_SWITCH its first entry is the second player
	 * named beside player.
	 */
	public Player[] lineup;
	public boolean forDeletion;


	/**
	 * Every other constructor chains here, so status always starts as STATUS_UNPROCESSED and
	 * createdAt is always set.
	 */
	public TickerEvent(EventType type) {
		this.status = EventStatus.STATUS_UNPROCESSED;
		this.createdAt = System.currentTimeMillis();
		this.type = type;
		this.time = new GameTime();
	}

	public TickerEvent(EventType type, int halftime, GameTime time) {
		this(type);
		this.halftime = halftime;
		this.time = time;
	}

	/**
	 * A minute-only time has null seconds and prints without them, e.g. 12 gives "12'".
	 */
	public TickerEvent(EventType type, int halftime, int minute) {
		this(type, halftime, new GameTime(minute));
	}

	public TickerEvent(EventType type, int half, GameTime time, String teamId) {
		this(type, half, time);
		this.teamId = teamId;
	}

	public TickerEvent(EventType type, int halftime, int minute, String teamId) {
		this(type, halftime, new GameTime(minute), teamId);
	}

	public TickerEvent(EventType type, int half, GameTime time, String teamId, int homeScore, int guestScore) {
		this(type, half, time, teamId);
		this.homeScore = homeScore;
		this.guestScore = guestScore;
	}

	public TickerEvent(EventType type, int halftime, int minute, String teamId, int homeScore, int guestScore) {
		this(type, halftime, new GameTime(minute), teamId, homeScore, guestScore);
	}

	/**
	 * Without a matching team only the score is shown. Otherwise the pattern gets home score,
	 * guest score, team name and player text in that order; a penalty subtype picks the 11m
	 * wording for soccer and the 7m one for every other sport.
	 */
	private String buildGoalText(Game game, EventType subType) {
		String teamName = getTeamName(game);
		if (teamName == null) {
			return String.format(Application.getInstance().getString(R.string.ticker_message_goal_without_team), homeScore, guestScore);
		}

		String pattern;
		switch (subType) {
		case TYPE_PENALTY_PLACEHOLDER:
			switch (game.group.sport) {
			case SPORT_SOCCER:
				pattern = Application.getInstance().getString(R.string.ticker_message_11m_goal);
				break;
			default:
				pattern = Application.getInstance().getString(R.string.ticker_message_7m_goal);
			}
			break;
		case TYPE_CORNER_PLACEHOLDER:
			pattern = Application.getInstance().getString(R.string.ticker_message_corner_goal);
			break;
		default:
			pattern = Application.getInstance().getString(R.string.ticker_message_goal);
		}
		return String.format(pattern, homeScore, guestScore, teamName, getPlayerText());
	}

	/**
	 * Players are grouped under the fixed position codes in this order; an empty position goes to
	 * NONE and any other unlisted code is dropped. Each non-empty group gets a header plus one
	 * line per player.
	 */
	private String buildLineupText(Game game) {
		String teamName = getTeamName(game);

		StringBuilder builder = new StringBuilder(String.format(Application.getInstance().getString(R.string.ticker_message_lineup), teamName));

		if (this.lineup != null) {
			String[] positions = {"TW", "AW", "MF", "AG", "NONE"};
			HashMap<String, ArrayList<Player>> positionLineups = new HashMap<>();
			for (String position : positions) {
				positionLineups.put(position, new ArrayList<Player>());
			}

			for (Player player : lineup) {
				if (player != null) {
					String position = !TextUtils.isEmpty(player.position) ? player.position : "NONE";
					if (positionLineups.containsKey(position)) {
						positionLineups.get(position).add(player);
					}
				}
			}

			for (String position : positions) {
				ArrayList<Player> positionLineup = positionLineups.get(position);
				if (positionLineup.size() != 0) {
					// The "\n" separators become <br/> in getMessage.
					builder.append("\n<small><strong>+ ");
					// The header resource is looked up by the name "player_position_" plus the
					// code, so each code listed above needs such a string resource; otherwise
					// getIdentifier returns 0 and getString throws.
					builder.append(Application.getInstance().getString(Application.getInstance().getResources().getIdentifier("player_position_" + position, "string", Application.getInstance().getPackageName())));
					builder.append(" +</strong></small>");

					for (Player player : positionLineup) {
						builder.append("\n");
						builder.append(String.format(Application.getInstance().getString(R.string.ticker_message_player), player.number, player.name));
					}
				}
			}
		}
		return builder.toString();
	}

	/**
	 * Penalty misses have separate soccer and hockey wordings with a 7m default; plain misses
	 * share one wording for soccer and hockey.
	 */
	private String buildMissedText(Game game, EventType subType) {
		String teamName = getTeamName(game);

		String pattern;
		switch (subType) {
		case TYPE_PENALTY_PLACEHOLDER:
			switch (game.group.sport) {
			case SPORT_SOCCER:
				pattern = Application.getInstance().getString(R.string.ticker_message_11m_missed);
				break;
			case SPORT_HOCKEY:
				pattern = Application.getInstance().getString(R.string.ticker_message_7m_missed_hockey);
				break;
			default:
				pattern = Application.getInstance().getString(R.string.ticker_message_7m_missed);
			}
			break;
		case TYPE_CORNER_PLACEHOLDER:
			pattern = Application.getInstance().getString(R.string.ticker_message_corner_missed);
			break;
		default:
			switch (game.group.sport) {
			case SPORT_SOCCER:
			case SPORT_HOCKEY:
				pattern = Application.getInstance().getString(R.string.ticker_message_missed_soccer);
				break;
			default:
				pattern = Application.getInstance().getString(R.string.ticker_message_missed);
				break;
			}
		}

		return String.format(pattern, teamName, getPlayerText());
	}

	/**
	 * Soccer and hockey share one wording; every other sport uses the general one.
	 */
	private String buildNoGoalText(Game game) {
		String teamName = getTeamName(game);

		String pattern;
		switch (game.group.sport) {
		case SPORT_SOCCER:
		case SPORT_HOCKEY:
			pattern = Application.getInstance().getString(R.string.ticker_message_no_goal_soccer);
			break;
		default:
			pattern = Application.getInstance().getString(R.string.ticker_message_no_goal);
		}

		return String.format(pattern, teamName, getPlayerText());
	}

	/**
	 * Same selection as buildMissedText, except that hockey penalties use the 7m wording.
	 */
	private String buildParriedText(Game game, EventType subType) {
		String teamName = getTeamName(game);

		String pattern;
		switch (subType) {
		case TYPE_PENALTY_PLACEHOLDER:
			switch (game.group.sport) {
			case SPORT_SOCCER:
				pattern = Application.getInstance().getString(R.string.ticker_message_11m_parried);
				break;
			default:
				pattern = Application.getInstance().getString(R.string.ticker_message_7m_parried);
				break;
			}
			break;
		case TYPE_CORNER_PLACEHOLDER:
			pattern = Application.getInstance().getString(R.string.ticker_message_corner_parried);
			break;
		default:
			switch (game.group.sport) {
			case SPORT_SOCCER:
			case SPORT_HOCKEY:
				pattern = Application.getInstance().getString(R.string.ticker_message_parried_soccer);
				break;
			default:
				pattern = Application.getInstance().getString(R.string.ticker_message_parried);
				break;
			}
		}

		return String.format(pattern, teamName, getPlayerText());
	}

	/**
	 * Only card, 2-minute, penalty and corner types have a wording here; any other type throws, so
	 * getMessage calls this only for those.
	 */
	private String getTypeText(Game game) {
		switch (type) {
		case TYPE_GREEN:
			return Application.getInstance().getString(R.string.ticker_message_green);
		case TYPE_YELLOW:
			return Application.getInstance().getString(R.string.ticker_message_yellow);
		case TYPE_RED:
			return Application.getInstance().getString(R.string.ticker_message_red);
		case TYPE_BLUE:
			return Application.getInstance().getString(R.string.ticker_message_blue);
		case TYPE_YELLOW_RED:
			return Application.getInstance().getString(R.string.ticker_message_yellow_red);
		case TYPE_GREEN_YELLOW_PLACEHOLDER:
			return Application.getInstance().getString(R.string.ticker_message_green_yellow);
		case TYPE_2MIN:
			return Application.getInstance().getString(R.string.ticker_message_2min);
		case TYPE_PENALTY_PLACEHOLDER:
			switch (game.group.sport) {
			case SPORT_SOCCER:
				return Application.getInstance().getString(R.string.ticker_message_11m);
			default:
				return Application.getInstance().getString(R.string.ticker_message_7m);
			}
		case TYPE_CORNER_PLACEHOLDER:
			return Application.getInstance().getString(R.string.ticker_message_corner);

		default:
			throw new IllegalArgumentException("Invalid value " + type);
		}
	}

	/**
	 * The leading space lets callers append the result directly; without a player it is empty.
	 * Goal, penalty goal, penalty miss and both corner types listed use the goal-specific player
	 * pattern.
	 */
	private String getPlayerText() {
		if (this.player == null) {
			return "";
		}

		String pattern;
		switch (this.type) {
		case TYPE_GOAL:
		case TYPE_PENALTY_GOAL:
		case TYPE_PENALTY_MISSED:
		case TYPE_CORNER_GOAL:
		case TYPE_CORNER_MISSED:
			pattern = Application.getInstance().getString(R.string.ticker_message_player_goal);
			break;
		default:
			pattern = Application.getInstance().getString(R.string.ticker_message_player);
		}

		return " " + String.format(pattern, player.number, player.name);
	}

	/**
	 * Empty when lineup has no first entry; otherwise the pattern gets player's number and name
	 * followed by those of lineup[0].
	 */
	private String getSwitchPlayersText() {
		if (this.lineup == null || this.lineup.length == 0 || this.lineup[0] == null) {
			return "";
		}

		String pattern = Application.getInstance().getString(R.string.ticker_message_switch_players);
		return String.format(pattern, player.number, player.name, lineup[0].number, lineup[0].name);
	}

	private String buildSwitchText(Game game) {
		String teamName = getTeamName(game);

		return String.format(Application.getInstance().getString(R.string.ticker_message_switch), teamName, getSwitchPlayersText());
	}

	private String getTtoText() {
		return Application.getInstance().getString(R.string.ticker_message_tto);
	}

	private String getTextOrEmpty() {
		return this.text != null ? this.text : "";
	}

	/**
	 * Leading space for appending; the pattern receives GameTime.toString.
	 */
	private String getTimeText() {
		return " " + String.format(Application.getInstance().getString(R.string.ticker_message_time), this.time);
	}

	/**
	 * Null when teamId matches neither team, including when teamId is null.
	 */
	private String getTeamName(Game game) {
		if (game.homeTeam.id.equals(this.teamId)) {
			return game.homeTeam.name;
		}

		if (game.guestTeam.id.equals(this.teamId)) {
			return game.guestTeam.name;
		}

		return null;
	}

	/**
	 * A league halftimes value of 4 selects the hockey header, any other value the general one;
	 * both are formatted with the period number.
	 */
	public String getHalftimeHeader(Game game) {
		int resId;
		if (game.league.halftimes == 4) {
			resId = R.string.ticker_header_halftime_hockey;
		} else {
			resId = R.string.ticker_header_halftime;
		}
		return String.format(Application.getInstance().getString(resId), halftime);
	}

	public String getMessage(Game game) {
		String teamName = getTeamName(game);

		String message;
		switch (type) {
		// The type wording takes the team name, and card types also the player text; both end with
		// the time.
		case TYPE_PENALTY_PLACEHOLDER:
		case TYPE_CORNER_PLACEHOLDER:
			message = String.format(getTypeText(game), teamName) + getTimeText();
			break;
		case TYPE_GREEN:
		case TYPE_YELLOW:
		case TYPE_RED:
		case TYPE_BLUE:
		case TYPE_YELLOW_RED:
		case TYPE_GREEN_YELLOW_PLACEHOLDER:
		case TYPE_2MIN:
			message = String.format(getTypeText(game), teamName, getPlayerText()) + getTimeText();
			break;
		case TYPE_GOAL:
			message = buildGoalText(game, EventType.TYPE_NONE) + getTimeText();
			break;
		case TYPE_PENALTY_GOAL:
			// The goal text is formatted a second time with the team name.
			message = String.format(buildGoalText(game, EventType.TYPE_PENALTY_PLACEHOLDER), teamName) + getTimeText();
			break;
		case TYPE_CORNER_GOAL:
			message = String.format(buildGoalText(game, EventType.TYPE_CORNER_PLACEHOLDER), teamName) + getTimeText();
			break;
		case TYPE_MISSED:
			message = buildMissedText(game, EventType.TYPE_NONE) + getTimeText();
			break;
		case TYPE_PENALTY_MISSED:
			message = String.format(buildMissedText(game, EventType.TYPE_PENALTY_PLACEHOLDER), teamName) + getTimeText();
			break;
		case TYPE_CORNER_MISSED:
			message = String.format(buildMissedText(game, EventType.TYPE_CORNER_PLACEHOLDER), teamName) + getTimeText();
			break;
		case TYPE_NO_GOAL_PLACEHOLDER:
			message = buildNoGoalText(game) + getTimeText();
			break;
		case TYPE_PARRIED:
			message = buildParriedText(game, EventType.TYPE_NONE) + getTimeText();
			break;
		case TYPE_PENALTY_PARRIED:
			message = String.format(buildParriedText(game, EventType.TYPE_PENALTY_PLACEHOLDER), teamName) + getTimeText();
			break;
		case TYPE_CORNER_PARRIED:
			message = String.format(buildParriedText(game, EventType.TYPE_CORNER_PLACEHOLDER), teamName) + getTimeText();
			break;
		case TYPE_HALFTIME:
			// With a halftimes value of 4, every break except after period 2 uses the hockey
			// message; any other league always uses the general one.
			if (game.league.halftimes == 4 && this.halftime != 2) {
				message = Application.getInstance().getString(R.string.ticker_message_halftime_hockey);
			} else {
				message = Application.getInstance().getString(R.string.ticker_message_halftime);
			}
			break;
		case TYPE_END:
			message = Application.getInstance().getString(R.string.ticker_message_end);
			break;
		case TYPE_TTO:
			message = String.format(getTtoText(), teamName) + getTimeText();
			break;
		case TYPE_LINEUP:
			message = buildLineupText(game);
			break;
		case TYPE_SWITCH:
			message = buildSwitchText(game) + getTimeText();
			break;
		case TYPE_TEXT_MESSAGE:
			// Left empty so that only the free text below, with its time, is shown.
			message = "";
			break;
		default:
			throw new IllegalArgumentException("Invalid value " + type);
		}

		// Free text goes on its own line after the generated message. When the message was empty,
		// as for TYPE_TEXT_MESSAGE, message now equals the text and the time is added; e.g. text
		// "Rain" gives "Rain" plus the time text, while a goal with text gives the goal line, a
		// newline and "Rain" with no second time.
		final String text = getTextOrEmpty();
		if (!text.equals("")) {
			if (!message.equals("")) {
				message += "\n";
			}
			message += text;

			if (message.equals(text)) {
				message += getTimeText();
			}
		}

		// The regex \n matches newline characters, so every line break becomes an HTML <br/>.
		return message.replaceAll("\\n", "<br/>");
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof TickerEvent) {
			final TickerEvent other = (TickerEvent) obj;

			// Ids 0 and 17 fall back to creation time, so a local event can equal its copy that
			// has an id; ids 17 and 18 differ even with equal times.
			if (this.eventId > 0 && other.eventId > 0) {
				return this.eventId == other.eventId;
			}
			return this.createdAt == other.createdAt;
		}
		return false;
	}

	/**
	 * Two equal events share either their id or their creation time, so neither field alone gives
	 * equal events the same hash code; all events share one.
	 */
	@Override
	public int hashCode() {
		return 0;
	}

	/**
	 * Minute with optional seconds; seconds print as two digits in the HandballUtils default
	 * locale, e.g. minute 12 with 5 seconds gives "12:05'".
	 */
	public static class GameTime implements Serializable {
		public Integer seconds;
		public int minute;

		public GameTime() {
		}

		public GameTime(int minute) {
			this.minute = minute;
		}

		public GameTime(int minute, Integer seconds) {
			this(minute);
			this.seconds = seconds;
		}

		@Override
		public String toString() {
			if (seconds == null) {
				return String.valueOf(minute) + "'";
			}

			return String.valueOf(minute) + ":" + String.format(HandballUtils.getDefaultLocale(), "%02d", seconds) + "'";
		}
	}

	/**
	 * Constructors start events in STATUS_UNPROCESSED; the other states are not set in this class.
	 */
	public enum EventStatus {
		STATUS_NONE,
		STATUS_UNPROCESSED,
		STATUS_SENDING,
		STATUS_SENT,
		STATUS_ERROR
	}

	/**
	 * The PLACEHOLDER values and TYPE_NONE also serve as subtype selectors that getMessage passes
	 * to the build helpers.
	 */
	public enum EventType {
		TYPE_NONE, // for internal use
		TYPE_GOAL,
		TYPE_YELLOW,
		TYPE_RED,
		TYPE_2MIN,
		TYPE_PENALTY_PLACEHOLDER,
		TYPE_TTO,
		TYPE_HALFTIME,
		TYPE_END,
		TYPE_NO_GOAL_PLACEHOLDER,
		TYPE_LINEUP,
		TYPE_SWITCH,
		TYPE_YELLOW_RED,
		TYPE_MISSED,
		TYPE_PARRIED,
		TYPE_PENALTY_GOAL,
		TYPE_PENALTY_MISSED,
		TYPE_PENALTY_PARRIED,
		TYPE_TEXT_MESSAGE,
		TYPE_BLUE,
		TYPE_GREEN,
		TYPE_GREEN_YELLOW_PLACEHOLDER,
		TYPE_CORNER_PLACEHOLDER,
		TYPE_CORNER_GOAL,
		TYPE_CORNER_MISSED,
		TYPE_CORNER_PARRIED,
	}

}
