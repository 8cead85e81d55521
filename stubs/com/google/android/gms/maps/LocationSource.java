/*
 * Stand-in for Google Play services (not Google's code): the app uses only its listener type.
 */
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
