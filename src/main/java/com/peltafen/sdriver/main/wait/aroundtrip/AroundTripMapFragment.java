/*
 * A dialog that plots the around-trip records on a Google Map and shows a sliding detail panel for
 * a tapped trip. initContent adds a SupportMapFragment and requests the map. onMapReady stores the
 * map and calls refreshMap, which redraws the driver's own marker and one marker per trip, tagging
 * each trip marker with its list index in the snippet. onMarkerClick reads that index back to fill
 * the panel and slide it up, and a tap on the map slides it down. The trip list comes from
 * newInstance and is only read here.
 */
package com.peltafen.sdriver.main.wait.aroundtrip;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.peltafen.base.map.MapController;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.BaseDialogFragment;
import unnamed.ItemList;
import unnamed.LocationRecord;
import unnamed.R;
import unnamed.UiUtils;

public class AroundTripMapFragment extends BaseDialogFragment
        implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener {

    private MainActivity activity;
    private GoogleMap map;

    /**
     * Held in a field rather than in the arguments Bundle, so only newInstance supplies it.
     */
    private ItemList<LocationRecord> trips;

    /**
     * Package-visible so the animator listeners can set its visibility when a slide ends.
     */
    View tripInfoView;
    private ExtendedTextView timeView;
    private ExtendedTextView addressView;
    private ExtendedTextView driverView;
    private ExtendedTextView plateView;

    @Override
    public void setupViews(View view) {
        activity = (MainActivity) getActivity();
    }

    @Override
    protected void initContent(View view) {
        // add map here
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        SupportMapFragment mapFragment = new SupportMapFragment();
        transaction.replace(R.id.around_map, mapFragment).commit();
        mapFragment.getMapAsync(this);

        // ui
        View myLocation = view.findViewById(R.id.around_on_map_my_location_btn);
        // Redraws all markers and zooms back to the trips.
        myLocation.setOnClickListener(v -> refreshMap());

        tripInfoView = view.findViewById(R.id.around_trip_on_map_layout_trip_info);
        timeView = view.findViewById(R.id.around_on_map_trip_time);
        addressView = view.findViewById(R.id.around_on_map_trip_address);
        driverView = view.findViewById(R.id.around_on_map_trip_driver);
        plateView = view.findViewById(R.id.around_on_map_trip_vehicle_plate);
    }

    private void refreshMap() {
        // Before onMapReady the map is null and nothing is drawn.
        if (map == null) {
            return;
        }
        map.setOnMarkerClickListener(this);
        map.setOnMapClickListener(this);

        UiSettings ui = map.getUiSettings();
        ui.setZoomControlsEnabled(false);
        ui.setMyLocationButtonEnabled(false);
        ui.setMapToolbarEnabled(false);

        // Clearing first stops repeated refreshes from stacking markers; the own-location marker
        // uses the last known position and the service type's icon.
        map.clear();
        MapController.addMarker(map, AppConfig.getInstance().lastLatLng,
                activity.getServiceType().getStrategy().getMarkerIcon());

        List<LatLng> points = new ArrayList<>();
        if (trips != null && !trips.isEmpty()) {
            int count = trips.size();
            for (int i = 0; i < count; i++) {
                LocationRecord trip = trips.get(i);
                // Null entries are skipped but keep their index, so snippets still match positions
                // in trips.
                if (trip == null) {
                    continue;
                }
                Marker marker = MapController.addMarker(map, trip.location, R.drawable.ic_map_start_marker);
                if (marker != null) {
                    // store the index to look up the trip on marker click
                    marker.setSnippet(String.valueOf(i));
                }
                points.add(trip.location);
            }
        }

        // Zooms to the trip points only; the own-location marker is not in the list.
        MapController.zoomToPoints(activity, map, points, null, false);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        refreshMap();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker == null) {
            return false;
        }
        String snippet = marker.getSnippet();
        if (snippet == null || trips == null) {
            return false;
        }
        // Markers without a snippet are ignored; the parsed snippet gives the trip's index in
        // trips.
        int index = AppUtils.parseIntSafe(snippet);
        LocationRecord trip = trips.get(index);
        if (trip == null) {
            return false;
        }
        showTripInfo(trip);
        // Returning false keeps the map's default marker-click behaviour.
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        hideTripInfo();
    }

    private void hideTripInfo() {
        // There is nothing to hide when the panel is not shown.
        if (tripInfoView.getVisibility() != View.VISIBLE) {
            return;
        }

        // Padding is removed first so the map regains the panel's area while the panel slides down
        // by its measured height over 200 ms.
        setMapBottomPadding(0);

        tripInfoView
                .animate()
                .translationY(tripInfoView.getMeasuredHeight())
                .setDuration(200L)
                .setListener(new HideTripInfoListener(this))
                .start();
    }

    private void setMapBottomPadding(int bottomPadding) {
        if (map == null) {
            return;
        }
        map.setPadding(0, 0, 0, bottomPadding /* pixels */);
    }

    private void showTripInfo(LocationRecord trip) {

        timeView.setText(AppUtils.formatDateTime(trip.timestamp));
        addressView.setText(trip.title);

        driverView.setText(trip.address);
        plateView.setText(trip.note);

        // The texts above are refreshed even when the panel is already fully shown; only the
        // animation is skipped then.
        if (tripInfoView.getVisibility() == View.VISIBLE && tripInfoView.getTranslationY() == 0) {
            return;
        }
        // The listener is cleared before cancel so that a running hide, once cancelled, does not
        // set the panel GONE.
        tripInfoView.animate().setListener(null).cancel();

        tripInfoView.setVisibility(View.VISIBLE);
        // wait for the layout pass to know the panel's height
        UiUtils.runWhenLaidOut(tripInfoView, view -> {
            // Bottom padding equal to the panel height keeps the map's content above the panel.
            // The panel then starts one height below its place and slides to 0 over 300 ms.
            setMapBottomPadding(tripInfoView.getMeasuredHeight());

            tripInfoView.setTranslationY(tripInfoView.getMeasuredHeight());
            tripInfoView
                    .animate()
                    .translationY(0)
                    .setDuration(300L)
                    .setListener(new ShowTripInfoListener(AroundTripMapFragment.this))
                    .start();
        });
    }

    public static AroundTripMapFragment newInstance(ItemList<LocationRecord> trips) {
        AroundTripMapFragment fragment = new AroundTripMapFragment();

        // The default dialog args carry the title and the layout to inflate.
        Bundle args = createDefaultArgs(R.string.around_on_map_title, R.layout.around_on_map_layout);
        fragment.trips = trips;
        fragment.setArguments(args);
        return fragment;
    }
}
