/*
 * Click handler that holds the two views it switches; each click sets the map view GONE, which
 * frees its layout space, and the text view VISIBLE, so repeated clicks change nothing more.
 */
package unnamed;

import android.view.View;

/**
 * Shows the statistics text in place of the map layout.
 */
class HideMapListener implements View.OnClickListener {
    final StatisticTrackingFragment owner;
    final View mapView;
    final View textView;

    HideMapListener(StatisticTrackingFragment owner, View mapView, View textView) {
        this.owner = owner;
        this.mapView = mapView;
        this.textView = textView;
    }

    @Override
    public void onClick(View v) {
        mapView.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
    }
}
