/*
 * Resyncs TabViewPaper's current position with its ViewPager and scrolls that tab into view. It
 * never unregisters itself, so this runs on every global layout pass.
 */
package com.peltafen.widget;

import android.view.ViewTreeObserver;

class TabViewPaperLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TabViewPaper paper;

    TabViewPaperLayoutListener(TabViewPaper paper) {
        this.paper = paper;
    }

    @Override
    public void onGlobalLayout() {
        paper.currentPosition = paper.viewPager.getCurrentItem();

        paper.scrollToTab(paper.currentPosition, 0);
    }
}
