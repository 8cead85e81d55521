/*
 * Finishes the slide-down of the map fragment's trip panel by setting it GONE, so hideTripInfo's
 * visibility check skips later hides until showTripInfo shows it again.
 */
package com.peltafen.sdriver.main.wait.aroundtrip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideTripInfoListener extends AnimatorListenerAdapter {
    HideTripInfoListener(AroundTripMapFragment aroundTripMapFragment) {
        this.owner = aroundTripMapFragment;
    }
    final AroundTripMapFragment owner;

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.tripInfoView.setVisibility(View.GONE);
    }
}
