package de.renritia.widget.scrollable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.widget.ScrollableListView;

/**
 * The sticky header list of the main pages, reporting its scrolling to {@link ScrollViewCallbacks}.
 */
public class StickyListHeadersListView extends se.emilsjolander.stickylistheaders.StickyListHeadersListView
        implements ScrollableListView {

    private final ScrollEvents events = new ScrollEvents(this);

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPaddingTop(int top) {
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }

    @Override
    public void setHeaderOffset(int offset) {
        setStickyHeaderTopOffset(offset);
    }

    @Override
    public void setScrollViewCallbacks(ScrollViewCallbacks callbacks) {
        setOnScrollListener(events.reportTo(callbacks));
    }

    /**
     * Scroll position estimated from the first visible row: rows above it are taken to be as high as it is.
     */
    @Override
    public int getCurrentScrollY() {
        View first = getWrappedList().getChildAt(0);
        if (first == null) {
            return 0;
        }
        return getFirstVisiblePosition() * first.getHeight() - first.getTop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        events.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
