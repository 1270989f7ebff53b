/*
 * Shows goalscorer statistics for a game or a squad that arrives as a serialized intent extra.
 * onCreate reads the game extra first and falls back to the squad extra; for a game it also fills
 * the result header through showGame. Each player's stats become a field map, and the maps go to
 * GoalscorersPagerAdapter, whose pages are shown under a tab strip over a team watermark. The
 * action bar's up button returns through onBackPressed.
 */
package de.renritia.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import de.cronenbergertg.app.R;
import de.renritia.widget.PagerSlidingTabStrip;

import app.util.HandballUtils;
import app.util.Logger;

import app.control.FileUtils;

import app.main.StyledActionBarActivity;

import app.league.model.Game;
import app.league.model.Goalscorers;
import app.league.model.PlayerStats;
import app.league.model.Sport;
import app.league.model.Squad;
import app.league.model.TeamBackground;

import app.solvolin.GoalscorersPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class GoalscorersActivity extends StyledActionBarActivity {

	private void setTextById(int id, String value) {
		HandballUtils.setTextViewOrNa(this, id, value);
	}

	/**
	 * Makes the game header visible and hides the ticker hint; score and half-time score are
	 * written only when present, so otherwise those views keep their layout text.
	 */
	private void showGame(Game game) {
		findViewById(R.id.game_info).setVisibility(View.VISIBLE);
		findViewById(R.id.ticker_hint).setVisibility(View.GONE);

		setTextById(R.id.league, game.leagueName);
		setTextById(R.id.homeTeam, game.homeTeam.name);
		setTextById(R.id.guestTeam, game.guestTeam.name);

		if(game.score != null)
			setTextById(R.id.score, game.score.toString());
		if(game.halfTimeScore != null)
			setTextById(R.id.halfTimeScore, game.halfTimeScore.toString());

		// With no scores, or zero scores, the winner, draw and loser markers keep their layout
		// visibility.
		if(game.scores == null || game.scores.isZero())
			return;

		// The sign of diff picks the markers from the home side's view, e.g. pointsFor 2 and
		// pointsAgainst 0 give diff 2, so home winner and guest loser show; 1 and 1 give 0, so
		// both sides show draw.
		int diff = game.scores.pointsFor - game.scores.pointsAgainst;
		if(diff < 0) {
			findViewById(R.id.home_winner).setVisibility(View.GONE);
			findViewById(R.id.home_draw).setVisibility(View.GONE);
			findViewById(R.id.home_loser).setVisibility(View.VISIBLE);
			findViewById(R.id.guest_winner).setVisibility(View.VISIBLE);
			findViewById(R.id.guest_draw).setVisibility(View.GONE);
			findViewById(R.id.guest_loser).setVisibility(View.GONE);
		} else if (diff > 0) {
			findViewById(R.id.home_winner).setVisibility(View.VISIBLE);
			findViewById(R.id.home_draw).setVisibility(View.GONE);
			findViewById(R.id.home_loser).setVisibility(View.GONE);
			findViewById(R.id.guest_winner).setVisibility(View.GONE);
			findViewById(R.id.guest_draw).setVisibility(View.GONE);
			findViewById(R.id.guest_loser).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.home_winner).setVisibility(View.GONE);
			findViewById(R.id.home_draw).setVisibility(View.VISIBLE);
			findViewById(R.id.home_loser).setVisibility(View.GONE);
			findViewById(R.id.guest_winner).setVisibility(View.GONE);
			findViewById(R.id.guest_draw).setVisibility(View.VISIBLE);
			findViewById(R.id.guest_loser).setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goalscorers);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// hide game info by default. will be shown and set by showGame
		findViewById(R.id.game_info).setVisibility(View.GONE);

		Game game = null;
		Squad squad = null;

		Goalscorers goalscorers = null;
		TeamBackground background;
		Sport sport;

		// The game extra wins over the squad extra; both keys are the package name plus a suffix.
		// Without either extra the activity returns with the header hidden and no pager.
		if((game = (Game) getIntent().getSerializableExtra(getPackageName() + ".game")) != null) {
			showGame(game);
			if(game.hasGoalscorers())
				goalscorers = game.goalscorers;
			background = game.group.teamBackground;
			sport = game.group.sport;
		} else if((squad = (Squad) getIntent().getSerializableExtra(getPackageName() + ".squad")) != null) {
			if(squad.hasGoalscorers())
				goalscorers = squad.goalscorers;
			background = squad.group.teamBackground;
			sport = squad.group.sport;
		} else {
			return;
		}

		// goalscorers stays null when hasGoalscorers is false; the case is logged and reported,
		// and the screen stays empty.
		if(goalscorers == null) {
			String msg = "Game or squad has no goalscorers! User should not be able to start this activity.";
			Logger.info(this, "onCreate", msg);
			Application.reportException(new Exception("GoalscorersActivity." + "onCreate: " + msg));
			return;
		}

		ArrayList<HashMap<String, Object>> goalscorersAllTeams = new ArrayList<HashMap<String, Object>>();

		// Each PlayerStats becomes a map holding the values of the fields listed in
		// PlayerStats.FIELDS.
		for(PlayerStats gs : goalscorers.players)
			goalscorersAllTeams.add(HandballUtils.getFieldValues(gs, PlayerStats.FIELDS));

		if (goalscorersAllTeams.isEmpty()) {
			Logger.info(this, "onCreate", "No goalscorers were found...");
			return;
		}

		// Initiate page slider
		ViewPager pager = findViewById(R.id.pager);
		// squad != null is true only when started from the squad extra, because the game extra is
		// checked first.
		GoalscorersPagerAdapter goalscorersPagerAdapter =
				new GoalscorersPagerAdapter(getSupportFragmentManager(), goalscorersAllTeams, sport, squad != null, goalscorers.hasCards, goalscorers.hasTimePenalties, goalscorers.hasGoalsPenalty);

		pager.setAdapter(goalscorersPagerAdapter);
		// A limit of the page count minus one keeps every page alive, e.g. three pages give a
		// limit of two.
		pager.setOffscreenPageLimit(goalscorersPagerAdapter.getCount() - 1);

		// initiate tab indicator
		PagerSlidingTabStrip tabs = findViewById(R.id.tabs);
		tabs.setViewPager(pager);
		// The tabs are hidden unless cards or time penalties exist; hasGoalsPenalty alone does not
		// show them.
		if(!goalscorers.hasCards && !goalscorers.hasTimePenalties)
			tabs.setVisibility(View.GONE);

		// Watermark in background
		FileUtils.setImage(this, R.id.watermark, background);

		Logger.info(this, "onCreate", "Finished rendering view");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up arrow behaves like the back button.
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
