/*
 * Drives the driver's screen for a received trip in the going status. onPreViewReady reads trip
 * flags and settings into fields, and initViews then binds the address, keep-user, call, invite,
 * confirm and cancel views and calls applyCallState. applyCallState asks resolveCallState for one
 * PhoneCallState strategy, whose apply sets up the call button and the InviteButtonController held
 * in phoneCallController. Location callbacks through accept run the driver-gone and slow-catched
 * checks, which send messages through mainActivity. Numbered events, TCP packets and bus frames
 * are routed to handlers or to processOperatorCatched. A catched alert raised while the car map is
 * busy waits in pendingCatchedAlert and is shown from onMapReady.
 */
package unnamed;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.peltafen.base.base.AlertPlayer;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.base.map.MapController;
import com.peltafen.sdriver.main.BaseMapFragment;
import com.peltafen.sdriver.main.MainActivityHelper;
import com.peltafen.sdriver.main.common.BaseTripFragment;
import com.peltafen.sdriver.main.common.CancelState;
import com.peltafen.sdriver.main.common.DriverSetting;
import com.peltafen.sdriver.main.common.StateViewOnMapWidget;
import com.peltafen.sdriver.main.common.TripStatus;
import com.peltafen.sdriver.main.common.PickupCallFlag;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.IconTextButton;
import com.peltafen.widget.ImageTextViewLayout;
import com.peltafen.widget.PriceLayout;
import com.peltafen.widget.SlideLeftViewWidget;
import com.peltafen.widget.ToAddressLayout;
import com.google.android.gms.maps.GoogleMap;

public class ReceivedTripFragment extends BaseTripFragment implements View.OnClickListener {
    /**
     * checkSlowCatched compares slowWarningCount against this limit before incrementing it, so one
     * fragment instance sends at most five slow-catched warnings.
     */
    protected static final int MAX_SLOW_WARNINGS = 5;

    /**
     * Adds nothing to ShowPhoneState. resolveCallState returns it through createVipState for
     * web-manager trips, so it shows the phone exactly as ShowPhoneState does unless a subclass
     * overrides createVipState.
     */
    public class VipPhoneState extends ShowPhoneState {
    }

    /**
     * Map helper installed by initNoMapHelper; it resets the camera, starts the route and
     * draws the car marker once the map is ready.
     */
    private class TripMapCallback extends BaseMapFragment.NoMapHelper implements ApiResponseCallback {
        private TripMapCallback() {
        }

        @Override
        public void onMapLoaded(@NonNull GoogleMap map) {
            super.onMapLoaded(map);
            // The camera is reset before the route starts, and this helper is passed as the
            // route's result callback; the start marker is then drawn at the last known location
            // from AppConfig.
            ReceivedTripFragment.this.mapController.resetCamera(map);
            ReceivedTripFragment.this.mapController.startRoute(ReceivedTripFragment.this.tripState, this);
            MapController.addMarker(map, AppConfig.getInstance().lastLatLng, R.drawable.ic_map_start_marker);
        }

        @Override
        public View createClusterView(View view) {
            return view.findViewById(R.id.trip_received_layout_map);
        }

        @Override
        public void updateState(int state, Object data) {
            // Only state 2 is handled, and only when the main activity's car map exists and
            // reports ready, which switches the map mode to 0; every other state is ignored.
            if (state == 2) {
                MapController mapController = ReceivedTripFragment.this.mainActivity.carMap;
                if (mapController != null && mapController.isMapReady()) {
                    ReceivedTripFragment.this.mainActivity.setMapMode(0);
                }
            }
        }

        @Override
        public <T> void onResult(int code, T data) {
        }
    }

    /**
     * Chosen for GUEST_FROM_DRIVER trips; it hides the call button and the keep-user layout, and
     * each view is null-checked because findViewById may have found nothing.
     */
    public class OfflineHideState implements PhoneCallState {
        @Override
        public void apply(ReceivedTripFragment fragment) {
            if (ReceivedTripFragment.this.callButton != null) {
                ReceivedTripFragment.this.callButton.setVisibility(View.GONE);
            }

            if (ReceivedTripFragment.this.keepUserLayout != null) {
                ReceivedTripFragment.this.keepUserLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Chosen when the trip carries ENABLE_SHOW_PHONE_VIP_USER. Unlike CallPhoneState, it shows the
     * formatted number without checking ALLOW_DISLAY_CUSTOMER_PHONE. It falls back to the generic
     * call label only when the number formats to empty.
     */
    public class ShowPhoneState implements PhoneCallState {
        public ShowPhoneState() {
        }

        @Override
        public void apply(ReceivedTripFragment fragment) {
            ReceivedTripFragment.this.callButton.setVisibility(View.VISIBLE);
            ReceivedTripFragment.this.callButton.setClickAndBackground(fragment, R.drawable.btn_received_take_phone_enable_bkg);
            String phone = AppUtils.formatGroupedDigits(ReceivedTripFragment.this.tripState.phone);
            if (!TextUtils.isEmpty(phone)) {
                ReceivedTripFragment.this.setPhoneText(phone);
            } else {
                ReceivedTripFragment.this.callButton.setText(R.string.trip_confirm_goikhach_btn);
            }

            if (ReceivedTripFragment.this.phoneCallController != null) {
                // Hiding the invite layout and cancelling its pending callbacks stops an invite
                // flow left over from an earlier state.
                ReceivedTripFragment.this.phoneCallController.hideLayout();
                ReceivedTripFragment.this.phoneCallController.cancelPendingCallbacks();
            }

        }
    }

    public class CallPhoneState implements PhoneCallState {
        public CallPhoneState() {
        }

        @Override
        public void apply(ReceivedTripFragment fragment) {
            // Enabling is recorded both in the field and in the trip's ENABLE_CALL_BTN flag, and
            // onPreViewReady seeds phoneCallEnabled from that flag, so a fragment rebuilt for the
            // same trip starts with calling enabled.
            ReceivedTripFragment.this.phoneCallEnabled = true;
            ReceivedTripFragment.this.tripState.setEventFlagBool(DriverSetting.ENABLE_CALL_BTN, true);
            ReceivedTripFragment.this.callButton.setClickAndBackground(fragment, R.drawable.btn_received_take_phone_enable_bkg);
            String phone = AppUtils.formatGroupedDigits(ReceivedTripFragment.this.tripState.phone);
            // The number is shown only when the setting allows it and the number formats to a
            // non-empty string; otherwise the button keeps the generic label.
            if (SettingManager.getSettingBoolean("ALLOW_DISLAY_CUSTOMER_PHONE") && !TextUtils.isEmpty(phone)) {
                ReceivedTripFragment.this.setPhoneText(phone);
            } else {
                ReceivedTripFragment.this.callButton.setText(R.string.trip_confirm_goikhach_btn);
            }

            if (ReceivedTripFragment.this.phoneCallController != null) {
                ReceivedTripFragment.this.phoneCallController.hideLayout();
            }

            // After the button has been enabled, it is switched to its disabled look when the trip
            // is not always-operator, lacks the ASK_PHONE flag and ENABLE_ASK_PHONE is on.
            if (!ReceivedTripFragment.this.alwaysOperatorTrip && !ReceivedTripFragment.this.tripState.hasEventFlag(DriverSetting.ASK_PHONE) && SettingManager.getSettingBoolean("ENABLE_ASK_PHONE")) {
                ReceivedTripFragment.this.callButton.setDisabledItem(R.drawable.btn_received_take_phone_disable_bkg);
            }

        }
    }

    /**
     * Map helper installed by initDefaultMapHelper. The bottom panel is shown only in portrait,
     * and in landscape the top panel becomes slidable.
     */
    private class DriverMapCallback extends BaseMapFragment.DefaultMapHelper implements ApiResponseCallback {
        /**
         * Looked up lazily by getStateWidget and then reused.
         */
        private StateViewOnMapWidget stateView;

        private DriverMapCallback() {
        }

        private void setupSlideWidget(View view) {
            // Only landscape gets a slidable top panel; when the layout has no slide view, nothing
            // is wired.
            if (ReceivedTripFragment.this.mainActivity.isLandscape()) {
                ViewGroup topLayout = (ViewGroup) view.findViewById(R.id.trip_received_layout_top);
                SlideLeftViewWidget slideWidget = (SlideLeftViewWidget) view.findViewById(R.id.trip_received_slide_view);
                if (slideWidget == null) {
                    return;
                }

                slideWidget.setOnSlideListener(new SlideCallbackListener());
                slideWidget.setSlideView(topLayout);
            }

        }

        @Override
        public void onMapLoaded(@NonNull GoogleMap map) {
            // The camera move is handed a MapCameraCallback bound to the same controller and map.
            ReceivedTripFragment.this.mapController.moveCamera(map, new MapCameraCallback(ReceivedTripFragment.this.mapController, map));
        }

        @Override
        public View createClusterView(View view) {
            return view.findViewById(R.id.trip_received_layout_map);
        }

        @Override
        public void bindView(@NonNull View view) {
            // The car overlay is reset before the route starts, so a new route begins without the
            // previous car state.
            CarMapOverlay.resetCar();
            ReceivedTripFragment.this.mapController.startRoute(ReceivedTripFragment.this.tripState, this);
        }

        @Override
        public void hideView(View view) {
            setupSlideWidget(view);
            ReceivedTripFragment.this.mainActivity.setToolbarVisibility(View.GONE);
        }

        @Override
        public View showView(View view) {
            // Returning null in landscape means no bottom panel is shown there.
            return ReceivedTripFragment.this.mainActivity.isLandscape() ? null : view.findViewById(R.id.trip_received_layout_bottom);
        }

        @Override
        public View createInfoView(View view) {
            return view.findViewById(R.id.trip_received_layout_top);
        }

        @Override
        public void updateState(int state, Object data) {
            // Any state other than 2 marks the route active; state 2 leaves it as it is.
            if (state == 2) {
                return;
            }

            ReceivedTripFragment.this.mapController.setRouteActive(true);
        }

        @Override
        public StateViewOnMapWidget getStateWidget(View view) {
            // Only the first call looks the widget up and makes it visible; later calls return the
            // cached widget, whichever view is passed.
            if (this.stateView == null) {
                this.stateView = (StateViewOnMapWidget) view.findViewById(R.id.trip_received_state_view_on_map_layout);
                this.stateView.setVisibility(View.VISIBLE);
            }

            return this.stateView;
        }

        @Override
        public <T> void onResult(int code, T data) {
        }
    }

    private class SlideCallbackListener extends SlideViewCallbacks.SlideCallback {
        private SlideCallbackListener() {
        }

        @Override
        public void onSlide(boolean slided) {
            // Nothing happens without a Google map. Sliding open dials the trip phone, sliding
            // back clears the map, and in both cases the car marker is then added again.
            if (ReceivedTripFragment.this.mainActivity.hasGoogleMap()) {
                if (slided) {
                    ReceivedTripFragment.this.callGuestWithPhone(ReceivedTripFragment.this.tripState.phone);
                } else {
                    BaseMapFragment.clearMap(ReceivedTripFragment.this.mainActivity.getMap());
                }

                CarMapOverlay.addCarMarker(ReceivedTripFragment.this.mainActivity);
            }

        }
    }

    /**
     * Chosen when calling is not yet enabled and the ENABLE_INVITE_AND_CALL_WITH_OPERATOR resource
     * is true. It sets up the invite controller first and the call button second.
     */
    public class AllowDisplayPhoneState implements PhoneCallState {
        public AllowDisplayPhoneState() {
        }

        @Override
        public void apply(ReceivedTripFragment fragment) {
            this.setupInvite(fragment);
            this.setupCallPhone(fragment);
        }

        protected void setupInvite(ReceivedTripFragment fragment) {
            // Each apply replaces phoneCallController with a new controller that has no finish
            // listener, seeded with the trip's invite count and shown enabled.
            ReceivedTripFragment.this.phoneCallController = new InviteButtonController(fragment, null, ReceivedTripFragment.this.inviteButton);
            ReceivedTripFragment.this.phoneCallController.setInviteCount(ReceivedTripFragment.this.tripState.getInviteCount());
            ReceivedTripFragment.this.phoneCallController.updateButtonState(true);
            ReceivedTripFragment.this.phoneCallController.showLayout();
            ReceivedTripFragment.this.phoneCallController.setClickListener((view) -> {
                ReceivedTripFragment.this.phoneCallController.sendInvite();
            });
            if (ReceivedTripFragment.this.inviteButton != null) {
                UiUtils.hideView(ReceivedTripFragment.this.inviteButton.icon);
            }

        }

        protected void setupCallPhone(ReceivedTripFragment fragment) {
            ReceivedTripFragment.this.callButton.setClickAndBackground(fragment, R.drawable.btn_received_take_phone_enable_bkg);
            String phone = AppUtils.formatGroupedDigits(ReceivedTripFragment.this.tripState.phone);
            // Same display rule as CallPhoneState: the number appears only when
            // ALLOW_DISLAY_CUSTOMER_PHONE is on and the formatted number is non-empty.
            if (SettingManager.getSettingBoolean("ALLOW_DISLAY_CUSTOMER_PHONE") && !TextUtils.isEmpty(phone)) {
                ReceivedTripFragment.this.setPhoneText(phone);
            } else {
                ReceivedTripFragment.this.callButton.setText(R.string.trip_confirm_goikhach_btn);
            }

            if (ReceivedTripFragment.this.callButton != null) {
                UiUtils.hideView(ReceivedTripFragment.this.callButton.icon);
            }

        }
    }

    public class AskPhoneState implements PhoneCallState {
        public AskPhoneState() {
        }

        @Override
        public void apply(ReceivedTripFragment fragment) {
            // Runs when the invite flow finishes, or at once when no operator invite is available.
            // With ENABLE_ASK_PHONE on, calling is enabled only if askPhoneNumberIfEnabled returns
            // true, and the state is not re-applied. Otherwise calling is enabled and
            // applyCallState runs again, which now resolves to CallPhoneState unless an earlier
            // rule in resolveCallState matches.
            InviteButtonController.OnFinishListener finishListener = () -> {
                if (SettingManager.getSettingBoolean("ENABLE_ASK_PHONE")) {
                    if (ReceivedTripFragment.this.phoneCallController.askPhoneNumberIfEnabled()) {
                        ReceivedTripFragment.this.phoneCallEnabled = true;
                    }
                } else {
                    ReceivedTripFragment.this.phoneCallEnabled = true;
                    ReceivedTripFragment.this.applyCallState();
                }

            };
            ReceivedTripFragment.this.phoneCallController = new InviteButtonController(fragment, finishListener, ReceivedTripFragment.this.inviteButton);
            ReceivedTripFragment.this.phoneCallController.setInviteCount(ReceivedTripFragment.this.tripState.getInviteCount());
            // With an operator invite available, the call button is hidden and the invite button
            // is enabled; otherwise the finish step runs immediately.
            if (ReceivedTripFragment.this.phoneCallController.isOperatorInviteAvailable()) {
                ReceivedTripFragment.this.callButton.setVisibility(View.GONE);
                ReceivedTripFragment.this.phoneCallController.updateButtonState(true);
            } else {
                finishListener.onFinish();
            }

        }
    }

    /**
     * The strategy that applyCallState stores in callStateStrategy. Implementations pass the given
     * fragment to setClickAndBackground, so its onClick receives call-button clicks.
     */
    public interface PhoneCallState {
        void apply(ReceivedTripFragment fragment);
    }

    /**
     * Seeded from ENABLE_CALL_BTN in onPreViewReady and later set true by CallPhoneState,
     * AskPhoneState's finish step and enableCallButtonMode. It steers both resolveCallState and
     * refreshCallButton.
     */
    protected boolean phoneCallEnabled = false;
    public IconTextButton inviteButton;
    /**
     * Holds the last item picked in the cancel-reason dialog.
     */
    protected TripData cancelReasonItem;
    /**
     * Read from resources only when setupKeepUserButton shows the keep-user button.
     */
    protected int keepUserCommandId;
    protected DriverCommandHandler operatorEventHandler;
    protected View keepUserLayout;
    protected IconTextButton keepUserButton;
    protected boolean alwaysOperatorTrip;
    protected SettingManager.StatusDelayConfig slowCatchedConfig;
    protected BusEventHandler busEventHandler;
    /**
     * True while a catched alert waits for the car map to finish loading.
     */
    protected boolean pendingCatchedAlert;
    /**
     * Read from MAX_DRIVER_GONE_DISTANCE; checkDriverGone sends its notice only when the distance
     * to the pickup is below it.
     */
    protected int maxDriverGoneDistance;
    /**
     * Start of the slow-catched delay, recorded in onPreViewReady only when that warning is
     * configured.
     */
    protected long catchedTimeMillis;
    protected int slowWarningCount = 0;
    protected IconTextButton callButton;
    protected InviteButtonController phoneCallController;
    protected MapCameraController mapController;
    protected ExtendedTextView extendedTextView;
    protected ImageTextViewLayout imageTextLayout;

    public ReceivedTripFragment() {
    }

    @Override
    protected boolean isTripAlertEnabled() {
        return this.mainActivity.getBooleanRes(R.bool.RECV_ALERT_USER_TRIP);
    }

    /**
     * The first matching rule wins, in this order: the VIP flag, a web-manager role, a
     * guest-from-driver role, always-operator or already enabled, and finally the resource switch.
     * For example, a USER-role trip without the VIP flag has alwaysOperatorTrip set in
     * onPreViewReady and so gets CallPhoneState.
     */
    public PhoneCallState resolveCallState() {
        if (this.tripState.hasEventFlag(DriverSetting.ENABLE_SHOW_PHONE_VIP_USER)) {
            return new ShowPhoneState();
        } else if (this.tripState.role == TripBooking.TripRole.WEB_MANAGER) {
            return this.createVipState();
        } else if (this.tripState.role == TripBooking.TripRole.GUEST_FROM_DRIVER) {
            return this.createOfflineState();
        } else if (this.alwaysOperatorTrip) {
            return this.createCallPhoneState();
        } else if (this.phoneCallEnabled) {
            return this.createCallPhoneState();
        } else {
            return this.mainActivity.getBooleanRes(R.bool.ENABLE_INVITE_AND_CALL_WITH_OPERATOR) ? this.createOperatorState() : this.createDefaultState();
        }
    }

    /**
     * These factories are protected, so a subclass can supply its own state for a rule without
     * changing resolveCallState.
     */
    protected CallPhoneState createCallPhoneState() {
        return new CallPhoneState();
    }

    protected PhoneCallState createDefaultState() {
        return new AskPhoneState();
    }

    protected VipPhoneState createVipState() {
        return new VipPhoneState();
    }

    public InviteButtonController getPhoneCallController() {
        return this.phoneCallController;
    }

    protected PhoneCallState createOfflineState() {
        return new OfflineHideState();
    }

    protected AllowDisplayPhoneState createOperatorState() {
        return new AllowDisplayPhoneState();
    }

    public void dismissDialogIfShown() {
        // Only the cancel-reason list, a CommandListFragment, is dismissed; any other top dialog
        // stays open.
        if (this.mainActivity != null && this.mainActivity.getLastFragmentDialog() != null && this.mainActivity.getLastFragmentDialog() instanceof CommandListFragment) {
            this.mainActivity.dismissTopDialog();
        }

    }

    protected void initMapController() {
        // Creates the DriverCommandHandler that onTeEvent forwards packets to.
        this.operatorEventHandler = new DriverCommandHandler(this);
    }

    protected void enableVipPhoneIfNeeded() {
        // A cancelled trip, or one whose operator is ASSIGN_DRIVER, gets the VIP flag, so every
        // later resolveCallState returns ShowPhoneState.
        if (this.tripState.isCancelled() || this.tripState.operator == TripBooking.Operator.ASSIGN_DRIVER) {
            this.tripState.setEventFlagBool(DriverSetting.ENABLE_SHOW_PHONE_VIP_USER, true);
        }

    }

    public boolean isCatchedUserWithinRange() {
        // A setting of zero or below turns the check off. For example, with 200 and a pickup 350
        // away, the far-user alert is shown and false is returned, so the confirm button does not
        // finish the trip.
        int minDistance = SettingManager.getSettingInt("MIN_CATCHED_USER_DISTANCE_ALERT");
        if (minDistance > 0 && AppConfig.getInstance().distanceTo(this.tripState.fromAddress.location) > minDistance) {
            this.mainActivity.showDialogInstance(this.buildCatchedAlert(R.string.trip_confirm_alert_catched_far_user));
            return false;
        } else {
            return true;
        }
    }

    public boolean hasSlowCatchedWarning() {
        return this.slowCatchedConfig != null && this.slowCatchedConfig.status;
    }

    protected void showOfflineModeNotice() {
        // Besides the notice, this hides the keep-user, invite and driver-cancel controls, each
        // only if it exists.
        SimpleDialog dialog = new SimpleDialog(this.mainActivity, Integer.valueOf(R.string.runable_mode_notice_offline_mode));
        this.mainActivity.showDialogInstance(dialog);
        if (this.keepUserLayout != null) {
            this.keepUserLayout.setVisibility(View.GONE);
        }

        if (this.phoneCallController != null) {
            this.phoneCallController.hideLayout();
        }

        if (this.driverCancelButton != null) {
            this.driverCancelButton.setVisibility(View.GONE);
        }

    }

    public boolean onCancelClicked() {
        // Always reports the click as handled after opening the reason dialog.
        this.showCancelReasonDialog();
        return true;
    }

    protected void refreshCallButton() {
        // With calling enabled, the call button is switched to disabled with the not-allowed text
        // and the invite layout is hidden; otherwise only the invite button is disabled.
        if (this.phoneCallEnabled) {
            this.callButton.setDisabledItem(R.drawable.btn_received_take_phone_disable_bkg);
            this.callButton.setText((Integer) R.string.trip_confirm_not_allow_call_user);
            if (this.phoneCallController != null) {
                this.phoneCallController.hideLayout();
            }
        } else if (this.phoneCallController != null) {
            this.phoneCallController.disableButton();
        }

    }

    public boolean finishTripAction() {
        // The alert sound and the top dialog are closed before navigating back, and the result is
        // always true.
        AlertPlayer.dismissAlert(this.mainActivity);
        this.mainActivity.dismissTopDialog();
        return this.popBackStack();
    }

    public boolean popBackStack() {
        this.mainActivity.getPresenter().navigateBack(true);
        return true;
    }

    protected void sendNotifyDriverGone() {
        this.mainActivity.sendMessage(new DriverGoneEvent(this.tripState.tripId, AppConfig.getInstance().lastLatLng));
    }

    @EventName("processOperatorCatched")
    public void processOperatorCatched() {
        // Acts only in the CATCHED_CAR cancel state; any other state leaves pendingCatchedAlert
        // unchanged.
        if (this.tripState.cancelState == CancelState.CATCHED_CAR) {
            // While the map is busy the alert is deferred
            if (!this.mainActivity.carMap.isMapReady() || this.mainActivity.carMap.isLoading()) {
                this.pendingCatchedAlert = true;
            } else {
                // The flag is cleared before the alert is shown, so a later onMapReady does not
                // show it again.
                this.pendingCatchedAlert = false;
                this.showCatchedAlert();
            }
        }

    }

    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);
        // An alert deferred while the map was busy is shown once the map is ready.
        if (this.pendingCatchedAlert) {
            this.processOperatorCatched();
        }
    }

    protected void sendHasCallUserCommand() {
        // The command id comes from an integer resource, not a constant.
        int commandId = this.getResources().getInteger(R.integer.HAS_CALL_USER_COMNAMD_ID);
        this.mainActivity.sendMessage(new DriverCommandMessage(commandId, this.tripState.tripId, AppConfig.getInstance().lastLatLng));
    }

    public void enableCallButtonMode() {
        // Skips resolveCallState and forces CallPhoneState, even for VIP or offline trips, and
        // unlike applyCallState it does not run checkDriverGone.
        this.phoneCallEnabled = true;
        this.callStateStrategy = new CallPhoneState();
        this.callStateStrategy.apply(this);
    }

    protected void checkDriverGone() {
        // Sends only while the trip lacks NOTICE_DRIVER_GONE and the distance is below the limit,
        // e.g. 120 against 500. Nothing here sets that flag, so the notice is sent on each call
        // while both conditions hold.
        if (!this.tripState.hasEventFlag(DriverSetting.NOTICE_DRIVER_GONE) && AppConfig.getInstance().distanceTo(this.tripState.fromAddress.location) < this.maxDriverGoneDistance) {
            this.sendNotifyDriverGone();
        }

    }

    protected void checkSlowCatched() {
        if (this.hasSlowCatchedWarning() && !this.tripState.hasEventFlag(DriverSetting.SLOW_CATCHED_WARNING)) {
            // With a delay of 60000 ms, checks from 60 seconds after catchedTimeMillis each send
            // one warning until five have gone out. No warning is sent once the trip carries
            // SLOW_CATCHED_WARNING.
            if (System.currentTimeMillis() >= this.catchedTimeMillis + this.slowCatchedConfig.timeDelay && this.slowWarningCount < MAX_SLOW_WARNINGS) {
                ++this.slowWarningCount;
                this.mainActivity.sendMessage(new DriverCommandMessage(this.mainActivity.getIntegerRes(R.integer.ReceivedFragment_SLOW_CATCHED_WARNING), this.tripState.tripId, AppConfig.getInstance().lastLatLng));
            }
        }

    }

    public void initEventHandler() {
        // Event 1010 calls this again, replacing the previous handler with a new one.
        this.busEventHandler = new BusEventHandler(this.mainActivity);
    }

    public void showCancelReasonDialog() {
        CommandListFragment dialog = CommandListFragment.newInstance(R.string.trip_confirm_reason_cancel, TripStatus.GOING, TripData.Status2.GOING_CANCEL);
        // The listener only stores the chosen reason and does nothing else with it.
        dialog.setListener(item -> this.cancelReasonItem = item);
        this.mainActivity.showDialogAndGetTag(dialog);
    }

    protected void showCatchedAlert() {
        DuplicateButtonDialog dialog = this.buildCatchedAlert(R.string.trip_confirm_alert_catched_user);
        this.mainActivity.showDialogInstance(dialog);
        // The alert is paired with a vibration keyed to OPERATOR_CATCHED.
        MainActivityHelper.vibrate(this.mainActivity, MessageType.OPERATOR_CATCHED);
    }

    /**
     * The strategy most recently applied, by applyCallState or by enableCallButtonMode.
     */
    protected PhoneCallState callStateStrategy;

    protected void applyCallState() {
        this.callStateStrategy = this.resolveCallState();
        this.callStateStrategy.apply(this);
        // The driver-gone check also runs here, so it fires right after the views are set up and
        // does not wait for the first location.
        checkDriverGone();
    }

    @Override
    public void initViews(View view) {
        this.bindFromAddressClickable(view, R.id.ReceivedFragment_from_layout);
        this.bindToAddress(view, R.id.ReceivedFragment_to_layout);
        this.bindFixedPriceLayout(R.id.ReceivedFragment_price);
        this.bindTextView(view, R.id.ReceivedFragment_trip_notes);
        this.setupKeepUserButton(view);
        // callButton and inviteButton must be assigned before applyCallState, because every
        // state's apply dereferences them.
        this.callButton = (IconTextButton) view.findViewById(R.id.trip_received_call_btn);
        this.inviteButton = (IconTextButton) view.findViewById(R.id.invite_btn);
        this.setupConfirmButton(view);
        this.setupCancelButton(view);
        this.applyCallState();
        this.initEventHandler();
        this.bindTripStatus(R.string.trip_book_from_user, R.id.ReceivedFragment_alert_unitsource_trip);
    }

    @Override
    protected PriceLayout bindFixedPriceLayout(int layoutId) {
        // The fixed-price layout is always hidden in this screen, and null is returned when the
        // layout is missing.
        PriceLayout layout = (PriceLayout) this.mView.findViewById(layoutId);
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }

        return layout;
    }

    @Override
    public void onClick(View view) {
        // Only the call button routes here, because the phone states register this fragment as its
        // click listener.
        if (view.getId() == R.id.trip_received_call_btn) {
            this.callGuest();
        }
    }

    protected IconTextButton driverCancelButton;

    protected void setupCancelButton(View view) {
        this.driverCancelButton = (IconTextButton) this.findViewById2(R.id.driver_cancel_btn);
        this.driverCancelButton.setOnClickListener((clicked) -> {
            this.onCancelClicked();
        });
    }

    public IconTextButton setupConfirmButton(View view) {
        IconTextButton button = (IconTextButton) view.findViewById(R.id.trip_confirm_gapkhach_btn);
        button.setOnClickListener((clicked) -> {
            // Confirming finishes the trip only when the pickup distance check passes; otherwise
            // that check has already shown the far-user alert.
            if (this.isCatchedUserWithinRange()) {
                this.finishTripAction();
            }
        });
        return button;
    }

    public boolean setupKeepUserButton(View view) {
        this.keepUserButton = (IconTextButton) view.findViewById(R.id.ReceivedFragment_keep_user_btn);
        this.keepUserLayout = view.findViewById(R.id.ReceivedFragment_keep_user_layout);
        if (this.keepUserButton != null && this.keepUserLayout != null) {
            // The keep-user control is hidden for always-operator trips, when ENABLE_KEEP_USER is
            // off, or when the trip already carries that flag. The method returns true only when
            // the control is shown.
            if (this.alwaysOperatorTrip || !SettingManager.getSettingBoolean("ENABLE_KEEP_USER") || this.tripState.hasEventFlag(DriverSetting.ENABLE_KEEP_USER)) {
                this.keepUserLayout.setVisibility(View.GONE);
                return false;
            } else {
                this.keepUserLayout.setVisibility(View.VISIBLE);
                this.keepUserCommandId = this.mainActivity.getIntegerRes(R.integer.ReceivedFragment_KEEP_USER_COMNAMD_ID);
                this.keepUserButton.setVisibility(View.VISIBLE);
                this.keepUserButton.setText(R.string.trip_confirm_keep_user_btn);
                this.keepUserButton.setIconResource(R.drawable.ic_keep_user);
                this.keepUserButton.setOnClickListener((clicked) -> {
                    // The command takes the trip id from mainActivity.getTrip(), which
                    // onPreViewReady set to this tripState.
                    this.mainActivity.sendMessage(new DriverCommandMessage(this.keepUserCommandId,
                            this.mainActivity.getTrip().tripId, AppConfig.getInstance().lastLatLng));
                });
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    protected void initNoMapHelper() {
        this.setMapHelper(new TripMapCallback());
    }

    @Override
    protected void initDefaultMapHelper() {
        this.setMapHelper(new DriverMapCallback());
    }

    protected static Bundle createArguments(boolean hasToolbar, boolean useAltLayout) {
        // Both variants use the GOING status id. The alternative picks the has-map layout and
        // passes true as the last argument, the other picks the plain layout with false.
        return useAltLayout ? BaseMapFragment.createMapArguments(TripStatus.GOING.getId(), -1, R.layout.trip_received_has_map_layout, -1, hasToolbar, true) : BaseMapFragment.createMapArguments(TripStatus.GOING.getId(), -1, R.layout.trip_received_layout, -1, hasToolbar, false);
    }

    public static ReceivedTripFragment newInstance(boolean hasToolbar, boolean useAltLayout) {
        ReceivedTripFragment fragment = new ReceivedTripFragment();
        fragment.setArguments(createArguments(hasToolbar, useAltLayout));
        return fragment;
    }

    public void callGuest() {
        // The GOING_CALL_GUEST flag is stored before dialing, and the has-called command is sent
        // afterwards; callGuestWithPhone follows the same steps with a given number.
        this.tripState.putBoolean(PickupCallFlag.GOING_CALL_GUEST, true);
        UiUtils.dialPhone(this.mainActivity, this.tripState.phone);
        this.sendHasCallUserCommand();
    }

    public void callGuestWithPhone(String phone) {
        this.tripState.putBoolean(PickupCallFlag.GOING_CALL_GUEST, true);
        UiUtils.dialPhone(this.mainActivity, phone);
        this.sendHasCallUserCommand();
    }

    @Override
    public synchronized <T> void onEvent2(int event, T data) {
        // Event 50 triggers the catched handling, 1012 the offline notice and 1010 a new bus
        // handler; any other event is ignored.
        if (event == 50) {
            this.processOperatorCatched();
        } else if (event == 1012) {
            this.showOfflineModeNotice();
        } else if (event == 1010) {
            this.initEventHandler();
        }

    }

    @Override
    public void onPreViewReady(View v) {
        super.onPreViewReady(v);
        // Dialogs are dismissed and the camera controller is created before the trip flags are
        // read, so the helpers and states built later find mapController set.
        this.mainActivity.dismissAllDialogs();
        this.mapController = new MapCameraController(this);
        this.mainActivity.setTrip(this.tripState);
        this.phoneCallEnabled = this.tripState.hasEventFlag(DriverSetting.ENABLE_CALL_BTN);
        // A USER-role trip counts as always-operator even when the resource switch is off.
        this.alwaysOperatorTrip = this.mainActivity.getBooleanRes(R.bool.ALWAYS_OPERATOR_TRIP) || this.tripState.role == TripBooking.TripRole.USER;
        this.maxDriverGoneDistance = SettingManager.getSettingInt("MAX_DRIVER_GONE_DISTANCE");
        this.slowCatchedConfig = SettingManager.parseJsonSetting("SLOW_CATCHED_WARNING", SettingManager.StatusDelayConfig.class);
        if (this.hasSlowCatchedWarning()) {
            this.catchedTimeMillis = System.currentTimeMillis();
        }

        this.initMapController();
        this.enableVipPhoneIfNeeded();
    }

    public DuplicateButtonDialog buildCatchedAlert(int stringId) {
        return (new DuplicateButtonDialog.Builder())
                .setContent(stringId)
                .setPositiveText(R.string.trip_confirm_gapkhach_btn)
                .setPositiveListener((v) -> {
                    // Runs when the driver confirms the pickup: with no alert pending it sends map
                    // state 1, then state 2, and then finishes the trip.
                    if (!this.pendingCatchedAlert) {
                        this.mapHelper.updateState(1, null);
                    }

                    if (this.mapHelper != null) {
                        this.mapHelper.updateState(2, null);
                    }

                    this.finishTripAction();
                })
                .setNegativeText(R.string.btn_exit)
                .create(this.mainActivity);
    }

    @Override
    public synchronized void onTeEvent(TcpPacket packet) {
        // Packets are dropped until initMapController has created the handler.
        if (this.operatorEventHandler != null) {
            this.operatorEventHandler.onTeEvent(packet);
        }

    }

    @Override
    @CallSuper
    public void updateBluetoothState(int state, int previousState) {
        super.updateBluetoothState(state, previousState);
    }

    protected void setPhoneText(String phone) {
        this.callButton.setText(phone);
    }

    @Override
    public synchronized <T> void onXcEvent(BlackBoxFrame message) {
        // Bus frames are forwarded only while no child fragment is attached and a handler exists.
        if (!this.childAttached && this.busEventHandler != null) {
            this.busEventHandler.onMessage(message);
        }

    }

    @Override
    public void onChildAttached(BaseFragment child) {
        super.onChildAttached(child);
        // Pending invite callbacks are cancelled and the cancel-reason list is closed whenever a
        // child fragment attaches.
        if (this.phoneCallController != null) {
            this.phoneCallController.cancelPendingCallbacks();
        }

        this.dismissDialogIfShown();
    }

    @Override
    public boolean accept(int code, Location location) {
        // Each location update runs both checks, whatever the code, and always reports the update
        // as accepted.
        this.checkDriverGone();
        this.checkSlowCatched();
        return true;
    }

    @Override
    protected ToAddressLayout bindToAddress(View view, @IdRes int layoutId) {
        ToAddressLayout layout = (ToAddressLayout) view.findViewById(layoutId);
        if (layout != null) {
            // The icon is hidden and any trip note is written into the address view, but the whole
            // layout is then hidden anyway.
            layout.iconLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(this.tripState.note)) {
                layout.getAddressView().setText(this.tripState.note);
            }

            layout.setVisibility(View.GONE);
        }

        return layout;
    }
}
