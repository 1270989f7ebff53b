package de.renritia.widget.scrollable;

/**
 * Receives the scrolling of a {@link app.widget.ScrollableListView}.
 */
public interface ScrollViewCallbacks {

    /**
     * @param scrollY     the current scroll position of the list in pixels
     * @param firstScroll true for the first event of a drag
     * @param dragging    true while a finger is on the list
     */
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    /**
     * Called when the finger is lifted, with the direction of that drag.
     */
    void onScrollDirectionChanged(ScrollEvents.ScrollDirection scrollDirection);
}
