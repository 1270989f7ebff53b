package app.fragments;

import app.control.DataManager;
import app.control.EmptyDataSource;

/**
 * This pager adapter works the same as the {@link MainPagerAdapter}, but is
 * using an {@link EmptyDataSource} instance as data source instead of
 * the {@link DataManager} instance
 */
public class AlternatePagerAdapter extends MainPagerAdapter {

    public AlternatePagerAdapter(androidx.fragment.app.FragmentManager fm) {
        super(fm);
    }

    /**
     * Page count follows the empty source, so the squad page shows only if its lists are non-null.
     */
    @Override
    protected DataManager getDataSource() {
        return EmptyDataSource.getInstance();
    }
}
