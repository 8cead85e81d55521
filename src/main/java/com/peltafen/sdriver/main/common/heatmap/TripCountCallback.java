/*
 * Receives the trip-list response for HeatMapVehicleActivity, writes the trip total or an empty
 * message into its tripCountView, and hands non-empty trip lists to showTripHeatMap; onCompleted
 * hides the progress.
 */
package com.peltafen.sdriver.main.common.heatmap;

import unnamed.R;
import unnamed.BaseCallback;
import unnamed.Toaster;
import unnamed.TripListRequest;

class TripCountCallback extends BaseCallback<TripListRequest.Response> {

    final HeatMapVehicleActivity activity;

    TripCountCallback(HeatMapVehicleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted(int errorCode) {
        activity.hideProgress();
    }

    @Override
    public void onResult(int errorCode, TripListRequest.Response object) {
        // A null or empty list shows the empty message and draws nothing.
        if (object.trips == null || object.trips.size() == 0) {
            activity.tripCountView.setValue(R.string.heatmap_trip_count_total_empty);
            return;
        }
        // The count is passed to the format string as text.
        activity.tripCountView.setValue(activity.getString(R.string.heatmap_trip_count_total, object.trips.size() + ""));
        activity.showTripHeatMap(object.trips);
    }

    @Override
    public void onFailed(int errorCode, Throwable tr) {
        // A failure shows the empty message as well as an error toast.
        activity.tripCountView.setValue(R.string.heatmap_trip_count_total_empty);
        Toaster.show(activity, R.string.error_alert);
    }
}
