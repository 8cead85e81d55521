package com.peltafen.module.advert;

import com.google.android.gms.maps.model.LatLng;

/**
 * Supplies a position as a Google Maps LatLng plus a display name, and lets callers start and stop
 * location updates.
 */
public interface LocationTracker {

    /**
     * Gets the location name.
     *
     * @return the location name
     */
    String getLocationName();

    /**
     * Gets the location.
     *
     * @return the location
     */
    LatLng getLocation();

    /**
     * Sets the location name.
     *
     * @param name the new location name
     */
    void setLocationName(String name);

    /**
     * Stop location updates.
     */
    void stopLocationUpdates();

    /**
     * Start location updates.
     */
    void startLocationUpdates();

    /**
     * Checks if is location enabled.
     *
     * @return true, if is location enabled
     */
    boolean isLocationEnabled();
}
