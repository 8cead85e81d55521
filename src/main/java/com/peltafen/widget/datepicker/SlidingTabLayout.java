/*
 * Keeps the tabs and the pager in step through selectedPosition. setViewPager rebuilds the tabs
 * and registers TabPageListener, whose onPageSelected calls selectTab; a tab tap sets the pager's
 * page, which comes back through that same listener. selectTab marks the one selected child,
 * scrolls to it and redraws, and onDraw reads selectedPosition to underline that tab. The line
 * jumps between tabs rather than following the pager's scroll.
 */
package com.peltafen.widget.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import unnamed.R;

/**
 * Row of tabs over a ViewPager, one per page. Tabs are inflated from the layout given to
 * setCustomTabView (plain text views otherwise); a tap selects the page, and the tab of the
 * current page is marked selected and underlined.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final LinearLayout tabStrip;
    private final Paint indicatorPaint;
    private final int indicatorHeight;
    /**
     * 0 means no custom layout, so each tab is a plain TextView.
     */
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private ViewPager viewPager;
    private int selectedPosition;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        // A ViewGroup skips onDraw otherwise, and the underline would never appear.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        indicatorPaint = new Paint();
        indicatorPaint.setColor(ContextCompat.getColor(context, R.drawable.tab_strip_active_text));
    }

    /**
     * Must be called before setViewPager; textViewId names the title view inside the layout.
     */
    public void setCustomTabView(@LayoutRes int layoutResId, @IdRes int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setViewPager(ViewPager pager) {
        // Old tabs are dropped first, so a null pager leaves an empty strip.
        tabStrip.removeAllViews();
        viewPager = pager;
        if (pager != null) {
            // Each call adds a fresh listener to the pager it is given.
            pager.addOnPageChangeListener(new TabPageListener());
            populateTabStrip();
        }
    }

    public void setTabText(int position, String text) {
        // A position with no tab gives a null child, and the call then does nothing.
        TextView title = getTitleView(tabStrip.getChildAt(position));
        if (title != null) {
            title.setText(text);
        }
    }

    private TextView getTitleView(View tab) {
        if (tab == null) {
            return null;
        }
        if (tabViewLayoutId != 0) {
            // Null if the inflated layout has no view with that id; callers then skip the text.
            return tab.findViewById(tabViewTextViewId);
        }
        // Without a custom layout, the tab was created as a TextView itself.
        return (TextView) tab;
    }

    private void populateTabStrip() {
        // With no adapter the loop is skipped, so getPageTitle below runs only when the adapter
        // exists.
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            View tab;
            if (tabViewLayoutId != 0) {
                tab = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
            } else {
                TextView text = new TextView(getContext());
                text.setGravity(Gravity.CENTER);
                tab = text;
            }
            CharSequence title = viewPager.getAdapter().getPageTitle(i);
            TextView titleView = getTitleView(tab);
            if (titleView != null) {
                titleView.setText(title);
            }
            tab.setOnClickListener(new TabClickListener(i));
            // Zero width with weight 1 splits the strip's width equally among the tabs.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        // Runs right after the tabs are added and before they are laid out, so their left edges
        // are still 0 and the strip scrolls to the start.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        selectedPosition = position;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            // The selected state lets state-list drawables and colours in a custom tab layout mark
            // the current tab.
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(tab.getLeft(), 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A position with no tab, as on an empty strip, draws nothing.
        View tab = tabStrip.getChildAt(selectedPosition);
        if (tab != null) {
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
        }
    }

    private class TabClickListener implements View.OnClickListener {
        private final int position;

        TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // ViewPager reports onPageSelected only when the page changes, so tapping the current
            // tab does not call selectTab again.
            viewPager.setCurrentItem(position);
        }
    }

    private class TabPageListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    }
}
