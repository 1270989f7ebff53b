package app.solvolin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.cronenbergertg.app.R;
import de.renritia.activity.Application;

import app.control.FileUtils;
import app.control.SettingsManager;
import app.util.HandballUtils;
import app.util.Logger;

import app.league.model.MatchResult;
import app.league.model.Sport;

import java.util.List;
import java.util.Map;

/**
 * A list adapter for filling game and standings rows, with special content such as team colors, team logos and the game
 * score.
 * 
 *
 */
public class GamesAdapter extends StickyHeaderAdapter {

	/**
	 * The referring {@link Context}, used for loading layouts e.g. from resources.
	 */
	protected Context context;

	/**
	 * The referring font scale ({@link Configuration#fontScale}). Used for determining increased font scales.
	 */
	private float fontScale;

	/**
	 * The actual rows being displayed, i.e. the content. This should be a list of hash maps.
	 */
	List<? extends Map<String, Object>> rows;

	/**
	 * Flag that makes the referee row depend on the referee setting; if unset, a referee is shown whenever there is one.
	 */
	private boolean showReferee;

	/**
	 * Flag that makes rows with an empty result show a lone colon as score.
	 */
	private boolean showScoreColon;

	/**
	 * Public {@link GamesAdapter} constructor that passes arguments to the
	 * {@link StickyHeaderAdapter#StickyHeaderAdapter StickyHeaderAdapter} constructor and also keeps the referee and score colon
	 * flags.
	 * 
	 * For further information, check the {@link StickyHeaderAdapter#StickyHeaderAdapter StickyHeaderAdapter} constructor.
	 */
	public GamesAdapter(final Context context, final List<? extends Map<String, Object>> rows, final int headerLayout,
			final int itemLayout, final String[] from, final int[] to, final String headerGroupedField, final boolean showReferee,
			final boolean showScoreColon) {
		super(context, rows, headerLayout, itemLayout, from, to, headerGroupedField);
		this.context = context;
		// Read once here, so a font scale change only takes effect in a new adapter.
		fontScale = context.getResources().getConfiguration().fontScale;
		this.rows = rows;
		this.showReferee = showReferee;
		this.showScoreColon = showScoreColon;
	}

	/**
	 * Styles the given row for a game according to the actual content, i.e. colors the teams, loads team logos and displays
	 * corresponding drawables (e.g. game won, lost, etc.).
	 * 
	 * @param row
	 *            the row to fill
	 * @param homeTeam
	 *            the {@link TextView} to reference to work on the home team line
	 * @param guestTeam
	 *            the {@link TextView} to reference to work on the guest team line
	 * @param item
	 *            the to be filled team and game content
	 * @param sport
	 *            the sport of the game, used for the default icon
	 */
	private void styleGameRow(final View row, TextView homeTeam, TextView guestTeam, final Map<String, Object> item, Sport sport) {
		// Both the draw and the win or loss checks below use this parsed score.
		final MatchResult result = MatchResult.parse(HandballUtils.objectToString(item.get("scores")));

		// Both logos are cleared first so a recycled row never shows a logo from an earlier game.
		loadTeamLogo(row, homeTeam, R.id.homeTeamLogo, null);
		loadTeamLogo(row, guestTeam, R.id.guestTeamLogo, null);
		homeTeam.setTypeface(Typeface.DEFAULT);
		guestTeam.setTypeface(Typeface.DEFAULT);
		// Both names differing from their favorite names makes both teams highlighted, and the
		// game then shows draw or won, never lost.
		if (!item.get("homeTeam.name").equals(item.get("homeTeam.favoriteName"))
				&& !item.get("guestTeam.name").equals(item.get("guestTeam.favoriteName"))) {
			homeTeam.setTextColor(context.getResources().getColor(R.color.text_highlight_games));
			guestTeam.setTextColor(context.getResources().getColor(R.color.text_highlight_games));

			if (result.pointsFor == result.pointsAgainst) {
				// draw
				setGameResultIcon(row, 1);
			} else {
				// victory
				setGameResultIcon(row, 2);
			}
			loadTeamLogo(row, homeTeam, R.id.homeTeamLogo, HandballUtils.objectToString(item.get("group.teamLogo")));
			loadTeamLogo(row, guestTeam, R.id.guestTeamLogo, HandballUtils.objectToString(item.get("group.teamLogo")));
			if (context.getResources().getBoolean(R.bool.text_highlight_games_bold)) {
				homeTeam.setTypeface(Typeface.DEFAULT_BOLD);
				guestTeam.setTypeface(Typeface.DEFAULT_BOLD);
			}
		} else if (!item.get("homeTeam.name").equals(item.get("homeTeam.favoriteName"))
				|| !item.get("guestTeam.name").equals(item.get("guestTeam.favoriteName"))) {
			TextView opponent;
			TextView otherTeam;

			// Exactly one name differs from its favorite name here; that team is the opponent and
			// the other keeps black text.
			if (!item.get("homeTeam.name").equals(item.get("homeTeam.favoriteName"))) {
				opponent = homeTeam;
				otherTeam = guestTeam;
			} else {
				opponent = guestTeam;
				otherTeam = homeTeam;
			}

			opponent.setTextColor(context.getResources().getColor(R.color.text_highlight_games));
			otherTeam.setTextColor(Color.BLACK);

			loadTeamLogo(row, opponent, opponent != homeTeam ? R.id.guestTeamLogo : R.id.homeTeamLogo, HandballUtils
					.objectToString(item.get("group.teamLogo")));

			if (context.getResources().getBoolean(R.bool.text_highlight_games_bold)) {
				opponent.setTypeface(Typeface.DEFAULT_BOLD);
			}

			// The sign is flipped when the opponent is the guest, so the score is read from the
			// home side's point of view; a positive value shows won, zero draw, negative lost.
			final int goalDifference = (result.pointsFor - result.pointsAgainst) * (opponent == homeTeam ? 1 : -1);

			if (goalDifference < 0) {
				setGameResultIcon(row, 0);
			} else if (goalDifference == 0) {
				setGameResultIcon(row, 1);
			} else {
				setGameResultIcon(row, 2);
			}
		} else {
			homeTeam.setTextColor(Color.BLACK);
			guestTeam.setTextColor(Color.BLACK);
			setGameResultIcon(row, 3);

			int defaultIcon = R.drawable.handball_ball_clip_art;
			
			// Sports without a case keep the handball icon.
			switch (sport) {
			case SPORT_BASKETBALL:
				defaultIcon = R.drawable.basketball_ball_clip_art;
				break;
			case SPORT_HOCKEY:
				defaultIcon = R.drawable.hockey_ball_clip_art;
				break;
			case SPORT_TENNIS:
				defaultIcon = R.drawable.tennis_ball_clip_art;
				break;
			case SPORT_VOLLEYBALL:
				defaultIcon = R.drawable.volleyball_ball_clip_art;
				break;
			case SPORT_SOCCER:
				defaultIcon = R.drawable.soccer_ball_clip_art;
				break;
			case SPORT_NONE:
				defaultIcon = R.drawable.handball_ball_clip_art;
			}
			final ImageView iv = (ImageView) row.findViewById(R.id.game_default);
			if (iv != null) {
				iv.setImageResource(defaultIcon);
			}
		}
	}

	/**
	 * Styles the given row for a table team according to the actual content, i.e. colors the team and displays corresponding
	 * drawables (e.g. promotion or degradation marker).
	 * 
	 * @param row
	 *            the row to fill
	 * @param teamView
	 *            the {@link TextView} to reference to work on the team line
	 * @param item
	 *            the to be filled team content
	 */
	private void styleStandingsRow(final ViewGroup row, final TextView teamView, final Map<String, Object> item) {
		final Resources resources = context.getResources();
		// Highlights the team and shows its logo when the name differs from its favorite name;
		// otherwise the logo is cleared so recycled rows show none.
		if (!item.get("team.name").equals(item.get("team.favoriteName"))) {
			setStandingsColors(row, resources.getColor(R.color.text_highlight_standings), 0);
			loadTeamLogo(row, teamView, R.id.teamLogo, HandballUtils.objectToString(item.get("group.teamLogo")));
		} else {
			setStandingsColors(row, Color.BLACK, resources.getColor(R.color.text_lighter));
			final ImageView iv = (ImageView) row.findViewById(R.id.teamLogo);
			iv.setImageDrawable(null);
		}

		final String marker = HandballUtils.objectToString(item.get("promotionMarker"));
		final View upDownMarker = row.findViewById(R.id.up_down);
		// A "1" marker shows the up arrow, "2" the down arrow, and anything else clears the
		// marker.
		if (marker.equals("1")) {
			setBackground(upDownMarker, resources.getDrawable(R.drawable.up_xml));
		} else if (marker.equals("2")) {
			setBackground(upDownMarker, resources.getDrawable(R.drawable.down_xml));
		} else {
			setBackground(upDownMarker, null);
		}
	}

	/**
	 * Finds a text view and delivers it.
	 * 
	 * @param row
	 *            the to be searched for {@link TextView} container
	 * @param id
	 *            the id of the {@link TextView} to be found
	 * @return the found {@link TextView} or {@code null} if none matches the given id
	 */
	private TextView findTextView(final View row, final int id) {
		return (TextView) row.findViewById(id);
	}

	/**
	 * Updates the games column of a standings header, i.e. sets its visibility according to the current font scale.
	 * 
	 * @param row
	 *            the header to be updated
	 */
	private void updateHeaderGamesVisibility(final View row) {
		if (row.findViewById(R.id.header_teamName) != null) {
			setGoalsVisibility(row, R.id.header_games);
		}
	}

	/**
	 * Binds content to the given row.
	 * 
	 * @param position
	 *            the position of the current row
	 * @param row
	 *            the row to be filled
	 */
	private void bindRow(final int position, final View row) {
		final View homeTeamView = row.findViewById(R.id.homeTeam);
		final View guestTeamView = row.findViewById(R.id.guestTeam);

		if (homeTeamView != null && guestTeamView != null) {
			final Map<String, Object> item = rows.get(position);

			// default to SPORT_NONE if no sport is set
			Sport sport = item.get("group.sport") == null ? Sport.SPORT_NONE : Sport.valueOf(HandballUtils.objectToString(item
					.get("group.sport")));

			// An empty date shows the no-date text, and the original date, when there is one, goes
			// into the time field.
			if (item.get("date").equals("")) {
				((TextView) row.findViewById(R.id.date)).setText(R.string.detail_no_date);
						
				if (!"".equals(item.get("originalDate"))) {
					((TextView) row.findViewById(R.id.time))
							.setText(String.format(
									Application.getInstance().getString(R.string.detail_original_date),
									HandballUtils.objectToString(item.get("originalDate"))));
				}
			}
			
			setAddressVisibility(row, R.id.address_row);
			setAddressLabel(row, R.id.address_label, sport);
			
			setRefereeVisibility(row, R.id.referee_row, HandballUtils.objectToString(item.get("referee")));
			
			setJudgesVisibility(row, R.id.judges_row, HandballUtils.objectToString(item.get("judges")));
			setJudgesLabel(row, R.id.judges_label, sport);
			
			styleGameRow(row, (TextView) homeTeamView, (TextView) guestTeamView, item, sport);

		}
		
		if (showScoreColon) {
			// Only a result equal to a freshly built MatchResult gets the lone colon.
			if (new MatchResult().equals(rows.get(position).get("score"))) {
				((TextView) row.findViewById(R.id.score)).setText(":");
			}
		}

		// A teamName view marks a standings row; game rows are matched by their home and guest
		// team views instead.
		final View teamNameView = row.findViewById(R.id.teamName);
		
		if (teamNameView != null) {
			// table is being displayed
			setGoalsVisibility(row, R.id.games);
			styleStandingsRow((ViewGroup) row, (TextView) teamNameView, rows.get(position));
		}

		if (row instanceof TextView) {
			Logger.log(this, "getView", "View text: " + ((TextView) row).getText().toString());
		}
	}

	private void setAddressLabel(final View row, final int id, Sport sport) {
		final TextView addressTV = (TextView) row.findViewById(id);
		if (addressTV != null) {
			HandballUtils.setTextOrNa(addressTV, HandballUtils.getAddressLabel(sport), false);
		}
	}

	private void setBackground(final View view, Drawable background) {
		// setBackground exists only from Jelly Bean onward, so older devices use the older call.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackgroundDrawable(background);
		} else {
			view.setBackground(background);
		}
	}

	private void setJudgesLabel(final View row, final int id, Sport sport) {
		final TextView judgesTV = (TextView) row.findViewById(id);
		if (judgesTV != null) {
			HandballUtils.setTextOrNa(judgesTV, HandballUtils.getJudgesLabel(sport), false);
		}
	}

	/**
	 * Updates all text views in a standings row to have the given text colors.
	 * 
	 * @param header
	 *            the to be updated row
	 * @param color
	 *            the actual text color to be set
	 * @param countColumnsColor
	 *            an optional text color for the count columns; if {@code 0}, {@code color} is used instead
	 */
	private void setStandingsColors(final View header, final int color, final int countColumnsColor) {
		findTextView(header, R.id.place).setTextColor(color);
		findTextView(header, R.id.teamName).setTextColor(color);
		// A non-zero countColumnsColor applies only to the count columns; place, team name and scores
		// always use color.
		findTextView(header, R.id.games).setTextColor(countColumnsColor != 0 ? countColumnsColor : color);
		findTextView(header, R.id.wins).setTextColor(countColumnsColor != 0 ? countColumnsColor : color);
		findTextView(header, R.id.draws).setTextColor(countColumnsColor != 0 ? countColumnsColor : color);
		findTextView(header, R.id.loses).setTextColor(countColumnsColor != 0 ? countColumnsColor : color);
		findTextView(header, R.id.goals).setTextColor(countColumnsColor != 0 ? countColumnsColor : color);
		findTextView(header, R.id.goalDifference).setTextColor(countColumnsColor != 0 ? countColumnsColor : color);
		findTextView(header, R.id.scores).setTextColor(color);
	}

	/**
	 * Loads the (image) team logo of a team by the given logo file name, and clears the team name view.
	 * 
	 * @param row
	 *            the row to search for the team logo image view
	 * @param teamTextView
	 *            a reference to the text view holding the team name
	 * @param imageView
	 *            the view id of the team logo
	 * @param teamLogo
	 *            the actual team logo file name
	 */
	private void loadTeamLogo(final View row, final TextView teamTextView, final int imageView, final String teamLogo) {
		final ImageView iv = (ImageView) row.findViewById(imageView);

		if (teamLogo == null || teamLogo.equals("")) {
			// clear team logo
			iv.setImageDrawable(null);
			return;
		}

		// The name text is cleared only when a logo is actually loaded, so the logo takes the
		// place of the name.
		teamTextView.setText("");

		iv.setImageBitmap(FileUtils.readImageFromFolder(teamLogo, null));
	}

	/**
	 * Displays a (pre-)defined game result icon for a game row.
	 * 
	 * @param row
	 *            the game row to work on
	 * @param type
	 *            a displaying type: {@code 0} lost, {@code 1} draw (also shows the important marker), {@code 2} won,
	 *            {@code 3} default; other values change nothing
	 */
	private void setGameResultIcon(final View row, final int type) {
		final int iconTypeDefault = 3;
		final int iconTypeWon = 2;
		final int iconTypeDraw = 1;
		// Only 1 (draw) shows the important marker; 0, 2 and 3 hide it.
		switch (type) {
		case iconTypeDefault:
			setChildVisibility(row, R.id.game_default, View.VISIBLE);
			setChildVisibility(row, R.id.game_won, View.GONE);
			setChildVisibility(row, R.id.game_draw, View.GONE);
			setChildVisibility(row, R.id.game_lost, View.GONE);
			setChildVisibility(row, R.id.game_important, View.GONE);
			break;
		case iconTypeWon:
			setChildVisibility(row, R.id.game_default, View.GONE);
			setChildVisibility(row, R.id.game_won, View.VISIBLE);
			setChildVisibility(row, R.id.game_draw, View.GONE);
			setChildVisibility(row, R.id.game_lost, View.GONE);
			setChildVisibility(row, R.id.game_important, View.GONE);
			break;
		case iconTypeDraw:
			setChildVisibility(row, R.id.game_default, View.GONE);
			setChildVisibility(row, R.id.game_won, View.GONE);
			setChildVisibility(row, R.id.game_draw, View.VISIBLE);
			setChildVisibility(row, R.id.game_lost, View.GONE);
			setChildVisibility(row, R.id.game_important, View.VISIBLE);
			break;
		case 0:
			// loss
			setChildVisibility(row, R.id.game_default, View.GONE);
			setChildVisibility(row, R.id.game_won, View.GONE);
			setChildVisibility(row, R.id.game_draw, View.GONE);
			setChildVisibility(row, R.id.game_lost, View.VISIBLE);
			setChildVisibility(row, R.id.game_important, View.GONE);
		}
	}

	/**
	 * Simple {@link View#setVisibility} for the object of the given id, if present in the given row.
	 * 
	 * @param row
	 *            the row (or header) to search
	 * @param id
	 *            the view (container) id
	 * @param visibility
	 *            the determined visibility
	 */
	private void setChildVisibility(final View row, final int id, final int visibility) {
		final View child = row.findViewById(id);
		if (child != null) {
			child.setVisibility(visibility);
		}
	}

	/**
	 * Sets the visibility of the given address row.
	 * 
	 * @param row
	 *            the row to work on
	 * @param id
	 *            the address row id
	 */
	private void setAddressVisibility(final View row, final int id) {
		final View address = row.findViewById(id);
		if (address != null) {
			address.setVisibility(SettingsManager.getInstance().show_address_in_calendar ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Adjusts the visibility of the current judges row for the given actual judges string, i.e. the judges row should be visible
	 * if there's actually something to show <b>and</b> the current settings allow that.
	 * 
	 * @param row
	 *            the actual row to be updated
	 * @param id
	 *            the defined id of the judges row to be updated
	 * @param judges
	 *            the actual string content
	 */
	private void setJudgesVisibility(final View row, final int id, final String judges) {
		final View judgesRow = row.findViewById(id);
		if (judgesRow != null) {
			judgesRow.setVisibility(SettingsManager.getInstance().show_judges_in_calendar
					&& !TextUtils.isEmpty(judges) ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Adjusts the visibility of the current referee row for the given actual referee string, i.e. the referee row should be
	 * visible if there's actually something to show <b>and</b> (the settings allow that or the {@code showReferee} flag is
	 * unset).
	 * 
	 * @param row
	 *            the actual row to be updated
	 * @param id
	 *            the defined id of the referee row to be updated
	 * @param referee
	 *            the actual string content
	 */
	private void setRefereeVisibility(final View row, final int id, final String referee) {
		final View refereeRow = row.findViewById(id);
		if (refereeRow != null) {
			// Hidden when the referee is empty, or when the flag is set and the setting is off;
			// with the flag unset any non-empty referee is shown.
			refereeRow.setVisibility(!SettingsManager.getInstance().show_referee_in_calendar && showReferee
					|| TextUtils.isEmpty(referee) ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Hides the given column for an increased font scale if the layout asks for it, otherwise shows it.
	 * 
	 * @param header
	 *            the row or header to work on
	 * @param id
	 *            the id of the column view
	 */
	private void setGoalsVisibility(final View header, final int id) {
		// The column is hidden only when the font is enlarged and the layout's integer resource is
		// 2; otherwise it is always shown again.
		if (fontScale > 1 && context.getResources().getInteger(R.integer.visibility_standings_goals) == 2) {
			header.findViewById(id).setVisibility(View.GONE);
		} else {
			header.findViewById(id).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View getHeaderView(final int position, final View view, final ViewGroup parent) {
		final View header = super.getHeaderView(position, view, parent);
		if (header.getId() == R.id.header) {
			updateHeaderGamesVisibility(header);
		}
		return header;
	}

	@Override
	public View getView(final int position, final View view, final ViewGroup parent) {
		// Past the end of either count or the row list, no view is returned.
		if (position >= getCount() || position >= rows.size()) {
			return null;
		}
		View row = super.getView(position, view, parent);
		// Empty row maps and views other than R.id.row are returned without being bound.
		if (row.getId() == R.id.row && !rows.get(position).isEmpty()) {
			bindRow(position, row);
		}
		return row;
	}

}
