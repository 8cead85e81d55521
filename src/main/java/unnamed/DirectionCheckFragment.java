/*
 * Debug map screen that finds a start address for the last known location, lets the user pick
 * start and end through address search, and draws the route between them. requestRoute posts an
 * AddressRequestTask on the handler, and the fragment's onResult turns the returned Address into
 * formData.fromAddress and a start marker. submitDirections builds a RouteRequest and starts one
 * of two route tasks. Their DirectionCallback decodes the points into pathPoints and calls
 * drawRoute. onPreViewReady must run before initViews, since initViews reads the preset
 * destination from formData.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BackPressHandler;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.base.map.MapController;
import com.peltafen.base.map.RouteInfo;
import com.peltafen.base.search.SearchDirection;
import com.peltafen.parcelable.Address;
import com.peltafen.sdriver.main.BaseMapFragment;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.common.StateViewOnMapWidget;
import com.peltafen.widget.FromAddressLayout;
import com.peltafen.widget.SettingItemView;
import com.peltafen.widget.ToAddressLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DirectionCheckFragment extends BaseMapFragment implements GoogleMap.OnMapClickListener, ApiResponseCallback, BackPressHandler {

	protected FromAddressLayout fromLayout;
	/**
	 * Chooses the route task in submitDirections and the wording of the failure toast; initViews
	 * sets it to true and the checkbox toggles it.
	 */
	private boolean directionOnly = false;
	protected Marker fromMarker;
	protected Marker toMarker;
	/**
	 * Trip draft created in onPreViewReady; holds the start and end addresses that
	 * submitDirections requires.
	 */
	DriverState formData;
	/**
	 * Points for the route line: a successful route result replaces the whole list, while map
	 * clicks append to it.
	 */
	private List<LatLng> pathPoints;
	/**
	 * Created on the first requestRoute call; clearing its queue cancels any address lookup still
	 * pending.
	 */
	Handler handler;
	public static final int RETRY_DELAY_MS = 5000;
	public static final int MAX_ATTEMPTS = 5;
	/**
	 * onActivityResult acts only on results carrying this request code.
	 */
	private static final int REQUEST_CODE_SEARCH = 100;
	/**
	 * Reset to 0 each time requestRoute starts a new lookup.
	 */
	int requestCount = 0;
	/**
	 * Created on the first drawRoute call and reused afterwards, so only one route line is on the
	 * map.
	 */
	private Polyline routeLine;
	protected MainActivity activity;
	private SettingItemView directionCheckbox;
	private ToAddressLayout toLayout;

	/**
	 * Receives results of the route tasks started by submitDirections; the progress shown there is
	 * dismissed here on success and failure alike.
	 */
	public class DirectionCallback implements ApiResponseCallback {

		@Override
		public <T> void onResult(int what, T data) {
			DirectionCheckFragment.this.activity.dismissAllDialogs();
			if (data == null) {
				if (DirectionCheckFragment.this.directionOnly) {
					Toaster.show(DirectionCheckFragment.this.activity, "Không lấy được dữ liệu");
				} else {
					// Without directionOnly, the toast also names the KEY_SEARCH_DIRECTION setting
					// that DirectionalRouteTask was given.
					Toaster.show(DirectionCheckFragment.this.activity, MiscUtil.newBuilder("Không lấy được dữ liệu key:").append(SettingManager.getSettingString("KEY_SEARCH_DIRECTION")).toString());
				}
				return;
			}
			// Replacing the list drops any points added by map clicks, so the redrawn line shows
			// only the decoded route.
			pathPoints = ((RouteInfo) data).decodeRoutePoints();
			drawRoute(activity.carMap.getMap());
		}
	}

	/**
	 * Map helper that supplies this layout's top, footer and state views, and in initMap makes
	 * itself the map's click listener.
	 */
	private class MapStateHandler extends BaseMapFragment.DefaultMapHelper implements GoogleMap.OnMapClickListener {
		private StateViewOnMapWidget stateWidget;

		private MapStateHandler() {
			super();
		}

		@Override
		public View createInfoView(View containerView) {
			return containerView.findViewById(R.id.check_direction_layout_top);
		}

		@Override
		public View createClusterView(View containerView) {
			return null;
		}

		@Override
		public View showView(View containerView) {
			return containerView.findViewById(R.id.check_direction_footer_layout);
		}

		@Override
		public StateViewOnMapWidget getStateWidget(View rootView) {
			// The widget is looked up and hidden on the first call only; later calls return the
			// cached widget.
			if (this.stateWidget == null) {
				this.stateWidget = (StateViewOnMapWidget) rootView.findViewById(R.id.check_direction_state_view_on_map);
				this.stateWidget.getStateView().setVisibility(View.GONE);
			}
			return this.stateWidget;
		}

		@Override
		public void initMap(GoogleMap map, View container) {
			super.initMap(map, container);
			map.setOnMapClickListener(this);
			DirectionCheckFragment.this.activity.carMap.clearMarkers();
			DirectionCheckFragment.this.activity.dismissAllDialogs();
			MapController.animateToLocation(DirectionCheckFragment.this.activity, DirectionCheckFragment.this.activity.getMap(), AppConfig.getInstance().lastLatLng);
		}

		/**
		 * The tapped point is ignored: the map recenters on the last known location and, if the
		 * network is up, the start-address lookup restarts from there.
		 */
		@Override
		public void onMapClick(LatLng latLng) {
			DirectionCheckFragment.this.activity.carMap.centerOn(AppConfig.getInstance().lastLatLng);
			if (DirectionCheckFragment.this.activity.ensureNetworkConnected()) {
				DirectionCheckFragment.this.requestRoute(AppConfig.getInstance().lastLatLng);
			} else {
				Toaster.show(DirectionCheckFragment.this.activity, Integer.valueOf(R.string.no_network));
			}
		}
	}

	/**
	 * Builds the fragment with map arguments that name this screen's title string and layout.
	 */
	public static DirectionCheckFragment newInstance() {
		DirectionCheckFragment frag = new DirectionCheckFragment();
		Bundle bundle = BaseMapFragment.createMapArguments(0, R.string.zdebug_check_direction, R.layout.zdebug_check_direction_layout, -1, true, true);
		frag.setArguments(bundle);
		return frag;
	}

	/**
	 * Starts a fresh start-address lookup for location. The old start address is cleared and
	 * pending tasks are removed before the new AddressRequestTask is posted, so only one lookup
	 * chain is queued.
	 */
	public void requestRoute(LatLng location) {
		if (this.handler == null) {
			this.handler = new Handler();
		}
		this.requestCount = 0;
		this.formData.fromAddress = null;
		this.handler.removeCallbacksAndMessages(null);
		this.handler.post(new AddressRequestTask(this, location));
	}

	/**
	 * Handles the Address passed back to this callback. A null result shows the not-selected text,
	 * and an empty address shows the not-found text. Any other result becomes the start address
	 * and gets its marker.
	 */
	@Override
	public <T> void onResult(int what, T data) {
		this.activity.dismissAllDialogs();
		if (data == null) {
			this.fromLayout.setAddressText(Integer.valueOf(R.string.manual_trip_alert_not_selected_address));
			return;
		}
		Address addressBean = (Address) data;
		if (TextUtils.isEmpty(addressBean.address)) {
			this.fromLayout.setAddressText(Integer.valueOf(R.string.manual_trip_not_get_address));
			// Moves lastLatLng north by 4.999999873689376E-5 degrees, so latitude 21.0 becomes
			// about 21.00005 and the next lookup from lastLatLng uses a nearby point; queued tasks
			// are left in place here.
			AppConfig.getInstance().lastLatLng = new LatLng(AppConfig.getInstance().lastLatLng.latitude + 4.999999873689376E-5d, AppConfig.getInstance().lastLatLng.longitude);
			return;
		}
		// Success cancels queued lookups so that a later result cannot overwrite the chosen start.
		if (this.handler != null) {
			this.handler.removeCallbacksAndMessages(null);
		}
		this.formData.fromAddress = addressBean;
		this.fromLayout.setAddressText(this.formData.fromAddress.address);
		this.activity.carMap.centerOn(this.formData.fromAddress.location);
		// The old marker is removed first so that only one start marker stays on the map.
		if (this.fromMarker != null) {
			this.fromMarker.remove();
		}
		this.fromMarker = this.activity.carMap.addDefaultStartMarker(this.formData.fromAddress.location);
	}

	/**
	 * Requires a connected operator and both addresses, and toasts which address is missing.
	 * Otherwise it shows progress and starts the route request.
	 */
	protected void submitDirections() {
		if (!this.activity.hasConnectedOperator()) {
			return;
		}
		if (this.formData.fromAddress == null) {
			Toaster.show(this.activity, "Yêu cầu chọn địa chỉ đi");
			return;
		}
		if (this.formData.toAddress == null) {
			Toaster.show(this.activity, "Yêu cầu chọn địa chỉ đến");
			return;
		}
		DialogHelper.showProgress(this.activity, null);
		// The builder gets the operator id through setMaxResults and the vehicle type through
		// setTimeout, and asks for the ONLY_DIRECTION option.
		RouteRequest routeRequest = new RouteRequest().setStartPoint(this.formData.fromAddress.location).setEndPoint(this.formData.toAddress.location).setMaxResults(this.activity.getDriverUser().operatorInfo.id).setTimeout(this.activity.getDriverUser().vehicleInfo.vehicleType).setRouteOption(RouteRequest.RouteOption.ONLY_DIRECTION.ordinal());
		// With directionOnly set, DirectionsTask is used; otherwise DirectionalRouteTask also
		// receives the KEY_SEARCH_DIRECTION setting.
		if (this.directionOnly) {
			new DirectionsTask(new DirectionCallback()).start(0, routeRequest);
			return;
		}
		new DirectionalRouteTask(new DirectionCallback()).start(0, routeRequest, SettingManager.getSettingString("KEY_SEARCH_DIRECTION"));
	}

	/**
	 * Binds both address rows to the address search with their current value, shows the preset
	 * destination with its end marker, and wires the create, back and checkbox controls.
	 */
	@Override
	public void initViews(View view) {
		this.fromLayout = (FromAddressLayout) view.findViewById(R.id.check_direction_from_address_layout);
		this.fromLayout.locationTextView.setText(R.string.address_select_add);
		this.fromLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DirectionCheckFragment.this.activity.getPresenter().openSearchAddress(SearchDirection.FROM, DirectionCheckFragment.this.formData.fromAddress);
			}
		});
		this.toLayout = (ToAddressLayout) view.findViewById(R.id.check_direction_to_layout);
		this.toLayout.iconLayout.setVisibility(View.VISIBLE);
		this.toLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DirectionCheckFragment.this.activity.getPresenter().openSearchAddress(SearchDirection.TO, DirectionCheckFragment.this.formData.toAddress);
			}
		});
		// formData.toAddress must already exist here; onPreViewReady creates it.
		this.toLayout.setAddressText(this.formData.toAddress.address);
		this.toMarker = this.activity.carMap.addEndMarker(this.formData.toAddress.location);
		view.findViewById(R.id.check_direction_create_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DirectionCheckFragment.this.submitDirections();
			}
		});
		view.findViewById(R.id.check_direction_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DirectionCheckFragment.this.onBackPressed();
			}
		});
		view.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.full_transperent));
		this.activity.getHeaderView().setVisibility(View.GONE);
		this.directionCheckbox = (SettingItemView) view.findViewById(R.id.check_direction_of_binh_anh);
		this.directionCheckbox.setTag(DriverState.TripOfferDisplayMode.ADDRESS);
		this.directionCheckbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DirectionCheckFragment.this.directionOnly = !DirectionCheckFragment.this.directionOnly;
				DirectionCheckFragment.this.updateCheckbox(DirectionCheckFragment.this.directionCheckbox);
			}
		});
		// The checkbox always starts checked, and the icon is refreshed to match.
		this.directionOnly = true;
		updateCheckbox(this.directionCheckbox);
	}

	/**
	 * Shows the checked icon with the positive tint when directionOnly is true, otherwise the
	 * empty box in gray.
	 */
	private void updateCheckbox(SettingItemView itemView) {
		if (this.directionOnly) {
			itemView.setIconTint(ContextCompat.getColor(this.activity, R.color.positive_btn_bg));
			itemView.setIconResource(R.drawable.ic_checked);
			return;
		}
		itemView.setIconTint(ContextCompat.getColor(this.activity, R.color.gray_main));
		itemView.setIconResource(R.drawable.ic_check_box);
	}

	/**
	 * Builds a fresh trip draft with a random id, the USER role and fixed-price calculation,
	 * clears old markers, and presets the destination to Hoàn Kiếm Lake at 21.028855, 105.850712.
	 */
	@Override
	public void onPreViewReady(View view) {
		super.onPreViewReady(view);
		this.activity = (MainActivity) getActivity();
		this.formData = new DriverState(this.activity.getDriverUser());
		this.formData.tripId = UUID.randomUUID().toString();
		this.formData.role = DriverState.TripRole.USER;
		this.formData.setConfig(DriverState.ConfigKey.CAR_CALC_TYPE, DriverState.CalcType.CAR_CALC_FIX_PRICE.ordinal());
		this.activity.carMap.clearMarkers();
		this.pathPoints = new ArrayList();
		this.formData.toAddress = new Address();
		this.formData.toAddress.address = "Hoàn Kiếm Lake, Hoàn Kiếm, Hanoi";
		this.formData.toAddress.detail = "Hoàn Kiếm Lake";
		this.formData.toAddress.location = new LatLng(21.028855d, 105.850712d);
	}

	@Override
	protected void onViewPrepared(View view) {
		super.onViewPrepared(view);
		// The first start-address lookup runs once the view is prepared, from the last known
		// location.
		requestRoute(AppConfig.getInstance().lastLatLng);
	}

	@Override
	protected void initDefaultMapHelper() {
		this.mapHelper = new MapStateHandler();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Pending lookups are cancelled before the view goes away, so none of them runs afterwards.
	 */
	@Override
	public void onDestroyView() {
		if (this.handler != null) {
			this.handler.removeCallbacksAndMessages(null);
		}
		super.onDestroyView();
	}

	@Override
	public void onBackPressed() {
		// Back returns to the debug fragment.
		this.activity.showFragmentDefault((BaseFragment) DebugFragment.newInstance());
	}

	/**
	 * Takes the Address from EXTRA_DATA and makes it the new start or end, replacing that end's
	 * marker; a missing Address is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SOURCE_SEARCH chooses which end to replace; any other value is ignored.
		if (requestCode == REQUEST_CODE_SEARCH && data != null) {
			Address addressBean = (Address) data.getParcelableExtra("EXTRA_DATA");
			if (addressBean != null) {
				SearchDirection searchType = (SearchDirection) data.getSerializableExtra("SOURCE_SEARCH");
				if (searchType == SearchDirection.FROM) {
					this.formData.fromAddress = addressBean;
					this.fromLayout.setAddressText(this.formData.fromAddress.address);
					if (this.fromMarker != null) {
						this.fromMarker.remove();
					}
					this.fromMarker = this.activity.carMap.addDefaultStartMarker(this.formData.fromAddress.location);
				} else if (searchType == SearchDirection.TO) {
					this.formData.toAddress = addressBean;
					this.toLayout.setAddressText(this.formData.toAddress.address);
					if (this.toMarker != null) {
						this.toMarker.remove();
					}
					this.toMarker = this.activity.carMap.addEndMarker(this.formData.toAddress.location);
				}
			}
		}
	}

	/**
	 * While a child fragment is attached, map taps reach no listener.
	 */
	@Override
	public void onChildAttached(BaseFragment child) {
		super.onChildAttached(child);
		if (this.activity.carMap.getMap() != null) {
			this.activity.carMap.getMap().setOnMapClickListener(null);
		}
	}

	/**
	 * Appends the tapped point to pathPoints and redraws the line.
	 */
	@Override
	public void onMapClick(LatLng latLng) {
		AppLog.error("onMapClick " + latLng);
		this.pathPoints.add(latLng);
		drawRoute(this.activity.carMap.getMap());
	}

	/**
	 * The first call creates the polyline from pathPoints with the configured width and color.
	 * Later calls only replace its points, so width and color are set once.
	 */
	public void drawRoute(GoogleMap m) {
		if (this.routeLine == null) {
			PolylineOptions polylineOptions = new PolylineOptions();
			polylineOptions.addAll(this.pathPoints);
			polylineOptions.width(this.activity.dimenToPixels(R.dimen.map_directions_width));
			polylineOptions.color(ContextCompat.getColor(this.activity, R.color.tracking_polyline));
			this.routeLine = m.addPolyline(polylineOptions);
		} else {
			this.routeLine.setPoints(this.pathPoints);
		}
	}
}
