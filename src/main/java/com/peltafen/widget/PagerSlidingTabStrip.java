/*
 * Builds one weighted text tab per adapter page inside a horizontal LinearLayout and draws the
 * indicator line itself in onDraw. setViewPager must run first: it registers PageListener on the
 * pager and calls notifyDataSetChanged, which reads the pager's adapter. PageListener then fills
 * currentPosition and positionOffset from the pager's scroll, scrolls the strip through
 * scrollToChild and redraws, and onDraw reads those two fields to place the line. Each pager event
 * goes on to the delegate listener after the strip has updated itself.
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import unnamed.R;

/**
 * Tab strip bound to a ViewPager: one equal-width text tab per page titled by the adapter, an
 * indicator line under the current tab that slides with the pager, and a tap on a tab selects its
 * page. Page events are passed on to the listener set through setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final PageListener pageListener = new PageListener();
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint;
    /**
     * Read by notifyDataSetChanged and updateTabStyles, so both fail until setViewPager has set
     * it.
     */
    ViewPager viewPager;
    /**
     * Index of the tab the indicator starts from, as last reported by onPageScrolled or restored
     * from saved state.
     */
    int currentPosition = 0;
    /**
     * How far, from 0 up to but not including 1, the pager has moved from currentPosition toward
     * the next page.
     */
    float positionOffset = 0f;
    View.OnClickListener tabClickListener;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private int tabCount;
    /**
     * Last value given to scrollTo, so a repeated position does not scroll again.
     */
    private int lastScrollX = 0;
    /**
     * In px; 52 dp unless pstsScrollOffset is set.
     */
    private int scrollOffset;
    private final int indicatorHeight;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport makes the container at least as wide as the strip, so the equal-weight
        // tabs share the full width.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this the indicator line is never drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        scrollOffset = dpToPx(52);
        indicatorHeight = dpToPx(3);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
        // The attribute, when present, replaces the 52 dp default, already in px.
        scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, scrollOffset);
        a.recycle();

        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setColor(ContextCompat.getColor(context, R.drawable.tab_strip_active_text));
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        // viewPager is assigned before the check, so it stays set even when the exception is
        // thrown.
        this.viewPager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /**
     * Kept for tab taps, which call it after selecting the page, instead of being set on the
     * strip itself.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        this.tabClickListener = l;
    }

    /**
     * Rebuilds the tabs from the pager's adapter; call again when its pages or titles change.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        // The count is cached; updateTabStyles, scrollToChild and onDraw use it rather than the
        // container's child count.
        tabCount = viewPager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = viewPager.getAdapter().getPageTitle(i);
            addTextTab(i, title == null ? "" : title.toString());
        }
        updateTabStyles();
        // A new global layout listener is registered on each rebuild and is given this strip.
        getViewTreeObserver().addOnGlobalLayoutListener(new PagerLayoutListener(this));
    }

    private void addTextTab(int position, String title) {
        ExtendedTextView tab = new ExtendedTextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTypeface(null, Typeface.BOLD);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_title));
        tab.setFocusable(true);
        tab.setOnClickListener(new PagerTabClickListener(this, position));
        // Width 0 with weight 1 gives every tab an equal share of the container.
        tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
    }

    /**
     * The pager's current page gets the active text colour, the others the inactive one.
     */
    private void updateTabStyles() {
        int active = ContextCompat.getColor(getContext(), R.drawable.tab_strip_active_text);
        int inactive = ContextCompat.getColor(getContext(), R.drawable.tab_strip_inactive_text);
        for (int i = 0; i < tabCount; i++) {
            View tab = tabsContainer.getChildAt(i);
            if (tab instanceof ExtendedTextView) {
                ((ExtendedTextView) tab).setTextColor(i == viewPager.getCurrentItem() ? active : inactive);
            }
        }
    }

    void scrollToChild(int position, int offset) {
        if (tabCount == 0) {
            return;
        }
        // Example: tab 2 with left 400 px, at rest, with scrollOffset 156 px scrolls to 244,
        // leaving the tab 156 px from the left edge; the first tab at rest scrolls to its own
        // left, 0.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        // Any tab but the first at rest keeps scrollOffset of room on its left.
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Edit mode is the layout preview, where no pager is bound.
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        // While the pager scrolls, the line moves between the current and the next tab.
        if (positionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // Example: at positionOffset 0.25, a current tab spanning 0 to 200 and a next tab
            // spanning 200 to 400 give a line from 50 to 250.
            left = positionOffset * nextTab.getLeft() + (1f - positionOffset) * left;
            right = positionOffset * nextTab.getRight() + (1f - positionOffset) * right;
        }
        int height = getHeight();
        // The line is indicatorHeight px tall along the bottom edge, in the colour of the active
        // tab text.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            // No tab exists at this position before the tabs are built; the event is then dropped,
            // delegate included.
            if (tabsContainer.getChildAt(position) == null) {
                return;
            }
            currentPosition = position;
            positionOffset = offset;
            // The offset fraction times the tab's width gives how many px past the tab's left edge
            // the strip scrolls.
            scrollToChild(position, (int) (offset * tabsContainer.getChildAt(position).getWidth()));
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, offset, offsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // When the pager comes to rest, the strip snaps to the settled page with no
                // partial offset.
                scrollToChild(viewPager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only the text colours change here; the indicator follows onPageScrolled.
            updateTabStyles();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast holds for state made by onSaveInstanceState below; any other Parcelable throws
        // ClassCastException.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPosition = savedState.currentPosition;
        // Only currentPosition is restored; the layout pass lets the strip show it.
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Only the indicator's tab index is saved on top of the scroll view's own state.
        SavedState savedState = new SavedState(super.onSaveInstanceState());
        savedState.currentPosition = currentPosition;
        return savedState;
    }

    public static class SavedState extends BaseSavedState {
        int currentPosition;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads in the order writeToParcel writes: the superclass state first, then
         * currentPosition.
         */
        SavedState(Parcel in) {
            super(in);
            currentPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPosition);
        }

        /**
         * Android looks up this static CREATOR field to rebuild the state from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new PagerSavedStateCreator();
    }
}
