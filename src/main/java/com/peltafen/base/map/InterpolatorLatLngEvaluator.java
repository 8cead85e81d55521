/*
 * Wraps a LatLngInterpolator as a TypeEvaluator so that an ObjectAnimator can animate a LatLng
 * property. The animator supplies the start and end values and its eased fraction.
 */
package com.peltafen.base.map;

import android.animation.TypeEvaluator;

import com.google.android.gms.maps.model.LatLng;

final class InterpolatorLatLngEvaluator implements TypeEvaluator<LatLng> {

    final LatLngInterpolator latLngInterpolator;

    InterpolatorLatLngEvaluator(LatLngInterpolator latLngInterpolator) {
        this.latLngInterpolator = latLngInterpolator;
    }

    @Override
    public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
        return latLngInterpolator.interpolate(fraction, startValue, endValue);
    }

}
