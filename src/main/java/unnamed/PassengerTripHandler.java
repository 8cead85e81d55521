/*
 * Receives server packets during a passenger trip and turns them into changes on the
 * PassengerFragment and on the DriverState taken from it. onTeEvent is synchronized, so one
 * handler instance processes one packet at a time, and it picks a private handler by MessageType
 * ordinal. Some handlers drop packets that do not match the current trip or a pending request.
 * showMissTrip builds or reuses the outgoing miss-trip request.
 */
package unnamed;

import android.text.TextUtils;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.MainActivityHelper;
import com.peltafen.sdriver.main.common.TripStatus;
import com.peltafen.widget.notify.NotifyItem;

import java.util.UUID;

public class PassengerTripHandler implements ServerMessageListener {
    protected DriverState session;
    protected MainActivity activity;
    protected PassengerFragment trip;
    /**
     * Result of the last finish answer; true once the server accepted the end of the trip.
     */
    public boolean finished;

    public PassengerTripHandler(PassengerFragment trip) {
        this.activity = trip.mainActivity;
        this.trip = trip;
        this.session = trip.getTripState();
    }

    /**
     * Ignores the ack unless a MISS_TRIP request is still held as a task result in the session.
     */
    @MessageHandler(message = MessageType.ACK_MISS_TRIP)
    private void onMissTripAck(TcpPacket packet) {
        BaseMessage message = session.getTaskResult(MessageType.MISS_TRIP);
        if (message == null) {
            return;
        }
        SimpleResponse response = (SimpleResponse) packet.getMessage();
        trip.showFinishAlert(response.token, R.string.trip_finsh_misstrip_success);
    }

    @Override
    public void onIndexedTeEvent(int what, TcpPacket pendingMessage) {
    }

    @Override
    public synchronized void onTeEvent(TcpPacket packet) {
        // dispatch by MessageType ordinal
        switch (packet.messageType.ordinal()) {
            // Case numbers are MessageType ordinals, so reordering that enum changes which handler
            // runs; unlisted types are ignored.
            case 27:
                onFinishTrip(packet);
                break;
            case 48:
                onMissTripAck(packet);
                break;
            case 30:
                trip.forwardTripMessage(packet);
                break;
            case 32:
                forwardToTrip(packet);
                break;
            case 49:
                onMissCar(packet);
                break;
            case 53:
                onOperatorCall(packet);
                break;
            case 37:
                onForwardText(packet);
                break;
            case 45:
                onConfirmDone(packet);
                break;
        }
    }

    public void onIgnored(TcpPacket packet) {

    }

    protected void forwardToTrip(TcpPacket packet) {
        trip.handleTripMessage(packet);
    }

    /**
     * Sends the trip's end with the meter's fare (DONE, built from the trip's segments). The
     * server's answer closes the trip in onFinishTrip, which opens the chosen wallet.
     */
    public boolean calculateFare() {
        return trip.getClockController().executeCurrent();
    }

    public void releaseResources() {
        trip.clockController.release();
    }

    private void onFinishTrip(TcpPacket packet) {
        finished = ((FlaggedText) packet.getMessage()).enabled;

        // The trip count is bumped and the confirm packet sent before the status moves to PAYMENT,
        // and the status is set before the refresh, so the views already show PAYMENT.
        if (finished) {
            UserDao.incrementTripNumber(this.activity, this.activity.getDriverUser(), this.session.pendingCode);
            this.activity.sendMessage(new ConfirmDonePacket(session.tripId, AppConfig.getInstance().lastLatLng));
            this.session.setTripStatus(this.activity, TripStatus.PAYMENT);
            this.activity.refreshViews(new Object[0]);

            if (trip.operatorInfo != null) {
                WalletInfo.Channel callChannel = (WalletInfo.Channel) AppUtils.enumAt(WalletInfo.Channel.class, trip.operatorInfo.channel);
                callChannel.open(activity, trip.operatorInfo);
            }
        } else {
            Toaster.show(activity, R.string.finish_operator_not_finish);
        }
    }

    private void onMissCar(TcpPacket packet) {
        CodeItem response = (CodeItem) packet.getMessage();

        // Packets whose key is not the current trip id are dropped before any vibration or alert.
        if (!activity.isCurrentTripId(response.key)) {
            return;
        }

        MainActivityHelper.vibrate(activity, MessageType.MISS_CAR);
        trip.showTripMissed(response.key, R.string.trip_finsh_miss_car_alert, false);
    }

    private void onOperatorCall(TcpPacket packet) {
        UserAccount response = (UserAccount) packet.getMessage();

        // Only operator calls reset the screen; calls from other roles are ignored.
        if (response.role == UserAccount.UserRole.OPERATOR) {
            activity.resetScreen(new Object[]{packet.extra});
        }
    }

    private void onConfirmDone(TcpPacket packet) {
        TripEnd response = (TripEnd) packet.getMessage();

        // Only ordinals 0 and 3 of the reason enum act: 0 shows the confirmation dialog and hides
        // the call button, 3 shows the miss-car alert, and the others do nothing.
        int reason = response.reason.ordinal();
        if (reason == 0) {
            trip.showOverlay(new SimpleDialog(activity, R.string.trip_confirm_operator_confirm_done));
            trip.hideCallButton();
        } else if (reason == 3) {
            trip.showMissCarAlert(R.string.trip_finsh_miss_car_alert);
        }
    }

    @MessageHandler(index = 2642, message = MessageType.FORWARD_TEXT)
    public void onForwardText(TcpPacket packet) {
        TextMessage response = (TextMessage) packet.getMessage();
        TextMessage.UnitMessage parsed = response.parse();
        // TextUtils.isEmpty is true for null as well as for empty text, so both are logged and
        // dropped.
        if (TextUtils.isEmpty(parsed.message)) {
            LogUtils.logDebug("Passenger doForwardTextMessage nội dung message rỗng");
            return;
        }
        activity.forwardText(NotifyItem.create(parsed.message));
    }

    /**
     * Reuses the MissTripMessage already held in the session, if there is one, so a resend keeps
     * its book id and timeout listener; otherwise it builds a new one.
     */
    protected void showMissTrip() {
        BaseMessage message = session.getTaskResult(MessageType.MISS_TRIP);
        MissTripMessage request = null;
        if (message != null && message instanceof MissTripMessage) {
            request = (MissTripMessage) message;
        }
        if (request == null) {
            request = new MissTripMessage(session.tripId, AppConfig.getInstance().lastLatLng);
            // The session label becomes the book id. A missing label is created and written to the
            // trip table first, and it is stored in the session only after that succeeds. A failed
            // write therefore shows a toast, sends nothing and leaves the next call to try again.
            if (TextUtils.isEmpty(session.label)) {
                String id = UUID.randomUUID().toString();
                if (!TripTable.updateNewBookId(activity, id, session.tripId)) {
                    Toaster.show(activity, R.string.PassengerFragment_error_create_new_book_ID);
                    return;
                }
                session.label = id;
            }
            request.bookId = session.label;
            request.setTimeoutListener(new TimeoutListener(this));
        }
        // Read on every send, including reused requests, so a changed setting takes effect on
        // resend.
        request.finishBook = SettingManager.getSettingBoolean("FINISH_BOOK_WHEN_MISS");
        activity.sendMessage(request);
    }

}
