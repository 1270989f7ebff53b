/*
 * Fills a squad member page with a player's number, name, position and three HTML cards: personal
 * info, career and stats. Each card is built as a string in which appendSection skips empty values
 * and separates filled sections with a rule, and the result is rendered through Html.fromHtml. An
 * empty info or career card shows a no-info paragraph, and the stats card is hidden when
 * buildStatsHtml returns null, as StaffInfoFragment does.
 */
package app.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.cronenbergertg.app.R;

import app.control.SettingsManager;
import app.league.model.Player;
import app.util.HandballUtils;
import app.util.Logger;

public class PlayerInfoFragment extends SquadMemberFragment {
	
	protected Player player;

	/**
	 * Returns null with no player; bindViews is only reached with a player set.
	 */
	private String buildInfoHtml() {
		if (player == null) return null;
		
		StringBuilder stringBuilder = new StringBuilder();
		appendRow(stringBuilder, R.string.player_nickname, player.nickname);
		if (player.group != null) {
			int sideLabelResId;
			// Soccer players get the foot label for dominantSide, all other sports the hand label.
			switch (player.group.sport) {
				case SPORT_SOCCER:
					sideLabelResId = R.string.player_foot;
					break;
				default:
					sideLabelResId = R.string.player_hand;
					break;
			}
			appendRow(stringBuilder, sideLabelResId, player.dominantSide);
		}
		
		// Height and weight share one section, and a slash is added only when the other part is
		// already there. Example: height 1.92 and weight 95 give "1.92m / 95kg"; weight alone
		// gives "95kg" under the weight label only.
		String left = "", right = "";
		
		if (player.height > 0) {
			left = getString(R.string.player_size);
			right = String.format(HandballUtils.getDefaultLocale(), "%.2fm", player.height);
		}
		
		if (player.weight > 0) {			
			left = TextUtils.isEmpty(left) ? left : left + " / ";
			left += getString(R.string.player_weight);
			right = TextUtils.isEmpty(right) ? right : right + " / ";
			right += String.format(HandballUtils.getDefaultLocale(), "%dkg", player.weight);
		}
		
		appendSection(stringBuilder, left, right);
		
		// Both are reset so birth data starts a new section; an empty value here makes
		// appendSection skip it.
		left = right = "";
		
		if (!TextUtils.isEmpty(player.birthDate)) {
			// A date of digits only, such as "1990", is treated as a year and gets the birth year
			// label.
			left = TextUtils.isDigitsOnly(player.birthDate) ? getString(R.string.player_birth_year) : getString(R.string.player_birthday);
			right = player.birthDate;
		}
		
		if (!TextUtils.isEmpty(player.birthplace)) {
			left = TextUtils.isEmpty(left) ? left : left + " / ";
			left += getString(R.string.player_birthplace);
			right = TextUtils.isEmpty(right) ? right : right + " / ";
			right += player.birthplace;
		}
		
		appendSection(stringBuilder, left, right);
		
		appendRow(stringBuilder, R.string.player_marital_status, player.maritalStatus);
		appendRow(stringBuilder, R.string.player_nationality, player.nationality);
		appendRow(stringBuilder, R.string.player_hobbies, player.hobbies);
		appendRow(stringBuilder, R.string.player_life_motto, player.lifeMotto);
		appendRow(stringBuilder, R.string.player_more, player.moreInfo);
		
		if (stringBuilder.length() == 0) {
			stringBuilder.append("<p>").append(getString(R.string.player_no_info)).append("</p>");
		}
		
		return stringBuilder.toString();
	}
	
	private String buildVitaHtml() {
		StringBuilder stringBuilder = new StringBuilder();
		appendCareerRows(stringBuilder);
		
		if (stringBuilder.length() == 0) {
			stringBuilder.append("<p>").append(getString(R.string.player_no_info)).append("</p>");
		}
		
		return stringBuilder.toString();
	}

	private void bindViews() {
		TextView infoTextView = (TextView) root.findViewById(R.id.squad_player_info);
		infoTextView.setText(Html.fromHtml(buildInfoHtml()));

		TextView vitaTextView = (TextView) root.findViewById(R.id.squad_player_vita);
		vitaTextView.setText(Html.fromHtml(buildVitaHtml()));

		View statsCard = root.findViewById(R.id.squad_player_stats_card);

		// buildStatsHtml is called again below to fill the text, so it has to give the same result
		// on both calls.
		if (buildStatsHtml() != null) {
			statsCard.setVisibility(View.VISIBLE);

			TextView statsTextView = (TextView) root.findViewById(R.id.squad_player_stats);
			statsTextView.setText(Html.fromHtml(buildStatsHtml()));
		} else {
			statsCard.setVisibility(View.GONE);
		}
	}

	protected void appendRow(StringBuilder stringBuilder, int labelResId, String value) {
		appendSection(stringBuilder, getString(labelResId), value);
	}

	/**
	 * Empty or null values add nothing; otherwise a rule goes before every section but the first,
	 * the label is bold, and line breaks in the value, with or without a carriage return, become
	 * <br /> tags.
	 */
	protected void appendSection(StringBuilder stringBuilder, String label, String value) {
		if (TextUtils.isEmpty(value)) return;

		if (stringBuilder.length() > 0) {
			stringBuilder.append("<hr />");
		}

		stringBuilder.append(String.format(HandballUtils.getDefaultLocale(), "<strong>&nbsp;<br />%s</strong>" + "<p>%s</p>", label, value.replaceAll("\\r?\\n", "<br />")));
	}

	protected void appendCareerRows(StringBuilder stringBuilder) {
		// With a settings text set, the active-since label is built from the alternate format
		// string around it; otherwise the plain label is used.
		String activeSinceText = SettingsManager.getInstance().squad_active_since_text;

		String text = TextUtils.isEmpty(activeSinceText) ? getString(R.string.player_active_since) : String.format(HandballUtils.getDefaultLocale(), getString(R.string.player_active_since_alternate), activeSinceText);

		appendSection(stringBuilder, text, player.activeSince);
		appendRow(stringBuilder, R.string.player_contract_until, player.contractUntil);
		appendRow(stringBuilder, R.string.player_previous_clubs, player.previousClubs);
		appendRow(stringBuilder, R.string.player_greatest_achievements, player.achievements);
		// Zero counts map to an empty string, which appendRow drops. Example: throwingRate 45.5
		// becomes "45.50%", and 120 games with 300 goals become "120 / 300"; goals show only when
		// games is above zero.
		appendRow(stringBuilder, R.string.player_throwing_rate, player.throwingRate > 0 ? String.format(HandballUtils.getDefaultLocale(), "%.2f%%", player.throwingRate) : "");
		appendRow(stringBuilder, R.string.player_first_division_games_goals, player.firstDivisionGames > 0 ? String.format(HandballUtils.getDefaultLocale(), "%d / %d", player.firstDivisionGames, player.firstDivisionGoals) : "");
		appendRow(stringBuilder, R.string.player_international_games_goals, player.internationalGames > 0 ? String.format(HandballUtils.getDefaultLocale(), "%d / %d", player.internationalGames, player.internationalGoals) : "");
	}

	protected String buildStatsHtml() {
		StringBuilder stringBuilder = new StringBuilder();

		if (player.goals > 0) {
			appendRow(stringBuilder, R.string.player_goals, String.format(HandballUtils.getDefaultLocale(), "%d", player.goals));
		}

		// null rather than an empty string tells bindViews to hide the stats card.
		if (stringBuilder.length() == 0) {
			return null;
		} else {
			return stringBuilder.toString();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The item comes from the "item" argument set by the pager adapter; with a null item the
		// page shows only the inflated layout.
		player = (Player) item;
		
		if (player != null) {
			photo = player.photoName;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = super.onCreateView(inflater, container, savedInstanceState);
		
		if (player == null) {
			return root;
		}
		
		Logger.log(this, "onCreateView", "Creating " + getClass().getSimpleName() + " for player " + player.number);
		
		TextView squadPlayerNumberTextView = (TextView) root.findViewById(R.id.squad_player_number);
		TextView squadPlayerNameTextView = (TextView) root.findViewById(R.id.squad_player_name);
		TextView squadPlayerPositionTextView = (TextView) root.findViewById(R.id.squad_player_position);
		
		squadPlayerNumberTextView.setText(player.number);
		squadPlayerNameTextView.setText(player.name);
		squadPlayerPositionTextView.setText(player.position);
		// The position line is removed from the layout when the player has no position.
		squadPlayerPositionTextView.setVisibility(TextUtils.isEmpty(player.position) ? View.GONE : View.VISIBLE);
		
		bindViews();
		
		return root;
	}
	
	@Override
	protected void onPageSelected() {
		Logger.log(this, "onPageSelected", "Player " + player.number + " was selected");
		
		super.onPageSelected();
	}
	
	@Override
	protected int getPlaceholderRes() {
		// Gender "w" selects the alternate placeholder portrait; any other or empty value gets the
		// default one.
		return ((!TextUtils.isEmpty(player.gender) && player.gender.equals("w") ? R.drawable.no_image_portrait_w : R.drawable.no_image_portrait));
	}
	
	@Override
	protected int getImageViewId() {
		return R.id.squad_member_image;
	}

}
