/*
 * One-shot layout hook that, after the first layout, aligns the strip's current position with the
 * pager's current item and scrolls that tab into view with zero offset.
 */
package com.peltafen.widget;

import android.view.ViewTreeObserver;

class PagerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PagerSlidingTabStrip strip;

    PagerLayoutListener(PagerSlidingTabStrip strip) {
        this.strip = strip;
    }

    @Override
    public void onGlobalLayout() {
        strip.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        strip.currentPosition = strip.viewPager.getCurrentItem();
        strip.positionOffset = 0;

        strip.scrollToChild(strip.currentPosition, 0);
    }
}
