/*
 * Screen where a driver builds a trip by hand. It resolves a start address from the launch input,
 * the last known location or a wait-for-GPS dialog, lets the driver pick a destination and a note,
 * and asks for a route-based cost estimate. It then sends a DriverInitTripMessage under an ack
 * countdown, with relogin retries on timeout. The order of setup matters: onAttachActivity sets
 * activity, onCreate reads the ManualTripInput argument, onPreViewReady builds tempTrip and
 * createTripState, and initViews relies on that state. TripCreateState and AutoPriceTripState
 * switch between waiting for the create button and sending as soon as the address resolves.
 * tempTrip is the shared state that every callback reads and updates.
 */
package com.peltafen.sdriver.main.manualtrip;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.RawRes;

import com.peltafen.base.base.AlertPlayer;
import com.peltafen.base.base.BackPressHandler;
import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.base.map.MapController;
import com.peltafen.base.search.SearchDirection;
import com.peltafen.parcelable.Address;
import com.peltafen.sdriver.general.BindingProvider;
import com.peltafen.sdriver.login.LeaveAccountType;
import com.peltafen.sdriver.login.WorkedTranferData;
import com.peltafen.sdriver.main.BaseMapFragment;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.MessageTimeoutManager;
import com.peltafen.sdriver.main.common.DriverSetting;
import com.peltafen.sdriver.main.common.StateViewOnMapWidget;
import com.peltafen.sdriver.main.common.TripFlag;
import com.peltafen.sdriver.main.common.TripStatus;
import com.peltafen.widget.CostEstimateWidget;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.FromAddressLayout;
import com.peltafen.widget.ToAddressLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.peltafen.base.base.ActivityResultListener;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.BaseMessage;
import unnamed.BlackboxTripMessage;
import unnamed.DataRecord;
import unnamed.DialogHelper;
import unnamed.DriverInitTripMessage;
import unnamed.DriverState;
import unnamed.DuplicateButtonDialog;
import unnamed.LogUtils;
import unnamed.Packet;
import unnamed.TcpPacket;
import unnamed.R;
import unnamed.ReloginMessage;
import unnamed.ApiResponseCallback;
import unnamed.RouteController;
import unnamed.RouteRequest;
import unnamed.ConfirmTripPacket;
import unnamed.SessionStore;
import unnamed.SettingManager;
import unnamed.ShortestRouteTask;
import unnamed.Toaster;
import unnamed.DriverState;
import unnamed.TripTable;
import unnamed.WaitFusedLocationDialog;

public class ManualTripFragment extends BaseMapFragment implements View.OnClickListener, BackPressHandler,
        ActivityResultListener, BindingProvider {

    /**
     * onActivityResult handles only results that carry this request code.
     */
    protected static final int REQUEST_SEARCH_ADDRESS = 100;
    /**
     * A relogin message whose retryCount has reached this value is not resent on its next timeout;
     * the driver is sent to login instead.
     */
    public static final int MAX_RELOGIN_RETRIES = 3;
    protected FromAddressLayout fromAddressLayout;
    protected ToAddressLayout toAddressLayout;
    protected ExtendedTextView commentView;
    protected RouteController routeDrawer;
    protected CostEstimateWidget costEstimate;
    /**
     * Read in onPreViewReady. Its enable flag gates requestCostEstimate, and percentFactor scales
     * the price in CostEstimateCallback.
     */
    SettingManager.EstimateCostConfig appConfig;
    /**
     * Timer of the latest trip request send. It is cancelled when sending fails and replaced on
     * each retry.
     */
    protected MessageTimeoutManager.ExpiryTimer costRequest;
    protected StateViewOnMapWidget stateViewOnMap;
    /**
     * Each marker is removed before it is replaced, so the map shows at most one start and one end
     * marker.
     */
    protected Marker startMarker, endMarker;
    protected ManualTripAckHandler eventHandler;
    /** The host, typed as the MainActivity that every call here needs. */
    protected MainActivity activity;

    /**
     * Uses the manual trip layout. Subclasses can pass another layout through buildArguments.
     */
    public static ManualTripFragment newInstance(@NonNull ManualTripInput input) {
        ManualTripFragment fragment = new ManualTripFragment();
        fragment.setArguments(buildArguments(R.layout.manual_trip_layout, input));
        return fragment;
    }

    /**
     * The argument keys written here must match those read back in onCreate and by the base
     * fragment.
     */
    protected static Bundle buildArguments(@LayoutRes int layoutId, @NonNull ManualTripInput input) {
        Bundle args = BaseFragment.createArgumentsWithTitle(R.string.manual_trip_title, layoutId);
        args.putParcelable("ManualTripInput", input);
        args.putBoolean("isVisibleMap", true);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null. onPreViewReady replaces null with an input at the last known location.
        input = getArguments().getParcelable("ManualTripInput");
    }

    public void moveCamera(GoogleMap map, LatLng latLng) {
        // Zooms to level 13 around the point. A null point leaves the camera where it is.
        if (latLng != null) map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13.0F));
    }

    /**
     * Map helper that gives the base map fragment this screen's views. It sets up the map with the
     * stored route or the start point.
     */
    public class MapCallbacks extends BaseMapFragment.DefaultMapHelper {

        public View getMapLayout(View rootView) {
            return rootView.findViewById(R.id.ManualTripFragment_layout_on_map);
        }

        @Override
        public void bindView(@NonNull View rootView) {
            super.bindView(rootView);
            // Starts an address lookup only while the start address is still missing.
            if (!tempTrip.hasFromAddress())
                postLocationUpdate();
        }

        @Override
        public void initMap(GoogleMap map, View container) {
            super.initMap(map, container);
            // Clears other markers first. The route is drawn only when there are points and a
            // drawer; otherwise the camera moves to the start location, if there is one.
            activity.carMap.clearMarkers();
            List<LatLng> points = tempTrip.getRoutePoints();
            if (AppUtils.isEmptyList(points) || routeDrawer == null)
                moveCamera(map, tempTrip.fromAddress.location);
            else
                routeDrawer.showPolyline(points);
            activity.hideProgress();
        }

        @Override
        public View createInfoView(View rootView) {
            return rootView.findViewById(R.id.ManualTripFragment_layout_top);
        }

        public View getSlideView(View rootView) {
            return rootView.findViewById(R.id.ManualTripFragment_layout_top);
        }

        @Override
        public View showView(View rootView) {
            // In landscape no footer view is returned.
            if (activity.isLandscape())
                return null;
            return rootView.findViewById(R.id.ManualTripFragment_footer_layout);
        }

        @Override
        public StateViewOnMapWidget getStateWidget(View rootView) {
            // Looked up once and cached. Its content view is hidden only on that first lookup.
            if (stateViewOnMap == null) {
                stateViewOnMap = (StateViewOnMapWidget) rootView.findViewById(R.id.ManualTripFragment_state_view_on_map);
                stateViewOnMap.getContentView().setVisibility(View.GONE);
            }
            return stateViewOnMap;
        }
    }

    @Override
    protected void initDefaultMapHelper() {
        mapHelper = new MapCallbacks();
    }

    /**
     * Handler of the last sent trip request. onDestroyView sets it to stopped so that later
     * timeouts only log.
     */
    protected ReloginHandler reloginHandler;
    /**
     * The trip being built, created fresh in onPreViewReady.
     */
    public DriverState tempTrip;
    protected ManualTripInput input;
    /**
     * Decides between auto and manual creation. The create button always replaces it with a manual
     * TripCreateState.
     */
    protected TripCreateState createTripState;

    @Override
    public void onPreViewReady(View container) {
        super.onPreViewReady(container);
        LogUtils.logDebug("initAbstractCreateTrip");
        LogUtils.logDetailed(input);
        if (input == null)
            input = new ManualTripInput(AppConfig.getInstance().lastLatLng);
        initAbstractCreateTrip();
        tempTrip = new DriverState(activity.getDriverUser());
        // A new random id for each built trip. A retry from showInitFailDialog resends the same
        // message and so keeps this id.
        tempTrip.tripId = UUID.randomUUID().toString();
        tempTrip.pendingCode = input.bookId;
        tempTrip.fromAddress = new Address();
        // An empty input location falls back to the last known location. If that is empty too,
        // loadStartLocation's hasLocation check decides whether to wait for a GPS fix.
        if (AppUtils.isEmptyLatLng(input.location))
            input.location = AppConfig.getInstance().lastLatLng;
        tempTrip.fromAddress.location = input.location;
        initEventHandler();
        appConfig = SettingManager.getEstimateCostConfig();
        // An existing drawer is kept rather than rebuilt.
        if (routeDrawer == null)
            routeDrawer = new RouteController(activity, null, appConfig.enable);
    }

    @Override
    protected void onViewPrepared(View container) {
        super.onViewPrepared(container);
        loadStartLocation();
    }

    /**
     * With a start location, the address lookup is queued at once. Otherwise a dialog waits for a
     * fused location; a null location shows a toast and leaves through onBackPressed.
     */
    protected void loadStartLocation() {
        if (tempTrip.fromAddress.hasLocation()) {
            postLocationUpdate();
        } else {
            new WaitFusedLocationDialog(activity, location -> {
                if (location != null) {
                    tempTrip.fromAddress.location = location;
                    postLocationUpdate();
                } else {
                    Toaster.show(activity, R.string.gps_network_not_get_location);
                    onBackPressed();
                }
            }).show(null);
        }
    }

    @Override
    public void initViews(View rootView) {
        fromAddressLayout = (FromAddressLayout) rootView.findViewById(R.id.ManualTripFragment_from_address_layout);
        // Requires createTripState from onPreViewReady. The state sets the start field's text and
        // what a tap on it does.
        createTripState.bindFromAddress();
        toAddressLayout = (ToAddressLayout) rootView.findViewById(R.id.ManualTripFragment_to_layout);
        toAddressLayout.iconLayout.setVisibility(View.VISIBLE);
        toAddressLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.getPresenter().openSearchAddress(SearchDirection.TO, tempTrip.toAddress);
            }
        });
        commentView = (ExtendedTextView) rootView.findViewById(R.id.ManualTripFragment_comment_trip);
        rootView.findViewById(R.id.ManualTripFragment_layout_comment).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showNoteDialog();
            }
        });
        // Both buttons go through this fragment's onClick.
        rootView.findViewById(R.id.ManualTripFragment_create_btn).setOnClickListener(this);
        rootView.findViewById(R.id.ManualTripFragment_back_btn).setOnClickListener(this);
        costEstimate = (CostEstimateWidget) rootView.findViewById(R.id.ManualTripFragment_cost_estimate);
    }

    /**
     * Does nothing, and leaves the widget as it is, unless the widget exists, estimates are
     * enabled and both addresses are set. The progress shown here is hidden by
     * CostEstimateCallback.
     */
    protected void requestCostEstimate() {
        if (costEstimate == null || !appConfig.enable || !tempTrip.hasFromAddress() ||
                !tempTrip.hasToAddress())
            return;
        DialogHelper.showProgress(activity, null);
        RouteRequest request = new RouteRequest().setStartPoint(tempTrip.fromAddress.location)
                .setEndPoint(tempTrip.toAddress.location)
                .setMaxResults(activity.getDriverUser().operatorInfo.id)
                .setTimeout(activity.getDriverUser().vehicleInfo.vehicleType)
                .setRouteOption(RouteRequest.RouteOption.BOTH_ESTIMATE_DIRECTION.ordinal());
        // CostEstimateCallback receives the route result and fills the widget.
        new ShortestRouteTask(new CostEstimateCallback(this)).execute(0, request);
    }

    /**
     * input.autoCreate picks the state. Constructing either state resets input.autoCreate to
     * false, so the flag is read only once.
     */
    protected void initAbstractCreateTrip() {
        LogUtils.logDebug("initAbstractCreateTrip");
        LogUtils.logDetailed(input);
        if (input.autoCreate)
            createTripState = new AutoPriceTripState();
        else
            createTripState = new TripCreateState();
    }

    protected void initEventHandler() {
        eventHandler = new ManualTripAckHandler(this);
    }

    @Override
    public void onAttachActivity(BaseActivity activity) {
        super.onAttachActivity(activity);
        this.activity = (MainActivity) activity;
    }

    /**
     * Starts the countdown of the message's ack; its timer sends the message at once and again on
     * each tick until the message's state listener is complete. The returned timer can cancel it.
     */
    protected MessageTimeoutManager.ExpiryTimer sendWithTimeout(BaseMessage message) {
        return activity.getTimeoutManager().startCountDown(message);
    }

    @Override
    public synchronized void onTeEvent(TcpPacket event) {
        if (eventHandler != null)
            eventHandler.onTeEvent(event);
    }

    /**
     * Stamps the trip just before sending. It sets the trimmed note, the guest-from-driver role,
     * the current start time, the wait for operator confirmation and auto price calculation, and
     * flags whether creation was automatic and that it was manual.
     */
    public void prepareTempTrip() {
        tempTrip.resetCounters();
        tempTrip.note = commentView.getText().toString().trim();

        tempTrip.role = DriverState.TripRole.GUEST_FROM_DRIVER;
        tempTrip.startTimeMillis = System.currentTimeMillis();
        tempTrip.tripStatus = TripStatus.WAIT_OPR_CONFIRM;
        tempTrip.setConfig(DriverState.ConfigKey.CAR_CALC_TYPE, DriverState.CalcType.CAR_CALC_AUTO_PRICE.ordinal());
        // True only when creation came through AutoPriceTripState. Pressing the create button
        // swaps in TripCreateState, so that path records false.
        tempTrip.setEventFlagBool(DriverSetting.AUTO_CREATE_TRIP, createTripState instanceof AutoPriceTripState);
        tempTrip.setEventFlagBool(TripFlag.MANUAL_TRIP_CREATE, true);
    }

    /**
     * Returns false when no operator is connected, without a toast from this method. A missing
     * start address shows a toast.
     */
    protected boolean isTripValid() {
        if (!activity.hasConnectedOperator())
            return false;
        if (tempTrip.hasFromAddress())
            return true;
        Toaster.show(activity, R.string.manual_trip_alert_select_address);
        return false;
    }

    /**
     * When validation fails, returns false with no dialog shown and nothing sent.
     */
    protected boolean tryCreateTrip() {
        if (!isTripValid())
            return false;
        // This progress dialog is hidden either by TripInitCallback.onComplete or by the SENT_FAIL
        // branch of sendTripRequest.
        DialogHelper.showProgress(activity, null);
        prepareTempTrip();
        sendTripRequest();
        return true;
    }

    /**
     * Reset to zero whenever postLocationUpdate starts a new lookup.
     */
    protected int locationAttempts = 0;
    /**
     * A single runnable instance, so removeCallbacks can cancel whatever run is pending.
     */
    private Runnable locationRunnable = new AddressRequestRunnable(this);

    public void postLocationUpdate() {
        locationAttempts = 0;
        // Removing before posting keeps at most one lookup queued.
        mView.removeCallbacks(locationRunnable);
        mView.post(locationRunnable);
    }

    protected DriverInitTripMessage buildTripRequest() {
        DriverInitTripMessage request = new DriverInitTripMessage();
        request.tripId = tempTrip.tripId;
        request.origin = tempTrip.fromAddress;
        request.destination = tempTrip.toAddress;
        // A trip without a destination sends an empty address at (0, 0) instead of null.
        if (request.destination == null) {
            request.destination = new Address();
            request.destination.location = new LatLng(0, 0);
        }
        // Server time in seconds.
        request.createdTime = SessionStore.getServerTimeMillis() / 1000;
        // The pickup point is the last known device location, not the chosen start address.
        request.pickupPoint = AppConfig.getInstance().lastLatLng;
        request.passengerNote = tempTrip.note;
        return request;
    }

    /**
     * Each send gets a new ReloginHandler for timeouts and a TripInitCallback for completion. On
     * SENT_FAIL it hides the progress, dismisses any alert, cancels the timer and offers a retry
     * dialog.
     */
    public void sendTripRequest() {
        final DriverInitTripMessage request = buildTripRequest();
        reloginHandler = new ReloginHandler(activity);
        request.setTimeoutListener(reloginHandler);
        request.setStateListener(new TripInitCallback(this));
        request.setSendListener((result, packet) -> {
            if (result == TcpPacket.SendResult.SENT_FAIL) {
                activity.hideProgress();
                AlertPlayer.dismissAlert(activity);

                if (costRequest != null) {
                    costRequest.cancel();
                }
                showInitFailDialog(request);
            }
            return false;
        });
        // Per sendWithTimeout, the message goes out at once and the countdown begins.
        costRequest = sendWithTimeout(request);
    }

    /**
     * A timeout of the trip request starts a relogin with ack. Timeouts of that relogin resend it
     * with a higher retryCount until MAX_RELOGIN_RETRIES, after which the driver is sent to login.
     */
    private static class ReloginHandler implements BaseMessage.MessageListener {
        private MainActivity activity;
        private boolean stopped = false;

        private ReloginHandler(MainActivity activity) {
            this.activity = activity;
        }

        private void setStopped(boolean stopped) {
            this.stopped = stopped;
        }

        @Override
        public boolean onTimeout(BaseMessage message) {
            // Set by onDestroyView. After that, timeouts are only logged.
            if (stopped) {
                LogUtils.logDebug("Retry Relogin driver init trip trên : " + activity.getCurrentFragment().getClass().getSimpleName());
                return false;
            }
            ReloginMessage relogin;

            if (!(message instanceof ReloginMessage)) {
                // The first timeout builds a relogin from the current user and trip.
                relogin = ReloginMessage.create(activity.getDriverUser(), activity.getTrip(), false);
            } else {
                relogin = (ReloginMessage) message;
                int retry = relogin.retryCount;
                // For example, a relogin with retryCount 2 is resent as 3, and its next timeout
                // finds 3 >= 3 and leaves to login.
                if (retry >= MAX_RELOGIN_RETRIES) {
                    AlertPlayer.dismissAlert(activity);
                    WorkedTranferData chimeraData = new WorkedTranferData();
                    chimeraData.leaveAccountType = LeaveAccountType.ERROR_RELOGIN_RETRY;
                    // The reason text travels in the password field of the transfer data.
                    chimeraData.password = activity.getString(R.string.manual_trip_relogin_when_init_trip);
                    activity.leaveToLogin(chimeraData);
                    return false;
                } else {
                    relogin.retryCount = retry + 1;
                }
            }
            relogin.resend = true;
            // Registers itself again so the relogin's own timeout comes back to this method.
            relogin.setTimeoutListener(this);
            activity.getTimeoutManager().sendWithAck(relogin, activity.getString(R.string.reconnect_relogin_number, relogin.retryCount));
            return true;
        }
    }

    /**
     * Error state with tap-to-retry. CostEstimateCallback uses it when the result is null or the
     * price input is non-positive.
     */
    protected void bindCostEstimate(@NonNull CostEstimateWidget costEstimate) {
        costEstimate.showError();
        costEstimate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestCostEstimate();
            }
        });
    }

    /**
     * A null result passes the error code to createTripState.resolveAddress. A false return means
     * a shifted retry was posted, so nothing more happens. Otherwise the address is shown, the map
     * centered and marked, the pending lookup cancelled, the state told and an estimate requested.
     */
    class AddressSearchCallback implements ApiResponseCallback {

        @SuppressWarnings("unchecked")
        @Override
        public <T> void onResult(int resultCode, T result) {
            activity.hideProgress();
            if (result == null) {
                if (!createTripState.resolveAddress(resultCode))
                    return;
            } else {
                // A found address replaces the whole start address, including its location.
                tempTrip.fromAddress = (Address) result;
            }
            mView.removeCallbacks(locationRunnable);
            fromAddressLayout.setAddressText(tempTrip.fromAddress.name);
            activity.carMap.centerOn(tempTrip.fromAddress.location);
            if (startMarker != null) startMarker.remove();
            startMarker = activity.carMap.addDefaultStartMarker(tempTrip.fromAddress.location);
            // In auto mode this sends the trip at once.
            createTripState.onAddressReady();
            requestCostEstimate();
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ManualTripFragment_create_btn)
            createTripState = new TripCreateState();
        else if (id == R.id.ManualTripFragment_back_btn) {
            onBackPressed();
            return;
        } else
            return;
        createTripState.createTrip();
    }

    /**
     * Always true.
     */
    public boolean consumeBackPress() {
        return true;
    }

    /**
     * Returns to the main screen and, when a blackbox is connected, tells it the trip has ended.
     */
    @Override
    public void onBackPressed() {
        activity.navigateMain();
        if (activity.isBlackboxConnected()) {
            activity.sendRequest(new BlackboxTripMessage(BlackboxTripMessage.BlackboxTripState.END));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ReloginHandler handler = reloginHandler;
        if (handler != null) {
            handler.stopped = true;
        }
        if (activity.carMap.getMap() != null) {
            activity.carMap.getMap().setOnMapClickListener(null);
        }
        mView.removeCallbacks(locationRunnable);
    }

    /**
     * TripNoteFragment puts the trimmed note in the clicked view's tag before it calls this
     * listener.
     */
    protected void showNoteDialog() {
        View.OnClickListener okListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String note = String.valueOf(v.getTag());
                commentView.setText(note);
            }
        };
        activity.showDialog(TripNoteFragment.newInstance(commentView.getText().toString(), okListener));
    }

    /**
     * The positive button only dismisses. Retry resends the same message only when an operator is
     * connected; otherwise the tap does nothing.
     */
    protected void showInitFailDialog(final DriverInitTripMessage request) {
        new DuplicateButtonDialog.Builder().setContent(R.string.manual_trip_init_driver_trip_fail_when_not_connect)
                .setPositiveText(R.string.btn_dismiss).setNegativeText(R.string.btn_retry).setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!activity.hasConnectedOperator()) {
                            return;
                        }
                        costRequest = sendWithTimeout(request);
                    }
                }).showIn(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SEARCH_ADDRESS && data != null) {
            Address address = data.getParcelableExtra("EXTRA_DATA");
            if (address != null) {
                SearchDirection direction = (SearchDirection) data.getSerializableExtra("SOURCE_SEARCH");
                if (direction == SearchDirection.FROM) {
                    this.tempTrip.fromAddress = address;
                    this.fromAddressLayout.setAddressText(this.tempTrip.fromAddress.name);
                    if (startMarker != null) startMarker.remove();
                    startMarker = activity.carMap.addDefaultStartMarker(tempTrip.fromAddress.location);
                    requestCostEstimate();
                } else if (direction == SearchDirection.TO) {
                    this.tempTrip.toAddress = address;
                    this.toAddressLayout.setAddressText(this.tempTrip.toAddress.name);
                    if (endMarker != null) endMarker.remove();
                    endMarker = activity.carMap.addEndMarker(tempTrip.toAddress.location);
                    requestCostEstimate();
                }
                fitMapToRoute();
            }
        }
    }

    /**
     * Fits the camera to the start, the destination and the current location, skipping any that
     * are missing or empty. For example, with no destination yet it fits only the start and the
     * current location.
     */
    private void fitMapToRoute() {
        if (tempTrip == null) return;
        List<LatLng> points = new ArrayList<LatLng>();
        if (tempTrip.fromAddress != null && !AppUtils.isEmptyLatLng(tempTrip.fromAddress.location))
            points.add(tempTrip.fromAddress.location);
        if (tempTrip.toAddress != null && !AppUtils.isEmptyLatLng(tempTrip.toAddress.location))
            points.add(tempTrip.toAddress.location);
        if (!AppUtils.isEmptyLatLng(AppConfig.getInstance().lastLatLng))
            points.add(AppConfig.getInstance().lastLatLng);
        MapController.zoomToPoints(activity, activity.getMap(), points, null, true);
    }

    /**
     * Launch options passed as a fragment argument. writeToParcel and the Parcel constructor must
     * keep the same field order: autoCreate as a byte, then bookId, zoom and location.
     */
    public static class ManualTripInput implements Parcelable {

        public ManualTripInput(LatLng defaultLocation) {
            super();
            this.location = defaultLocation;
        }

        public ManualTripInput setLocation(LatLng location) {
            this.location = location;
            return this;
        }

        protected ManualTripInput(Parcel in) {
            // Any non-zero byte reads as true.
            this.autoCreate = in.readByte() != 0;
            this.bookId = in.readInt();
            this.zoom = in.readFloat();
            this.location = in.readParcelable(LatLng.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte(this.autoCreate ? (byte) 1 : (byte) 0);
            dest.writeInt(this.bookId);
            dest.writeFloat(this.zoom);
            dest.writeParcelable(this.location, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public boolean isAutoCreate() {
            return autoCreate;
        }

        public int bookId;
        public float zoom;
        public LatLng location;
        public boolean autoCreate = false;

        public ManualTripInput(boolean autoCreate, int bookId, float zoom, LatLng location) {
            super();
            this.autoCreate = autoCreate;
            this.bookId = bookId;
            this.zoom = zoom;
            this.location = location;
        }

        public static final Creator<ManualTripInput> CREATOR = new Creator<ManualTripInput>() {
            @Override
            public ManualTripInput createFromParcel(Parcel in) {
                return new ManualTripInput(in);
            }

            @Override
            public ManualTripInput[] newArray(int size) {
                return new ManualTripInput[size];
            }
        };

    }

    /**
     * Tags this screen with the MANUAL_TRIP reason.
     */
    @Override
    public ConfirmTripPacket.Reason getBinding() {
        return ConfirmTripPacket.Reason.MANUAL_TRIP;
    }
    /**
     * errorCode is not used; the trip screen opens either way.
     */
    protected void openTripDetail(int errorCode) {
        activity.getPresenter().showTripFragment(true);
    }

    /**
     * Saves tempTrip under the driver's id. A -1 from saveTrip shows an error toast and returns to
     * main. Otherwise the trip is marked as a manual success, becomes the activity's current trip,
     * and the trip detail opens.
     */
    protected void handleTripResult(DataRecord record) {
        if (TripTable.saveTrip(activity, tempTrip, activity.getDriverUser().id) == -1) {
            Toaster.show(activity, "Lỗi khi lưu trữ thông tin cuốc khách");
            activity.navigateMain();
            return;
        }
        new StringBuilder(";mTempTrip.blackBoxBookId==").append(tempTrip.pendingCode);
        tempTrip.setEventFlagBool(DriverSetting.MANUAL_TRIP_SUCCESS, true);
        activity.setTrip(tempTrip);
        openTripDetail(record.priority);
    }

    /**
     * Three-second alert: the sound resource loops, with a pattern of no delay and then 3000 ms of
     * vibration.
     */
    private void vibrate(@RawRes int resId) {
        new AlertPlayer.AlertOptions().setDurationSeconds(3).setVibratePattern(new long[]{0, 3000}).setSoundRes(resId).setLooping(true).play(activity);
    }

    /**
     * Manual mode: the start is picked through search, lookups with low error codes retry, and the
     * trip is sent only from the create button.
     */
    public class TripCreateState {

        public TripCreateState() {
            // Constructing any state clears input.autoCreate.
            input.autoCreate = false;
        }

        protected void createTrip() {
            tryCreateTrip();
        }

        protected void bindFromAddress() {
            fromAddressLayout.nameText.setText(R.string.address_select_add);
            fromAddressLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    activity.getPresenter().openSearchAddress(SearchDirection.FROM, tempTrip.fromAddress);
                }
            });
        }

        /**
         * Error codes below 2 post a retry from a shifted point and return false, so
         * AddressSearchCallback stops. Codes of 2 and above name the address by its coordinates
         * and return true. For example, code 1 at latitude 10.0 retries near 10.00005.
         */
        protected boolean resolveAddress(int errorCode) {
            if (errorCode < 2) {
                // Retry the lookup from a slightly shifted point
                fromAddressLayout.setAddressText(R.string.manual_trip_not_get_address);
                tempTrip.fromAddress.location = new LatLng(tempTrip.fromAddress.location.latitude + 0.00005f,
                        tempTrip.fromAddress.location.longitude);
                mView.post(locationRunnable);
                return false;
            }
            tempTrip.fromAddress.name = activity.getString(R.string.manual_trip_location_name,
                    tempTrip.fromAddress.location.latitude, tempTrip.fromAddress.location.longitude);
            return true;
        }

        protected void onAddressReady() {

        }

    }

    /**
     * Auto mode: it starts with an alert and names the address by coordinates on any lookup error.
     * It sends the trip once the address is ready, and a tap on the start field runs a new lookup
     * instead of opening search.
     */
    public class AutoPriceTripState extends TripCreateState {

        public AutoPriceTripState() {
            super();
            // Stops any alert already playing before it starts its own.
            AlertPlayer.dismissAlert(activity);
            vibrate(R.raw.staxi_ringtone);
        }

        @Override
        protected boolean resolveAddress(int errorCode) {
            tempTrip.fromAddress.name = activity.getString(R.string.manual_trip_location_name,
                    tempTrip.fromAddress.location.latitude, tempTrip.fromAddress.location.longitude);
            return true;
        }

        @Override
        protected void onAddressReady() {
            // If tryCreateTrip rejects, for example because no operator is connected, this does
            // not retry.
            tryCreateTrip();
        }

        @Override
        protected void bindFromAddress() {
            fromAddressLayout.nameText.setText(R.string.address_select_add);
            fromAddressLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    postLocationUpdate();
                }
            });
        }
    }

}
