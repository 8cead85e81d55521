/*
 * Sets the map fragment's trip panel VISIBLE when the slide-up started by showTripInfo ends,
 * reaching the panel through the fragment's package-visible tripInfoView field.
 */
package com.peltafen.sdriver.main.wait.aroundtrip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ShowTripInfoListener extends AnimatorListenerAdapter {
    ShowTripInfoListener(AroundTripMapFragment aroundTripMapFragment) {
        this.owner = aroundTripMapFragment;
    }
    final AroundTripMapFragment owner;

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.tripInfoView.setVisibility(View.VISIBLE);
    }
}
