/*
 * Orders LatLng points by their approximate distance in kilometres from a reference point, nearest
 * first. Sorting a list with it puts the closest points at the front.
 */
package com.peltafen.base.map;

import com.google.android.gms.maps.model.LatLng;

import java.util.Comparator;

import unnamed.AppUtils;

public class DistanceComparator implements Comparator<LatLng> {
    private LatLng referencePoint;

    public DistanceComparator() {
        // The default reference point is latitude 0, longitude 0.
        this.referencePoint = new LatLng(0, 0);
    }

    public DistanceComparator(LatLng referencePoint) {
        this.referencePoint = referencePoint;
    }

    // Leaves the reference point unset.
    public DistanceComparator(int i) { }

    @Override
    public int compare(LatLng p1, LatLng p2) {
        float distance1 = (float) AppUtils.distanceApproxKm(p1, referencePoint);
        float distance2 = (float) AppUtils.distanceApproxKm(p2, referencePoint);
        // The distances are cast to float before comparing, so points whose distances differ only
        // beyond float precision compare as equal.
        return distance1 > distance2 ? 1 : (distance1 == distance2 ? 0 : -1);
    }
}
