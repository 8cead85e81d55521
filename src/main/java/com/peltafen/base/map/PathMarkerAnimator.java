/*
 * A Runnable that moves a marker from fromPoint to toPoint over 3000 ms. Each run measures the
 * time since startTime, eases it with the time interpolator, and places the marker at that point
 * along the LatLngInterpolator's path. It re-posts itself 16 ms later while the raw fraction is
 * below 1.
 */
package com.peltafen.base.map;

import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.Interpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

final class PathMarkerAnimator implements Runnable {

    /**
     * These hold values from the most recent run only.
     */
    long elapsedMillis;
    float fraction;
    float interpolatedFraction;

    final long startTime;
    final Interpolator timeInterpolator;
    final Marker marker;
    final LatLngInterpolator latLngInterpolator;
    final LatLng fromPoint;
    final LatLng toPoint;
    final Handler handler;

    PathMarkerAnimator(long startTime, Interpolator timeInterpolator, Marker marker, LatLngInterpolator latLngInterpolator, LatLng fromPoint, LatLng toPoint, Handler handler) {
        this.startTime = startTime;
        this.timeInterpolator = timeInterpolator;
        this.marker = marker;
        this.latLngInterpolator = latLngInterpolator;
        this.fromPoint = fromPoint;
        this.toPoint = toPoint;
        this.handler = handler;
    }

    @Override
    public void run() {
        elapsedMillis = SystemClock.uptimeMillis() - startTime;
        fraction = elapsedMillis / 3000F;
        interpolatedFraction = timeInterpolator.getInterpolation(fraction);
        marker.setPosition(latLngInterpolator.interpolate(interpolatedFraction, fromPoint, toPoint));
        // The stop test uses the raw, uneased fraction, so the last run happens at or after 3000
        // ms. That fraction can then exceed 1, for example about 1.003 at 3010 ms.
        if (fraction < 1) {
            handler.postDelayed(this, 16);
        }
    }

}
