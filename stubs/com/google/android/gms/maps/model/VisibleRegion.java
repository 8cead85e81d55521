/*
 * Stand-in for Google Play services (not Google's code): the part of the world the map view
 * shows (the map is never tilted or turned, so the region is a box).
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLng farLeft;
    public final LatLng nearRight;
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLng farLeft, LatLng nearRight, LatLngBounds latLngBounds) {
        this.farLeft = farLeft;
        this.nearRight = nearRight;
        this.latLngBounds = latLngBounds;
    }
}
