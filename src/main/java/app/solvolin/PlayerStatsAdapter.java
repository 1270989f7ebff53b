/*
 * Shows or hides the stat columns of player-stat headers and rows according to the list type
 * ("goals", "penalties" or "lineup"), the sport and four column flags. getHeaderView and getView
 * both let the striped parent inflate and fill the view, then look up column views by id and set
 * their visibility; the header also picks the penalty-goal label and red-card icon by sport.
 * Header and row apply the same rules to parallel ids (header_goals versus goals), so the columns
 * line up only while both methods are edited together.
 */
package app.solvolin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.cronenbergertg.app.R;

import app.league.model.Sport;
import app.util.HandballUtils;

import java.util.List;
import java.util.Map;

/**
 * A list adapter handling the displaying of player stats in headers and rows.
 * 
 *
 */
public class PlayerStatsAdapter extends StripedAdapter {

	/**
	 * The kind of stats shown: "goals", "penalties" or "lineup".
	 */
	private final String type;
	/**
	 * Column flags fixed at construction; the short constructor sets all four to false.
	 */
	private final boolean showAverages;
	private final boolean showTimePenalties;
	private final boolean showCards;
	private final boolean showPenalties;
	/**
	 * Switched on in getHeaderView, so it must not be null there, or the switch throws a
	 * NullPointerException.
	 */
	private final Sport sport;

	/**
	 * Public {@link PlayerStatsAdapter} constructor that passes arguments to the other constructor, with all optional columns
	 * hidden.
	 * 
	 * @param context
	 *            the context to use for inflating header and row views
	 * @param rows
	 *            the actual content of rows, should be a list of hash maps
	 * @param headerLayout
	 *            the header layout to inflate
	 * @param rowLayout
	 *            the row layout to inflate
	 * @param from
	 *            a list of content fields (not evaluated here)
	 * @param to
	 *            a list of IDs of views to fill with content (not evaluated here either)
	 * @param headerGroupedField
	 *            which content field is being used for grouping header items (not used here either)
	 */
	public PlayerStatsAdapter(final Context context, final List<? extends Map<String, Object>> rows, final int headerLayout,
			final int rowLayout, final String[] from, final int[] to, final String headerGroupedField, Sport sport, String type) {
		// Delegates with averages, cards, time penalties and penalty goals all off, so each type
		// shows only its columns that no flag controls.
		this(context, rows, headerLayout, rowLayout, from, to, headerGroupedField, sport, type, false, false, false, false);
	}

	/**
	 * Flag order is averages, cards, time penalties, penalty goals; the fields are assigned in a
	 * different order, so match by name, not position.
	 */
	public PlayerStatsAdapter(final Context context, final List<? extends java.util.Map<String, Object>> rows, final int headerLayout,
			final int rowLayout, final String[] from, final int[] to, final String headerGroupedField, Sport sport, String type,
			boolean showAverages, boolean showCards, boolean showTimePenalties, boolean showPenalties) {
		// Through StripedAdapter this also turns the GamesAdapter referee and score-colon flags
		// off.
		super(context, rows, headerLayout, rowLayout, from, to, headerGroupedField);
		this.sport = sport;
		this.type = type;
		this.showAverages = showAverages;
		this.showTimePenalties = showTimePenalties;
		this.showCards = showCards;
		this.showPenalties = showPenalties;
	}

	@Override
	public View getHeaderView(final int position, final View view, final ViewGroup parent) {
		// Every view looked up below except appearances is used without a null check, so the
		// header layout must contain each of them.
		View header = super.getHeaderView(position, view, parent);
		
		View goals = header.findViewById(R.id.header_goals);
		View goalsAvg = header.findViewById(R.id.header_goals_average);
		TextView goalsPenalty = (TextView) header.findViewById(R.id.header_goalsPenalty);
		View goalsPenaltyAvg = header.findViewById(R.id.header_goalsPenalty_average);
		View cards = header.findViewById(R.id.header_cards);
		View cardsAvg = header.findViewById(R.id.header_cards_average);
		ImageView cards_red = (ImageView) header.findViewById(R.id.header_cards_red);		
		View timePenalties = header.findViewById(R.id.header_timePenalties);
		View timePenaltiesAvg = header.findViewById(R.id.header_timePenalties_average);
		View appearances = header.findViewById(R.id.header_appearances);

		// The header position indexes rows directly; a position past the end returns the header as
		// the parent built it.
		if (null != rows && rows.size() > position) {

			Map<String, Object> item = rows.get(position);
			
			// An unknown type matches no branch and leaves column visibility as the parent left
			// it; type itself must not be null.
			if (type.equals("penalties")) {
						
				goals.setVisibility(View.GONE);
				goalsAvg.setVisibility(View.GONE);
				goalsPenalty.setVisibility(View.GONE);
				goalsPenaltyAvg.setVisibility(View.GONE);
				cards.setVisibility(showCards ? View.VISIBLE : View.GONE);
				cardsAvg.setVisibility(showAverages && showCards ? View.VISIBLE : View.GONE);
				// Time penalties need both the flag and a sport for which Sport.hasTimePenalties
				// is true; with the flag on but such a sport missing, both columns stay hidden.
				if (showTimePenalties && Sport.hasTimePenalties(sport)) {
					timePenalties.setVisibility(View.VISIBLE);
					timePenaltiesAvg.setVisibility(showAverages ? View.VISIBLE : View.GONE);
				} else {
					timePenalties.setVisibility(View.GONE);
					timePenaltiesAvg.setVisibility(View.GONE);
				}
		
			} else if (type.equals("goals")) {
				
				// goals
				goals.setVisibility(View.VISIBLE);
				// Penalty-goal averages need both flags: showAverages true with showPenalties
				// false shows goals and its average but hides both penalty columns.
				goalsAvg.setVisibility(showAverages ? View.VISIBLE : View.GONE);
				goalsPenalty.setVisibility(showPenalties ? View.VISIBLE : View.GONE);
				goalsPenaltyAvg.setVisibility(showAverages && showPenalties ? View.VISIBLE : View.GONE);
				cards.setVisibility(View.GONE);
				cardsAvg.setVisibility(View.GONE);
				timePenalties.setVisibility(View.GONE);
				timePenaltiesAvg.setVisibility(View.GONE);
				
			} else if (type.equals("lineup")) {
				
				// Staff entries, marked by isStaff "1", hide the goal columns.
				if ("1".equals(HandballUtils.objectToString(item.get("isStaff")))) {
					goals.setVisibility(View.GONE);
					goalsPenalty.setVisibility(View.GONE);						
				} else {
					goals.setVisibility(View.VISIBLE);
					goalsPenalty.setVisibility(View.VISIBLE);						
				}
				// Lineup ignores the flags: cards always show and time penalties follow the sport
				// alone.
				cards.setVisibility(View.VISIBLE);
				timePenalties.setVisibility(Sport.hasTimePenalties(sport) ? View.VISIBLE : View.GONE);						
			
				// in lineup average stats are never displayed
				goalsPenaltyAvg.setVisibility(View.GONE);						
				goalsAvg.setVisibility(View.GONE);
				cardsAvg.setVisibility(View.GONE);
				timePenaltiesAvg.setVisibility(View.GONE);
			}
			
			// Some layouts have no appearances column, hence the null check; where present it
			// follows showAverages in every type.
			if (appearances != null) {
				appearances.setVisibility(showAverages ? View.VISIBLE : View.GONE);
			}
			
			// Only two sports change these defaults: hockey swaps the red-card icon and soccer
			// swaps the penalty-goal label; every other sport falls through the switch unchanged.
			int goalsPenaltyTextId = R.string.list_goalscorers_goalsPenalty;
			int redCardImageId = R.drawable.ic_soccer_redcard_black_36dp;
			
			switch (sport) {
			case SPORT_HOCKEY:
				redCardImageId = R.drawable.ic_hockey_redcard_black_36dp;
				break;
			case SPORT_SOCCER:
				goalsPenaltyTextId = R.string.list_goalscorers_goalsPenalty_soccer;
				break;
			}
			
			goalsPenalty.setText(goalsPenaltyTextId);
			cards_red.setImageResource(redCardImageId);
			
		}

		return header;
	}

	@Override
	public View getView(final int position, final View view, final ViewGroup parent) {
		// The parent builds and binds the row; the lookups below assume the row layout has each
		// column id, as only appearances is null-checked.
		View row = super.getView(position, view, parent);
		
		View goals = row.findViewById(R.id.goals);
		View goalsAvg = row.findViewById(R.id.goals_average);
		View goalsPenalty = row.findViewById(R.id.goalsPenalty);
		View goalsPenaltyAvg = row.findViewById(R.id.goalsPenalty_average);
		View cards = row.findViewById(R.id.cards);
		View cardsAvg = row.findViewById(R.id.cards_average);
		View timePenalties = row.findViewById(R.id.timePenalties);
		View timePenaltiesAvg = row.findViewById(R.id.timePenalties_average);
		View appearances = row.findViewById(R.id.appearances);
		
		// Same bounds check as the header; rows is the field inherited from GamesAdapter.
		if (null != rows && rows.size() > position) {

			Map<String, Object> item = rows.get(position);
			
			if (type.equals("penalties")) {
						
				goals.setVisibility(View.GONE);
				goalsAvg.setVisibility(View.GONE);
				goalsPenalty.setVisibility(View.GONE);
				goalsPenaltyAvg.setVisibility(View.GONE);
				cards.setVisibility(showCards ? View.VISIBLE : View.GONE);
				cardsAvg.setVisibility(showAverages && showCards ? View.VISIBLE : View.GONE);
				if (showTimePenalties && Sport.hasTimePenalties(sport)) {
					timePenalties.setVisibility(View.VISIBLE);
					timePenaltiesAvg.setVisibility(showAverages ? View.VISIBLE : View.GONE);
				} else {
					timePenalties.setVisibility(View.GONE);
					timePenaltiesAvg.setVisibility(View.GONE);
				}
		
			} else if (type.equals("goals")) {
				
				// goals
				goals.setVisibility(View.VISIBLE);
				goalsAvg.setVisibility(showAverages ? View.VISIBLE : View.GONE);
				goalsPenalty.setVisibility(showPenalties ? View.VISIBLE : View.GONE);
				goalsPenaltyAvg.setVisibility(showAverages && showPenalties ? View.VISIBLE : View.GONE);
				cards.setVisibility(View.GONE);
				cardsAvg.setVisibility(View.GONE);
				timePenalties.setVisibility(View.GONE);
				timePenaltiesAvg.setVisibility(View.GONE);
				
				
			} else if (type.equals("lineup")) {
				
				// Each row checks its own item, so staff and player rows in one list get different
				// goal columns.
				if ("1".equals(HandballUtils.objectToString(item.get("isStaff")))) {
					goals.setVisibility(View.GONE);
					goalsPenalty.setVisibility(View.GONE);
				} else {
					goals.setVisibility(View.VISIBLE);
					goalsPenalty.setVisibility(View.VISIBLE);						
				}
				cards.setVisibility(View.VISIBLE);
				timePenalties.setVisibility(Sport.hasTimePenalties(sport) ? View.VISIBLE : View.GONE);						
			
				// in lineup average stats are never displayed
				goalsPenaltyAvg.setVisibility(View.GONE);						
				goalsAvg.setVisibility(View.GONE);
				cardsAvg.setVisibility(View.GONE);
				timePenaltiesAvg.setVisibility(View.GONE);
			}
			
			if (appearances != null) {
				appearances.setVisibility(showAverages ? View.VISIBLE : View.GONE);
			}
		}
		
		return row;
	}

}
