/*
 * Supplies a two-page fragment pager: page 0 wraps a ScheduleListFragment and page 1 a
 * ResultsListFragment, each inside a LayoutFragment with its own layout, and both titles come from
 * string resources. Each time the pager re-queries item positions, any PaddedListFragment page
 * gets updateContent(true) before the default position is returned.
 */
package app.solvolin;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import de.cronenbergertg.app.R;
import de.renritia.activity.Application;

import app.fragments.LayoutFragment;
import app.fragments.PaddedListFragment;
import app.fragments.ResultsListFragment;
import app.fragments.ScheduleListFragment;

public class CalendarPagerAdapter extends FragmentPagerAdapter {

	@Override
	public int getItemPosition(Object object) {
	    // getItemPosition runs on each notifyDataSetChanged pass, so this ties a content update to
	    // it; super returns POSITION_UNCHANGED, so existing pages are kept, not recreated.
	    if (object instanceof PaddedListFragment)
	    	((PaddedListFragment) object).updateContent(true);
	    return super.getItemPosition(object);
	}

		
	public CalendarPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public CharSequence getPageTitle(final int position) {
		switch (position) {
		  case 0:
		    return Application.getInstance().getString(R.string.action_calendar_preview);
		
		  case 1:
		    return Application.getInstance().getString(R.string.action_calendar_review);
		
		  default:
			return null;
		}
	}
	
	@Override
	public Fragment getItem(final int position) {
		// Any position other than 0 or 1 returns null; getCount keeps the pager from asking for
		// one.
		Fragment fragment = null;
		switch (position) {
		  case 0:
	      
	        fragment = LayoutFragment.newInstance(ScheduleListFragment.class, R.layout.fragment_calendar_schedule, 0);
	        
	        break;
	      case 1:
		        		
	        fragment = LayoutFragment.newInstance(ResultsListFragment.class, R.layout.fragment_calendar_results, 0);
    
	        break;
		      
	      default:
		}
		return fragment;
	}
	
	@Override
	public int getCount() {
		// Must match the cases in getItem and getPageTitle, or the pager receives a null fragment.
		return 2;
	}
	
}
