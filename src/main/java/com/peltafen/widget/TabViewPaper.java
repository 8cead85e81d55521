/*
 * Horizontal strip of text tabs bound to a ViewPager. setViewPager builds one equal-width tab per
 * adapter page. An internal page listener then tracks the pager's position and scroll offset,
 * scrolls the strip to keep the current tab in view, and restyles active and inactive tabs.
 * Callers that need page events register through setOnPageChangeListener, because this strip takes
 * the pager's listener slot. The current position is kept across instance-state save and restore.
 */
package com.peltafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import unnamed.R;

public class TabViewPaper extends HorizontalScrollView {

    /**
     * This single handler is installed on the pager by setViewPager. It writes currentPosition and
     * positionOffset, which onDraw and scrollToTab then read.
     */
    private final PageChangeHandler internalPageListener = new PageChangeHandler();

    private LinearLayout tabsContainer;
    ViewPager viewPager;
    private int tabCount;
    int currentPosition = 0;
    private float positionOffset = 0f;

    private Paint paint;
    private LinearLayout.LayoutParams tabLayoutParams;
    View.OnClickListener clickListener;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int[] textColorRes;
    private int[] tabBackgroundRes;
    /**
     * The default is in dp. The constructor converts it to pixels and lets the pstsScrollOffset
     * attribute override it.
     */
    private int scrollOffset = 52;


    public TabViewPaper(Context context) {
        this(context, null, 0);
    }

    public TabViewPaper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabViewPaper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Fill viewport lets the weighted tabs stretch across the full width when they fit, and
        // setWillNotDraw(false) makes onDraw run.
        setFillViewport(true);
        setWillNotDraw(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tabsContainer.setGravity(Gravity.CENTER);
        addView(tabsContainer);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // At density 2.0, the default of 52 becomes 104 pixels.
        this.scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.scrollOffset, dm);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
        this.scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, this.scrollOffset);
        a.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        tabLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);

        // Index 0 styles the tab that matches the pager's current item and index 1 styles every
        // other tab, so replacement arrays need at least two entries.
        textColorRes = new int[2];
        textColorRes[0] = R.drawable.tab_strip_active_text;
        textColorRes[1] = R.drawable.vehicle_image_tint;

        tabBackgroundRes = new int[2];
        tabBackgroundRes[0] = R.drawable.tabs_active;
        tabBackgroundRes[1] = R.drawable.tabs_not_active;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no tabs, getChildAt would return null. Edit mode skips this work in the layout
        // preview.
        if (isInEditMode() || tabCount == 0) {
            return;
        }

        final View currentTab = tabsContainer.getChildAt(currentPosition);
        float dLeft = currentTab.getLeft();
        float dRight = currentTab.getRight();

        // While a swipe is in progress, the edges are blended toward the next tab; for example,
        // positionOffset 0.25 with left edges 0 and 200 gives a dLeft of 50.
        if (positionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            final float nextTabLeft = nextTab.getLeft();
            final float nextTabRight = nextTab.getRight();
            dLeft = (positionOffset * nextTabLeft + (1f - positionOffset) * dLeft);
            dRight = (positionOffset * nextTabRight + (1f - positionOffset) * dRight);
        }
    }

    public void setTabBackgroundRes(int... val) {
        this.tabBackgroundRes = val;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        this.clickListener = l;
    }

    private void updateTabStyles() {
        // Requires viewPager to be set, since the active tab is decided by its current item. Every
        // tab is made bold on each pass.
        for (int i = 0; i < this.tabCount; i++) {
            View v = this.tabsContainer.getChildAt(i);
            if (v instanceof TextView) {
                ExtendedTextView textView = (ExtendedTextView) v;
                textView.setTypeface(null, Typeface.BOLD);
                if (i == this.viewPager.getCurrentItem()) {
                    textView.setTextColor(ContextCompat.getColor(getContext(), this.textColorRes[0]));
                    v.setBackgroundResource(this.tabBackgroundRes[0]);
                } else {
                    textView.setTextColor(ContextCompat.getColor(getContext(), this.textColorRes[1]));
                    v.setBackgroundResource(this.tabBackgroundRes[1]);
                }
            }
        }
    }

    /**
     * The adapter must be set before this call, or the call throws after the pager has already
     * been stored.
     */
    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.setOnPageChangeListener(this.internalPageListener);
        populateTabs();
    }

    private void addTab(int position, View tabView) {
        tabView.setFocusable(true);
        tabView.setOnClickListener(new TabClickListener(this, position));
        // These shared params replace the ones set in addTextTab. Both give width 0 and weight 1,
        // so the tabs share the width equally.
        tabsContainer.addView(tabView, position, tabLayoutParams);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the state came from onSaveInstanceState. Only currentPosition is restored, and
        // then a layout pass is requested.
        TabViewPaper.SavedState ss = (TabViewPaper.SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        currentPosition = ss.position;
        requestLayout();
    }


    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        TabViewPaper.SavedState ss = new TabViewPaper.SavedState(superState);
        ss.position = currentPosition;
        return ss;
    }

    public static class SavedState extends BaseSavedState {

        int position;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Fields are read in the order writeToParcel writes them: the superclass state first, then
         * position.
         */
        SavedState(Parcel in) {
            super(in);
            position = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(position);
        }

        public static final Parcelable.Creator<TabViewPaper.SavedState> CREATOR = new TabViewPaperSavedStateCreator();
    }

    private class PageChangeHandler implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int state) {
            // When a swipe settles, the strip snaps to the current item with zero offset, so a
            // partial scroll does not linger.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToTab(TabViewPaper.this.viewPager.getCurrentItem(), 0);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Ignores callbacks for a position that has no tab yet, for example before
            // populateTabs has run.
            if (tabsContainer.getChildAt(position) == null) {
                return;
            }
            currentPosition = position;
            TabViewPaper.this.positionOffset = positionOffset;
            // Converts the fractional offset into pixels of the current tab's width, so 0.5 on a
            // 300-pixel tab scrolls 150 pixels further.
            scrollToTab(position, (int) (positionOffset * TabViewPaper.this.tabsContainer.getChildAt(position).getWidth()));
            invalidate();
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        /**
         * Selection is only forwarded here; tab styles are refreshed on scroll and idle events
         * instead.
         */
        public void onPageSelected(int position) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    private void addTextTab(final int position, final String title) {
        final ExtendedTextView tab = new ExtendedTextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTypeface(null, Typeface.BOLD);
        tab.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        tab.setTextColor(ContextCompat.getColor(getContext(), R.drawable.tab_strip_inactive_text));
        // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
        // second time.
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.font_title));
        addTab(position, tab);
    }

    public void setTextColorRes(int... val) {
        this.textColorRes = val;
    }

    /**
     * Rebuilds every tab from scratch, so run it again after the adapter's page count or titles
     * change. Each page title must be non-null, because toString is called on it, and each call
     * adds another global layout listener.
     */
    public void populateTabs() {
        tabsContainer.removeAllViews();
        tabCount = this.viewPager.getAdapter().getCount();
        tabsContainer.setWeightSum(tabCount);
        for (int i = 0; i < tabCount; i++) {
            addTextTab(i, this.viewPager.getAdapter().getPageTitle(i).toString());
        }

        updateTabStyles();

        getViewTreeObserver().addOnGlobalLayoutListener(new TabViewPaperLayoutListener(this));
    }

    private int lastScrollX = 0;

    /**
     * The scroll target is the tab's left edge plus the pixel offset, minus scrollOffset except on
     * the first tab at rest, so the active tab sits scrollOffset pixels from the left edge. For
     * example, a tab at 400 with offset 0 and scrollOffset 104 scrolls to 296. Styles are
     * refreshed first, so the colours follow each scroll step.
     */
    void scrollToTab(int tabPosition, int positionOffset) {
        updateTabStyles();
        if (tabCount == 0) {
            return;
        }

        int newScrollX = tabsContainer.getChildAt(tabPosition).getLeft() + positionOffset;

        if (tabPosition > 0 || positionOffset > 0) {
            newScrollX -= scrollOffset;
        }

        // Skips scrollTo when the target equals the last one applied.
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }
    
    /**
     * Takes pixels, not dp, and only triggers a redraw; the new offset applies from the next
     * scrollToTab.
     */
    public void setScrollOffset(int scrollOffsetPx) {
        scrollOffset = scrollOffsetPx;
        invalidate();
    }
    
    public int getScrollOffset() {
        return scrollOffset;
    }

}
