/*
 * Receives the vehicle-list response for HeatMapVehicleActivity, writes the vehicle count or a
 * no-vehicle message into its tripCountView, and passes non-empty lists to showVehicleHeatMap;
 * onCompleted hides the progress.
 */
package com.peltafen.sdriver.main.common.heatmap;

import unnamed.R;
import unnamed.BaseCallback;
import unnamed.GetAllVehiclesRequest;
import unnamed.Toaster;

class VehicleTripsCallback extends BaseCallback<GetAllVehiclesRequest.VehicleListResponse> {

    final HeatMapVehicleActivity activity;

    VehicleTripsCallback(HeatMapVehicleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted(int errorCode) {
        activity.hideProgress();
    }

    @Override
    public void onResult(int errorCode, GetAllVehiclesRequest.VehicleListResponse object) {
        // A null or empty list shows the no-vehicle message and skips drawing.
        if (object.vehicles == null || object.vehicles.size() == 0) {
            activity.tripCountView.setValue(R.string.heatmap_trip_no_vehicle);
            return;
        }
        // The vehicle count goes to the format string as an int.
        activity.tripCountView.setValue(activity.getString(R.string.heatmap_trip_count_vehicle, object.vehicles.size()));
        activity.showVehicleHeatMap(object.vehicles);
    }

    @Override
    public void onFailed(int errorCode, Throwable tr) {
        // On failure the no-vehicle message is shown together with the generic error toast.
        activity.tripCountView.setValue(R.string.heatmap_trip_no_vehicle);
        Toaster.show(activity, R.string.error_alert);
    }
}
