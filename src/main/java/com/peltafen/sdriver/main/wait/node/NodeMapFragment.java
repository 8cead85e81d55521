/*
 * Shows one stop and the vehicles in its lot on the map. newInstance keeps the stop in a field,
 * and initViews gets the ViewModel and observes its markers. onMapReady places the stop marker,
 * moves the camera there and starts one RefreshTask. Each markers update redraws the lot markers.
 * onStop clears the handler's pending callbacks and drops the task, so the next onMapReady can
 * start a new one.
 */
package com.peltafen.sdriver.main.wait.node;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.peltafen.base.map.MapController;
import com.peltafen.sdriver.main.BaseMapFragment;
import com.google.android.gms.maps.GoogleMap;

import unnamed.DriverInLotSync;
import unnamed.R;
import unnamed.Stop;

/**
 * A stop on the main map with the vehicles in its lot, asked for again every 5 s while shown.
 */
public class NodeMapFragment extends BaseMapFragment {
    private Stop node;
    private GoogleMap map;
    private MarkerViewModel model;
    private RefreshTask refreshTask;

    public static NodeMapFragment newInstance(int requestCode, Stop node) {
        NodeMapFragment fragment = new NodeMapFragment();
        fragment.setArguments(createMapArguments(-1, R.string.node_list_title, R.layout.node_map_layout,
                -1, false, true));
        // The stop is held only in this field, not in the arguments bundle.
        fragment.node = node;
        return fragment;
    }

    @Override
    protected void initViews(View v) {
        model = new ViewModelProvider(this).get(MarkerViewModel.class);
        model.markers.observe(this, this::showMarkers);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);
        this.map = map;
        // The task starts only when the stop and the model from initViews exist and no task is
        // running yet, so a repeated map-ready call does not start a second refresh loop.
        if (node == null || model == null || refreshTask != null) {
            return;
        }
        MapController.addMarker(map, node.location, R.drawable.ic_location_on_white_36dp);
        MapController.moveCamera(map, node.location);
        refreshTask = new RefreshTask(model, node);
        refreshTask.run();
    }

    private void showMarkers(DriverInLotSync.MarkerListResponse response) {
        if (map == null || response == null || response.items == null) {
            return;
        }
        for (DriverInLotSync.LotMarker lotMarker : response.items) {
            // Each item's removeMarker is called before its new marker is stored, so an item
            // answered again does not keep its earlier marker.
            lotMarker.removeMarker();
            lotMarker.marker = MapController.addMarker(map, lotMarker.position, R.drawable.ic_map_start_marker);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (model != null) {
            model.handler.removeCallbacksAndMessages(null);
        }
        // Clearing the task lets the guard in onMapReady start the refresh again after the screen
        // returns.
        refreshTask = null;
    }

    /**
     * The lot's vehicles (markers), the handler that repeats the request, and the request.
     */
    public static class MarkerViewModel extends ViewModel {
        public final MutableLiveData<DriverInLotSync.MarkerListResponse> markers = new MutableLiveData<>();
        public final Handler handler = new Handler(Looper.getMainLooper());
        public final DriverInLotSync sync = new DriverInLotSync(new ValueSetListener(this));

        @Override
        protected void onCleared() {
            // Repeats still queued on the main-looper handler are dropped once the ViewModel is
            // cleared.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
