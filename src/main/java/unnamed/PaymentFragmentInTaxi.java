/*
 * Payment screen for a taxi trip. It shows the fare, the waiting fare, surcharges, the total, any
 * promotion and the amount the customer pays, and it handles the finish and wallet buttons.
 * onPreViewReady stores the host activity, marks the paying step and builds the fee watcher.
 * initViews then binds the views, and most methods depend on mainActivity2 being set by then.
 * Money values are recomputed from tripState on every call, and the getters also write their
 * results back into the segment record. Server packets, blackbox frames and Bluetooth state
 * changes arrive through the listener callbacks and either refresh state, confirm the payment or
 * leave the screen.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.annotation.LayoutRes;
import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BaseFragment;
import com.peltafen.module.blackbox.BlackboxState;
import com.peltafen.sdriver.general.NavigationUserActivity;
import com.peltafen.sdriver.main.DriverStateStore;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.common.BaseTripFragment;
import com.peltafen.sdriver.main.common.DriverSetting;
import com.peltafen.sdriver.main.common.StateChangeListener;
import com.peltafen.sdriver.main.common.TripStatus;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ExtendedTextViewValueWidget;
import com.peltafen.widget.IconTextButton;
import com.peltafen.widget.NestedListView;
import com.google.android.gms.maps.GoogleMap;
import com.google.gson.Gson;

import java.util.List;

public class PaymentFragmentInTaxi extends BaseTripFragment implements StateChangeListener {

    protected ExtendedTextView customerPayText;

    protected ExtendedTextView postageText;

    protected ExtendedTextView postageWaitText;

    protected ExtendedTextView totalMoneyText;

    /**
     * Host activity, assigned in onPreViewReady; it is null before that, and FeeAdapter and the
     * binders read it.
     */
    protected MainActivity mainActivity2;

    /**
     * Segment record taken from tripState once in onPreViewReady; onPostageChanged edits its last
     * segment.
     */
    protected DriverState.TripRecord paymentData;

    /**
     * Receives every blackbox frame in onXcEvent and decides in canFinish whether finishing is
     * allowed; it is rebuilt on event 1010.
     */
    protected BlackboxTripWatcher feeController;

    /**
     * Last connection state seen, seeded from DriverStateStore so that an update repeating it is
     * ignored.
     */
    protected int blackboxState;

    protected ActivityHelper blackboxHelper;

    /**
     * Wallet to launch once the server accepts the payment; null means no wallet app is opened.
     */
    protected WalletInfo selectedWallet;

    protected TripMapDrawer mapController;

    /**
     * Built in bindAdditionalFees and handed to the add-fee dialog so that the totals refresh
     * after fees change.
     */
    protected AddFeeFragment.FeeCallback<List<FeeEntry>> tripFeesCallback;

    private void showAdditionalFeeFragment() {
        // tripFeesCallback must already be set, which bindAdditionalFees does before wiring the
        // click listeners that lead here.
        mainActivity2.showDialog(AddFeeFragment
                .newInstance(tripFeesCallback));
    }

    /**
     * Tạo đối tượng
     *
     * @return Đối tượng fragment kết quả
     */
    public static PaymentFragmentInTaxi newInstance(boolean fromNotification) {
        PaymentFragmentInTaxi fragment = new PaymentFragmentInTaxi();
        // The layout id travels in the arguments together with the payment trip status id and the
        // screen title.
        fragment.setArguments(createArguments(R.layout.payment_fragment_in_taxi, fromNotification));
        return fragment;
    }

    public static Bundle createArguments(@LayoutRes int contentLayout, boolean fromNotification) {
        return BaseFragment.createArguments(TripStatus.PAYMENT.getId(), R.string.PaymentFragment_title, contentLayout, -1, fromNotification);
    }

    /**
     * Called only when getPromotionMoney is positive; it fills the promotion and customer-pay rows
     * and recolors the total.
     */
    public void bindPromotion(View view) {
        totalMoneyText.setTextColor(ContextCompat.getColor(mainActivity2, R.drawable.payment_text_header_lable));
        ExtendedTextView promotionMoney = (ExtendedTextView) view.findViewById(R.id.payment_trip_promotion_money);
        promotionMoney.setValue(AppUtils.formatNumber(getPromotionMoney()));
        // The customer-pay view may be missing from the layout, so every write to it is guarded.
        if (customerPayText != null) {
            customerPayText.setValue(AppUtils.formatNumber(getCustomerPay()));
        }
    }

    public void showWalletButton(View view) {
        try {
            // The button appears only when an enabled wallet exists and the layout contains the
            // button.
            final WalletInfo walletInfo = getSelectedWallet();
            if (walletInfo == null) {
                return;
            }
            final IconTextButton btnPayment = (IconTextButton) view.findViewById(R.id.payment_wallet);
            if (btnPayment == null) {
                return;
            }
            btnPayment.setVisibility(View.VISIBLE);
            // A non-positive icon resource leaves the button's default icon.
            if (walletInfo.iconRes > 0) {
                btnPayment.setIconResource(walletInfo.iconRes);
            }
            btnPayment.setText(walletInfo.label);
            // Tapping the button runs the same checks as the finish button, but with this wallet.
            btnPayment.setOnClickListener((callback) -> tryFinish(walletInfo));
        } catch (NoSuchFieldError e) {
            LogUtils.logDebug("showWalletButton " + e.getMessage());
        }
    }

    /**
     * List adapter over surcharge entries. As an inner class it reads mainActivity2, so it must be
     * created after onPreViewReady.
     */
    public class FeeAdapter extends BaseAdapter {

        private List<FeeEntry> items;

        /**
         * The inflater is fetched when the adapter is constructed, not when each row is built.
         */
        private LayoutInflater inflater = (LayoutInflater) mainActivity2.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public FeeAdapter(List<FeeEntry> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public FeeEntry getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FeeViewHolder holder;

            // Recycled rows reuse the holder stored in the view tag, which saves repeating the
            // findViewById lookups.
            if (convertView == null) {
                holder = new FeeViewHolder();
                convertView = inflater.inflate(R.layout.payment_add_fee_listview_item, parent, false);
                holder.leftText = (ExtendedTextView) convertView.findViewById(R.id.payment_trip_add_fee_item_text_left);
                holder.rightText = (ExtendedTextViewValueWidget) convertView.findViewById(R.id.payment_trip_add_fee_item_text_right);
                convertView.setTag(holder);
            } else {
                holder = (FeeViewHolder) convertView.getTag();
            }

            FeeEntry feeEntry = getItem(position);
            // An entry without a fee type shows an empty label and only its amount.
            if (feeEntry.feeType != null) {
                holder.leftText.setText(feeEntry.feeType.message);
            } else {
                holder.leftText.setText("");
            }
            holder.rightText.setValueText(AppUtils.formatNumber(feeEntry.amount));
            return convertView;
        }

        private class FeeViewHolder {
            ExtendedTextView leftText;
            ExtendedTextViewValueWidget rightText;
        }
    }

    /**
     * Số tiền khách phải trả: tổng tiền trừ khuyến mãi, không nhỏ hơn 0
     *
     * @return Trả về giá trị cuối cùng
     */
    public float getCustomerPay() {
        // The result never goes below zero. Example: total 100000 and promotion 120000 give
        // -20000, which becomes 0.
        float customerPay = getTotalMoney() - getPromotionMoney();
        if (customerPay < 0) {
            customerPay = 0;
        }
        // Every call also stores the result as the segment's maxAmount, so refreshing the display
        // updates the record too.
        tripState.getSegmentRecord().maxAmount = customerPay;
        return customerPay;
    }

    public float getTotalMoney() {
        // Adds the values shown as postage and waiting postage to all surcharges, then floors the
        // sum at zero.
        float totalMoney = tripState.getDetail().getStatus() + tripState.getDetail().getOffset() + tripState.getTotalSurcharge();
        if (totalMoney < 0) {
            totalMoney = 0;
        }
        return totalMoney;
    }

    public int getPromotionMoney() {
        int discountMoney = (int) tripState.feeValue;
        // In fixed mode the discount is feeValue cut to an int. In percent mode it uses postage
        // plus waiting postage without surcharges. Example: 80000 + 20000 at feeValue 15 gives
        // 15000.
        if (tripState.feeMode == TripBooking.FeeMode.PERCENT) {
            int totalMoney = tripState.getDetail().getStatus() + tripState.getDetail().getOffset();
            discountMoney = (int) (totalMoney * tripState.feeValue / 100);
        }
        // Stores the discount as the segment's amount on every call, including calls made only to
        // check whether it is positive.
        tripState.getSegmentRecord().amount = discountMoney;
        return discountMoney;
    }

    protected void initBlackboxHelper() {
        blackboxHelper = new ActivityHelper(mainActivity2);
    }

    public ActivityHelper getBlackboxHelper() {
        return blackboxHelper;
    }

    public boolean finishPayment() {
        // The finish button path finishes with no wallet selected.
        return tryFinish(null);
    }

    /**
     * Receives the amount entered in EditMoneyDialog. It sets it as the last segment's end point,
     * saves the segments, then refreshes postage, total and customer pay.
     */
    public void onPostageChanged(int price) {
        DriverState.TripSegment currentSegment = paymentData.getOrCreateLastSegment();
        currentSegment.setEndPoint(price);
        logTripTracking();
        // The displayed postage is rounded up by the fare calculator, while the stored end point
        // keeps the entered value.
        postageText.setText(AppUtils.formatNumber(FareCalculator.roundUpBy(mainActivity2.fareCalculator, currentSegment.getEndPoint())));

        totalMoneyText.setText(AppUtils.formatNumber(getTotalMoney()));
        if (customerPayText != null) {
            customerPayText.setValue(AppUtils.formatNumber(getCustomerPay()));
        }
    }

    protected void logTripTracking() {
        LogUtils.logDebug("PaymentFragmentInTaxi Lưu tracking: " + tripState.getDetail().getStatus());
        // Writes the trip's segments to TripTable.
        TripTable.updateSegments(mainActivity2, tripState);
    }

    protected void sendBleConfirm() {
        // The command id comes from an integer resource. The replies handled in handleSetDistance
        // and handleBleConfirm are matched against the same id.
        DriverCommandMessage bleEnabledMessage = new DriverCommandMessage(mainActivity2.getIntegerRes(R.integer.Payment_CONFIRM_DISTANCE_NOT_CONNECT_BLE),
                tripState.tripId, AppConfig.getInstance().lastLatLng);
        DriverCommandMessage.DriverLocationInfo locationInfo = new DriverCommandMessage.DriverLocationInfo();
        locationInfo.bleEnabled = mainActivity2.isBlackboxConnected();
        // Distance and time are read from the trip detail and serialized as JSON into extraInfo.
        locationInfo.routeDistance = tripState.getDetail().getCount();
        locationInfo.elapsedTime = tripState.getDetail().getStatus();
        locationInfo.setCoordinates(AppConfig.getInstance().lastLatLng);
        bleEnabledMessage.extraInfo = new Gson().toJson(locationInfo);
        bleEnabledMessage.setSendListener(((result, message) -> {
            // Only a successful send shows the confirmation toast; other results are silent.
            if (result == TcpPacket.SendResult.SENT_SUCCESS) {
                Toaster.show(mainActivity2, R.string.PaymentFragment_send_confirm_not_connect_ble);
            }
            return false;
        }));
        mainActivity2.sendMessage(bleEnabledMessage);
    }

    @Override
    public void onBackPressed() {
        mainActivity2.getPresenter().handleBack(false);
    }

    @Override
    public void onPreViewReady(View view) {
        super.onPreViewReady(view);
        mainActivity2 = (MainActivity) getActivity();
        // Registers this screen so the activity's back handling reaches onBackPressed, which
        // defers to the presenter.
        mainActivity2.setBackHandler(this);
        blackboxState = DriverStateStore.getDriverState();
        // Sets the paying-step flag; onChildAttached clears it again.
        tripState.setEventFlagBool(DriverSetting.DRIVER_STEP_PAYING, true);
        paymentData = tripState.getSegmentRecord();

        initFeeController();
        mainActivity2.setToolbarVisibility(View.VISIBLE);
        // When nextFragment is set, the segments are saved right away.
        if (nextFragment) {
            logTripTracking();
        }
        initBlackboxHelper();

        // A trip finished from the blackbox also clears the navigation.
        if (tripState.hasEventFlag(DriverSetting.CAR_FINISH_TRIP_FROM_BLACKBOX)) {
            mainActivity2.clearNavigation();
        }
    }

    protected boolean isBlackboxReady() {
        return mainActivity2.isBlackboxActive();
    }

    public void initFeeController() {
        // Replaces the watcher; frames reaching onXcEvent go to the new one from then on.
        feeController = new BlackboxTripWatcher(mainActivity2);
    }

    @Override
    public void initViews(View view) {
        // Payment views are bound first, so the money text views exist before any later refresh.
        bindPaymentViews(view);
        bindWallet(view);
        bindDistanceInfo(view);
    }

    public void bindFinishButton(View view) {
        final View btnFinish = view.findViewById(R.id.payment_finish);
        // Clears any earlier wallet choice, because the finish button path passes no wallet.
        selectedWallet = null;
        btnFinish.setOnClickListener((callback) -> finishPayment());
    }

    public void bindDistanceInfo(View parentView) {
        View view = parentView.findViewById(R.id.payment_distance_info_layout);
        if (view == null) {
            return;
        }

        // The distance is converted before formatting, for example 2500 becomes 2.5; a
        // non-positive distance shows "0".
        if (mainActivity2.getBooleanRes(R.bool.ENABLE_SHOW_DISTANCE_LAYOUT)) {
            UiUtils.setViewVisibility(view, View.VISIBLE);
            ExtendedTextViewValueWidget distanceTxt = (ExtendedTextViewValueWidget) parentView.findViewById(R.id.payment_distance_value);
            double routeDistance = tripState.getDetail().getCount();
            String value;
            if (routeDistance > 0) {
                value = AppUtils.vietnameseNumberFormat().format(routeDistance / 1000);
            } else {
                value = "0";
            }
            distanceTxt.setValueText(value);
        } else {
            UiUtils.setViewVisibility(view, View.GONE);
        }
    }

    public void bindEditPostage(View parentView) {
        // Editing is available only when ENABLE_EDIT_PAYMENT_MONEY is true; tapping the postage
        // row then opens EditMoneyDialog, which reports back to onPostageChanged.
        if (!mainActivity2.getBooleanRes(R.bool.ENABLE_EDIT_PAYMENT_MONEY)) {
            return;
        }
        parentView.findViewById(R.id.payment_trip_edit_postage_icon).setVisibility(View.VISIBLE);
        parentView.findViewById(R.id.payment_trip_postage_layout).setOnClickListener((callback) -> {
            final BaseDialog dialog = new EditMoneyDialog(mainActivity2, this::onPostageChanged);
            dialog.setGravity(Gravity.TOP | Gravity.CENTER);
            dialog.showDefault();
        });
    }

    public void bindPaymentViews(View parentView) {
        customerPayText = (ExtendedTextView) parentView.findViewById(R.id.payment_customer_pay);

        postageText = (ExtendedTextView) parentView.findViewById(R.id.payment_trip_postage);
        postageText.setText(AppUtils.formatNumber(tripState.getDetail().getStatus()));

        postageWaitText = (ExtendedTextView) parentView.findViewById(R.id.payment_trip_postage_wait);
        postageWaitText.setText(AppUtils.formatNumber(tripState.getDetail().getOffset()));

        // The fee callback built here reads totalMoneyText, which is assigned a few lines later;
        // this works because the callback runs only after the fee dialog closes.
        bindAdditionalFees(parentView);

        totalMoneyText = (ExtendedTextView) parentView.findViewById(R.id.payment_trip_total_money);
        totalMoneyText.setText(AppUtils.formatNumber(getTotalMoney()));
        totalMoneyText.setTextColor(ContextCompat.getColor(mainActivity2, R.drawable.payment_real_user_pay));
        // Decides between showing the promotion rows and hiding them.
        bindTotalMoney(parentView);
    }

    public void bindWallet(View parentView) {
        bindFinishButton(parentView);
        showWalletButton(parentView);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (mapController != null) {
            mapController.drawOnMap(mainActivity2.getMap());
        }
    }

    public void bindTotalMoney(View view) {
        // A positive promotion fills the promotion rows; zero or less hides them along with the
        // customer-pay row.
        if (getPromotionMoney() > 0) {
            bindPromotion(view);
        } else {
            bindPromotionSection(view);
        }
    }

    public void bindPromotionSection(View view) {
        UiUtils.hideView(view.findViewById(R.id.payment_trip_promotion_money_layout));
        UiUtils.hideView(view.findViewById(R.id.payment_trip_promotion_money_divider));
        UiUtils.hideView(view.findViewById(R.id.payment_trip_layout_customer_pay));
        UiUtils.hideView(view.findViewById(R.id.payment_trip_divider_bottom));
    }

    public void bindAdditionalFees(View parentView) {
        // Ignores the list it receives and rebuilds everything from tripState.
        tripFeesCallback = (fees) -> {
            bindAdditionalFee(parentView);
            totalMoneyText.setText(AppUtils.formatNumber(getTotalMoney()));
            if (customerPayText != null) {
                customerPayText.setValue(AppUtils.formatNumber(getCustomerPay()));
            }
        };
        bindAdditionalFee(parentView);
    }

    protected void bindAdditionalFee(View parentView) {
        View feeLayout = parentView.findViewById(R.id.payment_trip_additional_fee_layout);
        // When CAR_HIDE_ADD_PRICE is set, the whole section is hidden and no click listeners are
        // attached.
        if (mainActivity2.getBooleanRes(R.bool.CAR_HIDE_ADD_PRICE)) {
            feeLayout.setVisibility(View.GONE);
            return;
        }

        feeLayout.setOnClickListener((callback) -> showAdditionalFeeFragment());
        ListView feeListView = (NestedListView) parentView.findViewById(R.id.payment_trip_additional_fee_listview);
        feeListView.setOnItemClickListener((p, v, i, id) -> showAdditionalFeeFragment());
        ExtendedTextViewValueWidget zeroFeeTextView = (ExtendedTextViewValueWidget) parentView.findViewById(R.id.payment_trip_additional_fee_title);
        View feeBackground = parentView.findViewById(R.id.payment_trip_additional_fee_layout_bkg);
        // With no surcharges the list is hidden and the title shows a formatted zero; otherwise a
        // new adapter is built on every call.
        if (!tripState.hasSurcharges()) {
            UiUtils.hideView(feeListView);
            UiUtils.showView(feeBackground);
            zeroFeeTextView.setValueText(getString(R.string.format_money_string, "0"));
        } else {
            UiUtils.showView(feeListView);
            UiUtils.hideView(feeBackground);
            feeListView.setAdapter(new FeeAdapter(tripState.getSurcharges()));
        }
    }

    /**
     * Xử lý khi có sự kiện đối tượng chuyến đi
     *
     * @param id     Định danh sự kiện
     * @param object Đối tượng sự kiện gửi về
     */
    @Override
    public synchronized <T> void onEvent2(int id, T object) {
        // Event 1012 shows the offline-mode notice, and event 1010 rebuilds the fee watcher; other
        // ids are ignored.
        if (id == 1012) {
            SimpleDialog dialog = new SimpleDialog(mainActivity2, R.string.runable_mode_notice_offline_mode);
            mainActivity2.showDialogInstance(dialog);
        } else if (id == 1010) {
            initFeeController();
        }
    }

    @Override
    public synchronized void onTeEvent(TcpPacket message) {
        // Routing uses the enum's ordinal, so reordering the MessageType constants would send
        // packets to the wrong handler.
        switch (message.messageType.ordinal()) {
            case 27:
                onPaymentSuccess(message);
                break;
            case 30:
                handleSetDistance(message);
                break;
            case 32:
                handleBleConfirm(message);
                break;
            default:
                break;
        }
    }

    protected void onPaymentSuccess(TcpPacket message) {
        FlaggedText result = (FlaggedText) message.getMessage();
        // Acceptance raises the driver's trip count, sends the done confirmation and forwards to
        // the app, in that order.
        if (result.enabled) { // Chấp nhận
            final NavigationUserActivity activity = mainActivity2;
            UserDao.incrementTripNumber(activity, activity.getDriverUser(), tripState.pendingCode);
            mainActivity2.sendMessage(new ConfirmDonePacket(tripState.tripId, AppConfig.getInstance().lastLatLng));
            mainActivity2.forwardToApp(null);

            if (selectedWallet != null) {
                // After one second the amount due is recomputed and the payment type is looked up
                // by the wallet's type ordinal and launched.
                new Handler().postDelayed(() -> {
                    selectedWallet.amount = (int) getCustomerPay();
                    LogUtils.logDebug("Thực hiện thanh toán");
                    LogUtils.logDetailed(selectedWallet);
                    ((WalletInfo.PaymentType) AppUtils.enumAt(WalletInfo.PaymentType.class, selectedWallet.type)).launch(mainActivity2, selectedWallet);
                }, 1000);
            }
        } else {
            // A refusal only shows a toast and leaves the screen open.
            Toaster.show(mainActivity2, R.string.finish_operator_not_finish);
        }
    }

    protected void handleSetDistance(TcpPacket message) {
        JsonPayload result = (JsonPayload) message.getMessage();
        // Only replies whose kind matches the confirm command are acted on.
        if (result.kind == mainActivity2.getIntegerRes(R.integer.Payment_CONFIRM_DISTANCE_NOT_CONNECT_BLE)) {
            showConfirmResult(result);
        }
    }

    protected void showConfirmResult(JsonPayload result) {
        JsonPayload.JsonPayloadResult value = result.parseJson();
        // Passes the parsed result code to the trip's CONFIRM_PAYMENT action.
        tripState.getDetail().execute(TripStateHandler.TripAction.CONFIRM_PAYMENT, value.code);
    }

    protected void showNotBleDialog(CommandAck result) {
        // Shows a toast only; the ack's contents are not read.
        Toaster.show(mainActivity2, R.string.passenger_return_confirm_finish_when_not_ble);
    }

    protected void handleBleConfirm(TcpPacket message) {
        CommandAck result = (CommandAck) message.getMessage();
        // Acks for other commands are ignored.
        if (result.commandId == mainActivity2.getIntegerRes(R.integer.Payment_CONFIRM_DISTANCE_NOT_CONNECT_BLE)) {
            showNotBleDialog(result);
        }
    }

    @Override
    public synchronized <T> void onXcEvent(BlackBoxFrame message) {
        // feeController is set in onPreViewReady, so frames arriving before that would find it
        // null.
        feeController.onEvent(message);
    }

    @Override
    public void updateBluetoothState(int deviceType, int connectionState) {
        // A repeated state is ignored. Example: two updates with the same state run the branch
        // below only once.
        if (blackboxState == connectionState) {
            return;
        }
        blackboxState = connectionState;

        // Reconnecting to the blackbox leaves through onBackPressed; any other state calls
        // onReset.
        if (connectionState == BlackboxState.BLACKBOX_CONNECTED.ordinal() && mainActivity2.isBlackboxConnected()) {
            onBackPressed();
        } else {
            onReset();
        }
    }

    /**
     * Empty hook for subclasses; here a disconnect does nothing.
     */
    protected void onReset() {
    }

    @Override
    public void onChildAttached(BaseFragment fragment) {
        super.onChildAttached(fragment);
        // tripState is null-checked here, since a child can attach when no trip state exists.
        if (tripState != null) {
            tripState.setEventFlagBool(DriverSetting.DRIVER_STEP_PAYING, false);
        }
    }

    /**
     * Only stores the wallet and reports whether the blackbox is active; it sends nothing.
     */
    public boolean startPayment(WalletInfo walletInfo) {
        selectedWallet = walletInfo;
        return isBlackboxReady();
    }

    protected boolean canFinish() {
        // When the watcher is off and a guest is on board, it shows an alert whose click resumes
        // the watcher, and finishing is refused.
        if (!feeController.isEnabled() && DriverStateStore.hasGuest()) {
            final SimpleDialog dialog = new SimpleDialog(mainActivity2, R.string.payment_allow_finish_when_has_user_alert);
            dialog.setOnClickListener((View.OnClickListener) (callback) -> feeController.resume());
            mainActivity2.showDialogInstance(dialog);
            return false;
        }
        return true;
    }

    public boolean tryFinish(WalletInfo walletInfo) {
        // A refused check returns before the wallet is stored.
        if (!canFinish()) {
            return false;
        }
        return startPayment(walletInfo);
    }

    protected WalletInfo getSelectedWallet() {
        // Returns the first enabled method whose type is not 0, or null when none qualifies.
        List<WalletInfo> walletInfoList = PaymentAppLauncher.getEnabledPaymentMethods(mainActivity2);
        for (int i = 0; i < walletInfoList.size(); i++) {
            WalletInfo walletInfo = walletInfoList.get(i);
            if (walletInfo.type != 0) {
                return walletInfo;
            }
        }
        return null;
    }
}
