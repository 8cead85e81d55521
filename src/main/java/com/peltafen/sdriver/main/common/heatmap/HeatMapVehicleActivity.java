/*
 * Map screen that shows the driver's own marker plus clustered points from either a trip heat-map
 * request or an all-vehicles request for the user's vehicle type. onCreate loads the user and
 * requests the map asynchronously. googleMap2 and clusterManager stay null until onMapReady
 * configures them and loads the trip data by default. The tab buttons clear the map and request
 * one of the two datasets. The show methods replace the cluster items, zoom to fit the valid
 * points, and re-add the driver's marker, which clearing the map removes.
 */
package com.peltafen.sdriver.main.common.heatmap;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.peltafen.base.base.NavigationBackActivity;
import com.peltafen.base.map.MapController;
import com.peltafen.sdriver.general.NavigationRouter;
import com.peltafen.widget.ExtendedTextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.R;
import unnamed.AppUtils;
import unnamed.DialogHelper;
import unnamed.GetAllVehiclesRequest;
import unnamed.LogUtils;
import unnamed.MiscUtil;
import unnamed.Toaster;
import unnamed.TripHeatMapRequest;
import unnamed.User;
import unnamed.UserDao;

public class HeatMapVehicleActivity extends NavigationBackActivity implements OnMapReadyCallback, ClusterManager.OnClusterClickListener<HeatMapItem> {
    protected User vehicleModel;
    private GoogleMap googleMap2;
    private Marker locationMarker;
    private ClusterManager<HeatMapItem> clusterManager;
    ExtendedTextView tripCountView;

    /**
     * Every Button in the tab row goes back to the unselected look, and onTabSelected then
     * highlights the tapped one.
     */
    private void resetTabs() {
        ViewGroup viewGroup = (ViewGroup) findView(R.id.vehicle_online_layout_tab);
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childAt = viewGroup.getChildAt(i);
            if (childAt instanceof Button) {
                Button button = (Button) childAt;
                button.setBackgroundResource(R.drawable.full_transperent);
                button.setTextColor(ContextCompat.getColor(this, R.drawable.toolbar_header_color));
            }
        }
    }

    /**
     * Shows a progress dialog, then requests data filtered by the vehicle type of the user loaded
     * in onCreate.
     */
    private void loadTripHeatMap() {
        DialogHelper.showProgress(this, null);
        new TripHeatMapRequest(new TripCountCallback(this)).send(new TripHeatMapRequest.Params(getVehicleModel().vehicleInfo.vehicleType));
    }

    private void loadVehicleHeatMap() {
        DialogHelper.showProgress(this, null);
        new GetAllVehiclesRequest(new VehicleTripsCallback(this)).send(new GetAllVehiclesRequest.VehicleListRequest(getVehicleModel().vehicleInfo.vehicleType));
    }

    private void onTabSelected(View view) {
        resetTabs();
        if (view instanceof Button) {
            Button button = (Button) view;
            button.setBackgroundResource(R.drawable.toolbar_header_color);
            // -1 is opaque white as an ARGB color.
            button.setTextColor(-1);
        }
        // Both null checks cover a tab tapped before the map is ready. Clearing first stops points
        // from the previous tab mixing with the new ones.
        if (this.googleMap2 != null) {
            this.googleMap2.clear();
        }
        if (this.clusterManager != null) {
            this.clusterManager.clearItems();
        }
        // Only these two ids reload data. The trips button has its own listener that opens another
        // screen.
        if (view.getId() == R.id.vehicle_online_vehicle_btn) {
            loadVehicleHeatMap();
        } else if (view.getId() == R.id.vehicle_online_many_trips_btn) {
            loadTripHeatMap();
        }
    }

    public void showLocationMarker() {
        // Does nothing before the map is ready. Removing the old marker keeps exactly one driver
        // marker on the map.
        if (this.googleMap2 == null) {
            return;
        }
        if (this.locationMarker != null) {
            this.locationMarker.remove();
        }
        this.locationMarker = MapController.addMarker(this.googleMap2, AppConfig.getInstance().lastLatLng, R.drawable.ic_marker_blue_taxi);
        this.locationMarker.setTitle(getString(R.string.heatmap_vehicle_marker_title));
        this.locationMarker.showInfoWindow();
    }

    public User getVehicleModel() {
        return this.vehicleModel;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onClusterClick(Cluster<HeatMapItem> cluster) {
        // Zooms to fit every point in the tapped cluster. Returning true marks the click as
        // handled.
        if (cluster == null) {
            return false;
        }
        List<LatLng> arrayList = new ArrayList<>();
        for (ClusterItem position : cluster.getItems()) {
            arrayList.add(position.getPosition());
        }
        MapController.zoomToPoints(this, this.googleMap2, arrayList, null, true);
        return true;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FrameLayout.inflate(this, R.layout.heat_map_vehicle_online_activity, fragmentContainer);
        this.vehicleModel = UserDao.getUser(this);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.heat_map_map_view);
        try {
            // A failure here is only logged, and the map is still requested.
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        findView(R.id.vehicle_online_location_btn).setOnClickListener(view -> MapController.animateToLocation(this, googleMap2, AppConfig.getInstance().lastLatLng));
        findView(R.id.vehicle_online_many_trips_btn).setOnClickListener(this::onTabSelected);
        findView(R.id.vehicle_online_vehicle_btn).setOnClickListener(this::onTabSelected);
        findView(R.id.vehicle_online_trips_btn).setOnClickListener(view -> NavigationRouter.openHeatMap((Activity) this));
        this.tripCountView = (ExtendedTextView) findView(R.id.vehicle_online_trip_count_total);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap == null) {
            Toaster.show(this, R.string.heatmap_load_map_fail);
            return;
        }
        this.googleMap2 = googleMap;
        this.googleMap2.clear();
        UiSettings uiSettings = this.googleMap2.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        // Taps on a marker or on the map reopen the driver marker's info window, so its title
        // stays visible.
        googleMap.setOnMarkerClickListener(marker -> {
                    if (locationMarker != null) {
                        locationMarker.showInfoWindow();
                    }
                    return true;
                }
        );
        googleMap.setOnMapClickListener(latLng -> {
            if (locationMarker != null) {
                locationMarker.showInfoWindow();
            }
        });
        this.clusterManager = new ClusterManager<>(this, googleMap);
        this.clusterManager.setRenderer(new HeatMapClusterRenderer(this, this.googleMap2, this.clusterManager));
        // The cluster manager re-clusters whenever the camera stops, so groups split or merge as
        // the zoom changes.
        this.googleMap2.setOnCameraIdleListener(this.clusterManager);
        // Marker taps are routed to the cluster manager, which passes cluster taps to
        // onClusterClick. The map holds a single marker-click listener, so this is the one in
        // effect.
        this.googleMap2.setOnMarkerClickListener(this.clusterManager);
        this.clusterManager.setOnClusterClickListener(this);
        // Top padding is item_height_medium plus the eight-dp distance and bottom padding is the
        // thirty-six-dp distance. The map's centering and zoom-to-fit keep content out of those
        // strips.
        int dimenToPixels = dimenToPixels(R.dimen.item_height_medium) + (dimenToPixels(R.dimen.distance_eight_dp));
        int dimenToPixels2 = dimenToPixels(R.dimen.distance_thirty_six_dp);
        this.googleMap2.setPadding(0, dimenToPixels, 0, dimenToPixels2);
        // Starts at zoom 16 on the last known position before any data arrives.
        MapController.moveCamera(this.googleMap2, AppConfig.getInstance().lastLatLng, 16.0F);
        showLocationMarker();
        loadTripHeatMap();
    }

    /**
     * Needs the map to be ready, since clusterManager is used without a check. Entries with an
     * empty location are skipped for both clustering and the zoom bounds.
     */
    void showVehicleHeatMap(List<GetAllVehiclesRequest.VehicleInfo> list) {
        if (this.googleMap2 != null) {
            this.googleMap2.clear();
        }
        List<HeatMapItem> arrayList = new ArrayList<>();
        List<LatLng> arrayList2 = new ArrayList<>();
        for (GetAllVehiclesRequest.VehicleInfo vehicleInfo : list) {
            if (!AppUtils.isEmptyLatLng(vehicleInfo.location)) {
                arrayList.add(new HeatMapItem(vehicleInfo.location));
                arrayList2.add(vehicleInfo.location);
            }
        }
        // Old items are dropped and cluster() is called, because added items are not drawn until
        // the cluster manager re-clusters.
        this.clusterManager.clearItems();
        this.clusterManager.addItems(arrayList);
        this.clusterManager.cluster();
        MapController.zoomToPointsWithPadding(this, this.googleMap2, arrayList2, null, true, dimenToPixels(R.dimen.padding_zoom_map_heatmap));
        // clear() above removed the driver marker, so it is added back last.
        showLocationMarker();
    }

    /**
     * Needs the map to be ready, like showVehicleHeatMap. Only non-empty coordinates become items
     * and count toward the zoom.
     */
    void showTripHeatMap(List<TripHeatMapRequest.HeatPoint> list) {
        if (this.googleMap2 != null) {
            this.googleMap2.clear();
        }
        List<HeatMapItem> arrayList = new ArrayList<>();
        List<LatLng> arrayList2 = new ArrayList<>();
        for (TripHeatMapRequest.HeatPoint heatPoint : list) {
            // The coordinate is logged as text, null included, before the empty check.
            LogUtils.logDebug(MiscUtil.newBuilder("heatMapData.coordinate == ").append(String.valueOf(heatPoint.coordinate)).toString());
            if (!AppUtils.isEmptyLatLng(heatPoint.coordinate)) {
                arrayList.add(new HeatMapItem(heatPoint.coordinate));
                arrayList2.add(heatPoint.coordinate);
            }
        }
        // Replaces the previous items and re-clusters so the new points are drawn.
        this.clusterManager.clearItems();
        this.clusterManager.addItems(arrayList);
        this.clusterManager.cluster();
        MapController.zoomToPointsWithPadding(this, this.googleMap2, arrayList2, null, true, dimenToPixels(R.dimen.padding_zoom_map_heatmap));
        showLocationMarker();
    }
}
