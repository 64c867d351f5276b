/*
 * A horizontal scroll view whose only child is a LinearLayout of TextView tabs, built by
 * setViewPager from the pager's adapter. A PageListener updates currentPosition and
 * currentPositionOffset while the pager scrolls, scrolls the strip and redraws. Page selection
 * restyles the tabs through updateTabStyles. onDraw paints the indicator, underline and dividers
 * on the strip's canvas. Tabs are built only when setViewPager runs, so the pager needs its
 * adapter first. The styling setters either restyle the tabs or just invalidate.
 */
package com.velnodex.redline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager, one TextView per page title. The selected tab is drawn in the
 * selected text colour and size, with an indicator line under it; an underline runs along the
 * bottom and dividers separate the tabs.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Tab i is child i and stands for page i; drawing and scrolling index into it by page
     * position.
     */
    private final LinearLayout tabsContainer;
    private final Paint rectPaint;
    private final Paint dividerPaint;
    /**
     * One instance is kept so it can be removed from a previous pager when setViewPager is called
     * again.
     */
    private final PageListener pageListener = new PageListener();

    private ViewPager pager;
    /**
     * Adapter count at the last setViewPager; the drawing loops and guards use it.
     */
    private int tabCount;
    // Page the indicator is drawn under, and how far (0..1) it has moved towards the next one.
    private int currentPosition;
    private float currentPositionOffset;
    /**
     * The tab styled as selected. It is kept separate from currentPosition because scroll
     * callbacks move the indicator before a page is selected.
     */
    private int selectedPosition;

    private int indicatorColor = 0xFF666666;
    /**
     * ARGB with alpha 0x1A, which is 26 of 255, or about 10% black.
     */
    private int underlineColor = 0x1A000000;
    /**
     * Pixel sizes below are set in the constructor from dp and sp values.
     */
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPadding;
    private int tabPadding;
    private int textSize;
    private int selectedTextSize;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFF666666;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to the strip's width when the tabs are narrower than it.
        setFillViewport(true);
        // ViewGroups skip onDraw by default; without this, the indicator, underline and dividers
        // would not be painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // WRAP_CONTENT width lets the row grow past the strip so it can scroll.
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        indicatorHeight = dp(2);
        underlineHeight = dp(1);
        dividerPadding = dp(12);
        tabPadding = dp(20);
        // 14sp converted to pixels; the selected size starts equal, so selection changes only the
        // colour until setSelectedTextSize is called.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        selectedTextSize = textSize;

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dp(1));
        dividerPaint.setColor(0x1A000000);
    }

    /**
     * The fractional result is truncated. For example, 1dp at density 2.75 gives 2 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Builds one tab per page of the pager's adapter, titled with getPageTitle, and follows the
     * pager's page changes.
     */
    public void setViewPager(ViewPager pager) {
        // Detaches from the old pager so it no longer moves this strip.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);

        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A null adapter gives zero tabs, and onDraw then draws nothing.
        tabCount = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        // Starts the indicator and the selected style on the pager's current page, with no partial
        // offset.
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        selectedPosition = currentPosition;
        updateTabStyles();
        scrollToChild(currentPosition, 0);
        invalidate();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only changes the page; the resulting listener callbacks restyle and scroll the
                // strip.
                pager.setCurrentItem(position);
            }
        });
        // Inserted at its page index so child order matches page order.
        tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // Padding is reapplied on every call, so setTabPaddingLeftRight also affects existing
            // tabs.
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            if (i == selectedPosition) {
                // Sizes are stored in pixels, so they are applied with COMPLEX_UNIT_PX.
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
                tab.setTextColor(selectedTextColor);
            } else {
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tab.setTextColor(textColor);
            }
        }
    }

    private void scrollToChild(int position, int offset) {
        // Does nothing before tabs exist or for a position with no tab.
        if (tabCount == 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(position);
        // Keeps the tab roughly in the middle of the strip.
        int newScrollX = tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2;
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The layout preview has no pager, so it skips custom drawing.
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        final int height = getHeight();

        // Indicator under the current tab, moved part of the way towards the next one while the
        // pager scrolls.
        View currentTab = tabsContainer.getChildAt(currentPosition);
        if (currentTab != null && indicatorHeight > 0) {
            float lineLeft = currentTab.getLeft();
            float lineRight = currentTab.getRight();
            // Interpolates towards the next tab. With offset 0.25, current left 0 and next left
            // 120, lineLeft is 0.25 * 120 + 0.75 * 0 = 30.
            if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
                View nextTab = tabsContainer.getChildAt(currentPosition + 1);
                lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
                lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
            }
            rectPaint.setColor(indicatorColor);
            canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
        }

        if (underlineHeight > 0) {
            rectPaint.setColor(underlineColor);
            // Spans the whole tab row, which can be wider than the visible strip.
            canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
        }

        // Draws a divider at the right edge of every tab except the last, inset by dividerPadding
        // at top and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Ignores callbacks for pages that have no tab yet.
            if (position >= tabsContainer.getChildCount()) {
                return;
            }
            currentPosition = position;
            currentPositionOffset = positionOffset;
            // The pixel offset is the scrolled fraction times the tab width. For example, 0.5 of a
            // 120 px tab scrolls 60 px further.
            scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            // Only restyles the tabs; scrolling is left to onPageScrolled and the idle state.
            selectedPosition = position;
            updateTabStyles();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Once scrolling stops, re-centres on the final page with no offset.
                scrollToChild(pager.getCurrentItem(), 0);
            }
        }
    }

    /**
     * Values are in pixels and apply to existing tabs immediately.
     */
    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }

    public void setSelectedTextSize(int textSizePx) {
        this.selectedTextSize = textSizePx;
        updateTabStyles();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTabStyles();
    }

    public void setSelectedTextColor(int textColor) {
        this.selectedTextColor = textColor;
        updateTabStyles();
    }

    /**
     * A height of 0 hides the indicator, because onDraw draws it only when the height is above 0.
     */
    public void setIndicatorHeight(int indicatorLineHeightPx) {
        this.indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    /**
     * A height of 0 hides the underline in the same way.
     */
    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    /**
     * Dividers read their colour from dividerPaint on every draw, so setting it there and
     * invalidating is enough.
     */
    public void setDividerColor(int dividerColor) {
        dividerPaint.setColor(dividerColor);
        invalidate();
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        this.tabPadding = paddingPx;
        updateTabStyles();
    }
}
