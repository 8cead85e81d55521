/*
 * Drives the screen where a driver waits for an operator to confirm a trip offer. When the views
 * are bound, confirmOrWaitNetwork sends an accepting ConfirmTripPacket at once if the network is
 * up. Otherwise it starts a short countdown that sends the packet on the first tick that finds a
 * connection. Server replies come in through onTeEvent. handleCancelResponse turns the reply
 * status into a cancel dialog, a move to the pickup screen, or a failure message, and
 * onBookRejected records a rejection reason. checkRejectedBook guards sending and response
 * handling by checking the trip's cancel state and any stored operator-cancel packet. The
 * remaining time travels from newInstance through the arguments into the trip's timeout when the
 * view is ready.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.peltafen.base.base.AlertPlayer;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.main.BaseMapFragment;
import com.peltafen.sdriver.main.DriverStateStore;
import com.peltafen.sdriver.main.MainActivityHelper;
import com.peltafen.sdriver.main.common.BaseTripFragment;
import com.peltafen.sdriver.main.common.CancelState;
import com.peltafen.sdriver.main.common.TripStatusCountdownTimer;
import com.peltafen.sdriver.main.common.TripStatus;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.FromAddressLayout;
import com.peltafen.widget.IconTextButton;
import com.google.android.gms.maps.GoogleMap;

public class ConfirmTripFragment extends BaseTripFragment implements View.OnClickListener {
    protected IconTextButton cancelButton, okButton;
    private ConfirmTimeoutTimer timer;
    /**
     * Set from a rejection packet's extra. getCancelMessage casts it to String and uses the
     * operator-cancel text while it is null.
     */
    private Object cancelReason;
    /**
     * Read from the arguments in onCreate and written into tripState.timeoutSeconds in
     * onPreViewReady.
     */
    private int remainTime;

    private void sendAckConfirm() {
        // The operator chose this driver: the trip goes on to the pickup screen.
        tripState.markGoing(mainActivity);
        mainActivity.getPresenter().showMainFragment(true);
    }

    /**
     * Whatever the parameter is called, its value is stored under "remainTime", the key that
     * onCreate reads back.
     */
    protected static Bundle createArgumentsWithTitle(@LayoutRes int layoutId, int trip_id_booking) {
        Bundle argument = BaseFragment.createArgumentsNoMenu(TripStatus.WAIT_OPR_CONFIRM.getId(), -1, layoutId);
        argument.putInt("remainTime", trip_id_booking);
        return argument;
    }


    private void bindDistanceLayout(View parent) {
        FromAddressLayout distanceLayout = (FromAddressLayout) parent.findViewById(R.id.OperatorConfirmFragment_from_distance_layout);
        // Layouts without the distance row skip this binding instead of failing.
        if (distanceLayout == null) {
            return;
        }
        distanceLayout.setIconWithTint(R.drawable.ic_distance, R.color.marker_start);
        distanceLayout.nameText.setText(R.string.trip_confirm_recommend_distance_title);
        distanceLayout.locationView.setVisibility(View.GONE);
        distanceLayout.getAddressView().setText(formatDistance(tripState.distance));
        distanceLayout.setVisibility(View.VISIBLE);
    }

    public static ConfirmTripFragment newInstance(int trip_id_booking) {
        ConfirmTripFragment fragment = new ConfirmTripFragment();
        fragment.setArguments(createArgumentsWithTitle(R.layout.trip_operator_confirm_layout, trip_id_booking));
        return fragment;
    }

    @Override
    protected void initNoMapHelper() {
        setMapHelper(new ConfirmMapCallback());
    }

    /**
     * Shows a progress dialog and then builds an accepting packet with the last known location.
     * The packet is sent only when checkRejectedBook finds the trip still valid, with an
     * OwnerCallback on this fragment as its state listener.
     */
    public void sendConfirmRequest() {
        DialogHelper.showProgress(mainActivity, R.string.invited_confirm_alert_dialog);
        ConfirmTripPacket request = new ConfirmTripPacket.Builder()
                .setAccepted(true)
                .setLocation(AppConfig.getInstance().lastLatLng)
                .setId(tripState.tripId)
                .setReason(ConfirmTripPacket.Reason.NONE)
                .build();
        request.timeout = tripState.getTimeoutSeconds();
        // When this returns true, checkRejectedBook has already shown its own dialog, so nothing
        // more is done here.
        if (checkRejectedBook(tripState) == false) {
            request.setStateListener(new OwnerCallback(this));
            mainActivity.sendTcp(request);

        }

    }


    public void confirmOrWaitNetwork() {
        if (DriverStateStore.isNetworkConnected()) {
            sendConfirmRequest();
        } else {
            DialogHelper.showProgress(mainActivity, R.string.waiting_connected_network);
            // The two values are passed as the countdown's timeout and step. onTick retries the
            // confirm while the window lasts, and onFinish reports failure if the network is still
            // down when it ends.
            int time = 3000;
            int interval = 300;
            timer = new ConfirmTimeoutTimer(time, interval);
            timer.start();
        }

    }

    /**
     * Called for event 40 from onEvent2. Any network-wait timer is stopped first so that it cannot
     * send an accept after this decline.
     */
    public void sendCancelRequest() {

        if (checkRejectedBook(tripState)) {
            return;
        }
        // The timer is null when the confirm was sent straight away without waiting for the
        // network.
        if (timer != null) {
            timer.cancel();
        }
        ConfirmTripPacket request = new ConfirmTripPacket.Builder()
                .setAccepted(false)
                .setLocation(AppConfig.getInstance().lastLatLng)
                .setId(tripState.tripId)
                .setReason(ConfirmTripPacket.Reason.NONE)
                .build();
        mainActivity.sendTcp(request);
    }

    public String getCancelMessage() {
        String message = (cancelReason == null) ? getString(R.string.operator_cancel_title) : (String) cancelReason;
        return message;
    }

    protected void showAcceptedFeedback() {
        // The pickup address is spoken only in DISTANCE mode, when a speaker exists and the
        // setting is on; every other case plays the success sound.
        if (tripState.displayMode == TripBooking.TripOfferDisplayMode.DISTANCE && mainActivity.getSpeaker() != null && SettingManager.getSettingBoolean("SPEEK_ADDRESS_AFTER_RECEIVED_TRIP")) {
            mainActivity.getSpeaker().speak(tripState.fromAddress.address);
        } else {
            MainActivityHelper.playSoundWithCompletion(mainActivity, R.raw.nhan_cuoc_thanh_cong, null);
        }
    }

    @Override
    protected ExtendedTextView bindTextView(View parent, int textViewRes) {
        // When the resource flag is off, the notes view is hidden but still returned, so callers
        // get the same reference either way.
        if (mainActivity.getBooleanRes(R.bool.CONFIRM_ENABLE_SHOW_NOTE)) {
            return super.bindTextView(parent, textViewRes);
        }
        ExtendedTextView textView = (ExtendedTextView) parent.findViewById(textViewRes);
        UiUtils.hideView(textView);
        return textView;
    }

    @Override
    public void initViews(View parent) {
        bindFromAddressClickable(parent, R.id.OperatorConfirmFragment_from_layout);
        bindTextView(parent, R.id.trip_notes);
        cancelButton = (IconTextButton) parent.findViewById(R.id.trip_confirm_cancel_btn);
        cancelButton.setOnClickListener(this);
        okButton = (IconTextButton) parent.findViewById(R.id.trip_confirm_ok_btn);
        okButton.setOnClickListener(this);
        // The confirm request is started as soon as the views are bound, before either button is
        // pressed.
        confirmOrWaitNetwork();
        bindTripStatus(R.string.trip_confirm_alert_for_user, R.id.OperatorConfirmFragment_alert_unitsource_trip);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.trip_confirm_cancel_btn) {
            onConfirmAction(false);
        } else if (id == R.id.trip_confirm_ok_btn) {
            onConfirmAction(true);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt gives 0 when the key is absent, which would become the trip timeout in
        // onPreViewReady.
        this.remainTime = getArguments().getInt("remainTime");
    }

    @Override
    public boolean isAllowProcessContent() {
        // The base result is discarded; content is allowed only while checkRejectedBook finds the
        // trip valid, and that check shows a dialog otherwise.
        super.isAllowProcessContent();
        return (checkRejectedBook(tripState) == false);

    }

    @Override
    protected void initDefaultMapHelper() {
        initNoMapHelper();
    }


    /**
     * Handles every reply to a confirm or decline, not only cancellations, and branches on the
     * decoded status.
     */
    private void handleCancelResponse(TcpPacket packet) {
        AckConfirmTrip cancelResponse = (AckConfirmTrip) packet.getMessage();
        // Dismissing first also removes the progress dialog that sendConfirmRequest opened.
        mainActivity.dismissAllDialogs();
        if (checkRejectedBook(tripState)) {
            return;
        }
        AckConfirmTrip.Status status = AppUtils.enumAt(AckConfirmTrip.Status.class, cancelResponse.statusCode);

        if (status == status.CANCEL_SUCCESSFUL) {
            SimpleDialog.show(mainActivity, R.string.operator_cancel_title);
        } else if (status == status.SELECTED) {
            AlertPlayer.dismissAlert(mainActivity);
            showAcceptedFeedback();
            sendAckConfirm();
        } else {
            // The server's message is preferred; an empty one falls back to the string resource
            // tied to the status.
            String cancelMessage = TextUtils.isEmpty(cancelResponse.message) ? mainActivity.getResources().getString(status.getStringRes()) : cancelResponse.message;
            MainActivityHelper.playSoundWithCompletion(mainActivity, R.raw.nhan_cuoc_that_bai, null);
            SimpleDialog.show(mainActivity, cancelMessage);
        }

    }

    public boolean checkRejectedBook(DriverState trip) {

        // Any cancel state other than NONE, or a missing trip, counts as rejected and shows the
        // invalid-trip dialog.
        if (trip == null || trip.cancelState != CancelState.NONE) {
            LogUtils.logDebug("isRejectedBook: Cuốc bị hủy hoặc lái xe khác đã nhận trip : " + trip);
            SimpleDialog.show(mainActivity, R.string.trip_confirm_cancel_when_invalide_trip);
            return true;
        }

        UserAccount user;
        // A stored operator-cancel packet that carries a message also counts as rejected, and its
        // text is shown in the dialog.
        TcpPacket rejectedPacket = trip.getTaskState(MessageType.OPERATOR_CANCEL);

        if (rejectedPacket != null && rejectedPacket.getMessage() != null) {
            user = (UserAccount) rejectedPacket.getMessage();
            LogUtils.logDebug("isRejectedBook: " + user.password);
            SimpleDialog.show(mainActivity, user.password);
            return true;
        }
        return false;
    }

    /**
     * The reason is always recorded for later use by getCancelMessage, but the alert plays only
     * while an ACK_CONFIRM_TRIP acknowledgement is still pending.
     */
    public void onBookRejected(TcpPacket packet) {
        cancelReason = packet.extra;
        if (mainActivity.getTimeoutManager().isAckPending(MessageType.ACK_CONFIRM_TRIP)) {
            MainActivityHelper.playSoundWithCompletion(mainActivity, R.raw.nhan_cuoc_that_bai, null);
            SimpleDialog.show(mainActivity, cancelReason);

        }
    }

    @Override
    public void onPreViewReady(View view) {
        super.onPreViewReady(view);
        tripState.markWaitOperatorConfirm(mainActivity);
        tripState.timeoutSeconds = remainTime;
    }

    @Override
    public synchronized <T> void onEvent2(int event, T value) {
        if (event == 40) {
            sendCancelRequest();
        }
    }

    @Override
    public void onControllerDestroyed(Object param) {
        // The over-time dialog shows once the operator deadline (start time plus the timeout and
        // its extension, in milliseconds) has passed.
        long durationMiliseconds = System.currentTimeMillis() - tripState.startTimeMillis;
        // The elapsed seconds are used only in the log line; the check below compares the clock
        // with the deadline value directly.
        long durationSeconds = durationMiliseconds / 1000;
        long oprWaitingTimeExt = tripState.getOperatorTimeoutMillis(mainActivity);
        LogUtils.logDebug("Operator createdTime : " + tripState.startTimeMillis + ";  detalTime: " + durationSeconds + "; OprWaitTime: " + tripState.getTimeoutSeconds() + "; oprWaitingTimeExt: " + oprWaitingTimeExt);
        if (System.currentTimeMillis() > oprWaitingTimeExt) {
            SimpleDialog.show(mainActivity, R.string.trip_confirm_over_time);
        }
    }

    @Override
    protected FromAddressLayout bindFromAddressClickable(View parent, @IdRes int fromLocationRes) {
        // DISTANCE mode binds the origin without the clickable variant, and ADDRESS_DISTANCE also
        // fills the distance row before the clickable binding.
        if (tripState.displayMode == TripBooking.TripOfferDisplayMode.DISTANCE) {
            return super.bindFromAddress(parent, fromLocationRes);

        } else if (tripState.displayMode == TripBooking.TripOfferDisplayMode.ADDRESS_DISTANCE) {
            bindDistanceLayout(parent);
            return super.bindFromAddressClickable(parent, fromLocationRes);

        } else {
            return super.bindFromAddressClickable(parent, fromLocationRes);
        }
    }

    public void onConfirmAction(boolean isOK) {

        // Nothing is sent when no operator is connected, so both buttons do nothing in that state.
        if (!mainActivity.hasConnectedOperator()) {
            return;
        }
        if (isOK) {
            sendConfirmRequest();
        } else {
            // Declining sends the same request with accepted set to false, then goes back to the
            // wait screen.
            ConfirmTripPacket request = new ConfirmTripPacket.Builder()
                    .setAccepted(false)
                    .setLocation(AppConfig.getInstance().lastLatLng)
                    .setId(tripState.tripId)
                    .setReason(ConfirmTripPacket.Reason.NONE)
                    .build();
            mainActivity.sendTcp(request);
            // The screen resets right after sending, without waiting for the server's reply to the
            // decline.
            mainActivity.resetScreen();
        }
    }

    @Override
    public synchronized void onTeEvent(TcpPacket packet) {
        // message types are matched by their ordinal
        switch (packet.messageType.ordinal()) {
            case 26:
                handleCancelResponse(packet);
                break;
            case 53:
                onBookRejected(packet);
                break;
            default:
                // do nothing
                break;
        }
    }

    @Override
    public synchronized void onIndexedTeEvent(int event, TcpPacket packet) {
        // A timed-out packet is sent again only for one message type, matched by its ordinal;
        // other timeouts are ignored.
        if (event == ServerMessageListener.EventType.TIMEOUT.ordinal()) {
            BaseMessage message = (BaseMessage) packet.getMessage();
            if (message.getType().ordinal() == 3) {
                mainActivity.sendTcp(message);
            }
        }
    }

    @Override
    public void onChildAttached(BaseFragment child) {
        super.onChildAttached(child);
        // Attaching a child screen stops the network-wait timer so that no confirm is sent behind
        // it, and releases the route presenter.
        if (timer != null) {
            timer.cancel();
        }
        if (mapHelper instanceof ConfirmMapCallback) {

            ((ConfirmMapCallback) mapHelper).release();
        }

    }

    /**
     * Polls the network while the trip stays in the operator-confirm status, so that a confirm
     * delayed by a lost connection is still sent.
     */
    public class ConfirmTimeoutTimer extends TripStatusCountdownTimer {

        public ConfirmTimeoutTimer(long timeout, long step) {
            super(TripStatus.WAIT_OPR_CONFIRM.getId(), timeout, step);
        }

        /** True while the trip is still in this timer's status. */
        boolean matchesTrip(DriverState trip) {
            return trip != null && trip.getStatusId() == tripStatusId;
        }

        @Override
        public void onFinish() {

            // The waiting progress dialog is closed before the trip check, so it goes away even
            // when the trip has moved on.
            mainActivity.dismissAllDialogs();
            if (!matchesTrip(tripState)) {
                return;
            }
            // The toast appears only if the network is still down when the countdown runs out.
            if (DriverStateStore.isNetworkConnected() == false) {
                Toaster.show(mainActivity, R.string.no_connected_server);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (matchesTrip(tripState)) {
                LogUtils.logDebug("doConfirmTripMessage: thực hiện trong TimeoutConfirmTrip");
                if (DriverStateStore.isNetworkConnected()) {
                    // Cancelling before sending keeps later ticks from sending the confirm a
                    // second time.
                    cancel();
                    sendConfirmRequest();
                }
            } else {
                // Once the trip has left this status, the countdown stops without sending
                // anything.
                cancel();
            }
        }
    }

    private class ConfirmMapCallback extends BaseMapFragment.NoMapHelper implements ApiResponseCallback {
        private RouteController mapCallbackPresenter;

        @Override
        public void onMapLoaded(@NonNull final GoogleMap googleMap) {
            super.onMapLoaded(googleMap);
            // The presenter is created once per callback and reused on later map-ready calls.
            // Each init*MapHelper call installs a new callback, which starts with no presenter.
            if (mapCallbackPresenter == null) {
                mapCallbackPresenter = new RouteController(mainActivity, this, false);
            }
            mapCallbackPresenter.routeFromState(tripState);
        }

        @Override
        public <T> void onResult(int event, T value) {
        }

        /** Stops the route presenter from showing its progress over a child screen. */
        void release() {
            if (mapCallbackPresenter != null) {
                mapCallbackPresenter.setEnabled(false);
            }
        }
    }
}
