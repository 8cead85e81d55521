/*
 * A debug screen for assembling a manual trip on the map and either sending it as a creation
 * request or handing a copy to a background task. onCreate reads the autostart flag.
 * onPreViewReady builds one DriverState with a random id and seeds the route points. initViews
 * wires the address pickers, display-mode radios and three toggles, all of which change that
 * shared trip. A map tap, handled through MapWidgetHelper, looks up an address that onResult
 * stores as the origin. createTrip saves the trip and calls sendCreateRequest, and the reply
 * reaches handleCreateResult through onTeEvent.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BackPressHandler;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.base.map.MapController;
import com.peltafen.base.search.SearchDirection;
import com.peltafen.parcelable.Address;
import com.peltafen.sdriver.main.BaseMapFragment;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.common.StateViewOnMapWidget;
import com.peltafen.sdriver.main.common.TripFlag;
import com.peltafen.sdriver.main.common.TripStatus;
import com.peltafen.sdriver.main.manualtrip.TripNoteFragment;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.FromAddressLayout;
import com.peltafen.widget.SettingItemView;
import com.peltafen.widget.ToAddressLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DebugManualTripFragment extends BaseMapFragment implements GoogleMap.OnMapClickListener, ApiResponseCallback, BackPressHandler, View.OnClickListener {
    /**
     * Also used by createTrip as the trip distance when the destination has no location.
     */
    public static final int DEFAULT_SEARCH_RADIUS = 5000;
    public static final int MAX_ADDRESS_RESULTS = 5;
    /**
     * onActivityResult handles only results carrying this request code.
     */
    private static final int REQUEST_CODE_SEARCH = 100;
    /**
     * Argument key written by newInstance and read back in onCreate.
     */
    private static final String AUTOSTART_KEY = "autostart";
    /**
     * Created lazily by requestAddressAt. Its pending callbacks are cleared when a new lookup
     * starts and again once a usable address arrives, which stops further AddressLookupTask posts.
     */
    Handler handler;
    protected MainActivity activity;
    /**
     * The single trip that the controls edit and that createTrip saves and sends.
     * startBackgroundTrip sends a copy instead.
     */
    DriverState trip;
    protected FromAddressLayout fromLayout;
    protected ToAddressLayout toLayout;
    protected ExtendedTextView commentView;
    protected Marker fromMarker;
    protected Marker toMarker;
    private LatLng pendingLatLng;
    /**
     * Route points drawn by drawRoute. They are seeded in onPreViewReady and extended by
     * onMapClick.
     */
    List<LatLng> points;
    /**
     * When true, onResult calls createTrip as soon as a usable origin address arrives.
     */
    private boolean autoStart;

    /**
     * Stores the autostart flag in the same Bundle as the map arguments, so onCreate can read it
     * back from getArguments.
     */
    public static DebugManualTripFragment newInstance(boolean autoStart) {
        DebugManualTripFragment fragment = new DebugManualTripFragment();
        Bundle args = createMapArguments(0, R.string.manual_trip_title, R.layout.zdebug_manual_trip_layout, -1, true, true);
        args.putBoolean(AUTOSTART_KEY, autoStart);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initDefaultMapHelper() {
        mapHelper = new MapWidgetHelper();
    }

    @Override
    public void onPreViewReady(View view) {
        super.onPreViewReady(view);
        // The host must be a MainActivity, or this cast throws ClassCastException.
        activity = (MainActivity) getActivity();
        activity.setToolbarVisibility(View.GONE);
        trip = new DriverState(activity.getDriverUser());
        // A fresh random id for each screen instance. sendCreateRequest sends it in the
        // passengerName field.
        trip.tripId = UUID.randomUUID().toString();
        trip.role = DriverState.TripRole.USER;
        // The calc type is stored through setConfig as an enum ordinal. initViews sets it again
        // when it resets the toggles.
        trip.setConfig(DriverState.ConfigKey.CAR_CALC_TYPE, DriverState.CalcType.CAR_CALC_FIX_PRICE.ordinal());
        activity.carMap.clearMarkers();
        // A fixed list of coordinates that drawRoute renders as the initial polyline.
        points = new ArrayList<>();
        points.add(new LatLng(20.974216, 105.846301));
        points.add(new LatLng(20.974466, 105.845453));
        points.add(new LatLng(20.975277, 105.845689));
        points.add(new LatLng(20.975958, 105.845914));
        points.add(new LatLng(20.976769, 105.843709));
        points.add(new LatLng(20.977445, 105.841923));
        points.add(new LatLng(20.976884, 105.841258));
        points.add(new LatLng(20.976994, 105.840952));
        points.add(new LatLng(20.978657, 105.840995));
        points.add(new LatLng(20.980630, 105.841043));
        points.add(new LatLng(20.982548, 105.841102));
        points.add(new LatLng(20.984152, 105.841130));
        points.add(new LatLng(20.985523, 105.841153));
        points.add(new LatLng(20.984560, 105.838867));
        points.add(new LatLng(20.983548, 105.836582));
        points.add(new LatLng(20.983007, 105.834844));
        points.add(new LatLng(20.984570, 105.834651));
        points.add(new LatLng(20.986153, 105.835112));
        points.add(new LatLng(20.987005, 105.835848));
        points.add(new LatLng(20.989449, 105.834367));
        points.add(new LatLng(20.991833, 105.832876));
        points.add(new LatLng(20.990771, 105.830870));
        points.add(new LatLng(20.989248, 105.830183));
        points.add(new LatLng(20.988006, 105.828477));
        points.add(new LatLng(20.986714, 105.829518));
        points.add(new LatLng(20.985402, 105.830602));
        points.add(new LatLng(20.984140, 105.830033));
        points.add(new LatLng(20.983727, 105.832129));
        points.add(new LatLng(20.983897, 105.834376));
        points.add(new LatLng(20.982861, 105.834591));
        points.add(new LatLng(20.982184, 105.832638));
        points.add(new LatLng(20.981673, 105.831249));
        points.add(new LatLng(20.981252, 105.830766));
        points.add(new LatLng(20.982068, 105.829403));
    }

    @Override
    public void initViews(View v) {
        // Both address rows open the presenter's address search for their own direction, passing
        // the address already chosen, which may be null.
        fromLayout = (FromAddressLayout) v.findViewById(R.id.zdebug_manual_from_address_layout);
        fromLayout.nameText.setText(R.string.address_select_add);
        fromLayout.setOnClickListener(v1 -> activity.getPresenter().openSearchAddress(SearchDirection.FROM, trip.fromAddress));
        toLayout = (ToAddressLayout) v.findViewById(R.id.zdebug_manual_to_layout);
        toLayout.iconLayout.setVisibility(View.VISIBLE);
        toLayout.setOnClickListener(v12 -> activity.getPresenter().openSearchAddress(SearchDirection.TO, trip.toAddress));
        commentView = (ExtendedTextView) v.findViewById(R.id.zdebug_manual_comment_trip);
        v.findViewById(R.id.zdebug_manual_layout_comment).setOnClickListener(v13 -> openCommentDialog());
        v.findViewById(R.id.zdebug_manual_create_btn).setOnClickListener(v14 -> createTrip());
        v.findViewById(R.id.zdebug_manual_back_btn).setOnClickListener(v15 -> startBackgroundTrip());
        v.setBackgroundColor(ContextCompat.getColor(activity, R.color.full_transperent));
        activity.getFooterView().setVisibility(View.GONE);
        // Each radio starts checked only if it matches the trip's current displayMode. Clicks on
        // all three go to onClick.
        RadioButton rb = (RadioButton) v.findViewById(R.id.zdebug_manual_display_address);
        rb.setChecked(trip.displayMode == DriverState.TripOfferDisplayMode.ADDRESS);
        rb.setOnClickListener(this);
        rb = (RadioButton) v.findViewById(R.id.zdebug_manual_display_distance);
        rb.setChecked(trip.displayMode == DriverState.TripOfferDisplayMode.DISTANCE);
        rb.setOnClickListener(this);
        rb = (RadioButton) v.findViewById(R.id.zdebug_manual_display_both);
        rb.setChecked(trip.displayMode == DriverState.TripOfferDisplayMode.ADDRESS_DISTANCE);
        rb.setOnClickListener(this);
        SettingItemView userTripView = (SettingItemView) v.findViewById(R.id.zdebug_manual_user_trip);
        // Flips the role between USER and OPERATOR. The icon shows checked while the role is USER.
        userTripView.setOnClickListener(v16 -> {
            if (trip.role == DriverState.TripRole.USER) {
                trip.role = DriverState.TripRole.OPERATOR;
            } else {
                trip.role = DriverState.TripRole.USER;
            }

            updateToggle(userTripView, trip.role == DriverState.TripRole.USER);
        });

        // The role is forced back to USER here so that the trip and the checked icon start out in
        // agreement.
        trip.role = DriverState.TripRole.USER;
        updateToggle(userTripView, true);
        SettingItemView saleOffView = (SettingItemView) v.findViewById(R.id.zdebug_manual_sale_off);
        // Checked means MONEY. feeMode later decides feeValue in createTrip: 20000 for MONEY, 10
        // for PERCENT.
        saleOffView.setOnClickListener(v17 -> {
            if (trip.feeMode == DriverState.FeeMode.MONEY) {
                trip.feeMode = DriverState.FeeMode.PERCENT;
            } else {
                trip.feeMode = DriverState.FeeMode.MONEY;
            }

            updateToggle(saleOffView, trip.feeMode == DriverState.FeeMode.MONEY);
        });

        trip.feeMode = DriverState.FeeMode.MONEY;
        updateToggle(saleOffView, true);
        SettingItemView calcTypeView = (SettingItemView) v.findViewById(R.id.zdebug_manual_car_calc_type);
        // Switches between fixed and auto pricing. Checked means fixed price.
        calcTypeView.setOnClickListener(v18 -> {
            if (trip.getCalcType() == DriverState.CalcType.CAR_CALC_FIX_PRICE) {
                trip.setConfig(DriverState.ConfigKey.CAR_CALC_TYPE, DriverState.CalcType.CAR_CALC_AUTO_PRICE.ordinal());
            } else {
                trip.setConfig(DriverState.ConfigKey.CAR_CALC_TYPE, DriverState.CalcType.CAR_CALC_FIX_PRICE.ordinal());
            }

            updateToggle(calcTypeView, trip.getCalcType() == DriverState.CalcType.CAR_CALC_FIX_PRICE);
        });

        trip.setConfig(DriverState.ConfigKey.CAR_CALC_TYPE, DriverState.CalcType.CAR_CALC_FIX_PRICE.ordinal());
        // Sets a price of 100 * 1000, which is 100000.
        trip.price = 100 * 1000;
        updateToggle(calcTypeView, true);
        Spinner spinner = (Spinner) v.findViewById(R.id.calc_type_spinner_body);
        spinner.setAdapter(new CalcTypeAdapter(this));
        // Selection changes on the spinner are handled by LocationSimulator, which receives this
        // fragment.
        spinner.setOnItemSelectedListener(new LocationSimulator(this));
    }

    /**
     * Synchronized, so packets delivered from several threads are handled one at a time.
     */
    @Override
    public synchronized void onTeEvent(TcpPacket packet) {
        // Only packets whose message type ordinal is 28 are passed on; all others are ignored.
        // This test depends on the order of the enum constants.
        if (packet.messageType.ordinal() == 28) {
            handleCreateResult(packet);
        }
    }

    int attempts = 0;

    /**
     * Clears the current origin, drops any pending lookup callbacks so only one lookup chain runs,
     * and posts a new AddressLookupTask. The handler binds to the looper of the thread that first
     * calls this method.
     */
    public void requestAddressAt(LatLng latLng) {
        if (handler == null) {
            handler = new Handler();
        }

        attempts = 0;
        trip.fromAddress = null;
        handler.removeCallbacksAndMessages(null);
        handler.post(new AddressLookupTask(this, latLng));
    }

    @Override
    public <T> void onResult(int requestCode, T data) {
        // A null result means no address was selected. An address with empty text means the lookup
        // failed.
        activity.dismissAllDialogs();
        if (data == null) {
            fromLayout.setAddressText(R.string.manual_trip_alert_not_selected_address);
        } else {
            Address address = (Address) data;

            // Returns early without clearing the handler, so a pending lookup can still run. The
            // nudge adds about 0.00005 degrees, so a latitude of 20.974216 becomes roughly
            // 20.974266.
            if (TextUtils.isEmpty(address.address)) {
                fromLayout.setAddressText(R.string.manual_trip_not_get_address);
                // Nudge the current location slightly north so the next lookup tries a nearby point
                AppConfig.getInstance().lastLatLng = new LatLng(AppConfig.getInstance().lastLatLng.latitude + 0.00005f, AppConfig.getInstance().lastLatLng.longitude);
                return;
            }

            // A usable address arrived, so any queued retries are cancelled.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

            trip.fromAddress = address;
            fromLayout.setAddressText(trip.fromAddress.address);
            activity.carMap.centerOn(trip.fromAddress.location);
            // The old start marker is removed first, so only one origin marker stays on the map.
            if (fromMarker != null) {
                fromMarker.remove();
            }

            fromMarker = activity.carMap.addDefaultStartMarker(trip.fromAddress.location);

            // With autostart, a trip is created right after the origin is known. createTrip still
            // requires a destination.
            if (autoStart) {
                createTrip();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reads EXTRA_DATA and SOURCE_SEARCH from the Intent; a null Intent is ignored. SOURCE_SEARCH picks
        // which side is updated, and any other value is ignored. Unlike onResult, the camera is
        // not moved.
        if (requestCode == REQUEST_CODE_SEARCH && data != null) {
            Address address = (Address) data.getParcelableExtra("EXTRA_DATA");
            if (address != null) {
                SearchDirection source = (SearchDirection) data.getSerializableExtra("SOURCE_SEARCH");
                if (source == SearchDirection.FROM) {
                    trip.fromAddress = address;
                    fromLayout.setAddressText(trip.fromAddress.address);
                    // Same marker replacement as in onResult: one start marker and one end marker
                    // at most.
                    if (fromMarker != null) {
                        fromMarker.remove();
                    }

                    fromMarker = activity.carMap.addDefaultStartMarker(trip.fromAddress.location);
                } else if (source == SearchDirection.TO) {
                    trip.toAddress = address;
                    toLayout.setAddressText(trip.toAddress.address);
                    if (toMarker != null) {
                        toMarker.remove();
                    }

                    toMarker = activity.carMap.addEndMarker(trip.toAddress.location);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces this screen with the debug menu. startBackgroundTrip also calls this method.
        activity.showFragmentDefault((BaseFragment) DebugFragment.newInstance());
    }

    @Override
    public void onClick(View v) {
        // Only the three display-mode radios are handled here. The toggles use their own lambdas,
        // and any other id has no effect.
        int id = v.getId();
        if (id == R.id.zdebug_manual_display_address) {
            trip.displayMode = DriverState.TripOfferDisplayMode.ADDRESS;
        } else if (id == R.id.zdebug_manual_display_distance) {
            trip.displayMode = DriverState.TripOfferDisplayMode.DISTANCE;
        } else if (id == R.id.zdebug_manual_display_both) {
            trip.displayMode = DriverState.TripOfferDisplayMode.ADDRESS_DISTANCE;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Assumes newInstance created the fragment. Without arguments, getArguments returns null
        // and this line throws.
        autoStart = args.getBoolean(AUTOSTART_KEY, false);
        AppLog.debug("setContent autostart : " + autoStart);
    }

    /**
     * Appends the tapped point and redraws the route. MapWidgetHelper registers itself as the
     * click listener in onMapLoaded, so this method runs only if the fragment is set as the
     * listener elsewhere.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        AppLog.error("onMapClick " + latLng);
        points.add(latLng);
        drawRoute(activity.carMap.getMap());
    }

    private Polyline routePolyline;

    /**
     * The first call creates the polyline with the configured width and colour. Later calls
     * replace its points, so at most one route line exists at a time.
     */
    public void drawRoute(GoogleMap map) {
        if (routePolyline == null) {
            PolylineOptions options = new PolylineOptions();
            options.addAll(points);
            options.width(activity.dimenToPixels(R.dimen.map_directions_width));
            options.color(ContextCompat.getColor(activity, R.color.tracking_polyline));
            routePolyline = map.addPolyline(options);
        } else {
            routePolyline.setPoints(points);
        }
    }

    @Override
    public void onChildAttached(BaseFragment fragment) {
        super.onChildAttached(fragment);
        // While a child fragment is attached, map taps are switched off so they cannot start
        // address lookups. The null check covers a map that has not loaded yet.
        if (activity.carMap.getMap() != null) {
            activity.carMap.getMap().setOnMapClickListener(null);
        }
    }

    /**
     * Builds a separate Trip from the screen's trip, leaving the screen's own trip unchanged. The
     * tripId is shared. Distance is computed only when both addresses have a location. Otherwise
     * distance keeps the screen trip's value.
     */
    private void startBackgroundTrip() {
        DriverState trip = new DriverState();
        trip.tripId = this.trip.tripId;
        trip.fromAddress = this.trip.fromAddress;
        trip.toAddress = this.trip.toAddress;
        trip.note = commentView.getText().toString().trim();
        // Fixed values that match the ones createTrip sets on the screen's own trip.
        trip.deadlineSeconds = 15;
        trip.phone = "0900000000";
        trip.feeMode = this.trip.feeMode;
        if (this.trip.feeMode == DriverState.FeeMode.PERCENT) {
            trip.feeValue = 10;
        } else {
            trip.feeValue = 20000;
        }
        trip.bookType = (byte) TripType.NORMAL.ordinal();
        trip.role = this.trip.role;
        trip.operator = DriverState.Operator.SEQUENTIALLY;
        trip.startTimeMillis = System.currentTimeMillis();
        trip.displayMode = this.trip.displayMode;
        // Starts from the screen trip's distance. It is then replaced by the straight-line
        // distance in metres when both locations exist, truncated to an int, so 1234.9 becomes
        // 1234.
        trip.distance = this.trip.distance;

        if (trip.fromAddress != null && trip.fromAddress.location != null
                && trip.toAddress != null && trip.toAddress.location != null) {
            trip.distance = (int) SphericalUtil.computeDistanceBetween(
                    trip.fromAddress.location,
                    trip.toAddress.location
            );
        }

        // Leaves the screen and sends the app to the background before the task runs. The copy and
        // the new handler, bound to the current looper, are both passed to NewTripTask.
        Toaster.show(activity, "Cho ứng dụng chạy ngầm để thực hiện được chức năng này");
        onBackPressed();
        activity.setItemActive(R.id.menu_developer, false);
        activity.moveTaskToBack(true);
        Handler handler = new Handler();
        handler.post(new NewTripTask(this, trip, handler));
    }

    /**
     * Supplies this screen's views to BaseMapFragment. In onMapLoaded it registers itself as the
     * map click listener.
     */
    private class MapWidgetHelper extends BaseMapFragment.DefaultMapHelper implements GoogleMap.OnMapClickListener {
        private StateViewOnMapWidget stateView;

        @Override
        public View createInfoView(View rootView) {
            return rootView.findViewById(R.id.zdebug_manual_layout_top);
        }

        @Override
        public View createClusterView(View rootView) {
            // This screen has no cluster view.
            return null;
        }

        @Override
        public View showView(View rootView) {
            return rootView.findViewById(R.id.zdebug_manual_footer_layout);
        }

        @Override
        public StateViewOnMapWidget getStateWidget(View rootView) {
            // Looked up once, with its content view hidden, then cached for later calls.
            if (stateView == null) {
                stateView = (StateViewOnMapWidget) rootView.findViewById(R.id.zdebug_manual_state_view_on_map);
                stateView.getContentView().setVisibility(View.GONE);
            }

            return stateView;
        }

        @Override
        public void onMapLoaded(@NonNull GoogleMap map) {
            // Claims map taps for this helper, clears old markers and dialogs, and moves the
            // camera to the last known location.
            map.setOnMapClickListener(this);
            activity.carMap.clearMarkers();
            activity.dismissAllDialogs();
            MapController.animateToLocation(activity, activity.getMap(), AppConfig.getInstance().lastLatLng);
        }

        /**
         * The tapped coordinate is ignored: the lookup always uses the last known location, and
         * only when the network is connected.
         */
        @Override
        public void onMapClick(LatLng latLng) {
            activity.carMap.centerOn(AppConfig.getInstance().lastLatLng);
            if (activity.ensureNetworkConnected()) {
                requestAddressAt(AppConfig.getInstance().lastLatLng);
            } else {
                Toaster.show(activity, Integer.valueOf(R.string.no_network));
            }
        }
    }

    /**
     * Does nothing unless the activity allows manual trips. If either address is missing, it only
     * shows an alert.
     */
    protected void createTrip() {
        if (!activity.canCreateManualTrip()) {
            return;
        }

        if (trip.hasFromAddress() && trip.hasToAddress()) {
            trip.note = commentView.getText().toString().trim();
            trip.startTimeMillis = System.currentTimeMillis();
            trip.tripStatus = TripStatus.WAIT_DRV_CONFIRM;
            trip.deadlineSeconds = 15;
            trip.phone = "0900000000";

            if (trip.feeMode == DriverState.FeeMode.PERCENT) {
                trip.feeValue = 10;
            } else {
                trip.feeValue = 20000;
            }

            trip.bookType = (byte) TripType.NORMAL.ordinal();

            // Straight-line metres between origin and destination, truncated to an int. When the
            // destination has no location, DEFAULT_SEARCH_RADIUS gives 5000.
            if (trip.toAddress != null && trip.toAddress.location != null) {
                trip.distance = (int) SphericalUtil.computeDistanceBetween(
                        trip.fromAddress.location,
                        trip.toAddress.location
                );
            } else {
                trip.distance = DEFAULT_SEARCH_RADIUS;
            }

            trip.resetCounters();

            // A return value of -1 means the save failed. The method stops before setTrip, so the
            // activity never receives an unsaved trip.
            if (TripTable.saveTrip(activity, trip, activity.getDriverUser().id) == -1L) {
                Toaster.show(activity, "Lỗi khi lưu trữ thông tin cuốc");
                return;
            }

            activity.setTrip(trip);
            // The MANUAL_TRIP_CREATE flag is set before the request is sent.
            trip.setEventFlagBool(TripFlag.MANUAL_TRIP_CREATE, true);
            sendCreateRequest();
        } else {
            Toaster.show(activity, Integer.valueOf(R.string.manual_trip_alert_select_address));
        }
    }

    protected void openCommentDialog() {
        // The dialog opens with the current note, and the tag of the view the user picks becomes
        // the new note text.
        View.OnClickListener listener = selected -> commentView.setText(String.valueOf(selected.getTag()));
        activity.showDialog(TripNoteFragment.newInstance(commentView.getText().toString(), listener));
    }

    public void sendCreateRequest() {
        DriverInitTripMessage message = new DriverInitTripMessage();
        // The trip id travels in passengerName.
        message.passengerName = trip.tripId;
        message.origin = trip.fromAddress;
        message.destination = trip.toAddress;

        // A missing destination is sent as an empty Address placed at 0,0.
        if (message.destination == null) {
            message.destination = new Address();
            message.destination.location = new LatLng(0.0, 0.0);
        }

        // Server time converted from milliseconds to whole seconds.
        message.createdTime = SessionStore.getServerTimeMillis() / 1000L;
        // The pickup point is the last known device location, not the origin address.
        message.pickupPoint = AppConfig.getInstance().lastLatLng;
        message.passengerNote = trip.note;

        // The progress dialog is shown before sending. handleCreateResult hides it.
        DialogHelper.showProgress(activity, null);
        // State changes of the request go to a DetachCheckCallback holding this fragment.
        message.setStateListener(new DetachCheckCallback(this));
        activity.sendMessage(message);
    }

    @Override
    protected void onViewPrepared(View rootView) {
        super.onViewPrepared(rootView);
        // Starts the first address lookup once the view is ready.
        requestAddressAt(pendingLatLng);
    }

    /**
     * On success, the toolbar is restored, the trip screen is started with the trip's deadline,
     * the route line is removed, and two tasks are queued on their own handlers: a close after 1
     * second and a GPS-path simulator after 5 seconds. On failure, the server message is shown, or
     * a default text if it is empty, with restart and cancel buttons.
     */
    protected void handleCreateResult(TcpPacket packet) {
        DataRecord result = (DataRecord) packet.getMessage();
        if (result.enabled) {
            activity.setToolbarVisibility(View.VISIBLE);
            activity.hideProgress();
            activity.getPresenter().startFragment(trip.deadlineSeconds, true);

            if (routePolyline != null) {
                routePolyline.remove();
            }

            Handler closeHandler = new Handler();
            closeHandler.postDelayed(new CloseDelayedTask(this, closeHandler), 1000L);
            Handler simulatorHandler = new Handler();
            simulatorHandler.postDelayed(new GpsPathSimulator(this, simulatorHandler), 5000L);
        } else {
            activity.hideProgress();
            String message = result.value;
            if (TextUtils.isEmpty(message)) {
                message = getString(R.string.manual_trip_create_fail);
            }

            DuplicateButtonDialog.Builder builder = new DuplicateButtonDialog.Builder();
            builder.setContent(message)
                    .setPositiveText(R.string.btn_restart)
                    .setPositiveListener(new RestartClickListener(this))
                    .setNegativeText(Integer.valueOf(R.string.btn_cancel))
                    .showIn(activity);
        }
    }

    /**
     * Checked shows the tick icon in the positive colour. Unchecked shows the empty box in grey.
     */
    private void updateToggle(SettingItemView view, boolean enabled) {
        if (enabled) {
            view.setIconTint(ContextCompat.getColor(activity, R.color.positive_btn_bg));
            view.setIconResource(R.drawable.ic_checked);
        } else {
            view.setIconTint(ContextCompat.getColor(activity, R.color.gray_main));
            view.setIconResource(R.drawable.ic_check_box);
        }
    }
}
