/*
 * Stand-in for Google Play services (not Google's code): receives fixes from
 * FusedLocationProviderApi.requestLocationUpdates.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
