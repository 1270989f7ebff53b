package de.renritia.widget.scrollable;

import android.view.MotionEvent;
import android.widget.AbsListView;

import app.widget.ScrollableListView;

/**
 * Events a scrollable list reports to its {@link ScrollViewCallbacks}: each scroll, the finger
 * going down and, when it is lifted, the direction of the drag.
 */
public final class ScrollEvents {

    /**
     * Direction of the last drag when the finger is lifted: UP when the content moved up (the list
     * was scrolled towards its end), DOWN when it moved down, STOP when it did not move.
     */
    public enum ScrollDirection {
        STOP, UP, DOWN
    }

    private final ScrollableListView list;
    private ScrollViewCallbacks callbacks;
    private boolean dragging;
    private boolean firstScroll;
    private int downScrollY;

    ScrollEvents(ScrollableListView list) {
        this.list = list;
    }

    /** The list's scroll listener, reporting to the given callbacks. */
    AbsListView.OnScrollListener reportTo(ScrollViewCallbacks callbacks) {
        this.callbacks = callbacks;
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (ScrollEvents.this.callbacks != null) {
                    ScrollEvents.this.callbacks.onScrollChanged(list.getCurrentScrollY(), firstScroll, dragging);
                    firstScroll = false;
                }
            }
        };
    }

    /** Called with each touch event the list dispatches. */
    void onTouchEvent(MotionEvent ev) {
        if (callbacks == null) {
            return;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                firstScroll = true;
                downScrollY = list.getCurrentScrollY();
                callbacks.onDownMotionEvent();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                int scrollY = list.getCurrentScrollY();
                callbacks.onScrollDirectionChanged(scrollY > downScrollY ? ScrollDirection.UP
                        : scrollY < downScrollY ? ScrollDirection.DOWN : ScrollDirection.STOP);
                break;
        }
    }
}
