/*
 * Receives the result of a location request and either animates the controller's map to that point
 * at zoom level 13 or shows a toast through the controller's activity when no location came back.
 */
package com.peltafen.base.map;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import unnamed.R;
import unnamed.Toaster;
import unnamed.WaitFusedLocationDialog;

class ControllerLocationCallback implements WaitFusedLocationDialog.LocationCallback {

    final MapController controller;

    ControllerLocationCallback(MapController controller) {
        this.controller = controller;
    }

    @Override
    public void onLocation(LatLng point) {
        // A null point is treated as no location found: only the toast is shown and the camera
        // stays where it is.
        if (point != null) {
            CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(point, 13);
            controller.map.animateCamera(camera);
        } else {
            Toaster.show(controller.activity, R.string.gps_network_not_get_location);
        }

    }

}
