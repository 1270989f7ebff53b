package de.renritia.widget.scrollable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import app.widget.ScrollableListView;

/**
 * The news list, reporting its scrolling to {@link ScrollViewCallbacks}.
 */
public class ListView extends android.widget.ListView implements ScrollableListView {

    private ScrollViewCallbacks callbacks;
    private boolean dragging;
    private boolean firstScroll;
    private int downScrollY;

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps the top rows clear of the header by padding the list.
     */
    @Override
    public void setHeaderOffset(int offset) {
        setClipToPadding(false);
        setPadding(getPaddingLeft(), offset, getPaddingRight(), getPaddingBottom());
    }

    @Override
    public void setScrollViewCallbacks(ScrollViewCallbacks callbacks) {
        this.callbacks = callbacks;
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                ListView.this.callbacks.onScrollChanged(getCurrentScrollY(), firstScroll, dragging);
                firstScroll = false;
            }
        });
    }

    /**
     * Scroll position estimated from the first visible row: rows above it are taken to be as high as it is.
     */
    @Override
    public int getCurrentScrollY() {
        View first = getChildAt(0);
        return first == null ? 0 : getFirstVisiblePosition() * first.getHeight() - first.getTop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (callbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = true;
                    firstScroll = true;
                    downScrollY = getCurrentScrollY();
                    callbacks.onDownMotionEvent();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    int scrollY = getCurrentScrollY();
                    callbacks.onScrollDirectionChanged(scrollY > downScrollY ? ScrollEvents.ScrollDirection.UP
                            : scrollY < downScrollY ? ScrollEvents.ScrollDirection.DOWN : ScrollEvents.ScrollDirection.STOP);
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
