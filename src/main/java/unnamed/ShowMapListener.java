/*
 * Swaps two views held since construction: each click shows the map.
 */
package unnamed;

import android.view.View;

/**
 * Shows the map layout in place of the statistics text.
 */
class ShowMapListener implements View.OnClickListener {
    final StatisticTrackingFragment owner;
    final View mapView;
    final View textView;

    ShowMapListener(StatisticTrackingFragment owner, View mapView, View textView) {
        this.owner = owner;
        this.mapView = mapView;
        this.textView = textView;
    }

    @Override
    public void onClick(View v) {
        mapView.setVisibility(View.VISIBLE);
        // GONE rather than INVISIBLE takes the text out of the layout, so the map can use its
        // space.
        textView.setVisibility(View.GONE);
    }
}
