/*
 * Three ways to move a marker from its current position to a target along a path given by a
 * LatLngInterpolator, each running for 3000 ms. The Handler version posts a PathMarkerAnimator
 * that re-posts itself every 16 ms with accelerate-decelerate easing. The ValueAnimator version
 * updates the marker through InterpolatedMarkerUpdater. The ObjectAnimator version sets the
 * marker's position property through InterpolatorLatLngEvaluator.
 */
package com.peltafen.base.map;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Property;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MarkerAnimator {
    /**
     * Use for : Support All API
     */
    public static void animateWithHandler(final Marker marker, final LatLng toPosition, final LatLngInterpolator latLngInterpolator) {
        // The start position is read once. Each later step overwrites any other change made to the
        // marker's position meanwhile.
        final LatLng startPosition = marker.getPosition();
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. The main thread is where marker updates belong.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final Interpolator timeInterpolator = new AccelerateDecelerateInterpolator();

        handler.post(new PathMarkerAnimator(start, timeInterpolator, marker, latLngInterpolator, startPosition, toPosition, handler));
    }

    /** execute when API_LEVEL >= 11 */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void animateWithValueAnimator(final Marker marker, final LatLng toPosition, final LatLngInterpolator latLngInterpolator) {
        final LatLng startPosition = marker.getPosition();

        ValueAnimator valueAnimator = new ValueAnimator();

        InterpolatedMarkerUpdater updaterListener = new InterpolatedMarkerUpdater(latLngInterpolator, startPosition, toPosition, marker);
        valueAnimator.addUpdateListener(updaterListener);
        valueAnimator.setFloatValues(0, 1); // Ignored.
        valueAnimator.setDuration(3000);
        valueAnimator.start();
    }

    /** execute when API_LEVEL >= 14 */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void animateWithObjectAnimator(final Marker marker, final LatLng toPosition, final LatLngInterpolator latLngInterpolator) {
        TypeEvaluator<LatLng> typeEvaluator = new InterpolatorLatLngEvaluator(latLngInterpolator);
        // Property.of finds the marker's position getter and setter by name.
        Property<Marker, LatLng> property = Property.of(Marker.class, LatLng.class, "position");
        // Only the end value is given, so the animator reads the marker's current position through
        // the property as the start.
        ObjectAnimator animator = ObjectAnimator.ofObject(marker, property, typeEvaluator, toPosition);
        animator.setDuration(3000);
        animator.start();
    }
}
