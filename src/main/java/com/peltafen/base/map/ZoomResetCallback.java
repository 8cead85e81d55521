/*
 * Runs after MapGestureListener's double-tap zoom animation ends, whether it finished or was
 * cancelled. In both cases it re-enables camera movement on the controller and turns the map's
 * zoom gestures back on.
 */
package com.peltafen.base.map;

import com.google.android.gms.maps.GoogleMap;

class ZoomResetCallback implements GoogleMap.CancelableCallback {

    final MapGestureListener gestureListener;

    ZoomResetCallback(MapGestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    @Override
    public void onCancel() {
        gestureListener.controller.setCameraMoveEnabled(true);
        gestureListener.controller.getMapInstance().setZoomGesturesEnabled(true);
    }

    @Override
    public void onFinish() {
        gestureListener.controller.setCameraMoveEnabled(true);
        gestureListener.controller.getMapInstance().setZoomGesturesEnabled(true);
    }

}
