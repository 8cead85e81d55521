/*
 * Requests a route between two points and draws the answer to the latest request. routeWith bumps
 * requestId and starts a route task that calls onResult; a matching non-null answer becomes
 * routeResult and sets busy. notifyListener then, on the UI thread, draws the polyline, hides the
 * progress and forwards to the optional listener. busy decides whether drawRoute and
 * routeFromState only refit the camera.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.peltafen.base.map.MapController;
import com.peltafen.base.map.RouteInfo;
import com.peltafen.sdriver.main.MainActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

public class RouteController implements ApiResponseCallback {

  private static final int MAX_ATTEMPTS = 5;

  private RouteInfo routeResult;
  private int requestId;
  private boolean enabled;
  private ApiResponseCallback listener;
  private CarMapOverlay mapDrawer;
  private Polyline routeLine;
  private MainActivity activity;
  public boolean busy = false;
  /**
   * The id given to startRoute; the listener always receives this rather than the request id.
   */
  private int pendingId = -1;

  /**
   * Set from the constructor's isLoading flag; when true, routeWith uses ShortestRouteTask.
   */
  private boolean simpleRoute = false;

  public RouteController(MainActivity activity, boolean isLoading) {
    this(activity, null, isLoading);
  }

  public RouteController(MainActivity activity, ApiResponseCallback listener, boolean isLoading) {
    this.activity = activity;
    this.mapDrawer = activity.carMap;
    this.listener = listener;
    this.enabled = true;
    this.simpleRoute = isLoading;
  }

  /**
   * Progress is shown and hidden only while enabled; setEnabled(false) turns both off.
   */
  private void showLoading() {
    if (enabled) {
      DialogHelper.showProgress(activity, null);
    }
  }

  private void hideLoading() {
    if (enabled) {
      activity.hideProgress();
    }
  }

  private <T> void notifyListener(final int requestId, final T data) {
    activity.runOnUiThread(
        () -> {
          if (routeResult != null) {
            showPolyline(routeResult.decodeRoutePoints());
          }
          hideLoading();

          if (listener != null) {
            listener.onResult(requestId, data);
          }
        });
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void removeRoute() {
    if (routeLine != null) {
      routeLine.remove();
    }
  }

  public RouteInfo getRouteResult() {
    return routeResult;
  }

  public void setRouteResult(RouteInfo routeResult) {
    this.routeResult = routeResult;
  }

  public void drawRoute() {

    // With a route accepted, only the camera moves to fit it; otherwise the map is reset to the
    // car marker and the last known location.
    if (busy) {
      if (routeResult != null) {
        mapDrawer.fitBounds(this.routeResult.decodeRoutePoints());
      }
    } else {
      mapDrawer.clearMarkers();

      CarMapOverlay.addCarMarker(activity);
      List<LatLng> foundLocation = new ArrayList<>();
      foundLocation.add(AppConfig.getInstance().lastLatLng);
      mapDrawer.fitBounds(foundLocation);
    }
  }

  public void startRoute(int id, RouteRequest routeRequest) {
    busy = false;
    pendingId = id;
    routeWith(routeRequest);
  }

  public void requestRoute() {

    if (busy) {
      return;
    }

    if (activity.hasTrip()) {
      // Skipped while a route is held; otherwise the trip draws toward the last known location on
      // the car map.
      activity.getTrip().drawRouteTo(activity.carMap, AppConfig.getInstance().lastLatLng);
    }
  }

  public void routeFromState(@NonNull DriverState currentState) {
    if (busy) {
      if (routeResult != null) {
        mapDrawer.fitBounds(routeResult.decodeRoutePoints());
      }
      return;
    }
    mapDrawer.clearMarkers();
    CarMapOverlay.addCarMarker(activity);
    mapDrawer.addDefaultStartMarker(currentState.fromAddress.location);

    routeWith(
        new RouteRequest()
            .setStartPoint(AppConfig.getInstance().lastLatLng)
            .setEndPoint(currentState.fromAddress.location)
            .setMaxResults(activity.getDriverUser().operatorInfo.id)
            .setTimeout(activity.getDriverUser().vehicleInfo.vehicleType)
            .setRouteOption(RouteRequest.RouteOption.ONLY_DIRECTION.ordinal()));
  }

  public void showPolyline(List<LatLng> points) {
    if (AppUtils.isEmptyList(points)) {
      return;
    }

    removeRoute();
    routeLine = CarMapOverlay.drawRoute(activity, points);
    MapController.zoomToPoints(activity, activity.getMap(), points, null, true);
  }

  @Override
  public <T> void onResult(int id, T data) {

    // Only the answer to the latest request is kept as the current route
    if (this.requestId == id && data != null) {
      busy = true;
      this.routeResult = (RouteInfo) data;
      notifyListener(pendingId, data);
    } else {
      // Stale or null answers still reach the listener and hide the progress, but leave
      // routeResult unchanged.
      notifyListener(pendingId, data);
    }
  }

  public void routeWith(@NonNull RouteRequest request) {
    busy = false;
    // busy is cleared first, so an empty start or end point leaves the controller not busy, with
    // no request sent and no progress shown.
    if (AppUtils.isEmptyLatLng(request.startPoint) || AppUtils.isEmptyLatLng(request.endPoint)) {
      return;
    }

    this.routeResult = null;
    showLoading();

    // Each call gets a new id, so answers to earlier requests no longer match in onResult.
    requestId++;

    if (simpleRoute) {
      new ShortestRouteTask(this).start(requestId, request);
    } else {
      // A non-empty KEY_SEARCH_DIRECTION setting selects DirectionalRouteTask with that value;
      // otherwise DirectionsTask is used.
      String direction = SettingManager.getSettingString("KEY_SEARCH_DIRECTION");
      if (direction != null && !direction.isEmpty()) {
        new DirectionalRouteTask(this).start(requestId, request, direction);
      } else {
        new DirectionsTask(this).start(requestId, request);
      }
    }
  }
}
