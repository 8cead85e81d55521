/*
 * Drives the in-trip passenger screen: it binds driver, car, fee and surcharge views, reacts to
 * blackbox connection changes and controls when a trip may be completed. initStateHandler stores
 * one of three nested state views in tripState2, chosen by the clock, two-way and
 * operator-confirmation settings. Those views then receive segment, blackbox and timer events and
 * refresh fee views held as fields of the fragment. A trip is completed through
 * tripState.getDetail().matches(null), either directly or from a dialog button. Blackbox connect
 * and disconnect changes are reported with a command, and a successful send records the
 * TURN_OFF_BLACKBOX setting.
 */
package unnamed;

import android.location.Location;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.peltafen.base.base.ActivityResultListener;
import com.peltafen.base.map.MapController;
import com.peltafen.module.blackbox.BlackboxState;
import com.peltafen.sdriver.main.common.DriverSetting;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ExtendedTextViewValueWidget;
import com.peltafen.widget.IconTextButton;
import com.peltafen.widget.ImageTextViewLayout;
import com.peltafen.widget.PriceLayout;
import com.peltafen.widget.image.RoundedImageView;

import java.util.List;
import java.util.Locale;

public class PassengerTripFragment extends PassengerFragment implements ActivityResultListener, MapController.MapListener {

    /**
     * Main fee text view, assigned in bindFixedPriceLayout and rewritten by bindTripFee and by the
     * state views on every segment update.
     */
    protected ExtendedTextView feeValueView;
    protected IconTextButton waitTimeGpsButton;
    protected View finishInfoLayout;
    protected View tripFeeLayout;
    /**
     * Id of the blackbox-disconnected dialog. It stays -1 until handleBlackboxState shows that
     * dialog, and any later status other than HW_TURN_OFF dismisses it by this id.
     */
    protected int alertDialogId = -1;

    @Override
    public void initStateHandler() {
        if (mainActivity.isClockEnabled()) {
            if (com.peltafen.sdriver.main.SessionManager.getInstance().getState() == WayType.CAR_TWO_WAY) {
                if (mainActivity.getBooleanRes(R.bool.CONFIRM_BACK_WAY_WITH_OPERATOR))
                    tripState2 = new OperatorConfirmReturnTripView();
                else
                    tripState2 = new ReturnTripView();
            } else
                tripState2 = new BasePassengerView();
        } else
            tripState2 = new BasePassengerView();
    }

    @Override
    public void showFinishAlert(String message, @StringRes int time) {
        showTripMissed(message, time, true);
    }

    @Override
    public void finishTrip() {
        TripStateHandler helper = tripState.getDetail();
        WayType type = helper.getType();
        // Only blackbox-signed trip types are checked here; other types skip to completion at
        // once.
        if (type == WayType.SIGN_BLACKBOX || type == WayType.BLACKBOX) {
            // With the blackbox neither active nor connected, the dialog only warns, and its
            // positive button still completes the trip.
            if (!mainActivity.isBlackboxActive() && !mainActivity.isBlackboxConnected()) {
                new DuplicateButtonDialog.Builder()
                        .setContent("Không kết nối TBGSHT, Số tiền có thể bị sai lệch khi hoàn thành cuốc")
                        .setPositiveText(R.string.btn_complete)
                        .setPositiveListener(v -> {
                            hideFinishInfoLayoutAndFinish();
                        })
                        .showIn(mainActivity);
                return;
            }
            // Active but not connected: completion is blocked, and the only action offered is a
            // reconnect.
            if (!mainActivity.isBlackboxConnected()) {
                new DuplicateButtonDialog.Builder()
                        .setContent("Bạn cần phải kết nối TBGSHT mới hoàn thành cuốc khách")
                        .setPositiveText(R.string.btn_restart)
                        .setPositiveListener(v -> mainActivity.reconnectBlackbox())
                        .showIn(mainActivity);
                return;
            }
        }
        helper.matches(null);
    }

    @Override
    public void initClockController() {
        clockController = new ActivityHelper(mainActivity);
    }

    /**
     * When isStart is true, wait-time counting is on, so the button offers to finish it and both
     * views turn orange. The button and the fee layout are always recoloured together so their
     * colours match.
     */
    private void updateWaitTimeGpsButton(boolean isStart) {
        if (isStart) {
            waitTimeGpsButton.setText(Integer.valueOf(R.string.passenger_btn_finish_calc_wait_time));
            waitTimeGpsButton.setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.orange_main));
            tripFeeLayout.setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.orange_main));
        } else {
            waitTimeGpsButton.setText(Integer.valueOf(R.string.passenger_btn_start_calc_wait_time));
            waitTimeGpsButton.setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.passenger_wait_time_gps));
            tripFeeLayout.setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.passenger_wait_time_gps));
        }
    }

    private void hideFinishInfoLayout() {
        finishInfoLayout.setVisibility(View.GONE);
    }

    private void hideFinishInfoLayoutAndFinish() {
        // finishInfoLayout is only assigned once bindTripFinishInfo has run, so it can still be
        // null here.
        if (finishInfoLayout != null) {
            hideFinishInfoLayout();
        }
        tripState.getDetail().matches(null);
    }

    @Override
    public void setupPingInfo(View parent) {
        // Order matters: bindFixedPriceLayout assigns tripFeeLayout, which initWaitTimeGps then
        // recolours through updateWaitTimeGpsButton.
        bindDriverAvatar(parent);
        bindDriverName(parent);
        bindDriverRating(parent);
        bindCarType(parent);
        bindFixedPriceLayout(R.id.trip_finish_fee_value);
        bindAdditionalFee(parent);
        bindPostage(parent);
        initWaitTimeGps(parent);
    }

    public void bindAdditionalFee(View parent) {
        View additionalFeeBtn = parent.findViewById(R.id.trip_finish_additional_fee_btn);
        // When the CAR_HIDE_ADD_PRICE resource is set, the surcharge button is hidden and no click
        // handler is attached.
        if (mainActivity.getBooleanRes(R.bool.CAR_HIDE_ADD_PRICE)) {
            additionalFeeBtn.setVisibility(View.GONE);
        } else {
            ExtendedTextView additionalFeeEdt = (ExtendedTextView) parent.findViewById(R.id.additional_fee_value);
            additionalFeeEdt.setText(getString(R.string.format_money_add_fee, formatDistance2(tripState.getTotalSurcharge())));
            // The callback ignores its list and re-reads the total surcharge from tripState, so
            // the label matches whatever AddFeeFragment stored.
            AddFeeFragment.FeeCallback<List> callback = o -> {
                additionalFeeEdt.setText(mainActivity.getString(R.string.format_money_add_fee, formatDistance2(tripState.getTotalSurcharge())));
            };
            additionalFeeBtn.setOnClickListener(v -> mainActivity.showDialog(AddFeeFragment.newInstance(callback)));

        }
    }

    protected void initWaitTimeGps(@NonNull View parent) {
        waitTimeGpsButton = (IconTextButton) parent.findViewById(R.id.passenger_trip_wait_time_gps);
        // Starts hidden; setWaitTimeGpsVisibility later shows it, and only when the
        // ENABLE_CALC_WAIT_TIME_GPS setting is on.
        waitTimeGpsButton.setVisibility(View.GONE);
        updateWaitTimeGpsButton(tripState.hasEventFlag(DriverSetting.ENABLE_CALC_WAIT_TIME_GPS));
        waitTimeGpsButton.setOnClickListener(v -> {
            // The click toggles the flag stored in tripState, and the button then follows the new
            // value rather than its own previous look.
            boolean isUsing = !tripState.hasEventFlag(DriverSetting.ENABLE_CALC_WAIT_TIME_GPS);
            tripState.setEventFlagBool(DriverSetting.ENABLE_CALC_WAIT_TIME_GPS, isUsing);
            updateWaitTimeGpsButton(isUsing);
        });

        tripState.getDetail().execute(TripStateHandler.TripAction.ENABLE_STOP_WAIT_BTN);
    }

    public void bindDriverName(View parent) {
        View driverNameEdt = parent.findViewById(R.id.PassengerFragment_driver_name);
        // Layouts without a driver-name view are allowed; in that case nothing is bound.
        if (driverNameEdt == null) {
            return;
        }
        ExtendedTextView driverNameTextView = (ExtendedTextView) driverNameEdt;
        driverNameTextView.setBoldStyle();
        driverNameTextView.setText(mainActivity.getDriverUser().name);
    }

    protected void setWaitTimeGpsVisibility(int visibility) {
        // With the setting off the button keeps its current visibility, which is GONE from
        // initWaitTimeGps.
        if (!SettingManager.getSettingBoolean("ENABLE_CALC_WAIT_TIME_GPS")) {
            return;
        }
        waitTimeGpsButton.setVisibility(visibility);
    }

    @Override
    public void updateBluetoothState(int oldStatus, int status) {
        super.updateBluetoothState(oldStatus, status);
        int visibility = View.GONE;
        if (status == BlackboxState.HW_TURN_OFF.ordinal())
            visibility = View.VISIBLE;

        setWaitTimeGpsVisibility(visibility);
        handleBlackboxState(status);
    }

    public void onBlackboxStatus(int status) {
        // Blackbox status is ignored entirely while the clock is disabled.
        if (!mainActivity.isClockEnabled()) {
            return;
        }
        updateBluetoothState(24, status);
        // Any status other than connected sends a STOP_SIGN command through the current state
        // view.
        if (status != BlackboxState.BLACKBOX_CONNECTED.ordinal()) {
            tripState2.invoke(StopSignHandler.StopSignType.STOP_SIGN, null);
        }
    }

    public void handleBlackboxState(int status) {
        // A hardware turn-off both opens a reconnect dialog and reports the disconnection.
        if (status == BlackboxState.HW_TURN_OFF.ordinal()) {
            alertDialogId = new DuplicateButtonDialog.Builder()
                    .setContent(Integer.valueOf(R.string.passenger_not_connect_bluetooth_alert))
                    .setPositiveListener(v -> mainActivity.reconnectBlackbox())
                    .setNegativeListener(v -> {
                        // Declining the reconnect sends STOP_SIGN only if the blackbox is still
                        // marked active.
                        if (mainActivity.isBlackboxActive()) {
                            tripState2.invoke(StopSignHandler.StopSignType.STOP_SIGN, null);
                        }
                    })
                    .showIn(mainActivity);
            showBluetoothDisconnectedAlert();
        } else {
            if (status == BlackboxState.BLACKBOX_CONNECTED.ordinal()) {
                showBluetoothConnectedAlert();
            }
            // This runs for every status other than HW_TURN_OFF, including while alertDialogId is
            // still -1.
            mainActivity.dismissDialogById(alertDialogId);
        }
    }

    public void showBluetoothConnectedAlert() {
        // The connected state is reported as a command; TURN_OFF_BLACKBOX is cleared only once the
        // packet is reported as sent successfully.
        DriverCommandMessage command = new DriverCommandMessage(mainActivity.getIntegerRes(R.integer.PassengerFragment_STOP_BLUETOOTH), tripState.tripId, AppConfig.getInstance().lastLatLng);
        command.extraInfo = "Thiết bị đã kết nối hộp đen";
        command.setSendListener((status, packet) -> {
            if (status == TcpPacket.SendResult.SENT_SUCCESS) {
                tripState.putBoolean(DriverSetting.TURN_OFF_BLACKBOX, false);
            }
            return false;
        });
        mainActivity.sendMessage(command);
    }

    public void showBluetoothDisconnectedAlert() {
        // Mirror of showBluetoothConnectedAlert: TURN_OFF_BLACKBOX becomes true only after a
        // successful send.
        DriverCommandMessage command = new DriverCommandMessage(mainActivity.getIntegerRes(R.integer.PassengerFragment_STOP_BLUETOOTH), tripState.tripId, AppConfig.getInstance().lastLatLng);
        command.extraInfo = "Thiết bị ngắt kết nối hộp đen";
        command.setSendListener((status, packet) -> {
            if (status == TcpPacket.SendResult.SENT_SUCCESS) {
                tripState.putBoolean(DriverSetting.TURN_OFF_BLACKBOX, true);
            }
            return false;
        });
        mainActivity.sendMessage(command);
    }

    @Override
    protected void initDefaultMapHelper() {
        // The map helper used here has an empty setupSlideView, so this screen adds no slide view.
        mapHelper = new EmptyTripPresenter();
    }

    @Override
    protected void onViewPrepared(View parent) {
        super.onViewPrepared(parent);
    }


    @Override
    public boolean onLocation(Location newLocation) {
        // Location updates are answered entirely by the trip detail handler's proximity check.
        return tripState.getDetail().isNearLocation(newLocation);
    }

    @Override
    public void onPreViewReady(View view) {
        super.onPreViewReady(view);
    }

    @Override
    public void initViews(View parent) {
        super.initViews(parent);
    }

    @Override
    protected PriceLayout bindFixedPriceLayout(@IdRes int target) {
        // Views are looked up on mView, not on a given parent. Tapping the fee area opens the
        // finish breakdown; when the driver is offline, the sub-layout is first moved down by the
        // height of the top parent.
        tripFeeLayout = mView.findViewById(R.id.PassengerFragment_trip_fee_layout);
        tripFeeLayout.setOnClickListener(v -> {
            if (!mainActivity.getDriverUser().isOnline())
                ((View) mView.findViewById(R.id.passenger_trip_finish_info_sub_layout)).setY((float) (((View) mView.findViewById(R.id.trip_finish_layout_parent_top)).getHeight()));
            bindTripFinishInfo(mView);
        });
        feeValueView = (ExtendedTextView) mView.findViewById(target);
        // Starts the trip holder through the selected state view; the base view ignores target.
        tripState2.startWithClick(target);
        return null;
    }

    @Override
    protected void bindSalePrice(@IdRes int target) {
    }

    protected void bindTripFinishInfo(@NonNull View parent) {
        ((ExtendedTextViewValueWidget) parent.findViewById(R.id.passenger_trip_finish_move_fee)).setValueText(formatDistance2((float) FareCalculator.roundUpBy(mainActivity.fareCalculator, tripState.getDetail().getStatus())));
        ((ExtendedTextViewValueWidget) parent.findViewById(R.id.passenger_trip_finish_wait_fee)).setValueText(formatDistance2((float) tripState.getDetail().getWidth()));
        ((ExtendedTextViewValueWidget) parent.findViewById(R.id.passenger_trip_finish_distance)).setValueText(formatDistance((float) tripState.getDetail().getCount()));
        ((ExtendedTextViewValueWidget) parent.findViewById(R.id.passenger_trip_wait_time)).setValueText(AppUtils.minutesOf(tripState.getDetail().getPriority()));
        finishInfoLayout = parent.findViewById(R.id.passenger_trip_finish_info_layout);
        // The breakdown stays open until it is tapped, and while it is visible each segment update
        // re-binds it.
        finishInfoLayout.setVisibility(View.VISIBLE);
        finishInfoLayout.setOnClickListener(v -> hideFinishInfoLayout());
        bindTripFee(feeValueView);
    }

    public void bindPostage(@NonNull final View parent) {
        // Without a fare calculator, both postage fields keep their layout defaults.
        if (mainActivity.fareCalculator == null) {
            return;
        }
        ((ExtendedTextViewValueWidget) parent.findViewById(R.id.trip_finish_postage)).setValueText(getString(R.string.format_money_string, formatDistance2((float) mainActivity.fareCalculator.getPostage())));
        ((ExtendedTextViewValueWidget) parent.findViewById(R.id.trip_finish_postage_wait)).setValueText(getString(R.string.format_money_string, formatDistance2((float) mainActivity.fareCalculator.getWaitPostage())));
    }

    public void bindDriverRating(@NonNull final View parent) {
        ((ImageTextViewLayout) parent.findViewById(R.id.PassengerFragment_driver_rate_number)).setText(MiscUtil.newBuilder("").append(String.format(Locale.US, "%.1f", new Object[]{Float.valueOf(mainActivity.getDriverUser().rate)})).toString());
        RatingBar bar = (RatingBar) parent.findViewById(R.id.PassengerFragment_rating_bar);
        bar.setClickable(false);
        bar.setRating(mainActivity.getDriverUser().rate);
    }

    public void bindDriverAvatar(@NonNull final View parent) {
        mainActivity.getDriverUser().showAvatar(mainActivity, (RoundedImageView) parent.findViewById(R.id.user_avatar));
    }

    public void bindCarType(@NonNull final View parent) {
        TextView driverNameEdt = (ExtendedTextView) parent.findViewById(R.id.PassengerFragment_car_type);
        // Falls back to the unknown-car label when no service type is set.
        String carTypeString = getString(R.string.car_type_unknown);
        if (mainActivity.getServiceType() != null) {
            carTypeString = mainActivity.getServiceType().name();
        }

        driverNameEdt.setText(mainActivity.getString(R.string.car_type_in_car, carTypeString));
    }



    public void bindTripFee(TextView feeView) {
        // The headline fee is the detail's limit value, rounded through the fare calculator.
        feeView.setText(formatDistance2((float) FareCalculator.roundUpBy(mainActivity.fareCalculator, tripState.getDetail().getLimit())));
    }

    @Override
    protected void handleTripStatus(String oldStatus) {
        super.handleTripStatus(oldStatus);
        // While the blackbox is active and TURN_OFF_BLACKBOX has not been recorded, each status
        // change sends the disconnected report again.
        if (mainActivity.isBlackboxActive()) {
            if (!tripState.hasSetting(DriverSetting.TURN_OFF_BLACKBOX)) {
                showBluetoothDisconnectedAlert();
            }
        }
    }

    public static PassengerTripFragment newInstance(boolean isOnline, boolean isEmpty) {
        PassengerTripFragment baseFragment = new PassengerTripFragment();
        // Arguments carry the layout id and both flags for the base fragment to read.
        baseFragment.setArguments(buildArguments(R.layout.PassengerFragment_layout, isOnline, isEmpty));
        return baseFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public synchronized <T> void onEvent2(int eventCode, T event) {
        switch (eventCode) {
            case 1012:
                // Only this event code is handled here; every other code goes to the superclass.
                showOfflineModeNotice();
                break;
            default:
                super.onEvent2(eventCode, event);
        }
    }

    protected void showOfflineModeNotice() {
        showOverlay(new SimpleDialog(mainActivity, Integer.valueOf(R.string.runable_mode_notice_offline_mode)));
    }

    private class EmptyTripPresenter extends StateMapCallback {

        private EmptyTripPresenter() {
            super();
        }

        @Override
        public void setupSlideView(@NonNull View parent) {
        }
    }

    /**
     * Default state view. It routes blackbox frames, integer codes and stop-sign commands to a
     * SignController kept in stateHolder, and refreshes fee views on segment changes.
     */
    public class BasePassengerView extends IdleState implements Prioritized {

        public BasePassengerView() {
            super();
            stateHolder = new SignController(mainActivity, this);
        }

        public SignController getHelper() {
            return (SignController) stateHolder;
        }

        @Override
        public void selectTripSegment(DriverState.TripSegment segment) {
            // A segment whose maxCostPoint equals the FIX code shows the detail's status value
            // unrounded; any other segment, or null, shows the rounded limit.
            if (segment != null && segment.maxCostPoint == WayType.FIX.getCode()) {
                feeValueView.setText(formatDistance2((float) tripState.getDetail().getStatus()));
            } else {
                bindTripFee(feeValueView);
            }
        }

        @Override
        public synchronized void onBbEvent(BlackBoxFrame event) {
            getHelper().onMessage(event);
        }

        @Override
        public void onIntCode(int eventType) {
            getHelper().checkFlag(eventType);
        }

        @Override
        public Object invoke(StopSignHandler.StopSignType eventType, Object args) {
            return getHelper().sendCommand(eventType, 0);
        }

        @Override
        public void onObjectEvent(Object target) {
            // Inactive trips are skipped. For active ones, the reset and view refresh happen only
            // when the AUTO_UPDATE_TRACKING_TIMER allows it, which throttles how often they run.
            if (!tripHolder().isActive())
                return;
            if (trackingTimer.allowIfExpired(TrackingTimerType.AUTO_UPDATE_TRACKING_TIMER, System.currentTimeMillis())) {
                tripHolder().reset();
                mainActivity.refreshViews();
            }
        }

        @Override
        public void setPriority(int priority) {
            // The priority value is passed straight on as a View visibility constant.
            setWaitTimeGpsVisibility(priority);
        }

        @Override
        public synchronized void updateTripSegment(DriverState.TripSegment segment) {
            bindTripFee(feeValueView);
            if (finishInfoLayout != null && finishInfoLayout.getVisibility() == View.VISIBLE) {
                bindTripFinishInfo(mView);
            }
        }

        @Override
        public void startWithClick(int eventType) {
            tripHolder().start();
        }
    }

    /**
     * Two-way view that adds a return-trip button and a footer alert, both driven by segment
     * updates.
     */
    public class ReturnTripView extends BasePassengerView {

        protected IconTextButton returnTripButton;
        protected ExtendedTextView footerAlert;

        /**
         * Read once, when the view is constructed.
         */
        protected SettingManager.TripFlagsConfig settings = SettingManager.getBlackboxStatusConfig();

        public ReturnTripView() {
            super();
        }

        @Override
        public synchronized void updateTripSegment(@NonNull DriverState.TripSegment segment) {
            bindTripFee(feeValueView);
            if (finishInfoLayout != null && finishInfoLayout.getVisibility() == View.VISIBLE) {
                bindTripFinishInfo(mView);
            }
            // The button's visibility follows the segment's end distance on each update.
            updateReturnButton((float) segment.endDistance);
            updateAlert(segment);
        }

        @Override
        public void bindView(final View parent) {
            bindViews(parent);
            bindReturnButton(parent);
        }

        public void bindViews(final View parent) {
            returnTripButton = (IconTextButton) parent.findViewById(R.id.passenger_start_return_trip);
            UiUtils.hideView(returnTripButton);
            footerAlert = (ExtendedTextView) parent.findViewById(R.id.passenger_alert_footer);
            // A tag of -1 makes the first segment always count as new in updateAlert.
            footerAlert.setTag(-1);
            UiUtils.hideView(footerAlert);
        }

        public void bindReturnButton(final View parent) {
            // On back-way trips the button is never shown; otherwise it starts from the last
            // recorded end distance.
            if (tripState.getDetail().getCategory() == WayType.BACK_WAY) {
                UiUtils.hideView(returnTripButton);
            } else {
                UiUtils.showView(returnTripButton);
                returnTripButton.setOnClickListener(v -> showPriceDialog());
                updateReturnButton((float) tripState.getSegmentRecord().getLastEndDistance());
            }
            updateAlert(tripState.getDetail().getPrevious());
        }

        public void showPriceDialog() {
            new DialogConfirmReturnTrip.Builder().setCallback(this::onCalcResult).show(mainActivity);
        }

        public void onCalcResult(int returPriceWayCalcType) {
            // The calc type chosen in the dialog is passed to the trip holder, and the button is
            // hidden so it cannot be pressed again.
            tripHolder().execute(TripStateHandler.TripAction.CALC_BACK_PRICE, returPriceWayCalcType);
            UiUtils.hideView(returnTripButton);
        }

        /**
         * Hidden for back-way trips, when settings.back is off, or while distance is below the
         * calculator's minBackDistance. With no calculator, the distance check is skipped.
         */
        public void updateReturnButton(float distance) {
            if (returnTripButton == null)
                return;
            if (tripState.getDetail().getCategory() == WayType.BACK_WAY) {
                UiUtils.hideView(returnTripButton);
                return;
            }
            if (!settings.back) {
                UiUtils.hideView(returnTripButton);
                return;
            }

            FareCalculator fareCalculator = mainActivity.fareCalculator;
            // Example: with minBackDistance 10 and a distance of 8, the button is hidden. A
            // distance of 12 shows it, as long as the earlier checks passed.
            if (fareCalculator != null && distance < fareCalculator.minBackDistance) {
                UiUtils.hideView(returnTripButton);
                return;
            }
            UiUtils.showView(returnTripButton);
        }

        public void updateAlert(DriverState.TripSegment segment) {
            if (footerAlert == null || segment == null) {
                return;
            }
            // The alert is only rebuilt when the segment id changes.
            if ((int) footerAlert.getTag() == segment.getSegmentId()) {
                return;
            }

            footerAlert.setTag(segment.getSegmentId());
            UiUtils.showView(footerAlert);
            // Id 2 shows the back-price alert, id 1 the long-trip alert, and any other id hides
            // it. The id is stored as the tag in every case.
            if (segment.getSegmentId() == 2) {
                footerAlert.setValue(R.string.passenger_back_calc_money_alert);
            } else if (segment.getSegmentId() == 1) {
                footerAlert.setValue(R.string.passenger_long_calc_money_alert);
            } else {
                UiUtils.hideView(footerAlert);
            }
        }
    }

    /**
     * Operator-confirmed variant: the return price goes through BackWayHelper instead of the trip
     * holder, and TCP events are forwarded to that helper.
     */
    public class OperatorConfirmReturnTripView extends ReturnTripView {

        private BackWayHelper tripHelper;

        public OperatorConfirmReturnTripView() {
            super();
        }


        @Override
        public void onTeEvent(TcpPacket event) {
            // tripHelper is assigned in bindViews, so it is set only once the views have been
            // bound.
            tripHelper.handleMessage(event);
        }

        @Override
        public synchronized void updateTripSegment(@NonNull DriverState.TripSegment segment) {
            bindTripFee(feeValueView);
            if (finishInfoLayout != null && finishInfoLayout.getVisibility() == View.VISIBLE) {
                bindTripFinishInfo(mView);
            }
            updateAlert(segment);
        }

        @Override
        public void bindViews(View parent) {
            super.bindViews(parent);
            // The helper needs the returnTripButton looked up by super.bindViews, so it is built
            // after that call.
            tripHelper = PassengerTripFragment.this.new BackWayHelper(stateHolder, returnTripButton);
        }

        @Override
        public void onCalcResult(int returPriceWayCalcType) {
            tripHelper.sendBackWayCommand(returPriceWayCalcType);
        }

        @Override
        public void bindReturnButton(View parent) {
            super.bindReturnButton(parent);
        }

        @Override
        public void showPriceDialog() {
            tripHelper.showConfirmDialog();
        }

        @Override
        public void updateReturnButton(float distance) {
        }
    }
}
