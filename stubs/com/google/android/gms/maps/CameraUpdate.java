/*
 * Stand-in for Google Play services (not Google's code): a camera move made by
 * CameraUpdateFactory; GoogleMap applies it to its camera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final LatLng target;
    private final float zoom;
    private final float zoomBy;
    private final LatLngBounds bounds;
    private final int padding;
    private final float tilt;
    private final float bearing;

    /** NaN zoom keeps the zoom (plus zoomBy); a null target keeps the target. */
    CameraUpdate(LatLng target, float zoom, float zoomBy, LatLngBounds bounds, int padding) {
        this(target, zoom, zoomBy, bounds, padding, Float.NaN, Float.NaN);
    }

    /** NaN tilt or bearing keeps the camera's. */
    CameraUpdate(LatLng target, float zoom, float zoomBy, LatLngBounds bounds, int padding, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
        this.bounds = bounds;
        this.padding = padding;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    CameraPosition apply(GoogleMap map) {
        CameraPosition current = map.getCameraPosition();
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = Float.isNaN(zoom) ? current.zoom + zoomBy : zoom;
        if (bounds != null) {
            newTarget = bounds.getCenter();
            newZoom = map.getProjection().zoomToFit(bounds, padding, current.zoom);
        }
        return new CameraPosition(newTarget, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom)),
                Float.isNaN(tilt) ? current.tilt : tilt, Float.isNaN(bearing) ? current.bearing : bearing);
    }
}
