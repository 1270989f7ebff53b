package app.widget;

import de.renritia.widget.scrollable.ScrollViewCallbacks;

/**
 * A list whose scrolling moves the action bar header (see StyledActionBarActivity.enableActionBarAutoHide).
 */
public interface ScrollableListView {

    /**
     * Space in pixels kept free at the top for the header, where the sticky section header stops.
     */
    void setHeaderOffset(int offset);

    void setScrollViewCallbacks(ScrollViewCallbacks callbacks);

    int getCurrentScrollY();

    void setSelectionFromTop(int position, int y);

    int getFirstVisiblePosition();
}
