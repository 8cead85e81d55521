/*
 * Shows recent trip points on a Google Map as clusters around a vehicle marker, with buttons that
 * choose the span in hours. The map arrives in onMapReady, which builds the cluster manager,
 * places the vehicle marker and starts a two-hour load; before that loadTrips returns at once. A
 * load fetches its span in two-hour windows through HeatMapDataLoader, merges the answers into the
 * trips list and draws them when the last one returns. Each load is marked by the identity of the
 * list it creates, so callbacks from a replaced load are ignored.
 */
package com.peltafen.sdriver.main.common.heatmap;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.peltafen.base.base.BaseFragment;
import com.peltafen.base.map.MapController;
import com.peltafen.widget.ExtendedTextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.AppConfig;
import unnamed.R;
import unnamed.DialogHelper;
import unnamed.HeatOverlayRequest;
import unnamed.LogUtils;
import unnamed.ResultCallback;
import unnamed.SessionStore;
import unnamed.Toaster;
import unnamed.TripPointsRequest;

public class HeatMapOverlayFragment extends BaseFragment implements OnMapReadyCallback, ResultCallback<TripPointsRequest.Response>,
        View.OnClickListener, ClusterManager.OnClusterClickListener<HeatMapItem> {

    private HeatMapActivity activity;

    private GoogleMap map;

    private ClusterManager<HeatMapItem> clusterManager;

    private Marker vehicleMarker;

    private LinearLayout timeButtonLayout;

    private ExtendedTextView tripCountView;
    private ExtendedTextView tripCountTotalView;

    private TripPointsRequest tripLoader;
    private TripPointsRequest.Params tripQuery;

    /**
     * Color for unselected time buttons; the selected one uses it as background instead.
     */
    private int unselectedColor;
    /**
     * Points gathered by the current load; its identity also marks which load is current.
     */
    private List<TripPointsRequest.Point> trips;
    /**
     * Hours per request window; a 24-hour span becomes 12 requests.
     */
    private final int stepHours = 2;
    private int pendingRequests = 0;  // Số request đang chờ
    /**
     * Counts answered windows of the current load; drawing happens when it reaches
     * pendingRequests.
     */
    private int completedRequests = 0;
    private TileOverlay tileOverlay;
    private HeatOverlayRequest overlayRequest ;

    /**
     * Puts every Button in the time bar back to the unselected style; other children are
     * untouched.
     */
    private void resetButtonStyles() {
        for (int i = 0; i < timeButtonLayout.getChildCount(); i++) {
            View child = timeButtonLayout.getChildAt(i);
            if (child instanceof Button) {
                Button btn = (Button) child;
                btn.setBackgroundResource(R.color.full_transperent);
                btn.setTextColor(unselectedColor);
            }
        }
    }

    /**
     * Does nothing until onMapReady has created clusterManager.
     */
    private void loadTrips(int fromHours) {
        if (clusterManager == null) {
            return;
        }
        //------Xoá map hiện tại---------//
        if (map != null) {
            // Old points disappear and the total reads 0 while the new load runs.
            map.clear();
        }
        clusterManager.clearItems();
        tripCountTotalView.setText(getString(R.string.heatmap_trip_count_total, String.valueOf(0)));
        trips = new ArrayList<>();
        // batch holds this load's list; the next load assigns a new list to trips, so a reference
        // comparison tells old callbacks apart.
        final List<TripPointsRequest.Point> batch = trips;
        pendingRequests = 0; // Reset lại trước khi load mới
        completedRequests = 0;
        DialogHelper.showProgress(activity, null);
        // Steps from the oldest window to now. Example: fromHours 4 sends now-4h..now-2h and
        // now-2h..now, two requests; callers use even spans only, so windows end at now.
        while (fromHours > 0) {
            long fromTime = hoursAgoMillis(fromHours);
            TripPointsRequest.Params request = new TripPointsRequest.Params();
            request.accountId = activity.getLoginInfo().operatorInfo.id;
            // Milliseconds shifted by SessionStore.getDeltaTime() are divided by 1000 to send
            // whole seconds; each window spans stepHours.
            request.fromTime = (SessionStore.getDeltaTime() + fromTime) / 1000L;
            request.toTime = (SessionStore.getDeltaTime() + fromTime + stepHours * 60 * 60 * 1000L) / 1000L;
            new HeatMapDataLoader(fromHours, request, (errorCode, result) -> {
                // A callback from a replaced load leaves the list, counters and progress alone.
                if (batch != trips) {
                    return;
                }
                trips.addAll(result);
                completedRequests++;

                // Khi tất cả request hoàn thành
                if (completedRequests == pendingRequests) {
                    LogUtils.logDebug("Nhận response của request cuối cùng, tổng dữ liệu: " + trips.size());
                    tripCountTotalView.setText(getString(R.string.heatmap_trip_count_total, String.valueOf(trips.size())));
                    showTrips(trips);
                    activity.hideProgress();
                }
            }).start();

            // Incremented after start(), so after the loop the count equals the number of windows.
            pendingRequests++;
            fromHours -= stepHours;
        }
    }
    public static HeatMapOverlayFragment newInstance() {
        HeatMapOverlayFragment instance = new HeatMapOverlayFragment();
        instance.setArguments(createArgumentsWithTitle(R.string.heatmap_title, R.layout.heat_map_fragment));
        return instance;
    }

    @Override
    public void onPreViewReady(View view) {
        // The host must be a HeatMapActivity; any other host throws ClassCastException here.
        activity = (HeatMapActivity) getActivity();
        activity.prepareLayout();
        unselectedColor = ContextCompat.getColor(activity, R.color.toolbar_header_color);
        tripQuery = new TripPointsRequest.Params();
        tripQuery.accountId = activity.getLoginInfo().operatorInfo.id;
        tripQuery.fromTime = 0L;
        tripQuery.toTime = 0L;
        // This loader reports back through onResult and onFailed.
        tripLoader = new TripPointsRequest(this);
    }

    @Override
    protected void initViews(View root) {
        findViewById2(R.id.heat_map_two_hour_btn).setOnClickListener(this);
        findViewById2(R.id.heat_map_four_hour_btn).setOnClickListener(this);
        findViewById2(R.id.heat_map_six_hour_btn).setOnClickListener(this);
        findViewById2(R.id.heat_map_eight_hour_btn).setOnClickListener(this);
        findViewById2(R.id.heat_map_twentyfour_hour_btn).setOnClickListener(this);
        tripCountView = (ExtendedTextView) findViewById2(R.id.heat_map_trip_count);
        tripCountTotalView = (ExtendedTextView) findViewById2(R.id.heat_map_trip_count_total);
        timeButtonLayout = (LinearLayout) root.findViewById(R.id.heat_map_selecte_time_layout);
        // This button keeps its own listener, separate from onClick, and animates to the last
        // known position.
        findViewById2(R.id.heat_map_my_location_btn).setOnClickListener(v -> MapController.animateToLocation(activity, map, AppConfig.getInstance().lastLatLng));
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        SupportMapFragment mapFragment = new SupportMapFragment();
        // The map comes from a child SupportMapFragment and is delivered to onMapReady through
        // getMapAsync.
        transaction.replace(R.id.heat_map_map_view, mapFragment).commit();
        mapFragment.getMapAsync(this);
    }


    @Override
    public void onClick(View v) {
        // Clears every highlight before marking the tapped button.
        resetButtonStyles();
        // Đổi màu nút được chọn
        if (v instanceof Button) {
            Button btn = (Button) v;
            btn.setBackgroundResource(R.color.toolbar_header_color);
            btn.setTextColor(Color.WHITE);
        }
        int id = v.getId();
        Calendar.getInstance();

        // Button ids map to spans of 2, 4, 6, 8 and 24 hours; other views are only restyled.
        if (id == R.id.heat_map_two_hour_btn) {
            loadTrips(2);
        } else if (id == R.id.heat_map_four_hour_btn) {
            loadTrips(4);
        } else if (id == R.id.heat_map_six_hour_btn) {
            loadTrips(6);
        } else if (id == R.id.heat_map_eight_hour_btn) {
            loadTrips(8);
        } else if (id == R.id.heat_map_twentyfour_hour_btn) {
            loadTrips(24);
        }
    }
    @Override
    public boolean onClusterClick(Cluster<HeatMapItem> cluster) {
        if (cluster == null) {
            // A null cluster is left to default handling by returning false.
            return false;
        }
        List<LatLng> positions = new ArrayList<>();
        for (ClusterItem clusterItem : cluster.getItems()) {
            positions.add(clusterItem.getPosition());
        }
        // Fits the camera to all members of the tapped cluster and reports the tap as consumed.
        MapController.zoomToPoints(activity, map, positions, null, true);
        return true;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        if (map == null) {
            Toaster.show(activity, R.string.heatmap_load_map_fail);
            return;
        }
        this.map = map;
        map.clear();
        UiSettings mapSettings = this.map.getUiSettings();
        mapSettings.setZoomControlsEnabled(false);
        mapSettings.setMyLocationButtonEnabled(false);
        mapSettings.setMapToolbarEnabled(false);
        // Replaced below by the cluster manager, as a GoogleMap holds a single marker-click
        // listener.
        map.setOnMarkerClickListener(marker -> {
            if (vehicleMarker != null) {
                vehicleMarker.showInfoWindow();
            }
            return true;
        });
        map.setOnMapClickListener(latLng -> {
            if (vehicleMarker != null) {
                vehicleMarker.showInfoWindow();
            }
        });
        // Built only once the map exists; loadTrips waits on this field.
        clusterManager = new ClusterManager<>(activity, map);
        clusterManager.setRenderer(new HeatMapClusterRenderer(activity, this.map, clusterManager));
        // The cluster manager regroups when the camera stops and receives marker taps, which lead
        // to onClusterClick.
        this.map.setOnCameraIdleListener(clusterManager);
        this.map.setOnMarkerClickListener(clusterManager);
        clusterManager.setOnClusterClickListener(this);

        int baseTop = activity.getDimen(R.dimen.item_height_medium);
        int newTop = baseTop + activity.getDimen(R.dimen.distance_eight_dp);
        int bottom = activity.getDimen(R.dimen.distance_thirty_six_dp);
        // Margins of a medium item height plus eight dp at the top and thirty-six dp at the bottom
        // bound camera moves and fits.
        this.map.setPadding(0, newTop, 0, bottom);
        MapController.moveCamera(this.map, AppConfig.getInstance().lastLatLng, 16.0F);
        showVehicleMarker();
        // Starts with the last two hours.
        loadTrips(2);
    }

    /**
     * Drops any previous vehicle marker and adds a new one at the last known position with its
     * info window open; needed again after each map.clear().
     */
    public void showVehicleMarker() {
        if (map == null) {
            return;
        }
        if (vehicleMarker != null) {
            vehicleMarker.remove();
        }
        vehicleMarker = MapController.addMarker(map, AppConfig.getInstance().lastLatLng, R.drawable.ic_marker_blue_taxi);
        vehicleMarker.setTitle(activity.getString(R.string.heatmap_vehicle_marker_title));
        vehicleMarker.showInfoWindow();
    }



    /**
     * Clears the map, clusters every point in the list, fits the camera to them with heatmap
     * padding and restores the vehicle marker.
     */
    private void showTrips(List<TripPointsRequest.Point> list) {
        if (map != null) {
            map.clear();
        }
        List<HeatMapItem> clusterItems = new ArrayList<>();
        List<LatLng> fitBoundPositions = new ArrayList<>();
        for (TripPointsRequest.Point item : list) {
            clusterItems.add(new HeatMapItem(item.position));
            fitBoundPositions.add(item.position);
        }
        // Old cluster items are removed before the new set is added and grouped.
        clusterManager.clearItems(); //------Xoá map hiện tại---------//
        clusterManager.addItems(clusterItems);
        clusterManager.cluster();
        MapController.zoomToPointsWithPadding(activity, map, fitBoundPositions, null, true, activity.getDimen(R.dimen.padding_zoom_map_heatmap));
        showVehicleMarker();
    }

    private long hoursAgoMillis(int hours) {
        // Example: 8 hours subtracts 28,800,000 ms; the multiplication is done in int, and 24
        // hours gives 86,400,000.
        return System.currentTimeMillis() - hours * 60 * 60 * 1000;
    }

    /**
     * Draws each point as a separate plain marker, bypassing the cluster manager.
     */
    private void plotHeatPoints(List<TripPointsRequest.Point> trips) {
        if (map == null) {
            return;
        }
        List<LatLng> positions = new ArrayList<>();
        for (TripPointsRequest.Point trip : trips) {
            MapController.addMarker(map, trip.position, R.drawable.ic_heat_map_marker);
            positions.add(trip.position);
        }
    }


    @Override
    public void onResult(int errorCode, TripPointsRequest.Response data) {
        if (data == null) {
            onFailed(errorCode, null);
            return;
        }
        if (data.points == null) {
            data.points = new ArrayList<>();
        }
        tripCountTotalView.setText(getString(R.string.heatmap_trip_count_total, String.valueOf(data.points.size())));
        // Either way the progress is hidden, even if drawing throws.
        try {
            showTrips(data.points);
            activity.hideProgress();
        } catch (Exception ex) {
            activity.hideProgress();
        }
    }
    @Override
    public void onCompleted(int errorCode) {

    }

    @Override
    public void onFailed(int errorCode, Throwable tr) {
        // Closes the progress and shows the generic error toast.
        activity.hideProgress();
        Toaster.show(activity, R.string.error_alert);
    }
}
