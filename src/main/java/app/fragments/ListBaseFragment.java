package app.fragments;

import android.widget.AdapterView;

import de.renritia.widget.scrollable.StickyListHeadersListView;

import app.main.StyledActionBarActivity;

/**
 * Offers some more convenience than the default
 * {@link PaddedListFragment}
 */
public abstract class ListBaseFragment extends PaddedListFragment {

    protected StickyListHeadersListView listView;

    /**
     * Sets up the list with its item click listener, top padding and action bar auto-hide
     *
     * @param listViewId     The id of the list as defined in xml
     * @param itemClickListener The {@link AdapterView.OnItemClickListener} of list items
     */
    public void setupList(int listViewId, AdapterView.OnItemClickListener itemClickListener) {
        // contentView must already be inflated, because the list is looked up inside it.
        if (contentView == null) {
            throw new IllegalStateException("RootView must be inflated before initializing list");
        }
        StyledActionBarActivity activity = (StyledActionBarActivity) getActivity();
        // Without an attached activity the list stays unset, so later uses of listView would hit
        // null.
        if (activity == null) return;
        listView = (StickyListHeadersListView) contentView.findViewById(listViewId);
        listView.setOnItemClickListener(itemClickListener);
        // Add appropriate padding to list view
        applyTopPadding(listView);

        // Auto-hide is wired to this list, so the action bar reacts to its scrolling.
        activity.enableActionBarAutoHide(listView);
    }
}
