/*
 * Draws the active trip on a Google map: the car marker, a pickup marker, an optional destination
 * marker, the recorded path as a polyline, and an estimated route. drawOnMap clears the map and
 * rebuilds all of these from the trip held by the activity. refreshRoute either draws the cached
 * estimate or asks the RouteController for a new one. A new estimate is requested with code 2
 * alongside a progress dialog, and onResult dismisses dialogs when a result with that code
 * arrives.
 */
package unnamed;

import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.peltafen.sdriver.main.MainActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public class TripMapDrawer implements ApiResponseCallback {

    /**
     * Read once from a boolean resource. When false, route points are neither recorded nor drawn.
     */
    private final boolean drawRouteEnabled;

    private MainActivity activity;
    private DriverState tripManager;
    private DriverState.TripRecord tripDetail;

    private Polyline routePolyline;
    private Marker pickupMarker;
    private Marker destinationMarker;
    private RouteController locationTracker;

    public TripMapDrawer(MainActivity activity) {
        this.activity = activity;
        tripManager = activity.getTrip();
        tripDetail = tripManager.getSegmentRecord();
        drawRouteEnabled = activity.getBooleanRes(R.bool.ENABLE_DRAW_TRIP_ON_MAP);
        // Seeds an empty trip path with the pickup location so the polyline starts there;
        // addRoutePoint ignores it when drawing is disabled.
        if (AppUtils.isEmptyList(tripDetail.getPoints())){
            addRoutePoint(tripManager.fromAddress.location);
        }
        SettingManager.EstimateCostConfig estimateCostConfig = SettingManager.getEstimateCostConfig();
        // The controller is built with this as its callback and the estimate-cost flag, then
        // disabled straight away.
        locationTracker = new RouteController(activity,this,estimateCostConfig.enable);
        locationTracker.setEnabled(false);
    }

    /**
     * Replaces the destination marker. The old one is removed first, a new one is added only for a
     * non-empty location, and the route is refreshed either way.
     */
    private void updateDestinationMarker(LatLng location) {
        // Remove old
        Marker marker = this.destinationMarker;
        if (marker != null){
            marker.remove();
            this.destinationMarker = null;
        }
        // add new
        if (!AppUtils.isEmptyLatLng(location)) {
            this.destinationMarker = activity.carMap.addEndMarker(location);
        }
        refreshRoute();
    }

    private void updatePickupMarker() {
        Marker marker = this.pickupMarker;
        if (marker != null){
            marker.remove();
            this.pickupMarker = null;
        }
        // add new
        this.pickupMarker = activity.carMap.addDefaultStartMarker(tripManager.fromAddress.location);
    }

    public void drawOnMap(GoogleMap map){
        // map.clear() removes every overlay, so the polyline reference is dropped too; otherwise
        // drawRoute would keep the stale reference and skip redrawing.
        map.clear();
        this.routePolyline = null;
        CarMapOverlay.addCarMarker(activity);
        updatePickupMarker();

        if (tripManager.toAddress!=null
                && !AppUtils.isEmptyLatLng(tripManager.toAddress.location)){
            updateDestinationMarker(tripManager.toAddress.location);
        }

        // The trip draws its own route to the last known location before the recorded-path
        // polyline is added.
        tripManager.drawRouteTo(activity.carMap, AppConfig.getInstance().lastLatLng);
        drawRoute(map);
    }

    /**
     * Removes any previous route, then acts only for a non-empty destination. With no estimate, or
     * an estimate with an empty polyline, it requests a route with code 2 and shows progress until
     * onResult. Otherwise it draws the trip's route points.
     */
    private void refreshRoute(){
        if (locationTracker!=null){
            locationTracker.removeRoute();
        }
        if (!AppUtils.isEmptyLatLng(tripManager.toAddress.location)){
            if (tripManager.getEstimate()==null || TextUtils.isEmpty(tripManager.getEstimate().polyline)){
                locationTracker.startRoute(2, buildEstimateRequest());
                DialogHelper.showProgress(activity,null);
            } else {
                CarMapOverlay.drawRoute(activity, tripManager.getRoutePoints());
            }
        }
    }

    public RouteRequest buildEstimateRequest(){
        RouteRequest request = new RouteRequest();
        request.setStartPoint(tripManager.fromAddress.location)
                .setEndPoint(tripManager.toAddress.location)
                .setStartPoint(AppConfig.getInstance().lastLatLng)
                .setViaPoint(tripManager.fromAddress.location)
                .setRouteOption(RouteRequest.RouteOption.BOTH_ESTIMATE_DIRECTION.ordinal());
        return request;
    }

    private void addRoutePoint(LatLng newPoint){
        if (drawRouteEnabled) {
            tripDetail.addPoint(newPoint);
        }
    }

    /**
     * Returns false when drawing is disabled or the map is null. Otherwise it builds the polyline
     * from the recorded points only if none exists yet, and returns true.
     */
    private boolean drawRoute(GoogleMap map){
        if (!drawRouteEnabled) {
            return false;
        }
        if (map == null) {
            return false;
        }
        if (this.routePolyline == null) {
            PolylineOptions lineOptions = new PolylineOptions();
            if (tripDetail.getPoints() != null) {
                lineOptions.addAll(tripDetail.getPoints());
            }
            lineOptions.width(activity.dimenToPixels(R.dimen.map_directions_width));
            lineOptions.color(ContextCompat.getColor(activity, R.color.tracking_polyline));
            // A z-index of 1021 places the line above overlays with a lower z-index.
            lineOptions.zIndex(1021.0F);

            //if there is a polyline -> remove it then add it again
            if (this.routePolyline != null) {
                this.routePolyline.remove();
                this.routePolyline = null;
            }
            this.routePolyline = map.addPolyline(lineOptions);
        }
        return true;
    }

    @Override
    public <T> void onResult(int resultCode, T data) {
        // Only code 2, the estimate request made in refreshRoute, is handled; it closes the
        // progress dialog shown there.
        if (resultCode == 2){
            activity.dismissAllDialogs();
        }
    }
}
