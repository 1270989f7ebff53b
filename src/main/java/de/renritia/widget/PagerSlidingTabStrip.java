/*
 * Horizontally scrolling strip of text tabs for a ViewPager, with an accent-coloured bar under the
 * current tab. setViewPager stores the pager, listens to its scrolling and page selection, and
 * builds one tab per adapter page. updateTabs has to be called again when the adapter's pages
 * change. While the pager scrolls, its position and fraction are stored, and onDraw uses them to
 * slide the bar between the current tab and the next one. Selecting a page dims the other tabs and
 * scrolls the chosen tab towards the middle.
 */
package de.renritia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip for an androidx {@link ViewPager}: one tab per page title, the current page underlined.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Holds the tab views in page order, so a child's index equals its page position.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    /**
     * 3 dp, converted to pixels once, is the thickness of the bar.
     */
    private final int indicatorHeight;
    private ViewPager pager;
    private boolean shouldExpand;
    /**
     * The page at the left of the visible area and how far, from 0 to 1, the pager has moved
     * towards the next page. onDraw reads both values.
     */
    private int currentPosition;
    private float currentOffset;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Filling the viewport lets expanded tabs share the full width when together they are
        // narrower than the strip.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default, and the bar is drawn there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TypedValue accent = new TypedValue();
        // The bar takes the theme's colorAccent.
        context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorAccent, accent, true);
        indicatorPaint.setColor(accent.data);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Tabs read shouldExpand when they are built, so setShouldExpand must be called before
        // this method or be followed by updateTabs.
        updateTabs();
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
    }

    /**
     * Builds the tabs again from the pager's adapter, e.g. after its page count changed.
     */
    public void updateTabs() {
        tabsContainer.removeAllViews();
        // With no pager or no adapter, the strip stays empty.
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) {
            return;
        }
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            // Expanded tabs have width 0 and weight 1, so they share the width equally. Otherwise
            // each tab is as wide as its title plus 16 dp of padding on each side.
            tabsContainer.addView(tab, shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        currentPosition = pager.getCurrentItem();
        // The offset is reset so that the bar sits exactly under the current tab until the next
        // scroll event.
        currentOffset = 0;
        selectTab(currentPosition);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == position);
            tabsContainer.getChildAt(i).setAlpha(i == position ? 1f : 0.7f);
        }
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Scrolls so that the tab is centred. For example, a tab at left 500 with width 200 in
            // a strip 1000 wide scrolls to 500 − 400 = 100.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // The bar is interpolated between the two tabs. At offset 0.5, between a tab spanning
        // 0–200 and a next tab spanning 200–350, the bar spans 100–275.
        if (next != null && currentOffset > 0) {
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        // The bar runs along the bottom edge and is indicatorHeight pixels high.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
