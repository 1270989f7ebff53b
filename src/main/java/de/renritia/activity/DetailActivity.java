/*
 * onCreate reads the Game extra and finishes at once when it is absent. Otherwise it fills the
 * fixed text views, hides each row or link whose value is empty, and shows the goalscorers, ticker
 * and visit buttons only when the game or its group allows them. Link views store their address in
 * the view tag for OnClickLink. The three button handlers hand the same game on through
 * openGameActivity.
 */
package de.renritia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import de.cronenbergertg.app.R;
import de.renritia.activity.visit.VisitGameActivity;

import app.util.HandballUtils;

import app.main.StyledActionBarActivity;

import app.league.model.Game;

/**
 * Shows one game, handed over as the extra package name + ".game", and leads on to the screens
 * that take the same extra: goalscorers, live ticker and visitor registration.
 */
public class DetailActivity extends StyledActionBarActivity {

	/**
	 * Null only when onCreate has finished the activity early, so the click handlers use it
	 * without a check.
	 */
	private Game game;

	/**
	 * Hides the row when the value is empty; otherwise shows the value in the row's text view.
	 */
	private void setRow(int rowId, int id, String value) {
		// The text is set even for a hidden row, so a null value just leaves the view empty.
		findViewById(rowId).setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
		((TextView) findViewById(id)).setText(value);
	}

	/**
	 * A link view carries its address in its tag; without an address it is hidden.
	 */
	private void setLink(int id, String text, String url) {
		TextView view = findViewById(id);
		view.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
		view.setText(text);
		// OnClickLink casts this tag back to a String; a hidden link keeps a null tag but a GONE
		// view receives no clicks.
		view.setTag(url);
	}

	private void openGameActivity(Class<?> activityClass) {
		Intent intent = new Intent(this, activityClass);
		// Same key that onCreate reads, so the target screens can read the game the same way.
		intent.putExtra(getPackageName() + ".game", game);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The action bar is set up before this check, but the early return stops before any view
		// is filled.
		game = (Game) getIntent().getSerializableExtra(getPackageName() + ".game");
		if (game == null) {
			finish();
			return;
		}

		HandballUtils.setTextViewOrNa(this, R.id.league, game.leagueName);
		HandballUtils.setTextViewOrNa(this, R.id.homeTeam, game.homeTeam.favoriteName);
		HandballUtils.setTextViewOrNa(this, R.id.guestTeam, game.guestTeam.favoriteName);

		// A moved game without a new date shows its original date below the no-date text.
		String date = game.formatDateTime("  ");
		if (!game.hasDateAndTime() && !TextUtils.isEmpty(game.originalDate))
			date += "\n" + String.format(getString(R.string.detail_original_date), game.originalDate);
		((TextView) findViewById(R.id.date)).setText(date);

		// Only results have a score; the half-time holds the extra periods too.
		findViewById(R.id.score_row).setVisibility(Game.isResult(game) ? View.VISIBLE : View.GONE);
		if (Game.isResult(game)) {
			// The score may be null for a result, so null is passed on instead of calling toString
			// on it.
			HandballUtils.setTextViewOrNa(this, R.id.score, game.score == null ? null : game.score.toString());
			HandballUtils.setTextViewOrNa(this, R.id.halfTimeScore, game.getHalfTimeScore());
		}

		// A match day of 0 or below counts as unknown and hides the row; 5 shows "5".
		setRow(R.id.matchDay_row, R.id.matchDay, game.matchDay > 0 ? String.valueOf(game.matchDay) : null);
		setRow(R.id.referee_row, R.id.referee, game.referee);
		setRow(R.id.judges_row, R.id.judges, game.judges);
		((TextView) findViewById(R.id.judges_label)).setText(HandballUtils.getJudgesLabel(game.group.sport));
		// OnClickAddress later uses this same address object for navigation.
		setRow(R.id.address_row, R.id.address, game.address == null ? null : game.address.toString());
		((TextView) findViewById(R.id.address_label)).setText(HandballUtils.getAddressLabel(game.group.sport));
		setRow(R.id.info_row, R.id.info, game.info);
		setRow(R.id.sponsor_row, R.id.sponsor, game.sponsor);

		setLink(R.id.address_weblink, getString(R.string.detail_address_weblink), HandballUtils.buildAddressWeblink(game));
		setLink(R.id.weblink, String.format(getString(R.string.detail_weblink), HandballUtils.getSystemName(game)), HandballUtils.buildWeblinkUrl(game));
		setLink(R.id.stream, getString(R.string.detail_stream), game.stream);
		setLink(R.id.ticketLink, getString(R.string.detail_tickets), game.ticketLink);

		findViewById(R.id.button_goalscorers).setVisibility(game.hasGoalscorers() ? View.VISIBLE : View.GONE);
		findViewById(R.id.button_ticker).setVisibility(game.group.solvoLinEnabled ? View.VISIBLE : View.GONE);
		// Each button's visibility comes only from the game's own flags, independent of the rows
		// above.
		findViewById(R.id.button_visit).setVisibility(game.allowsVisitorRegistration() ? View.VISIBLE : View.GONE);
	}

	public void OnClickAddress(View view) {
		HandballUtils.openNavigation(this, game.address);
	}

	public void OnClickLink(View view) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) view.getTag())));
	}

	public void OnClickGoalscorers(View view) {
		openGameActivity(GoalscorersActivity.class);
	}

	public void OnClickTicker(View view) {
		openGameActivity(SolvoLinActivity.class);
	}

	public void OnClickVisit(View view) {
		openGameActivity(VisitGameActivity.class);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The home button in the action bar acts as back.
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
