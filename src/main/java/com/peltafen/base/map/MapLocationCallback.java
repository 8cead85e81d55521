/*
 * Receives the result of a location request and either animates the given map to that point at
 * zoom level 13 or shows a toast on the given activity when no location came back.
 */
package com.peltafen.base.map;

import com.peltafen.base.base.BaseActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import unnamed.R;
import unnamed.Toaster;
import unnamed.WaitFusedLocationDialog;

final class MapLocationCallback implements WaitFusedLocationDialog.LocationCallback {

    final GoogleMap map;
    final BaseActivity activity;

    MapLocationCallback(GoogleMap map, BaseActivity activity) {
        this.map = map;
        this.activity = activity;
    }

    @Override
    public void onLocation(LatLng point) {
        // A null point means no location was found. Only the toast is shown and the camera does
        // not move.
        if (point != null) {
            CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(point, 13);
            map.animateCamera(camera);
        } else {
            Toaster.show(activity, R.string.gps_network_not_get_location);
        }

    }

}
