/*
 * Keeps the start and end markers and the drawn route in step with the booking held in
 * DriverState. A map click sets the destination. Placing its marker runs searchRoute, which either
 * shows the estimate's polyline, asks for an estimate, or asks for directions through a lazily
 * created RouteController. Results from that controller come back through onResult to the
 * presenter. Route drawing is handed to a drawer chosen once in the constructor: one that adds
 * points to the segment record and draws polylines, or one that does nothing.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.peltafen.sdriver.main.MainActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;

public class MapRouteController implements GoogleMap.OnMapClickListener, ApiResponseCallback {

	/**
	 * These modes are passed to startRoute as request codes, one for each kind of route request
	 * made below.
	 */
	protected static final int MODE_SEARCH_ROUTE = 1;
	public static final int MODE_ESTIMATE = 2;
	protected static final int MODE_CONFIRM_TRIP = 3;
	protected static final int MODE_DIRECTIONS_ONLY = 4;

	protected MainActivity activity;
	protected PassengerFragment presenter;
	protected Marker fromMarker;
	protected Marker toMarker;
	private DriverState.TripRecord routeInfo;
	private DriverState booking;
	private RouteController routeRequester;

	private NoOpRouteDrawer routeDrawer;

	/**
	 * Base drawer with empty methods, used when trip drawing is turned off, so callers never need
	 * to check which drawer they have.
	 */
	private class NoOpRouteDrawer {
		public void attachView(@NonNull View view) {
		}
		public void updateDrawPoint(LatLng point) {

		}
		public void drawOnMap(GoogleMap map, LatLng point) {

		}
	}

	private class PolylineRouteDrawer extends NoOpRouteDrawer {
		private Polyline routeLine;
		/**
		 * Records whether the encoded polyline from polylineText has been added to the current
		 * map; attachView resets it.
		 */
		private boolean pathAdded = false;

		private PolylineOptions createPolylineOptions() {
			PolylineOptions opt = new PolylineOptions();
			opt.width(activity.dimenToPixels(R.dimen.map_directions_width));
			opt.color(ContextCompat.getColor(activity, R.color.tracking_polyline));
			opt.zIndex(1021.0F);
			return opt;
		}

		@Override
		public void attachView(@NonNull View view) {
			// redrawMap clears the map before calling this, which removes the old polylines, so
			// both the flag and the reference are reset and drawPolylines adds them again.
			pathAdded = false;
			if(routeLine != null) {
				routeLine.remove();
				routeLine = null;
			}
		}

		/**
		 * Seeds the point list: the booking's start location goes in only when there is neither
		 * polyline text nor any point yet, and the last known location is always added. This runs
		 * from the outer constructor, so booking and routeInfo must already be set.
		 */
		private PolylineRouteDrawer() {
			if(TextUtils.isEmpty(routeInfo.polylineText) && AppUtils.isEmptyList(routeInfo.getPoints())) {
				updateDrawPoint(booking.fromAddress.location);
			}
			updateDrawPoint(AppConfig.getInstance().lastLatLng);
		}

		/**
		 * Returns false only when there is no map; otherwise it makes sure both polylines exist
		 * before the caller updates them.
		 */
		private boolean drawPolylines(GoogleMap map) {
			if(map == null) return false;
			if(!TextUtils.isEmpty(routeInfo.polylineText) && !pathAdded) {
				PolylineOptions opt = createPolylineOptions();
				opt.addAll(PolyUtil.decode(routeInfo.polylineText));
				map.addPolyline(opt);
				pathAdded = true;
			}
			// The live line for the accumulated points is created once; later calls only replace
			// its points.
			if(routeLine == null) {
				PolylineOptions opt = createPolylineOptions();
				if (routeInfo.getPoints() != null) {
					opt.addAll(routeInfo.getPoints());
				}
				routeLine = map.addPolyline(opt);
			}
			return true;
		}

		@Override
		public void updateDrawPoint(LatLng point) {
			routeInfo.addPoint(point);
		}

		public void removePolyline() {
			if(routeLine != null) {
				routeLine.remove();
			}
		}

		@Override
		public void drawOnMap(GoogleMap map, LatLng carLocation) {
			if(drawPolylines(map)) {
				// setPoints replaces the line's whole point list with the current record.
				routeLine.setPoints(routeInfo.getPoints());
			}
			// When flushPoints returns true, the reference is dropped so the next drawOnMap
			// creates a new line; the old line stays on the map because it is not removed.
			if(routeInfo.flushPoints()) {
				if(routeLine != null) {
					routeLine = null;
				}
			}
		}
	}

	public MapRouteController(final PassengerFragment presenter) {
		this.presenter = presenter;
		this.activity = presenter.getMainActivity();
		this.booking = presenter.getTripState();
		this.routeInfo = booking.getSegmentRecord();
		// The drawer is chosen once from the boolean resource; a change to it affects only
		// controllers created later.
		if(activity.getBooleanRes(R.bool.ENABLE_DRAW_TRIP_ON_MAP)) {
			this.routeDrawer = new PolylineRouteDrawer();
		} else {
			this.routeDrawer = new NoOpRouteDrawer();
		}
	}

	private void requestDirectionsOnly() {
		DialogHelper.showProgress(activity, null);
		RouteRequest request = buildRouteRequest();
		// buildRouteRequest sets BOTH_ESTIMATE_DIRECTION, so the option is overwritten here to ask
		// for directions only.
		request.setRouteOption(RouteRequest.RouteOption.ONLY_DIRECTION.ordinal());
		getRouteRequester().startRoute(MODE_DIRECTIONS_ONLY, request);
	}

	public void moveDrawPoint(LatLng point) {
		routeDrawer.drawOnMap(activity.getMap(), point);
	}

	public RouteRequest buildRouteRequest() {
		RouteRequest request = new RouteRequest();
		// The operator id is passed through setMaxResults and the vehicle type through setTimeout.
		request.setStartPoint(booking.fromAddress.location)
			.setEndPoint(booking.toAddress.location)
			.setMaxResults(activity.getDriverUser().operatorInfo.id)
			.setTimeout(activity.getDriverUser().vehicleInfo.vehicleType)
			.setRouteOption(RouteRequest.RouteOption.BOTH_ESTIMATE_DIRECTION.ordinal())
		;
		return request;
	}

	public RouteController getRouteRequester() {
		// Created on first use with this controller as its callback, so its results come back
		// through onResult; it is disabled right after it is created.
		if (routeRequester == null) {
			routeRequester = new RouteController(activity, this, presenter.isEstimateReady());
			routeRequester.setEnabled(false);
		}
		return routeRequester;
	}

	@Override
	public void onMapClick(LatLng clickPoint) {
		// Without a network connection the booking is left unchanged and only a toast is shown.
		if(!activity.isNetworkAvailable()) {
			Toaster.show(activity, R.string.no_network);
			return;
		}
		// The old route, destination address and estimate are cleared, so searchRoute cannot reuse
		// the previous estimate's polyline for the new point.
		getRouteRequester().removeRoute();
		booking.toAddress.address = "";
		booking.toAddress.location = clickPoint;
		booking.setEstimate((DriverState.RouteEstimate)null);
		// refreshRoute places the destination marker, and that runs searchRoute for the clicked
		// point.
		refreshRoute(MODE_SEARCH_ROUTE);
	}

	public void redrawMap(GoogleMap googleMap) {
		// Clearing the map removes every marker and polyline, so the drawer is reset first and
		// then the car, start and end markers are added again before the route is redrawn.
		googleMap.clear();
		routeDrawer.attachView(activity.getWindow().getDecorView());
		CarMapOverlay.addCarMarker(activity);
		updateFromMarker();
		// setDestination also runs searchRoute, so a redraw can start a route request.
		setDestination(booking.toAddress.location);
		presenter.refreshZone();
		routeDrawer.drawOnMap(googleMap, AppConfig.getInstance().lastLatLng);
	}

	protected void updateFromMarker() {
		if(fromMarker != null) {
			fromMarker.remove();
			fromMarker = null;
		}
		fromMarker = activity.carMap.addDefaultStartMarker(booking.fromAddress.location);
	}

	public void requestDirections() {
		// The old estimate is cleared before the full request, so searchRoute cannot show its
		// polyline while this request is running.
		booking.setEstimate((DriverState.RouteEstimate)null);
		DialogHelper.showProgress(activity, null);
		RouteRequest request = buildRouteRequest();
		getRouteRequester().startRoute(MODE_CONFIRM_TRIP, request);
	}

	protected void setDestination(LatLng p) {
		placeDestinationMarker(p, true);
	}

	@Override
	public <T> void onResult(int resultCode, T payload) {
		presenter.handleStateAction(resultCode, payload);
	}

	protected void placeDestinationMarker(LatLng p, boolean checkSearchRoute) {
		if (toMarker != null) {
			toMarker.remove();
			toMarker = null;
		}
		// An empty location leaves no end marker; the old one has already been removed above.
		if (!AppUtils.isEmptyLatLng(p)) {
			toMarker = activity.carMap.addEndMarker(p);
		}
		if (checkSearchRoute) {
			searchRoute();
		}
	}

	protected void refreshRoute(int mode) {
		setDestination(booking.toAddress.location);
		booking.drawRouteTo(activity.carMap, AppConfig.getInstance().lastLatLng);
	}

	public void handleRouteResult(int requestCode, int resultCode, Intent data) {
		// Clearing busy lets the route requester accept the next request.
		getRouteRequester().busy = false;
	}

	public void updateDrawPoint(LatLng location) {
		routeDrawer.updateDrawPoint(location);
	}

	public void searchRoute() {
		// Nếu ước tính đã có polyline thì hiển thị luôn, không gọi lại route.
		if(booking.getEstimate() != null && !TextUtils.isEmpty(booking.getEstimate().polyline)) {
			getRouteRequester().showPolyline(booking.getRoutePoints());
			return;
		}
		// Without a start location the search stops. A toast is shown only when the user has
		// entered an address that could not be resolved.
		if (AppUtils.isEmptyLatLng(booking.fromAddress.location)) {
			if (!booking.fromAddress.isAddressEmpty()) {
				Toaster.show(activity, R.string.search_from_address_invalid);
			}
			return;
		}
		if (booking.toAddress == null || AppUtils.isEmptyLatLng(booking.toAddress.location)) {
			if (booking.toAddress != null && !booking.toAddress.isAddressEmpty()) {
				Toaster.show(activity, R.string.search_to_address_invalid);
			}
			return;
		}
		// When an estimate is ready, a price range means only directions are fetched; otherwise a
		// full confirm-trip request is made. With no estimate ready, an estimate is requested
		// first.
		if (presenter.isEstimateReady()) {
			if(booking.getEstimate() != null && booking.getEstimate().hasPriceRange()) {
				requestDirectionsOnly();
			} else {
				requestDirections();
			}
		} else {
			DialogHelper.showProgress(activity, R.string.address_loadding);
			RouteRequest request = buildRouteRequest();
			getRouteRequester().startRoute(MODE_ESTIMATE, request);
		}
	}

	public void submitRequest(RouteRequest request) {
		// The request's own option value is used as the mode or request code.
		getRouteRequester().startRoute(request.option, request);
	}

	public void attachView(@NonNull View view) {
		routeDrawer.attachView(view);
	}
}
