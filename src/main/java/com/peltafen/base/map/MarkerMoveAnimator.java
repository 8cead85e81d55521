package com.peltafen.base.map;

import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.Interpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Moves the marker over about 500 ms and reposts itself every 16 ms on the given handler.
 */
class MarkerMoveAnimator implements Runnable {

    final MapController controller;

    final long startTime;
    final Interpolator interpolator;
    final LatLng fromPoint;
    final LatLng toPoint;
    final Marker marker;
    final Handler handler;

    MarkerMoveAnimator(MapController controller, long startTime, Interpolator interpolator, LatLng fromPoint, LatLng toPoint, Marker marker, Handler handler) {
        this.controller = controller;
        this.startTime = startTime;
        this.interpolator = interpolator;
        this.fromPoint = fromPoint;
        this.toPoint = toPoint;
        this.marker = marker;
        this.handler = handler;
    }

    @Override
    public void run() {
        long elapsed = SystemClock.uptimeMillis() - startTime;
        float t = interpolator.getInterpolation((float) elapsed / 500.0F);
        // t weights toPoint, so the marker sits on fromPoint at t = 0 and on toPoint at t = 1.
        // For example, t = 0.25 gives three quarters fromPoint and one quarter toPoint.
        double lng = t * toPoint.longitude + (1 - t) * fromPoint.longitude;
        double lat = t * toPoint.latitude + (1 - t) * fromPoint.latitude;

        marker.setPosition(new LatLng(lat, lng));

        if (t < 1.0) {
            // Post again 16ms later.
            handler.postDelayed(this, 16);
        }
    }

}
