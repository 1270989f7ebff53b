package app.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.cronenbergertg.app.R;
import de.renritia.activity.Application;

import app.control.DataManager;
import app.util.Logger;

/**
 * This pager adapter handles the multiple fragments of the main pager
 * by instantiating them when needed and caching them.
 *
 * The position of the page is defined by the following list:
 * - 0: Standings
 * - 1: Results
 * - 2: Schedule
 * - 3: Squad
 *
 * Depending on the data source, the pager has 3 or 4 pages.
 */
public class MainPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    private int initialPosition;
    /**
     * Starts at 3 and is recomputed on every data-set change.
     */
    private int pageCount = 3;
    private boolean pendingUpdate;
    /**
     * Fragments are cached by position, so each page reuses one instance.
     */
    private SparseArray<Fragment> fragmentCache = new SparseArray<>();

    public MainPagerAdapter(androidx.fragment.app.FragmentManager fm) {
        super(fm);
    }

    /**
     * Only PaddedListFragment pages refresh, using the pending-update flag as their scroll-restore
     * argument.
     */
    private void updateFragment(Object fragment) {
        if (fragment instanceof PaddedListFragment) {
            PaddedListFragment listFragment = (PaddedListFragment) fragment;
            Logger.log(this, "getItemPosition", "Updating item " + listFragment.getClass().getSimpleName());
            listFragment.updateContent(pendingUpdate);
        } else {
            Logger.log(this, "getItemPosition", "Got non-updatable fragment of type " + fragment.getClass().getName());
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Logger.log(this, "destroyItem", "Destroying item at position " + position +
                ", object: " + object);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    /*
     * Returns -2 (position none) for the squad page while the pager has fewer
     * than 4 pages, so that it is removed
     */
    @Override
    public int getItemPosition(Object fragment) {
        // Every position lookup also refreshes the fragment's content.
        updateFragment(fragment);
        // -2 drops the squad page when the count falls to 3.
        if (fragment instanceof SquadFragment && pageCount < 4) {
            return POSITION_NONE;
        } else {
            return super.getItemPosition(fragment);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return Application.getInstance().getString(R.string.action_standings);
            case 1:
                return Application.getInstance().getString(R.string.action_results);
            case 2:
                return Application.getInstance().getString(R.string.action_schedule);
            case 3:
                return Application.getInstance().getString(R.string.action_squad);
        }
        // Positions outside 0 to 3 have no title.
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Logger.log(this, "instantiateItem", "Instantiating item at position " + position);
        Object object = super.instantiateItem(container, position);
        // Fresh or restored pages are refreshed as soon as they are instantiated.
        updateFragment(object);
        return object;
    }

    @Override
    public void notifyDataSetChanged() {
        Logger.log(this, "notifyDataSetChanged", "Data set has changed");
        // There are 4 pages only when season data exist and holds a squad; this must run before
        // super so the pager sees the new count.
        pageCount =
                (getDataSource().seasonData != null && (getDataSource().seasonData.firstValue() != null)) ? 4 : 3;
        super.notifyDataSetChanged();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        Logger.log(this, "restoreState", "Restoring state");
        super.restoreState(state, loader);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // A cached fragment is returned as is, so its arguments from newInstance stay unless
        // replaced below.
        if (fragmentCache.get(position) != null) {
            fragment = fragmentCache.get(position);
        } else {
            switch (position) {
                case 0:
                    fragment = LayoutFragment.newInstance(StandingsFragment.class,
                            R.layout.fragment_standings, 0);
                    break;
                case 1:
                    fragment = LayoutFragment.newInstance(ResultsFragment.class,
                            R.layout.fragment_results, 0);
                    break;
                case 2:
                    fragment = LayoutFragment.newInstance(ScheduleFragment.class,
                            R.layout.fragment_schedule, 0);
                    break;
                case 3:
                    fragment = LayoutFragment.newInstance(SquadFragment.class,
                            R.layout.fragment_squad, 0);
                    break;
                default:
                    throw new RuntimeException("Invalid item position " + position);
            }
            fragmentCache.put(position, fragment);
        }
        // These arguments replace the layout id bundle from newInstance, so the layout must then
        // come from another source.
        if (initialPosition > 0) {
            Bundle args = new Bundle();
            args.putBoolean("initial_position", true);
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * The page at position, once the pager has created it; null before.
     */
    public Fragment getFragment(int position) {
        return fragmentCache.get(position);
    }

    /**
     * Overridden by subclasses to switch the data source that pageCount is read from.
     */
    protected DataManager getDataSource() {
        return DataManager.getInstance();
    }

    /**
     * Passed to updateContent as restoreListPosition.
     */
    public void setPendingUpdate(boolean updateState) {
        pendingUpdate = updateState;
    }

    /*
     * While the initial position is above 0, every fragment handed out gets
     * the argument initial_position
     */
    public void setInitialPosition(int position) {
        initialPosition = position;
    }
}
