/*
 * Re-centers the controller's map on a fixed target after an earlier camera animation ends,
 * whether it finished or was cancelled. Both paths use newLatLng, which moves only the center and
 * keeps the current zoom.
 */
package com.peltafen.base.map;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

class CameraCenterCallback implements GoogleMap.CancelableCallback {

    final MapController controller;
    final LatLng target;

    CameraCenterCallback(MapController controller, LatLng target) {
        this.controller = controller;
        this.target = target;
    }

    /**
     * Cancelling the earlier animation still leads to the same recentering as finishing it.
     */
    @Override
    public void onCancel() {
        CameraUpdate camera = CameraUpdateFactory.newLatLng(target);
        controller.map.animateCamera(camera);
    }

    @Override
    public void onFinish() {
        CameraUpdate camera = CameraUpdateFactory.newLatLng(target);
        controller.map.animateCamera(camera);
    }

}
