/*
 * Supplies the pages of a ticker pager: an events page plus home and guest lineup pages. They are
 * built from the lists and sport handed to the constructor. Each fragment is created once on first
 * access and cached. getItem and the public getters therefore return the same instances, so
 * callers reach the pages the pager displays. The lineup flag only changes how many pages are
 * exposed.
 */
package app.solvolin;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import de.cronenbergertg.app.R;
import de.renritia.activity.Application;

import app.fragments.SolvoLinEventsFragment;
import app.fragments.SolvoLinLineupFragment;

import app.league.model.Sport;

import java.util.ArrayList;
import java.util.HashMap;

public class SolvoLinPagerAdapter extends FragmentPagerAdapter {
    /**
     * Kept by reference and passed to the fragments when they are first built, so these lists are
     * shared with them.
     */
    private final ArrayList<HashMap<String, Object>> events;
    private final ArrayList<HashMap<String, Object>> homeLineup;
    private final ArrayList<HashMap<String, Object>> guestLineup;
    private final Sport sport;

    /**
     * Null until ensureFragments runs; after that the same instance is reused for every request.
     */
    private SolvoLinEventsFragment eventsPage;
    private SolvoLinLineupFragment homePage;
    private SolvoLinLineupFragment guestPage;
    private boolean hasLineup = false;

    public SolvoLinPagerAdapter(FragmentManager fm,
                                  ArrayList<HashMap<String, Object>> events,
                                  ArrayList<HashMap<String, Object>> homeLineup,
                                  ArrayList<HashMap<String, Object>> guestLineup,
                                  Sport sport) {
        super(fm);
        this.events = events;
        this.homeLineup = homeLineup;
        this.guestLineup = guestLineup;
        this.sport = sport;
    }

    /**
     * Creates any fragment still missing. It is called from getItem and each getter, so the pages
     * exist whichever is reached first.
     */
    private void ensureFragments() {
        if (eventsPage == null) {
            eventsPage = new SolvoLinEventsFragment(this.events, this.sport);
        }
        if (homePage == null) {
            this.homePage = new SolvoLinLineupFragment(this.homeLineup, this.sport);
        }
        if (guestPage == null) {
            this.guestPage = new SolvoLinLineupFragment(this.guestLineup, this.sport);
        }
    }

    @Override
    public int getCount() {
        // Lineup pages are only exposed after setLineupVisible(true); the fragments for them still
        // exist either way.
        return hasLineup ? 3 : 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the same 0/1/2 order as getItem; other positions get no title.
        switch(position) {
            case 0: return Application.getInstance().getString(R.string.action_live_ticker_events);
            case 1: return Application.getInstance().getString(R.string.action_live_ticker_lineup_home);
            case 2: return Application.getInstance().getString(R.string.action_live_ticker_lineup_guest);
            default: return null;
        }
    }

    @Override
    public Fragment getItem(int position) {
        ensureFragments();
        switch(position) {
            case 0: return eventsPage;
            case 1: return homePage;
            case 2: return guestPage;
            // Only positions 0 to 2 are valid; anything else is rejected instead of returning null
            // to the pager.
            default: throw new IllegalStateException("Invalid position " + position);
        }
    }

    public SolvoLinEventsFragment getEventsFragment() {
        ensureFragments();
        return eventsPage;
    }

    public SolvoLinLineupFragment getGuestLineupFragment() {
        ensureFragments();
        return guestPage;
    }

    public SolvoLinLineupFragment getHomeLineupFragment() {
        ensureFragments();
        return homePage;
    }

    /**
     * Only stores the flag read by getCount; no change notification is sent from here.
     */
    public void setLineupVisible(boolean hasLineup) {
        this.hasLineup = hasLineup;
    }

}
