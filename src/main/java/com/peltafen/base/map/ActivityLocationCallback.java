/*
 * Receives the result of a WaitFusedLocationDialog location request and either animates the
 * activity's map to that point at zoom level 13 or shows a toast saying no location could be
 * found.
 */
package com.peltafen.base.map;

import com.peltafen.base.base.BaseActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import unnamed.R;
import unnamed.Toaster;
import unnamed.WaitFusedLocationDialog;

final class ActivityLocationCallback implements WaitFusedLocationDialog.LocationCallback {

    final BaseActivity activity;

    ActivityLocationCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocation(LatLng point) {
        // A null point is treated as no location found, so the camera is not moved and only the
        // toast is shown.
        if (point != null) {
            CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(point, 13);
            activity.getMap().animateCamera(camera);
        } else {
            Toaster.show(activity, R.string.gps_network_not_get_location);
        }

    }

}
