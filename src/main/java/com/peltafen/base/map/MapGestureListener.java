/*
 * Gesture listener for the map. When zoom is unlocked, a double tap turns off the map's zoom
 * gestures on touch-down and zooms in one level on release, and ZoomResetCallback turns the
 * gestures back on afterwards. Flings and scrolls are passed to an optional GestureCallbacks.
 * Every handler reports the event as consumed, except that onScroll returns the callback's answer
 * when a callback is set.
 */
package com.peltafen.base.map;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.gms.maps.CameraUpdateFactory;

public class MapGestureListener extends GestureDetector.SimpleOnGestureListener {

    private GestureCallbacks callback;
    /**
     * While this is true, double-tap events are consumed and the camera is left alone.
     */
    private boolean zoomLocked = true;
    MapController controller;

    public MapGestureListener(MapController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        if (zoomLocked) {
            return true;
        }

        int action = e.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Turning off zoom gestures here stops the map's own double-tap zoom from adding
                // to the zoomIn issued on release.
                controller.getMapInstance().setZoomGesturesEnabled(false);
                break;

            case MotionEvent.ACTION_UP:
                // phong to ban do them 1 level
                controller.getMap().animateCamera(CameraUpdateFactory.zoomIn(), new ZoomResetCallback(this));
                break;

            default:
                break;
        }

        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only a fling whose final event is ACTION_UP is passed on. The callback's result is
        // ignored and the fling is reported as consumed.
        if (callback != null && e2.getAction() == MotionEvent.ACTION_UP) {
            callback.onFling();
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // With no callback, or when the current event is not a move, the scroll is reported as
        // consumed.
        if (callback == null || e2.getAction() != MotionEvent.ACTION_MOVE) {
            return true;
        }
        return callback.onScroll();
    }
}
