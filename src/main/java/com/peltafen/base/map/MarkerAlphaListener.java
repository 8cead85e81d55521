/*
 * Sets a marker's alpha from the animator's current value on every frame. The animator must
 * produce Float values, for example ofFloat(0, 1) for a fade-in, or the cast fails.
 */
package com.peltafen.base.map;

import android.animation.ValueAnimator;

import com.google.android.gms.maps.model.Marker;

class MarkerAlphaListener implements ValueAnimator.AnimatorUpdateListener {

    final MapController controller;
    final Marker marker;

    MarkerAlphaListener(MapController controller, Marker marker) {
        this.controller = controller;
        this.marker = marker;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        marker.setAlpha(((Float) animation.getAnimatedValue()).floatValue());
    }
}
