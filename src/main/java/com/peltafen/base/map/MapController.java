package com.peltafen.base.map;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.peltafen.base.base.BaseActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.R;
import unnamed.WaitFusedLocationDialog;

/**
 * Holds the activity's Google map once the map fragment delivers it, and gives the camera and
 * marker helpers the screens share. The map is null until onMapReady; every helper returns
 * quietly without a map.
 */
public class MapController implements OnMapReadyCallback {
    /** Zoom used when the camera goes to a single point. */
    public static final float DEFAULT_ZOOM = 16.0F;

    private static ValueAnimator rotationAnimator;

    public GoogleMap map;
    public BaseActivity activity;
    public Projection projection;
    /** Set while the map is shown; CarMapOverlay reports car moves to the fragment only then. */
    public boolean notifyEnabled;
    final Handler handler = new Handler(Looper.getMainLooper());
    final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    /** Cleared by a pinch, so centerOn stops following the car until it is set again. */
    private boolean cameraMoveEnabled = true;
    private MapListener mapListener;

    public MapController(BaseActivity activity, SupportMapFragment fragment) {
        this.activity = activity;
        if (fragment != null) {
            fragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        projection = googleMap.getProjection();
        setupMap(googleMap);
        if (mapListener != null) {
            mapListener.onMapLoaded(googleMap);
        }
    }

    public GoogleMap getMap() {
        return map;
    }

    public UiSettings getMapInstance() {
        return map.getUiSettings();
    }

    public boolean isMapReady() {
        return map != null;
    }

    /** The map was asked for and has not come yet. */
    public boolean isLoading() {
        return map == null;
    }

    public void setMapListener(MapListener mapListener) {
        this.mapListener = mapListener;
    }

    public void setCameraMoveEnabled(boolean enabled) {
        cameraMoveEnabled = enabled;
    }

    /**
     * Keeps the zoom; does nothing while camera moves are disabled.
     */
    public void centerOn(LatLng target) {
        if (map == null || !cameraMoveEnabled || AppUtils.isEmptyLatLng(target)) {
            return;
        }
        map.animateCamera(CameraUpdateFactory.newLatLng(target));
    }

    /**
     * Removes every marker and line; the car marker is drawn again on its next update.
     */
    public void clearMarkers() {
        if (map != null) {
            map.clear();
        }
    }

    public void fitBounds(List<LatLng> points) {
        fitBounds(points, null);
    }

    public void fitBounds(List<LatLng> points, GoogleMap.CancelableCallback callback) {
        zoomToPoints(activity, map, points, callback, true);
    }

    public void setMyLocationVisible(boolean visible) {
        if (map != null) {
            map.setMyLocationEnabled(visible);
        }
    }

    /**
     * The map has been shown; while it is still loading, a waiting dialog stays until it is ready.
     */
    public void onShowView() {
        notifyEnabled = true;
        if (map == null) {
            activity.showDialogInstance(new MapLoadingDialog(this));
        }
    }

    public void onHideView() {
        notifyEnabled = false;
    }

    public static void setupMap(GoogleMap map) {
        if (map == null) {
            return;
        }
        UiSettings settings = map.getUiSettings();
        settings.setZoomControlsEnabled(false);
        settings.setMyLocationButtonEnabled(false);
        settings.setMapToolbarEnabled(false);
    }

    /**
     * Camera back on the car's last position, at the default zoom and facing north.
     */
    public static void reset(GoogleMap map) {
        LatLng position = AppConfig.getInstance().lastLatLng;
        if (map == null || AppUtils.isEmptyLatLng(position)) {
            return;
        }
        map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(position, DEFAULT_ZOOM, 0, 0)));
    }

    public static Marker addMarker(GoogleMap map, LatLng position, int iconRes) {
        if (map == null || AppUtils.isEmptyLatLng(position)) {
            return null;
        }
        return map.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(iconRes)));
    }

    public static void moveCamera(GoogleMap map, LatLng position) {
        if (map == null || AppUtils.isEmptyLatLng(position)) {
            return;
        }
        map.moveCamera(CameraUpdateFactory.newLatLng(position));
    }

    public static void moveCamera(GoogleMap map, LatLng position, float zoom) {
        if (map == null || AppUtils.isEmptyLatLng(position)) {
            return;
        }
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, zoom));
    }

    /**
     * Turns the camera to the bearing in degrees, keeping target and zoom.
     */
    public static void rotateCamera(GoogleMap map, float bearing) {
        if (map == null) {
            return;
        }
        CameraPosition camera = map.getCameraPosition();
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(camera.target, camera.zoom, camera.tilt, bearing)));
    }

    /**
     * Goes to the position; without one, waits for a device fix and goes there.
     */
    public static void animateToLocation(BaseActivity activity, GoogleMap map, LatLng position) {
        if (map == null) {
            return;
        }
        if (AppUtils.isEmptyLatLng(position)) {
            activity.showDialogInstance(new WaitFusedLocationDialog(activity, new MapLocationCallback(map, activity)));
            return;
        }
        map.animateCamera(CameraUpdateFactory.newLatLng(position));
    }

    public static void zoomToPoints(BaseActivity activity, GoogleMap map, List<LatLng> points,
                                    GoogleMap.CancelableCallback callback, boolean animate) {
        if (activity == null) {
            return;
        }
        zoomToPointsWithPadding(activity, map, points, callback, animate, activity.dimenToPixels(R.dimen.padding_zoom_map));
    }

    /**
     * Fits the camera to the points, leaving padding pixels on each side. Empty points are
     * skipped; a single point is shown at the default zoom. Without animation the callback is
     * told at once.
     */
    public static void zoomToPointsWithPadding(BaseActivity activity, GoogleMap map, List<LatLng> points,
                                               GoogleMap.CancelableCallback callback, boolean animate, int padding) {
        if (map == null || points == null) {
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        LatLng first = null;
        int count = 0;
        for (LatLng point : points) {
            if (AppUtils.isEmptyLatLng(point)) {
                continue;
            }
            builder.include(point);
            if (first == null) {
                first = point;
            }
            count++;
        }
        if (count == 0) {
            return;
        }
        CameraUpdate update = count == 1
                ? CameraUpdateFactory.newLatLngZoom(first, DEFAULT_ZOOM)
                : CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
        if (animate) {
            map.animateCamera(update, callback);
        } else {
            map.moveCamera(update);
            if (callback != null) {
                callback.onFinish();
            }
        }
    }

    /**
     * Draws the view into a bitmap at its measured size, for marker icons made from layouts.
     */
    public static Bitmap createBitmapFromView(Context context, View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * One animator shared by every marker rotation: 600 ms from fraction 0 to 1.
     */
    public static synchronized ValueAnimator getRotationAnimator() {
        if (rotationAnimator == null) {
            rotationAnimator = ValueAnimator.ofFloat(0, 1);
            rotationAnimator.setDuration(600);
            rotationAnimator.setInterpolator(new LinearInterpolator());
        }
        return rotationAnimator;
    }

    /**
     * Angle between from and to at the fraction, turning the shorter way round; the result is in
     * [0, 360). For example 350 to 10 at 0.5 gives 0.
     */
    public static float interpolateRotation(float fraction, float from, float to) {
        float delta = ((to - from) % 360 + 540) % 360 - 180;
        return ((from + fraction * delta) % 360 + 360) % 360;
    }

    /**
     * Receives the map once it is ready.
     */
    public interface MapListener {
        void onMapLoaded(GoogleMap map);
    }

    /**
     * Map padding in pixels, taken by the views drawn over the map.
     */
    public static class Padding {
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    /**
     * Moves a LatLng along the great circle, for animating marker positions.
     */
    public class LatLngEvaluator extends com.peltafen.base.map.LatLngEvaluator {
        public LatLngEvaluator() {
            super(MapController.this, new LatLngInterpolator.SphericalLatLngInterpolator());
        }
    }
}
