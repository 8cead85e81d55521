package com.peltafen.base.map;

import android.animation.TypeEvaluator;

import com.google.android.gms.maps.model.LatLng;

/**
 * Animator evaluator that delegates each frame to the spherical interpolator, so animated
 * positions follow the great circle from start to end.
 */
class LatLngEvaluator implements TypeEvaluator<LatLng> {

    final MapController controller;
    // We use a spherical interpolator since we are dealing with LatLng
    // coordinates which represent points on a 3-D sphere.
    final LatLngInterpolator.SphericalLatLngInterpolator interpolator;

    LatLngEvaluator(MapController controller, LatLngInterpolator.SphericalLatLngInterpolator interpolator) {
        this.controller = controller;
        this.interpolator = interpolator;
    }

    @Override
    public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
        return interpolator.interpolate(fraction, startValue, endValue);
    }

}
