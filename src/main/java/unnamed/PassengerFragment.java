/*
 * Runs the driver's screen while a passenger is on board. onPreViewReady picks one display state
 * (IdleState or a subclass) into tripState2 and one estimate strategy (EstimateBase or a subclass)
 * into estimateState, and initViews then binds the views through both. Packets, blackbox frames,
 * integer codes and generic data are passed to tripState2 or tripController, so the chosen state
 * decides how the fare, the ping info, the return-trip button and the alert footer react. A new
 * destination from the search screen or an address callback is written to tripState and the trip
 * table and then rerouted, and the estimate strategy recomputes or clears the cost widget. A
 * timestamp stored in shared preferences decides when the finish button becomes active, and the
 * tracker is paused, resumed, suspended or released around dialogs, searches and lifecycle events.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.SessionEvent;
import com.peltafen.base.map.MapController;
import com.peltafen.base.map.RouteInfo;
import com.peltafen.base.search.SearchDirection;
import com.peltafen.parcelable.Address;
import com.peltafen.sdriver.main.BaseMapFragment;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.MainActivityHelper;
import com.peltafen.sdriver.main.common.BaseTripFragment;
import com.peltafen.sdriver.main.common.DriverSetting;
import com.peltafen.sdriver.main.common.StateViewOnMapWidget;
import com.peltafen.sdriver.main.common.TripStatus;
import com.peltafen.widget.CostEstimateWidget;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.FromAddressLayout;
import com.peltafen.widget.IconTextButton;
import com.peltafen.widget.PingInfoBlackBox;
import com.peltafen.widget.PriceLayout;
import com.peltafen.widget.SlideLeftViewWidget;
import com.peltafen.widget.ToAddressLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.text.DecimalFormat;

public class PassengerFragment extends BaseTripFragment implements MessageListener {
    /**
     * Preference key under which saveShareDelayTimer stores the millisecond timestamp that
     * setupFinishButton counts the finish delay from; 0 means no start is stored.
     */
    protected static final String shareDelayTimerKey = "SHARE_DELAY_TIMER";
    /**
     * Estimate strategy chosen by initEstimateState; initViews and the address callbacks
     * dereference it, so it must be assigned before either runs.
     */
    protected EstimateBase estimateState;
    /**
     * Active display state chosen by initStateHandler; the fragment forwards lifecycle, packet,
     * blackbox, integer-code and data callbacks to it.
     */
    protected IdleState tripState2;
    private DecimalFormat decimalFormat;
    protected PingInfoBlackBox pingInfoBox;
    protected FromAddressLayout fromAddressLayout;
    protected ToAddressLayout toAddressLayout;
    protected IconTextButton callButton;
    protected PassengerTripHandler tripController;
    protected ActionBase clockController;
    protected MapRouteController mapController;
    protected DetourHelper detourHelper;
    /**
     * Throttles auto-finish in ActiveState.onObjectEvent; onPreViewReady registers it with the
     * current time under AUTO_UPDATE_TRACKING_TIMER.
     */
    protected RateLimiter trackingTimer;
    protected static final int ACTION_CODE_ONE = 1;

    /**
     * Within this class it is assigned only by the confirmation callback in loadTripPassengers,
     * just before the fare is calculated.
     */
    public WalletInfo operatorInfo;

    /**
     * Display state for two-way clock trips where return pricing is allowed: on top of the base
     * ping info it manages a return-trip button and an alert footer that names the current charge
     * segment.
     */
    protected class PriceDisplayState extends ActiveState {
        /**
         * Read once in the constructor, so a setting changed later is not seen by this state
         * instance.
         */
        protected SettingManager.TripFlagsConfig config;

        public PriceDisplayState() {
            super();
            config = SettingManager.getBlackboxStatusConfig();
        }

        /**
         * Checks run in this order: no bound button or a back-way trip means no change; return
         * trips disabled in config hides the button; nextDis below the fare calculator's minimum
         * back distance hides it; otherwise it is shown. For example, with minBackDistance 5000,
         * nextDis 3200 hides it and 6100 shows it; without a fare calculator only the config
         * decides.
         */
        public void updateReturnButton(float nextDis) {
            if (startReturnButton == null) {
                return;
            }
            if (tripState.getDetail().getCategory() == WayType.BACK_WAY) {
                return;
            }
            if (!config.back) {
                UiUtils.hideView(startReturnButton);
                return;
            }
            FareCalculator fareCalculator = mainActivity.fareCalculator;
            if (fareCalculator != null && nextDis < fareCalculator.minBackDistance) {
                UiUtils.hideView(startReturnButton);
                return;
            }
            UiUtils.showView(startReturnButton);
        }

        @Override
        public void bindView(View v) {
            // super.bindView must run first because it looks up startReturnButton and seeds the
            // footer tag with -1, and both refreshDisplay2 and updatePriceTag read them.
            super.bindView(v);
            refreshDisplay2(v);
        }

        /**
         * On a back-way trip the return button stays hidden. Otherwise it is shown, wired to
         * openPriceSelector and then at once narrowed by updateReturnButton using the last
         * recorded end distance. The footer is then set from the trip detail's previous segment.
         */
        public void refreshDisplay2(View v) {
            if (tripState.getDetail().getCategory() == WayType.BACK_WAY) {
                UiUtils.hideView(startReturnButton);
            } else {
                UiUtils.showView(startReturnButton);
                startReturnButton.setOnClickListener(v1 -> openPriceSelector());
                updateReturnButton((float) tripState.getSegmentRecord().getLastEndDistance());
            }

            updatePriceTag(tripState.getDetail().getPrevious());
        }

        /**
         * The dialog's integer result goes to calcMoneyOnSelect, which OperatorBackWayPanel
         * overrides to send it to the operator instead.
         */
        public void openPriceSelector() {
            new DialogConfirmReturnTrip.Builder()
                    .setCallback((ValueConsumer<Integer>) this::calcMoneyOnSelect)
                    .show(mainActivity);
        }

        /**
         * The footer tag caches the id of the segment last shown, so repeated updates for the same
         * segment return early. Id 2 shows the back-way alert, id 1 the long-distance alert, and
         * any other id hides the footer after recording it. Because bindView seeds the tag with
         * -1, the first real segment always passes the check.
         */
        public void updatePriceTag(DriverState.TripSegment segment) {
            if (alertFooter == null || segment == null) {
                return;
            }

            // tag chứa id thông báo hiện tại
            if ((int) alertFooter.getTag() == segment.getSegmentId()) {
                return;
            }

            alertFooter.setTag(segment.getSegmentId());
            UiUtils.showView(alertFooter);

            if (segment.getSegmentId() == 2) {
                alertFooter.setValue(R.string.passenger_back_calc_money_alert);
            } else if (segment.getSegmentId() == 1) {
                alertFooter.setValue(R.string.passenger_long_calc_money_alert);
            } else {
                UiUtils.hideView(alertFooter);
            }
        }

        /**
         * The price comes from the segment length, end minus start. For example, start 1200 and
         * end 3700 pass 2500 to calcPrice, while the box and the return button receive 3700. A
         * zero or negative length only hides the box and leaves the button and the footer
         * unchanged.
         */
        @Override
        public synchronized void updateTripSegment(@NonNull DriverState.TripSegment segment) {
            if (pingInfoBox == null) {
                return;
            }
            int dis = segment.endDistance - segment.startDistance;
            if (dis > 0) {
                UiUtils.showView(pingInfoBox);
                pingInfoBox.setInfo(FareCalculator.calcPrice(mainActivity.fareCalculator, dis), segment.endDistance, segment.time);
                // The return button follows segment.endDistance, while the price uses the charge
                // distance.
                updateReturnButton((float) segment.endDistance);
                updatePriceTag(segment);
            } else {
                UiUtils.hideView(pingInfoBox);
            }
        }

        /**
         * Runs CALC_BACK_PRICE on the trip handler with the chosen price id, then hides the button
         * so it cannot request the return price a second time.
         */
        public void calcMoneyOnSelect(int priceId) {
            tripHolder().execute(TripStateHandler.TripAction.CALC_BACK_PRICE, priceId);
            UiUtils.hideView(startReturnButton);
        }
    }

    /**
     * Display state for two-way trips when return pricing is disabled: the return button is always
     * hidden and only the long-distance footer can appear.
     */
    protected class BackWayOnlyState extends ActiveState {
        public BackWayOnlyState() {
            super();
        }

        @Override
        public void bindView(View contentView) {
            super.bindView(contentView);
            updatePriceTagOnly(tripState.getDetail().getPrevious());
            UiUtils.hideView(startReturnButton);
        }

        /**
         * Uses the same tag caching as updatePriceTag, but only segment id 1 shows the footer; id
         * 2 and any other id hide it while still recording the id in the tag.
         */
        public void updatePriceTagOnly(DriverState.TripSegment segment) {
            if (alertFooter == null || segment == null) {
                return;
            }

            // tag chứa id thông báo hiện tại
            if ((int) alertFooter.getTag() == segment.getSegmentId()) {
                return;
            }

            alertFooter.setTag(segment.getSegmentId());
            if (segment.getSegmentId() == 1) {
                UiUtils.showView(alertFooter);
                alertFooter.setValue(R.string.passenger_long_calc_money_alert);
            } else {
                UiUtils.hideView(alertFooter);
            }
        }

        /**
         * Prices the segment as PriceDisplayState.updateTripSegment does, but never touches the
         * return button.
         */
        @Override
        public synchronized void updateTripSegment(@NonNull DriverState.TripSegment segment) {
            if (pingInfoBox == null) {
                return;
            }

            int dis = segment.endDistance - segment.startDistance;
            if (dis > 0) {
                UiUtils.showView(pingInfoBox);
                pingInfoBox.setInfo(FareCalculator.calcPrice(mainActivity.fareCalculator, dis), segment.endDistance, segment.time);
                updatePriceTagOnly(segment);
            } else {
                UiUtils.hideView(pingInfoBox);
            }
        }
    }

    /**
     * Handles a return trip that the operator has to confirm: it sets up the button, sends the
     * confirm command and applies the operator's reply. The OPERATOR_CONFIRM_BACK_WAY event flag
     * ties these steps together: sending clears it, a matching operator command sets it, and while
     * it is set refreshButton leaves the button alone.
     */
    public class BackWayHelper {
        protected IconTextButton button;
        protected TripStateController tripHolder;

        public BackWayHelper(TripStateController tripHolder, IconTextButton button) {
            this.button = button;
            this.tripHolder = tripHolder;
        }

        /**
         * Needed because the owner creates the helper before its views are bound, while the button
         * is still null.
         */
        public void setButton(IconTextButton button) {
            this.button = button;
        }

        /**
         * When the operator phone setting is present, the button shows that number and a click
         * both sends the command with zero minutes and dials the number. When it is empty, the
         * button shows a warning label and a click opens the confirmation dialog instead.
         */
        public void refreshButton() {
            if (button == null) {
                return;
            }

            if (tripState.hasEventFlag(DriverSetting.OPERATOR_CONFIRM_BACK_WAY)) {
                return;
            }

            UiUtils.showView(button);
            String operatorPhoneNumber = SettingManager.getSettingString("TTDH_PHONE");
            if (!TextUtils.isEmpty(operatorPhoneNumber)) {
                button.setText(mainActivity.getString(R.string.passenger_return_call_operator_text,
                        operatorPhoneNumber));
                button.setIconWithTint(R.drawable.ic_call, ContextCompat.getColor(mainActivity,
                        R.color.white_full));
                button.setOnClickListener(v -> {
                    sendBackWayCommand(0);
                    UiUtils.dialPhone(mainActivity, operatorPhoneNumber);
                });
            } else {
                button.setIconWithTint(R.drawable.ic_warning, ContextCompat.getColor(mainActivity,
                        R.color.white_full));
                button.setText(Integer.valueOf(R.string.passenger_return_wait_back_money_text));
                button.setOnClickListener(v -> {
                    showConfirmDialog();
                });
            }
        }

        /**
         * Confirming sends the last segment's end wait time divided by 60 in integer division; for
         * example 150 gives 2 and 59 gives 0.
         */
        public void showConfirmDialog() {
            new DuplicateButtonDialog.Builder()
                    .setTitle(R.string.passenger_return_header)
                    .setContent(Integer.valueOf(R.string.passenger_return_dialog_confirm_alert))
                    .setPositiveListener(v -> {
                        sendBackWayCommand(tripState.getSegmentRecord().getOrCreateLastSegment().getEndWaitTime() / 60);
                    })
                    .showIn(mainActivity);
        }

        /**
         * Clearing the flag first lets handleMessage apply the next matching operator command
         * again. The command id comes from an integer resource, and replies are matched against
         * that same id. extraInfo carries, as JSON, the blackbox state, the minutes, the last
         * route end distance and the current coordinates.
         */
        public void sendBackWayCommand(int numCoolDownMinute) {
            tripState.setEventFlagBool(DriverSetting.OPERATOR_CONFIRM_BACK_WAY, false);

            DriverCommandMessage command = new DriverCommandMessage(
                    mainActivity.getIntegerRes(R.integer.PassengerFragment_CONFIRM_BACK_WAY),
                    tripState.tripId, AppConfig.getInstance().lastLatLng
            );

            DriverCommandMessage.DriverLocationInfo locationInfo = new DriverCommandMessage.DriverLocationInfo();
            locationInfo.bleEnabled = mainActivity.isBlackboxActive();
            locationInfo.elapsedTime = numCoolDownMinute;
            locationInfo.routeDistance = tripState.getSegmentRecord().getLastEndDistance();
            locationInfo.setCoordinates(AppConfig.getInstance().lastLatLng);
            command.extraInfo = new Gson().toJson(locationInfo);

            command.setSendListener(((resultCode, packet) -> {
                //Chỉ hiển thị thông báo khi gửi gói tin đến TTDH thành công
                if (resultCode == TcpPacket.SendResult.SENT_SUCCESS) {
                    Toaster.show(mainActivity, R.string.passenger_return_confirm_send_back);
                }

                return false;
            }));

            mainActivity.sendMessage(command);
        }

        /**
         * An acknowledgement of the confirm command shows a toast and refreshes the button. An
         * operator command of that kind is applied only while the flag is unset, so a duplicate
         * delivery does nothing. With the blackbox active the back price is calculated with no
         * argument; otherwise it uses the code parsed from the payload JSON.
         */
        public void handleMessage(TcpPacket message) {
            MessageType type = message.messageType;
            if (type == MessageType.ACK_DRIVER_CMD) {
                CommandAck ack = (CommandAck) message.getMessage();
                if (ack.commandId == mainActivity.getIntegerRes(R.integer.PassengerFragment_CONFIRM_BACK_WAY)) {
                    Toaster.show(mainActivity, R.string.passenger_return_confirm_send_back_money_text);
                    refreshButton();
                }
            } else if (type == MessageType.OPERATOR_CMD) {
                //kiểm tra đã xử lý chưa, tránh cập nhật 2 lần
                JsonPayload payload = (JsonPayload) message.getMessage();
                if ((payload.kind == mainActivity.getIntegerRes(R.integer.PassengerFragment_CONFIRM_BACK_WAY))
                        && !tripState.hasEventFlag(DriverSetting.OPERATOR_CONFIRM_BACK_WAY)) {

                    tripState.setEventFlagBool(DriverSetting.OPERATOR_CONFIRM_BACK_WAY, true);
                    if (mainActivity.isBlackboxActive()) {
                        tripHolder.getStatus().execute(TripStateHandler.TripAction.CALC_BACK_PRICE, new Object[0]);
                    } else {
                        JsonPayload.JsonPayloadResult result = payload.parseJson();
                        tripHolder.getStatus().execute(TripStateHandler.TripAction.CALC_BACK_PRICE, result.code);
                    }

                    Toaster.show(
                            mainActivity,
                            R.string.passenger_return_start_back_money_text
                    );

                    UiUtils.hideView(button);
                }
            }
        }
    }

    /**
     * PriceDisplayState variant used when return trips need operator confirmation. Button clicks
     * and the price selector go through BackWayHelper, incoming packets are handed to it, and
     * hiding the return button by distance is switched off.
     */
    public class OperatorBackWayPanel extends PriceDisplayState {
        /**
         * Field initializers run after the superclass constructors, so stateHolder already holds
         * the ClockController made by ActiveState. startReturnButton is still null here and is
         * supplied later by bindView.
         */
        private BackWayHelper helper = new BackWayHelper(stateHolder, startReturnButton);

        protected OperatorBackWayPanel() {
            super();
        }

        @Override
        public void onTeEvent(TcpPacket message) {
            helper.handleMessage(message);
        }

        @Override
        public void openPriceSelector() {
            helper.showConfirmDialog();
        }

        @Override
        public void bindView(View v) {
            super.bindView(v);
            helper.setButton(startReturnButton);
        }

        /**
         * The selector's value is treated as minutes and sent to the operator rather than applied
         * as a local price id.
         */
        @Override
        public void calcMoneyOnSelect(int numCoolDownMinute) {
            helper.sendBackWayCommand(numCoolDownMinute);
        }

        @Override
        public void updateReturnButton(float nextDis) {
        }
    }

    /**
     * Base display state for clock trips: it owns a ClockController as its state holder, forwards
     * blackbox frames and integer codes to it, and shows the segment price in the ping box.
     */
    public class ActiveState extends IdleState {
        protected IconTextButton startReturnButton;
        protected ExtendedTextView alertFooter;

        public ActiveState() {
            super();
            // Replaces the controller built by IdleState's constructor with one bound to this
            // instance; getClockController casts stateHolder, so the holder must stay a
            // ClockController.
            this.stateHolder = new ClockController(mainActivity, this);
        }

        @Override
        public synchronized void onBbEvent(BlackBoxFrame message) {
            getClockController().onMessage(message);
        }

        /**
         * Seeds the footer tag with -1 so that the subclasses' tag comparisons have an integer to
         * unbox that no real segment id matches at first.
         */
        @Override
        public void bindView(View contentView) {
            startReturnButton = contentView
                    .findViewById(R.id.passenger_start_return_trip);
            UiUtils.hideView(startReturnButton);

            alertFooter = contentView.findViewById(R.id.passenger_alert_footer);
            alertFooter.setTag(Integer.valueOf(-1));
            UiUtils.hideView(alertFooter);

            if (mainActivity.isBlackboxActive()) {
                getClockController().checkFlag(3000);
            }
        }

        @Override
        public void onHostResume() {
            getClockController().start();
        }

        public ClockController getClockController() {
            return (ClockController) this.stateHolder;
        }

        /**
         * Resets the trip handler and has the activity rebuild its views.
         */
        protected void stopTrip() {
            tripHolder().reset();
            mainActivity.refreshViews();
        }

        /**
         * A null segment, or one whose maxCostPoint marks no charge or a fixed price, hides the
         * ping box instead of showing a computed price.
         */
        @Override
        public void selectTripSegment(DriverState.TripSegment segment) {
            if (segment == null
                    || segment.maxCostPoint == WayType.NONE.getCode()
                    || segment.maxCostPoint == WayType.FIX.getCode()
                    ) {
                UiUtils.hideView(pingInfoBox);
                return;
            }

            updateTripSegment(segment);
        }

        @Override
        public void onIntCode(int id) {
            getClockController().checkFlag(id);
        }

        @Override
        public synchronized void updateTripSegment(@NonNull DriverState.TripSegment segment) {
            if (pingInfoBox == null) {
                return;
            }

            int distance = segment.endDistance - segment.startDistance;
            if (distance > 0) {
                UiUtils.showView(pingInfoBox);
                pingInfoBox.setInfo(FareCalculator.calcPrice(mainActivity.fareCalculator, distance),
                        segment.endDistance, segment.time);
            } else {
                UiUtils.hideView(pingInfoBox);
            }
        }

        /**
         * Auto-finish is ignored while the trip handler is inactive. Otherwise stopTrip runs only
         * when the limiter allows AUTO_UPDATE_TRACKING_TIMER at the current time; that key has a
         * 30 000 ms window and was first registered in onPreViewReady.
         */
        @Override
        public void onObjectEvent(Object message) {//on auto finish
            if (!tripHolder().isActive()) {
                return;
            }

            final long currentTimestamp = System.currentTimeMillis();
            boolean isUnlocked = trackingTimer.allowIfExpired(
                    TrackingTimerType.AUTO_UPDATE_TRACKING_TIMER,
                    currentTimestamp
            );

            if (isUnlocked) {
                stopTrip();
            }
        }
    }

    /**
     * Display state used when the clock is disabled, and base of all the others. It hides the ping
     * box on segment updates, starts and resets the trip handler, routes dialogs to showOverlay
     * and leaves the event hooks empty for subclasses to fill.
     */
    public class IdleState implements ActivityHost {
        protected TripStateController stateHolder;

        public IdleState() {
            this.stateHolder = new ClockController(mainActivity, this);
        }

        public IdleState(TripStateController stateHolder) {
            this.stateHolder = stateHolder;
        }

        @Override
        public synchronized void updateTripSegment(DriverState.TripSegment segment) {
            UiUtils.hideView(pingInfoBox);
        }

        /**
         * Called from bindFixedPriceLayout after pingInfoBox is looked up. A click on the box
         * opens the segment details of the current trip, and because the trip handler starts here,
         * binding the views starts the trip.
         */
        public void startWithClick(@IdRes int id) {
            UiUtils.hideView(pingInfoBox);
            if (pingInfoBox != null) {
                pingInfoBox.setOnClickListener(v -> mainActivity.showDialog(
                        SegmentDetailFragment.newInstance(tripState)
                ));
            }

            tripHolder().start();
        }

        /**
         * Every trip action goes through the handler returned by the current state holder.
         */
        public TripStateHandler tripHolder() {
            return this.stateHolder.getStatus();
        }

        /**
         * When the host stops, the handler is reset only if a trip controller exists and has not
         * finished.
         */
        public void onHostStop() {
            if (tripController != null && !tripController.finished) {
                tripHolder().reset();
            }
        }

        /**
         * Called by finishTrip; it passes null to the handler's matches.
         */
        public void resetState() {
            tripHolder().matches(null);
        }

        public synchronized void onBbEvent(BlackBoxFrame message) {
        }

        @Override
        public void selectTripSegment(DriverState.TripSegment segment) {
            UiUtils.hideView(pingInfoBox);
        }

        @Override
        public void reload() {
            notifyPaymentType();
        }

        /**
         * Only the first message id is shown as a toast; the trip is then reset and the app
         * returns to its main screen.
         */
        @Override
        public void refresh(int... messageIds) {
            mainActivity.hideProgress();
            if (messageIds != null && messageIds.length > 0) {
                Toaster.show(mainActivity, messageIds[0]);
            }
            resetTrip();
        }

        @Override
        public DriverState getTrip() {
            return tripState;
        }

        @Override
        public void showDialog(BaseDialog dialog) {
            showOverlay(dialog);
        }

        @Override
        public MainActivity getMainActivity() {
            return mainActivity;
        }

        public Object invoke(StopSignHandler.StopSignType tag, Object arg) {
            return null;
        }

        public void onIntCode(int code) {
        }

        @Override
        public void onIndexedTeEvent(int type, TcpPacket message) {
        }

        public void onObjectEvent(Object event) {
        }

        @Override
        public void onTeEvent(TcpPacket message) {
        }

        public void bindView(View contentView) {
        }

        public void onHostResume() {
        }
    }

    /**
     * Fixed-price estimate: it shows tripState.price under the fixed-price header and keeps the
     * base route refresh.
     */
    public class FixedPriceEstimate extends EstimateBase {
        protected CostEstimateWidget costWidget;

        public FixedPriceEstimate() {
            super();
        }

        @Override
        protected void bindView(View v) {
            costWidget = v.findViewById(R.id.PassengerFragment_cost_estimate);
            if (costWidget == null) {
                return;
            }

            UiUtils.showView(costWidget);
            costWidget.setValue((float) tripState.price);
            costWidget.setHeader(R.string.widget_cost_estimate_sub_header_fix_price);
        }
    }

    /**
     * Prices the trip from a searched route. It first seeds an estimate from the booked price or
     * distance, replaces it with a driver-side estimate when a route arrives, and writes each
     * change to the trip table.
     */
    public class DynamicEstimate extends EstimateBase {
        public CostEstimateWidget costWidgetView;
        private SettingManager.EstimateCostConfig estimateConfig;

        public DynamicEstimate(SettingManager.EstimateCostConfig config) {
            super();
            this.estimateConfig = config;
        }

        /**
         * Fallback when no usable route came back. It puts the widget into its error state with a
         * retry click, stores an empty driver estimate, places the destination marker and draws a
         * line from the last known position.
         */
        private void initFromCurrent() {
            onPrepare();
            tripState.setEstimate(new DriverState.RouteEstimate(DriverState.Initiator.DRIVER.ordinal()));
            TripTable.updateEstimateParam(mainActivity, tripState);
            mapController.placeDestinationMarker(tripState.toAddress.location, false);
            tripState.drawRouteTo(mainActivity.carMap, AppConfig.getInstance().lastLatLng);
        }

        /**
         * When the trip has no estimate yet, a booked price above 0 becomes the maximum price;
         * otherwise a positive distance is priced with the fare calculator's rounded fare.
         * minPrice is -1 in both cases. Nothing is shown if no estimate results or it has no price
         * range. Customer estimates keep the widget's click listener; driver estimates drop it and
         * hide the tracking view.
         */
        @Override
        protected void bindView(View contentView) {
            costWidgetView = contentView.findViewById(R.id.PassengerFragment_cost_estimate);

            if (costWidgetView == null) return;

            if (tripState.getEstimate() == null) {
                if (tripState.price > 0) {
                    DriverState.RouteEstimate estimate = new DriverState.RouteEstimate(DriverState.Initiator.USER.ordinal());
                    estimate.minPrice = -1;
                    estimate.maxPrice = tripState.price;
                    tripState.setEstimate(estimate);
                } else if (tripState.distance > 0 && mainActivity.fareCalculator != null) {
                    DriverState.RouteEstimate estimate = new DriverState.RouteEstimate(DriverState.Initiator.USER.ordinal());
                    estimate.minPrice = -1;
                    estimate.maxPrice = mainActivity.fareCalculator.calculateRoundedFare(tripState.distance);
                    tripState.setEstimate(estimate);
                }
            }

            DriverState.RouteEstimate estimate = tripState.getEstimate();
            if (estimate == null || !estimate.hasPriceRange()) return;

            UiUtils.showView(costWidgetView);
            costWidgetView.setValue(tripState.getEstimate().maxPrice);
            if (tripState.getEstimate().type == DriverState.Initiator.USER.ordinal()) {
                showSubheaderFromCustomer();
            } else {
                hideSubheaderFromDriver();
            }
        }

        /**
         * Replaces the estimate with an empty one (no initiator, zero distance, empty polyline,
         * maxPrice 0) and stores it, so the trip table keeps no stale route price.
         */
        @Override
        public void onCancel() {
            DriverState.RouteEstimate prepare = new DriverState.RouteEstimate(DriverState.Initiator.NONE.ordinal());
            prepare.distance = 0;
            prepare.polyline = "";
            prepare.minPrice = -1;
            prepare.maxPrice = 0;
            tripState.setEstimate(prepare);
            TripTable.updateEstimateParam(mainActivity, tripState);
        }

        /**
         * Leaves the widget in its error state with a click that retries the route search.
         */
        @Override
        protected void onPrepare() {
            if (costWidgetView == null) {
                return;
            }
            //Hủy đường đi khi đang định tuyến
            costWidgetView.showError();
            costWidgetView.setOnClickListener(v -> requestRoute());
        }

        protected void hideSubheaderFromDriver() {
            costWidgetView.setOnClickListener(null);
            UiUtils.hideView(costWidgetView.getTrackingView());
            costWidgetView.setHeader(R.string.widget_cost_estimate_sub_header_from_driver);
        }

        protected void showSubheaderFromCustomer() {
            costWidgetView.setHeader(R.string.widget_cost_estimate_sub_header_from_customer);
        }

        /**
         * Ignored while a child is attached or before the widget is bound. A null response or a
         * strokeWidth of zero or less falls back to initFromCurrent. Otherwise a driver estimate
         * is built from the route's distance and encoded path, stored and shown, and the route is
         * redrawn once the map is ready.
         */
        @Override
        public void onEstimate(Object response) {
            mainActivity.hideProgress();
            if (isChildAttached()) return;
            if (costWidgetView == null) return;
            costWidgetView.setVisibility(View.VISIBLE);
            if (response == null) {
                initFromCurrent();
                return;
            }

            RouteInfo routeInfo = (RouteInfo) response;
            if (routeInfo.strokeWidth <= 0) {
                initFromCurrent();
                return;
            }
            DriverState.RouteEstimate estimate = new DriverState.RouteEstimate(
                    DriverState.Initiator.DRIVER.ordinal()
            );
            estimate.distance = (float) routeInfo.distanceMeters;
            estimate.polyline = routeInfo.encodedPath;
            estimate.minPrice = -1;
            // The price is the route's price (carried in strokeWidth) plus the percentage, while distance stores the
            // full route distance.
            estimate.maxPrice = estimate.computePriceFor(
                    routeInfo.strokeWidth,
                    estimateConfig.percentFactor
            );

            tripState.setEstimate(estimate);
            TripTable.updateEstimateParam(mainActivity, tripState);
            hideSubheaderFromDriver();
            costWidgetView.setValue(estimate.maxPrice);

            if (mainActivity.carMap.isMapReady()) {
                mapController.refreshRoute(1);
            }
        }

        @Override
        public void requestRoute() {
            mapController.searchRoute();
        }

        /**
         * Refreshes only the distance and polyline of the current estimate and keeps its prices;
         * if none exists, it creates a driver estimate with both prices -1.
         */
        @Override
        public void onUpdate(Object response) {
            mainActivity.hideProgress();
            if (!isChildAttached() && response != null) {
                RouteInfo routeInfo = (RouteInfo) response;
                DriverState.RouteEstimate estimate = tripState.getEstimate();
                if (estimate == null) {
                    estimate = new DriverState.RouteEstimate(DriverState.Initiator.DRIVER.ordinal());
                    estimate.minPrice = -1;
                    estimate.maxPrice = -1;
                }
                estimate.distance = (float) routeInfo.distanceMeters;
                estimate.polyline = routeInfo.encodedPath;
                tripState.setEstimate(estimate);
                TripTable.updateEstimateParam(mainActivity, tripState);
                if (mainActivity.carMap.isMapReady()) {
                    mapController.refreshRoute(1);
                }
            }
        }

        /**
         * No other estimate strategy in this class returns true, and isEstimateReady reports this
         * value.
         */
        @Override
        public boolean isDynamic() {
            return true;
        }
    }

    /**
     * Default strategy with no price display: a route request only redraws the route, and every
     * other hook does nothing.
     */
    public class EstimateBase {
        public void requestRoute() {
            mapController.refreshRoute(1);
        }

        protected void bindView(View contentView) {
        }

        public void onUpdate(Object response) {
        }

        public void onEstimate(Object response) {
        }

        public boolean isDynamic() {
            return false;
        }

        public void onCancel() {
        }

        protected void onPrepare() {
        }
    }

    /**
     * Attached only in landscape, by setupSlideView.
     */
    private class SlideListener extends TripFinishController.SlideCallback {
        private SlideListener() {
        }

        @Override
        public void onSlide(boolean isOpened) {
            // Without a loaded Google map, sliding leaves the map untouched.
            if (!mainActivity.hasGoogleMap()) {
                return;
            }

            if (isOpened) {
                // Opening redraws through redrawMap, closing clears the map, and both
                // recenter on the car.
                mapController.redrawMap(mainActivity.getMap());
            } else {
                BaseMapFragment.clearMap(mainActivity.getMap());
            }

            MapController.moveCamera(mainActivity.getMap(), AppConfig.getInstance().lastLatLng);
        }
    }

    public interface AddressCallback {
        void onAddressSelected(Address address);
    }

    /**
     * Map helper used when the layout shows a Google map: it draws the route, wires the landscape
     * slide panel, and reroutes or clears the estimate when a destination is chosen.
     */
    public class StateMapCallback extends BaseMapFragment.DefaultMapHelper
            implements AddressCallback {
        private StateViewOnMapWidget stateView;

        public StateMapCallback() {
            super();
        }

        @Override
        public void onMapLoaded(@NonNull GoogleMap googleMap) {
            mapController.redrawMap(googleMap);
        }

        public View getMapLayout(View contentView) {
            return contentView.findViewById(R.id.trip_finish_layout_map);
        }

        /**
         * A new route is drawn only while the route requester is not busy, but the line from the
         * last known position is drawn either way; without a map only an alert is shown.
         */
        @Override
        public void bindView(@NonNull View contentView) {
            if (mainActivity.hasGoogleMap()) {
                if (!mapController.getRouteRequester().busy) {
                    mapController.getRouteRequester().drawRoute();
                }

                tripState.drawRouteTo(mainActivity.carMap, AppConfig.getInstance().lastLatLng);
            } else {
                SimpleDialog.show(mainActivity, Integer.valueOf(R.string.alert_load_map));
            }
        }

        /**
         * Also hides the toolbar while this layout is in use.
         */
        @Override
        public void hideView(View contentView) {
            setupSlideView(contentView);
            mainActivity.setToolbarVisibility(View.GONE);
        }

        @Override
        public View showView(View contentView) {
            return contentView.findViewById(R.id.trip_finish_layout_parent_bottom);
        }

        /**
         * Looked up and made visible only on the first call, then cached.
         */
        @Override
        public StateViewOnMapWidget getStateWidget(View contentView) {
            if (stateView == null) {
                stateView = contentView.findViewById(R.id.trip_finish_state_view_on_map_layout);
                stateView.setVisibility(View.VISIBLE);
            }
            return stateView;
        }

        public void setupSlideView(View metaView) {
            if (!mainActivity.isLandscape()) return;

            ViewGroup topLayout = metaView.findViewById(R.id.trip_finish_layout_parent_top);
            SlideLeftViewWidget slideView = metaView.findViewById(R.id.trip_finish_slide_view);
            if (slideView == null) return;

            slideView.setOnSlideListener(new SlideListener());
            slideView.setSlideView(topLayout);
        }

        /**
         * The old route is removed first. Without a network connection the estimate goes to its
         * error state and then to the empty estimate, and only a marker and a direct line are
         * drawn; with a connection the estimate strategy requests a new route.
         */
        @Override
        public void onAddressSelected(Address address) {
            mapController.getRouteRequester().removeRoute();

            if (!mainActivity.isNetworkAvailable()) {
                Toaster.show(mainActivity, R.string.no_network);

                estimateState.onPrepare();
                estimateState.onCancel();
                mapController.placeDestinationMarker(tripState.toAddress.location, false);
                tripState.drawRouteTo(mainActivity.carMap, AppConfig.getInstance().lastLatLng);
                return;
            }

            estimateState.requestRoute();
        }

        @Override
        public View createInfoView(View contentView) {
            return contentView.findViewById(R.id.trip_finish_layout_parent_top);
        }
    }

    /**
     * Map helper for the layout without an embedded map: it attaches the view to the route
     * controller and requests a new route when the destination changes.
     */
    public class DefaultMapCallback extends BaseMapFragment.NoMapHelper
            implements AddressCallback {

        public DefaultMapCallback() {
            super();
        }

        @Override
        public void onMapLoaded(@NonNull GoogleMap googleMap) {
            super.onMapLoaded(googleMap);
            mapController.redrawMap(googleMap);
        }

        public View getMapLayout(View contentView) {
            return contentView.findViewById(R.id.trip_finish_layout_map);
        }

        @Override
        public void bindView(@NonNull View contentView) {
            // attachView runs and mapReady is cleared before the base bind, so the base class
            // starts from a map that is not ready.
            mapController.attachView(contentView);
            mapReady = false;
            super.bindView(contentView);
        }

        @Override
        public void onAddressSelected(Address address) {
            // mapReady is cleared before the new route is requested, just as in bindView.
            mapReady = false;
            estimateState.requestRoute();
        }
    }

    /**
     * Rate-limit keys; the only key gives auto-finish a window of 30 000 ms and uses its ordinal
     * as its key.
     */
    public enum TrackingTimerType implements RateLimiter.RateLimitKey {
        AUTO_UPDATE_TRACKING_TIMER(30 * 1000);

        private @IntegerRes
        long delayMillis;

        TrackingTimerType(long delayMillis) {
            this.delayMillis = delayMillis;
        }

        @Override
        public long getWindowMillis() {
            return delayMillis;
        }

        @Override
        public int getKey() {
            return ordinal();
        }
    }

    /**
     * True only when DynamicEstimate was chosen.
     */
    public boolean isEstimateReady() {
        return estimateState.isDynamic();
    }

    /**
     * Stops the tracker if there is one and then lets the display state reset; the finish button
     * calls this once its delay has passed.
     */
    public void finishTrip() {
        if (mainActivity.getTracker() != null) {
            mainActivity.getTracker().finish();
        }

        tripState2.resetState();
    }

    /**
     * The notice carries the distance from the last position to the pickup address.
     * SENT_CAUGHT_USER is set only after a successful send, so a failed send is retried on the
     * next call and a sent notice is never repeated.
     */
    protected void sendConnectedNotice() {
        if (tripState.hasEventFlag(DriverSetting.SENT_CAUGHT_USER)) {
            return;
        }

        float distance = (float) AppConfig.getInstance().distanceTo(tripState.fromAddress.location);
        BaseMessage msg = new MapMarker(tripState.tripId, distance, AppConfig.getInstance().lastLatLng);
        msg.setSendListener((resultCode, packet) -> {
            if (resultCode == TcpPacket.SendResult.SENT_SUCCESS) {
                tripState.setEventFlagBool(DriverSetting.SENT_CAUGHT_USER, true);
            }
            return false;
        });

        mainActivity.sendMessage(msg);
    }

    /**
     * With no enabled payment method the fare is calculated directly; otherwise a confirmation
     * dialog first supplies operatorInfo and then triggers the calculation.
     */
    protected void loadTripPassengers() {
        if (PaymentAppLauncher.getEnabledPaymentMethods(mainActivity).size() == 0) {
            getTripController().calculateFare();
            return;
        }

        BaseActivity act = mainActivity;
        act.showDialog(new ConfirmCallback(act, info -> {
            this.operatorInfo = info;
            tripController.calculateFare();
        }));
    }

    public void initClockController() {
        this.clockController = new ActionBase(mainActivity);
    }

    public void initTripController() {
        this.tripController = new PassengerTripHandler(this);
    }

    /**
     * An empty destination shows the placeholder subheader instead of a blank name.
     */
    protected void updateToAddressSubheader() {
        if (!tripState.toAddress.isAddressEmpty()) {
            toAddressLayout.name.setValue(tripState.toAddress.name);
        } else {
            toAddressLayout.name.setValue(Integer.valueOf(R.string.trip_finish_to_address_subheader));
        }
    }

    /**
     * Called from IdleState.refresh after any message has been shown.
     */
    public void resetTrip() {
        if (mainActivity.getTracker() != null) {
            mainActivity.getTracker().finish();
        }

        mainActivity.refreshViews();
        mainActivity.navigateMain(new Object[0]);
    }

    /**
     * Request code 100 resumes the tracker (openToAddressSearch pauses it) even when no address
     * comes back. Only a result whose search source is TO changes the destination.
     */
    @Override
    public void onActivityResult(int requestCode, int paramInt2, Intent data) {
        if (requestCode == 100) {
            if (mainActivity.getTracker() != null) {
                mainActivity.getTracker().resume();
            }

            Address address = null;
            if (data != null) {
                address = data.getParcelableExtra("EXTRA_DATA");
            }

            if (address != null) {
                SearchDirection searchSource = (SearchDirection) data.getSerializableExtra("SOURCE_SEARCH");
                if (searchSource == SearchDirection.TO) {
                    changeDestination(address);
                }
            }
        }
    }

    /**
     * Releases the tracker for this trip id before the base class tears down.
     */
    @Override
    public void onDestroy() {
        if (mainActivity.getTracker() != null) {
            mainActivity.getTracker().release(tripState.tripId);
        }

        super.onDestroy();
    }

    /**
     * The display state resumes before the base class, so ActiveState restarts its clock
     * controller first.
     */
    @Override
    public void onResume() {
        tripState2.onHostResume();
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        tripState2.onHostStop();
    }

    /**
     * Returns 0 when nothing has been saved.
     */
    public static long getShareDelayTimer() {
        return AppPreferences.getPreferences().getLong(shareDelayTimerKey, 0L);
    }

    /**
     * Builds arguments with status DOING and the given layout; the -1 values are passed on
     * unchanged.
     */
    protected static Bundle buildArguments(@LayoutRes int clockLayout,
                                           boolean hasEstimateView,
                                           boolean hasMap) {

        return BaseMapFragment.createMapArguments(
                TripStatus.DOING.getId(), -1, clockLayout,
                -1, hasEstimateView, hasMap
        );
    }

    /**
     * The layout depends on hasMap, through buildArgumentsWithMap.
     */
    public static PassengerFragment newInstance(boolean hasEstimateView, boolean hasMap) {
        PassengerFragment fragment = new PassengerFragment();
        Bundle arguments = buildArgumentsWithMap(hasEstimateView, hasMap);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void initNoMapHelper() {
        mapHelper = new DefaultMapCallback();
    }

    /**
     * The tracker is paused while the search screen is open; onActivityResult resumes it.
     */
    protected void openToAddressSearch() {
        mainActivity.getPresenter().openSearchAddress(SearchDirection.TO, tripState.toAddress);
        if (mainActivity.getTracker() != null) {
            mainActivity.getTracker().pause();
        }
    }

    public ActionBase getClockController() {
        return clockController;
    }

    public PassengerTripHandler getTripController() {
        return tripController;
    }

    /**
     * A setting outside 0 to FRAGMENT's ordinal falls back to index 0; for example -1, or a value
     * past that ordinal, selects values()[0], while an in-range value selects its own index.
     */
    public PaymentType getPaymentType() {
        int layoutId = SettingManager.getSettingInt("PAYMENT_TYPE_LAYOUT");
        int index = layoutId < 0 || layoutId > PaymentType.FRAGMENT.ordinal() ? 0 : layoutId;
        return PaymentType.values()[index];
    }

    protected void hideCallButton() {
        if (callButton != null) {
            callButton.setVisibility(View.GONE);
        }
    }

    /**
     * Restarts tracking for this trip only when a tracker exists and the blackbox config asks for
     * trips to be resumed.
     */
    protected void maybeResumeTrip() {
        if (mainActivity.getTracker() != null && SettingManager.getBlackboxStatusConfig().resumeTrip) {
            mainActivity.getTracker().start(tripState.tripId);
        }
    }

    /**
     * A fixed-price booking always gets FixedPriceEstimate whatever the estimate config says;
     * other bookings get DynamicEstimate when the config is enabled and EstimateBase otherwise.
     */
    public void initEstimateState() {
        SettingManager.EstimateCostConfig conf = SettingManager.getEstimateCostConfig();
        if (tripState.getCalcType() == TripBooking.CalcType.CAR_CALC_FIX_PRICE) {
            estimateState = new FixedPriceEstimate();
        } else if (conf.enable) {
            estimateState = new DynamicEstimate(conf);
        } else {
            estimateState = new EstimateBase();
        }
    }

    /**
     * With the clock disabled the state is IdleState. With it enabled, a session state other than
     * the two two-way types gives ActiveState. A two-way state with return trips enabled gives
     * OperatorBackWayPanel when the boolean resource asks for operator confirmation and
     * PriceDisplayState otherwise. A two-way state with return trips disabled gives
     * BackWayOnlyState.
     */
    public void initStateHandler() {
        if (mainActivity.isClockEnabled()) {
            if (com.peltafen.sdriver.main.SessionManager.getInstance().getState() != WayType.CLOCK_TWO_WAY
                    && com.peltafen.sdriver.main.SessionManager.getInstance().getState() != WayType.TAXI_TWO_WAY) {
                tripState2 = new ActiveState();
            } else if (SettingManager.getBlackboxStatusConfig().back) {
                if (mainActivity.getBooleanRes(R.bool.CONFIRM_BACK_WAY_WITH_OPERATOR)) {
                    tripState2 = new OperatorBackWayPanel();
                } else {
                    tripState2 = new PriceDisplayState();
                }
            } else {
                tripState2 = new BackWayOnlyState();
            }
        } else {
            tripState2 = new IdleState();
        }

        LogUtils.logDebug("PassengerFragment giao diện hiện thị: " + tripState2.getClass().getSimpleName());
    }

    /**
     * Ordinal 4 shows the finish alert for bookId and ordinal 6 shows the missed-car alert; any
     * other status does nothing.
     */
    protected void handleTripStatus(String bookId) {
        // nhánh theo thứ tự (ordinal) của trạng thái cuốc
        switch (tripState.tripStatus.ordinal()) {
            case 4:
                showFinishAlert(bookId, R.string.trip_finsh_misstrip_success);
                break;
            case 6:
                showMissCarAlert(R.string.trip_finsh_wrong_user_alert);
                break;
            default:
                break;
        }
    }

    /**
     * Code 60 carries the new book id as text for handleTripStatus, 1012 shows the offline-mode
     * dialog, and 1013 carries a LatLng that moves the draw point; any other code is ignored.
     */
    @Override
    public synchronized <T> void onEvent2(int eventCode, T event) {
        if (eventCode == 60) {
            handleTripStatus(event.toString());
        } else if (eventCode == 1012) {
            SimpleDialog dialog = new SimpleDialog(mainActivity, R.string.runable_mode_notice_offline_mode);
            mainActivity.showDialogInstance(dialog);
        } else if (eventCode == 1013) {
            mapController.moveDrawPoint((LatLng) event);
        }
    }

    /**
     * The route controller, the trip and clock controllers, the display state, the tracking
     * limiter and the estimate strategy are all created here, and initViews later depends on
     * tripState2 and estimateState. The start time is set only when none was recorded, so a
     * recreated fragment keeps the original start.
     */
    @Override
    public void onPreViewReady(View contentView) {
        super.onPreViewReady(contentView);
        mainActivity.prepareState();

        mainActivity.setTrip(tripState);
        mainActivity.getLocationTracker().startLocationClient();
        mapController = new MapRouteController(this);
        initTripController();
        initClockController();

        if (nextFragment) {
            Toaster.show(mainActivity, R.string.relogin_operator_catched);
        }

        if (tripState.getSegmentRecord().startTime <= 0L) {
            tripState.getSegmentRecord().startTime = System.currentTimeMillis();
            LogUtils.logDebug(
                    "Thời gian bắt đầu cuốc khách: "
                            + AppUtils.formatTimeHms(tripState.getSegmentRecord().startTime)
            );
        }

        initStateHandler();

        trackingTimer = new RateLimiter();
        trackingTimer.register(TrackingTimerType.AUTO_UPDATE_TRACKING_TIMER, new RateLimiter.Timestamp(System.currentTimeMillis()));

        maybeResumeTrip();
        initEstimateState();
    }

    /**
     * Stores the button as callButton. If the trip is already marked as missed, the button is
     * hidden with no listener. A click pauses the tracker and asks for confirmation; cancelling
     * resumes the tracker and confirming starts the missed-trip flow.
     */
    protected void bindWrongTripButton(View contentView, @IdRes int buttonId) {
        View buttonView = contentView.findViewById(buttonId);
        if (buttonView == null) {
            return;
        }

        callButton = (IconTextButton) buttonView;
        if (tripState.hasEventFlag(DriverSetting.DO_MISS_TRIP)) {
            callButton.setVisibility(View.GONE);
            return;
        }

        callButton.setOnClickListener(v -> {
            if (mainActivity.getTracker() != null) {
                mainActivity.getTracker().pause();
            }
            new DuplicateButtonDialog.Builder()
                    .setContent(Integer.valueOf(R.string.trip_confirm_wrong_trip_alert))
                    .setNegativeListener(v1 -> {
                        if (mainActivity.getTracker() != null) {
                            mainActivity.getTracker().resume();
                        }
                    })
                    .setPositiveListener(v1 -> tripController.showMissTrip())
                    .showIn(mainActivity);
        });
        callButton.setVisibility(View.VISIBLE);
    }

    /**
     * estimateState and tripState2 come from onPreViewReady. setupPingInfo looks up pingInfoBox
     * and starts the trip handler before the display state binds its buttons and footer.
     */
    @Override
    public void initViews(View contentView) {
        bindSalePrice(R.id.PassengerFragment_sales);
        fromAddressLayout = bindFromAddress(contentView, R.id.PassengerFragment_from_layout);
        bindToAddress(contentView, R.id.PassengerFragment_to_layout);
        setupFinishButton(contentView);
        bindWrongTripButton(contentView, R.id.trip_finish_call_btn);
        estimateState.bindView(contentView);
        setupPingInfo(contentView);
        tripState2.bindView(contentView);
    }

    /**
     * Looks the box up in the fragment's content view rather than a passed view, lets the display
     * state wire it and start the trip, and returns null, so callers never get a PriceLayout.
     */
    @Override
    protected PriceLayout bindFixedPriceLayout(int layoutId) {
        pingInfoBox = getContentView().findViewById(layoutId);
        tripState2.startWithClick(layoutId);
        return null;
    }

    /**
     * The finish button starts gray and only shows a toast. The remaining wait is the stored start
     * plus MIN_FINISH_ABLE_TIME minus now; for example, a 60 000 ms delay with a start saved 20
     * 000 ms ago leaves 40 000 ms. After that wait the button calls finishTrip and gets the finish
     * background.
     */
    public void setupFinishButton(View mainLayout) {
        long delayMillis = SettingManager.getSettingInt("MIN_FINISH_ABLE_TIME");
        // A new start is saved only when a delay is configured and nextFragment is set; otherwise
        // an earlier stored timestamp is reused.
        if (delayMillis > 0 && nextFragment) {
            saveShareDelayTimer(System.currentTimeMillis());
        }

        IconTextButton finishButton = mainLayout.findViewById(R.id.trip_finish_btn);
        finishButton.setBackgroundResource(R.drawable.btn_gray_bkg);
        finishButton.setOnClickListener(v -> {
            Toaster.show(mainActivity, R.string.PassengerFragment_finish_alert);
        });

        long requiredEndTime = getShareDelayTimer() + delayMillis;
        long currentTime = System.currentTimeMillis();
        long timeRemaining = requiredEndTime - currentTime;

        // A stored 0, written by onSessionEvent, makes the remainder hugely negative, and a
        // timestamp in the future makes it larger than the delay; both clamp to 0, which enables
        // the button at once.
        if (timeRemaining < 0 || timeRemaining > delayMillis) {
            timeRemaining = 0;
        }

        getContentView().postDelayed(
                () -> {
                    finishButton.setClickable(true);
                    finishButton.setOnClickListener(v -> {
                        finishTrip();
                    });
                    finishButton.setBackgroundResource(R.drawable.btn_passenger_finish_bkg);
                },
                timeRemaining
        );
    }

    public void setupPingInfo(View mainLayout) {
        bindFixedPriceLayout(R.id.PassengerFragment_ping_info);
    }

    @Override
    protected void initDefaultMapHelper() {
        mapHelper = new StateMapCallback();
    }

    /**
     * Picks the layout with or without a map and passes hasMap through.
     */
    protected static Bundle buildArgumentsWithMap(boolean hasEstimateView, boolean hasMap) {
        if (hasMap) {
            return BaseMapFragment.createMapArguments(
                    TripStatus.DOING.getId(), -1, R.layout.trip_passenger_clock_has_map_layout,
                    -1, hasEstimateView, true
            );
        }
        return BaseMapFragment.createMapArguments(
                TripStatus.DOING.getId(), -1, R.layout.trip_passenger_clock_layout,
                -1, hasEstimateView, false
        );
    }

    /**
     * Runs once per trip through the USER_MISS_CAR flag: the dialog suspends the tracker, the
     * device vibrates, and the call button and the sales view are hidden.
     */
    public void showMissCarAlert(@StringRes int stringId) {
        if (tripState.hasEventFlag(DriverSetting.USER_MISS_CAR)) {
            return;
        }

        tripState.setEventFlagBool(DriverSetting.USER_MISS_CAR, true);
        showOverlay(new SimpleDialog(mainActivity, stringId));
        MainActivityHelper.vibrate(mainActivity, MessageType.MISS_CAR);
        hideCallButton();
        hideView(R.id.PassengerFragment_sales);
    }

    /**
     * A null address is built from the route result's end name and end point. An empty result only
     * shows the no-address text and leaves tripState and the trip table unchanged.
     */
    protected void applyToAddress(Address address) {
        mainActivity.hideProgress();
        if (address == null) {
            address = new Address();
            address.name = mapController.getRouteRequester().getRouteResult().endAddress;
            address.location = mapController.getRouteRequester().getRouteResult().endPoint;
        }

        if (address.isAddressEmpty()) {
            toAddressLayout.name.setValue(Integer.valueOf(R.string.no_address));
        } else {
            tripState.toAddress = address;
            updateToAddressSubheader();
            TripTable.updateDestination(mainActivity, address.name, address.location);
        }
    }

    /**
     * OperatorBackWayPanel passes the packet on to BackWayHelper; the other states ignore it.
     */
    public void handleTripMessage(TcpPacket message) {
        tripState2.onTeEvent(message);
    }

    /**
     * The connected notice is sent when the second argument equals CONNECTED's ordinal, before the
     * base class handles the position.
     */
    @Override
    @CallSuper
    public void onPositionChanged(int currentSegmentDistance, int totalBeforeSegment) {
        if (totalBeforeSegment == NetworkInfo.State.CONNECTED.ordinal()) {
            sendConnectedNotice();
        }

        super.onPositionChanged(currentSegmentDistance, totalBeforeSegment);
    }

    /**
     * Clearing busy lets the next StateMapCallback.bindView draw the route again; the map helper
     * reroutes only if it implements AddressCallback.
     */
    public void changeDestination(Address toAddr) {
        tripState.toAddress = toAddr;
        updateToAddressSubheader();
        TripTable.updateDestination(mainActivity, toAddr.name, toAddr.location);
        mapController.getRouteRequester().busy = false;

        if (mapHelper instanceof AddressCallback) {
            ((AddressCallback) mapHelper).onAddressSelected(toAddr);
        }
    }

    public void refreshZone() {
        tripState.drawRouteTo(mainActivity.carMap, AppConfig.getInstance().lastLatLng);
    }

    /**
     * ActiveState and its subclasses pass the code on to the clock controller's checkFlag;
     * IdleState ignores it.
     */
    @Override
    public synchronized void onDataUpdated(int state) {
        tripState2.onIntCode(state);
    }

    public void forwardTripMessage(TcpPacket message) {
        tripState2.onTeEvent(message);
    }

    /**
     * Dropped until initTripController has run.
     */
    @Override
    public synchronized void onIndexedTeEvent(int dataType, TcpPacket packet) {
        if (tripController != null) {
            tripController.onIndexedTeEvent(dataType, packet);
        }
    }

    public void notifyPaymentType() {
        getPaymentType().show(this);
    }

    /**
     * Formats the value as given, with neither the division nor the zero check that formatDistance
     * applies.
     */
    public String formatDistance2(float distance) {
        if (decimalFormat == null) decimalFormat = AppUtils.vietnameseDecimalFormat();
        return decimalFormat.format(distance);
    }

    /**
     * Packets on this path go to the trip handler rather than the display state, and are dropped
     * until it exists.
     */
    @Override
    public synchronized void onTeEvent(TcpPacket message) {
        if (tripController != null) {
            tripController.onTeEvent(message);
        }
    }

    /**
     * A null destination is replaced by an empty Address first because the layout and
     * updateToAddressSubheader read it. The layout, its name and its icon are made visible, and
     * tapping the layout opens the destination search.
     */
    @Override
    protected ToAddressLayout bindToAddress(View contentView, @IdRes int toAddressLayoutId) {
        if (this.tripState.toAddress == null) {
            this.tripState.toAddress = new Address();
        }

        this.toAddressLayout = super.bindToAddress(contentView, toAddressLayoutId);
        this.toAddressLayout.name.setVisibility(View.VISIBLE);
        this.toAddressLayout.setVisibility(View.VISIBLE);
        this.toAddressLayout.setOnClickListener(v -> openToAddressSearch());
        this.toAddressLayout.iconLayout.setVisibility(View.VISIBLE);
        return this.toAddressLayout;
    }

    /**
     * ActiveState treats any data object as an auto-finish signal; IdleState ignores it.
     */
    @Override
    public <T> void onData(T data) {
        tripState2.onObjectEvent(data);
    }

    @Override
    public void onPairChanged(int paramInt1, int paramInt2) {
        super.onPairChanged(paramInt1, paramInt2);
    }

    /**
     * With FINISH_BOOK_WHEN_MISS set, the trip completes at once through forwardToApp; otherwise
     * the missed-trip dialog runs for the new book id.
     */
    public void showFinishAlert(String bookId, @StringRes int stringId) {
        if (SettingManager.getSettingBoolean("FINISH_BOOK_WHEN_MISS")) {
            //tự động hoàn thành
            Toaster.show(mainActivity, stringId);
            mainActivity.forwardToApp(null);
            return;
        }

        showTripMissed(bookId, stringId, true);
    }

    /**
     * Needs a non-empty book id and runs only once per trip through DO_MISS_TRIP. The trip table
     * row is moved to the new id while the old tripId is still passed with it, then tripState
     * takes the new id and its label is cleared. Unlike other overlays, this dialog resumes the
     * tracker.
     */
    public void showTripMissed(String bookId, @StringRes int stringId, boolean confirm) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }

        if (tripState.hasEventFlag(DriverSetting.DO_MISS_TRIP)) {
            return;
        }
        showOverlayWithFlag(new SimpleDialog(mainActivity, stringId), true);
        TripTable.resetNewBookId(mainActivity, bookId, tripState.tripId);
        tripState.tripId = bookId;
        tripState.label = "";
        tripState.setEventFlagBool(DriverSetting.DO_MISS_TRIP, true);
        hideCallButton();
        hideView(R.id.PassengerFragment_sales);
    }

    /**
     * Action 1 creates a DetourHelper on first use and shows a detour to the destination; 3 and 4
     * pass the route response to the estimate strategy; 2 and any other id only hide the progress.
     */
    public void handleStateAction(int actionId, Object data) {
        if (actionId == ACTION_CODE_ONE) {
            if (detourHelper == null) {
                detourHelper = new DetourHelper(this);
            }
            detourHelper.showDetour(tripState.toAddress.location);
        } else if (actionId == 2) {
            mainActivity.hideProgress();
        } else if (actionId == 3) {
            estimateState.onEstimate(data);
        } else if (actionId == 4) {
            estimateState.onUpdate(data);
        } else {
            mainActivity.hideProgress();
        }
    }

    /**
     * Frames arriving here follow the same path as onMessage.
     */
    @Override
    public synchronized <T> void onXcEvent(BlackBoxFrame message) {
        onMessage(message);
    }

    /**
     * Blackbox frames are dropped while a child is attached; otherwise the display state handles
     * them.
     */
    @Override
    public synchronized void onMessage(BlackBoxFrame message) {
        if (this.isChildAttached()) {
            return;
        }

        tripState2.onBbEvent(message);
    }

    /**
     * Clearing the stored start makes the next setupFinishButton enable the button at once, unless
     * it saves a new start.
     */
    @Override
    public void onSessionEvent(SessionEvent event) {
        super.onSessionEvent(event);
        saveShareDelayTimer(0L);
    }

    /**
     * Divides by 1000 before formatting, so 1500 is formatted as 1.5; zero or less returns "0"
     * directly.
     */
    @Override
    public String formatDistance(float distance) {
        if (distance <= 0) {
            return "0";
        }

        if (decimalFormat == null) decimalFormat = AppUtils.vietnameseDecimalFormat();
        return decimalFormat.format(distance / 1000f);
    }

    /**
     * apply() updates the in-memory preferences immediately and writes to disk in the background.
     */
    public static void saveShareDelayTimer(long timerValue) {
        SharedPreferences.Editor editor = AppPreferences.getPreferences().edit();
        editor.putLong(shareDelayTimerKey, timerValue);
        editor.apply();
    }

    /**
     * Moves the draw point to the last known position whatever the marker type or fix, and accepts
     * every update.
     */
    @Override
    public boolean accept(int markerType, Location lastFix) {
        mapController.updateDrawPoint(AppConfig.getInstance().lastLatLng);
        return true;
    }

    public void showOverlay(BaseDialog dialog) {
        showOverlayWithFlag(dialog, false);
    }

    /**
     * An error dialog resumes the tracker and any other dialog suspends it; tracking is untouched
     * when there is no tracker.
     */
    public void showOverlayWithFlag(BaseDialog dialog, boolean isError) {
        mainActivity.showDialogInstance(dialog);
        if (mainActivity.getTracker() != null) {
            if (isError) {
                mainActivity.getTracker().resume();
            } else {
                mainActivity.getTracker().suspend();
            }
        }
    }

    @Override
    public void updateBluetoothState(int state, int paramInt2) {
        super.updateBluetoothState(state, paramInt2);
    }
}
