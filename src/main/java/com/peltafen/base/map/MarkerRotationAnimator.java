/*
 * A Runnable that turns a marker over 600 ms, eased by the controller's interpolator. It re-posts
 * itself on the controller's handler every 16 ms until the eased progress reaches 1.
 */
package com.peltafen.base.map;

import android.os.SystemClock;

import com.google.android.gms.maps.model.Marker;

class MarkerRotationAnimator implements Runnable {

    final MapController controller;

    final long startTime;
    final float startRotation;
    final float deltaRotation;
    final Marker marker;

    MarkerRotationAnimator(MapController controller, long startTime, float startRotation, float deltaRotation, Marker marker) {
        this.controller = controller;
        this.startTime = startTime;
        this.startRotation = startRotation;
        this.deltaRotation = deltaRotation;
        this.marker = marker;
    }

    @Override
    public void run() {
        // Calculate progress using interpolator
        long elapsed = SystemClock.uptimeMillis() - startTime;
        float t = controller.interpolator.getInterpolation((float) elapsed / 600.0F);

        // rot is deltaRotation at t = 0 and startRotation at t = 1. For example, startRotation 90,
        // deltaRotation 30 and t = 0.5 give 60.
        float rot = t * startRotation + (1 - t) * deltaRotation;
        // A rotation below -180 is halved before it is applied, so -200 becomes -100.
        marker.setRotation(-rot > 180 ? rot / 2 : rot);
        if (t < 1.0) {
            // Post again 16ms later.
            controller.handler.postDelayed(this, 16);
        }
    }

}
