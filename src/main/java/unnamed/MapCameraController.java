/*
 * Drives the Google Map camera and route drawing for the received-trip screen, reading the pickup
 * location from the fragment's trip state and the current position from AppConfig. moveCamera
 * redraws from scratch: it clears the map, adds the pickup and car markers, and draws the route
 * with an optional callback. fitBounds animates to a box holding both points. Route work goes to a
 * lazily created RouteController that is reused across startRoute calls.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.peltafen.sdriver.main.MainActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;

public class MapCameraController {

  protected MainActivity activity;
  protected ReceivedTripFragment mainViewModel;

  private RouteController routeController;

  public MapCameraController(ReceivedTripFragment mainViewModel) {
    this.mainViewModel = mainViewModel;
    this.activity = mainViewModel.mainActivity;
  }

  public void resetCamera(GoogleMap map) {
    moveCamera(map, null);
  }

  public void fitBounds(GoogleMap map) {
    // With no map there is nothing to animate, so it returns quietly.
    if (map == null) return;
    try {
      LatLngBounds.Builder builder = LatLngBounds.builder();
      // Any failure while building the bounds or animating is caught and logged, not thrown.
      builder.include(AppConfig.getInstance().lastLatLng);
      builder.include(mainViewModel.getTripState().fromAddress.location);

      // Padding is converted from a dimension resource to pixels so the two points sit away from
      // the screen edge.
      int padding = activity.dimenToPixels(R.dimen.padding_zoom_map);
      CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
      GoogleMap.CancelableCallback callback = new MapCameraCallback(this, map);
      map.animateCamera(update, callback);
    } catch (Exception e) {
      LogUtils.logException("", e);
    }
  }

  public void limitZoom(GoogleMap map) {
    if (map == null) return;
    // Caps zoom at level 15: a camera at 17 animates back to 15, and one at 12 is left unchanged.
    if (map.getCameraPosition().zoom > 15) {
      map.animateCamera(CameraUpdateFactory.zoomTo(15));
    }
  }

  public void moveCamera(GoogleMap map, GoogleMap.CancelableCallback callback) {
    // Removes the click handler and all markers and lines before redrawing, so repeated calls do
    // not stack markers.
    map.setOnMapClickListener(null);
    map.clear();
    activity.carMap.addEndMarker(mainViewModel.getTripState().fromAddress.location);
    CarMapOverlay.addCarMarker(activity);
    activity.getTrip().drawRouteWithCallback(activity.carMap,
        AppConfig.getInstance().lastLatLng, callback);
  }

  public void startRoute(@NonNull DriverState trip, ApiResponseCallback callback) {
    if (routeController == null) {
      // Created once with the first callback; later calls keep that callback even if a different
      // one is passed.
      routeController = new RouteController(activity, callback, false);
    }
    routeController.busy = false;
    routeController.routeFromState(trip);
  }

  public void setRouteActive(boolean active) {
    // Does nothing until startRoute has created the controller.
    if (routeController != null) {
      routeController.setEnabled(active);
    }
  }
}
