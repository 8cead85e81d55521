/*
 * Tracks pinch gestures for the map controller. Camera movement is enabled while scaling, and when
 * the pinch ends it stays enabled only if onScale fired at most once. The counter is reset at the
 * start of each pinch.
 */
package com.peltafen.base.map;

import android.view.ScaleGestureDetector;

public class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private MapController controller;
    private int scaleCount = 0;

    public ZoomScaleListener(MapController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        controller.setCameraMoveEnabled(true);
        ++scaleCount;
        return super.onScale(detector);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        controller.setCameraMoveEnabled(true);
        scaleCount = 0;
        return super.onScaleBegin(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // For example, a pinch with three scale events leaves camera movement disabled, while one
        // with a single event leaves it enabled.
        controller.setCameraMoveEnabled(scaleCount <= 1);
        super.onScaleEnd(detector);
    }

}
