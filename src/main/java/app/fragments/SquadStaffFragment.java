/*
 * Pages through the staff of the loaded squad, showing each official with StaffInfoFragment in the
 * squad member layout, and returns no items until squad data is present, so the pager stays empty.
 */
package app.fragments;

import androidx.fragment.app.FragmentManager;

import de.cronenbergertg.app.R;

import app.league.model.Official;
import app.league.model.Squad;

public class SquadStaffFragment extends StaffContactFragment<Squad> {

    @Override
    protected Official[] getItems() {
        // A null here makes initPager skip setting up the pager.
        return data != null ? data.staff : null;
    }

    @Override
    protected ItemPagerFragment<Official>.ItemPagerAdapter createPagerAdapter() {
        return new SquadPagerAdapter(getChildFragmentManager());
    }

    private class SquadPagerAdapter extends ItemPagerFragment<Official>.ItemPagerAdapter {

        SquadPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        protected Class<? extends PagerItemFragment> getPageClass(int index) {
            return StaffInfoFragment.class;
        }

        @Override
        protected int getPageLayoutResId(int index) {
            return R.layout.fragment_squad_member;
        }
    }
}
