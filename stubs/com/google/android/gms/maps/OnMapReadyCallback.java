/*
 * Stand-in for Google Play services (not Google's code): receives the map from
 * SupportMapFragment.getMapAsync.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
