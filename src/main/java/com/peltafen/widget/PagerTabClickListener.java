/*
 * Per-tab click handler: it moves the strip's ViewPager to this tab's fixed position. It then
 * passes the same view to the optional tabClickListener, so the page has changed before any
 * outside listener runs.
 */
package com.peltafen.widget;

import android.view.View;

class PagerTabClickListener implements View.OnClickListener {
    final PagerSlidingTabStrip strip;
    final int position;

    PagerTabClickListener(PagerSlidingTabStrip strip, int position) {
        this.strip = strip;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        strip.viewPager.setCurrentItem(position);
        if (strip.tabClickListener != null) {
            strip.tabClickListener.onClick(v);
        }
    }
}
