/*
 * On each ValueAnimator frame, moves a marker to the point that the given LatLngInterpolator
 * returns for the animator's current progress between fromPoint and toPoint.
 */
package com.peltafen.base.map;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

final class InterpolatedMarkerUpdater implements ValueAnimator.AnimatorUpdateListener {

    final LatLngInterpolator latLngInterpolator;
    final LatLng fromPoint;
    final LatLng toPoint;
    final Marker marker;

    InterpolatedMarkerUpdater(LatLngInterpolator latLngInterpolator, LatLng fromPoint, LatLng toPoint, Marker marker) {
        this.latLngInterpolator = latLngInterpolator;
        this.fromPoint = fromPoint;
        this.toPoint = toPoint;
        this.marker = marker;
    }

    @SuppressLint("NewApi")
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animated fraction is the eased 0 to 1 progress, separate from the animator's float
        // values. For example, at 0.5 the marker is placed at the interpolator's midpoint.
        float fraction = animation.getAnimatedFraction();
        LatLng newPosition = latLngInterpolator.interpolate(fraction, fromPoint, toPoint);
        marker.setPosition(newPosition);
    }

}
