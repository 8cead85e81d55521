/*
 * Per-tab click handler for TabViewPaper that selects the stored page on its ViewPager. It then
 * forwards the click to clickListener when one is set.
 */
package com.peltafen.widget;

import android.view.View;

class TabClickListener implements View.OnClickListener {
    final TabViewPaper paper;
    final int position;

    TabClickListener(TabViewPaper paper, int position) {
        this.paper = paper;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        paper.viewPager.setCurrentItem(position);
        if (paper.clickListener != null) {
            paper.clickListener.onClick(v);
        }
    }
}
