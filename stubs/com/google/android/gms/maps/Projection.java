/*
 * Stand-in for Google Play services (not Google's code): converts between the map view's pixels
 * and latitude/longitude with the Web Mercator projection (a world 256 dp wide at zoom 0), using
 * the map's current camera, size and padding.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private static final double TILE_DP = 256.0;
    private final GoogleMap map;

    Projection(GoogleMap map) {
        this.map = map;
    }

    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreen(0, 0);
        LatLng nearRight = fromScreen(map.view.getWidth(), map.view.getHeight());
        return new VisibleRegion(farLeft, nearRight, new LatLngBounds(
                new LatLng(nearRight.latitude, farLeft.longitude), new LatLng(farLeft.latitude, nearRight.longitude)));
    }

    LatLng fromScreen(double px, double py) {
        CameraPosition camera = map.getCameraPosition();
        double size = worldSize(camera.zoom);
        double wx = x(camera.target.longitude) * size + px - centreX();
        double wy = y(camera.target.latitude) * size + py - centreY();
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size)))), wx / size * 360.0 - 180.0);
    }

    /** The view pixel {x, y} of a point, taking the shorter way round the world. */
    double[] toScreen(LatLng point) {
        CameraPosition camera = map.getCameraPosition();
        double size = worldSize(camera.zoom);
        double dx = x(point.longitude) - x(camera.target.longitude);
        dx -= Math.floor(dx + 0.5);
        return new double[]{centreX() + dx * size, centreY() + (y(point.latitude) - y(camera.target.latitude)) * size};
    }

    /**
     * The zoom at which the bounds fill the view less its padding and padding pixels each side;
     * before the view has a size it keeps currentZoom. A single point gives an infinite zoom.
     */
    float zoomToFit(LatLngBounds bounds, int padding, float currentZoom) {
        double width = map.view.getWidth() - map.padding[0] - map.padding[2] - 2.0 * padding;
        double height = map.view.getHeight() - map.padding[1] - map.padding[3] - 2.0 * padding;
        if (width <= 0 || height <= 0) {
            return currentZoom;
        }
        double spanX = x(bounds.northeast.longitude) - x(bounds.southwest.longitude);
        if (spanX < 0) {
            spanX += 1;
        }
        double spanY = y(bounds.southwest.latitude) - y(bounds.northeast.latitude);
        double unit = TILE_DP * density();
        double log2 = Math.log(2);
        return (float) Math.min(Math.log(width / (unit * spanX)) / log2, Math.log(height / (unit * spanY)) / log2);
    }

    float density() {
        return map.view.getResources().getDisplayMetrics().density;
    }

    private double worldSize(float zoom) {
        return TILE_DP * density() * Math.pow(2, zoom);
    }

    private double centreX() {
        return (map.padding[0] + map.view.getWidth() - map.padding[2]) / 2.0;
    }

    private double centreY() {
        return (map.padding[1] + map.view.getHeight() - map.padding[3]) / 2.0;
    }

    /** Share of the world's width west of the longitude, 0..1. */
    private static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Share of the world's height north of the latitude, 0..1. */
    private static double y(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
