package de.renritia.widget.scrollable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.widget.ScrollableListView;

/**
 * The news list, reporting its scrolling to {@link ScrollViewCallbacks}.
 */
public class ListView extends android.widget.ListView implements ScrollableListView {

    private final ScrollEvents events = new ScrollEvents(this);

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
        setOnScrollListener(events.reportTo(callbacks));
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
        events.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
