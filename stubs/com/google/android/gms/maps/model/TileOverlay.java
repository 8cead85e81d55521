/*
 * Stand-in for Google Play services (not Google's code): the type of a tile layer on the map
 * (the app only declares a field of it).
 */
package com.google.android.gms.maps.model;

public final class TileOverlay {
    private TileOverlay() {
    }
}
