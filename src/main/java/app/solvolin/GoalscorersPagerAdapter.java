package app.solvolin;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import de.cronenbergertg.app.R;
import de.renritia.activity.Application;

import java.util.ArrayList;
import java.util.HashMap;

import app.fragments.GoalscorersFragment;
import app.league.model.Sport;

/**
 * A {@link FragmentPagerAdapter} for showing the handball scorer list in a view pager.
 * 
 *
 */
public class GoalscorersPagerAdapter extends FragmentPagerAdapter {

	/**
	 * The list of items to display.
	 */
	private final ArrayList<HashMap<String, Object>> items;
	private final Sport sport;
	private final boolean showAverages;
	private final boolean showCards;
	private final boolean showTimePenalties;
	private final boolean showPenaltyGoals;

	/**
	 * Public {@link GoalscorersPagerAdapter} constructor, used for passing a parent {@link FragmentManager} to this class.
	 * 
	 * @param fm
	 *            the parent {@link FragmentManager} to use
	 * @param items
	 *            the items to display
	 */
	public GoalscorersPagerAdapter(final FragmentManager fm, final ArrayList<HashMap<String, Object>> items, Sport sport,
			boolean showAverages, boolean showCards, boolean showTimePenalties, boolean showPenaltyGoals) {
		super(fm);
		this.items = items;
		this.sport = sport;
		this.showAverages = showAverages;
		this.showCards = showCards;
		this.showTimePenalties = showTimePenalties;
		this.showPenaltyGoals = showPenaltyGoals;
	}

	@Override
	public int getCount() {
		// With neither cards nor time penalties shown only one page exists, so only position 0, the
		// goals page, is ever requested.
		return !showCards && !showTimePenalties ? 1 : 2;
	}

	@Override
	public CharSequence getPageTitle(final int position) {
		switch (position) {
		case 0:
			return Application.getInstance().getString(R.string.action_goalscorers_goals);

		case 1:
			return Application.getInstance().getString(R.string.action_goalscorers_penalties);

		default:
			return null;
		}
	}

	@Override
	public Fragment getItem(final int position) {
		// Any position other than 0 is treated as the penalties page.
		final String type = position == 0 ? "goals" : "penalties";
		return new GoalscorersFragment(items, sport, type, showAverages, showCards, showTimePenalties, showPenaltyGoals);
	}

}
