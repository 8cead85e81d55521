/*
 * Receives packets from the blackbox connection and routes each one by message type. New trips go
 * to a NewTripHandler queue, and status acks update the wait screen and drive a relogin retry
 * counter. Forwarded operator text becomes a notification, and command acks raise an error toast
 * or a logout. Around-trip and lineup messages go to listeners that views register, and a packet
 * whose listener is unset is dropped. The retry counter is shared by handleUpdateStatusAck and
 * handleReloginRetry, and -1 marks that logout has already been triggered.
 */
package com.peltafen.sdriver.main.wait;

import android.os.Handler;
import android.text.TextUtils;

import com.peltafen.sdriver.login.LeaveAccountType;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.notify.NotifyItem;

import unnamed.ValueConsumer;
import unnamed.TripBooking;
import unnamed.CommandAck;
import unnamed.CommandData;
import unnamed.CommandMapping;
import unnamed.ServerMessageListener;
import unnamed.ItemListMessage;
import unnamed.LocationRecord;
import unnamed.LogUtils;
import unnamed.MessageType;
import unnamed.MiscUtil;
import unnamed.NewTripHandler;
import unnamed.TcpPacket;
import unnamed.R;
import unnamed.SettingManager;
import unnamed.TextMessage;
import unnamed.Toaster;
import unnamed.UiUtils;

/**
 * Bộ nhận thông điệp từ blackbox
 */
public class TripWaitMessageHandler implements ServerMessageListener {

    protected MainActivity activity;
    protected Handler handler;
    protected SettingManager.TripFlagsConfig session;
    private TripWaitScreen waitScreen;

    /**
     * Receives each AROUND_TRIP record; while null, those records are dropped.
     */
    private ValueConsumer<LocationRecord> lineupListener;
    /**
     * Receives each ACK_UPDATE_LINEUP_STATE list; while null, those lists are dropped.
     */
    private ValueConsumer<ItemListMessage> tripListener;
    protected NewTripHandler messageQueue;

    private final int maxRetries = 3;
    /**
     * Counts relogin attempts. Example: four status acks that carry a label raise it 0→1→2→3→4,
     * and the next ack sees 4 > 3 and logs out. -1 means logout has already happened and stops
     * further handling.
     */
    private byte retryCount = 0;

    public TripWaitMessageHandler(TripWaitScreen screen) {
        waitScreen = screen;
        activity = waitScreen.getMainActivity();
        session = SettingManager.getBlackboxStatusConfig();
        messageQueue = createMessageQueue();
    }

    @Override
    public void onIndexedTeEvent(int event, TcpPacket p) {
    }

    @Override
    public void onTeEvent(TcpPacket p) {
        // Message types not listed here are ignored.
        switch (p.messageType) {
            case NEW_TRIP: {
                messageQueue.onNewTripMessage(p);
                break;
            }
            case ACK_UPDATE_STATE: {
                handleUpdateStatus(p);
                break;
            }
            case ACK_DRIVER_CMD: {
                handleAckDriverCommand(p);
                break;
            }
            case FORWARD_TEXT: {
                handleForwardText(p);
                break;
            }
            case AROUND_TRIP: {
                notifyLineupListener(p);
                break;
            }
            case ACK_UPDATE_LINEUP_STATE: {
                notifyTripListener(p);
                break;
            }
            case OPERATOR_CANCEL: {
                // Drops every pending callback and message on the handler, if one has been set.
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                break;
            }
        }
    }

    public void setTripListener(ValueConsumer<ItemListMessage> listener) {
        tripListener = listener;
    }

    public void notifyTripListener(TcpPacket p) {
        if (tripListener == null) {
            return;
        }

        ItemListMessage itemListMessage = (ItemListMessage) p.getMessage();
        tripListener.accept(itemListMessage);
    }

    public void handleUpdateStatus(TcpPacket p) {
        CommandData commandData = (CommandData) p.getMessage();

        // The screen is updated before the retry check, so it still sees the ack even when that
        // check then logs out.
        waitScreen.onStatusUpdate(commandData);
        handleUpdateStatusAck(commandData);
    }

    /**
     * Called from the constructor once activity is set, so an override can use activity but runs
     * before its own subclass fields are initialized.
     */
    public NewTripHandler createMessageQueue() {
        return new NewTripHandler(activity);
    }

    /**
     * Hàm xử lý gói tin với mã 2642 trả về
     * với message gửi từ operator đến các phương tiện
     *
     * @param p Gói tin từ 2642
     */
    @CommandMapping(index = 2642, message = MessageType.FORWARD_TEXT)
    public void handleForwardText(TcpPacket p) {
        TextMessage message = (TextMessage) p.getMessage();
        // Only text whose source equals the SERVER role ordinal is shown; empty text is logged and
        // dropped.
        TextMessage.UnitMessage data = message.parse();

        // chỉ thông báo chat từ operator
        if (data.unitSource != TripBooking.TripRole.SERVER.ordinal()) {
            return;
        }

        if (TextUtils.isEmpty(data.message)) {
            LogUtils.logDebug("TripWait doForwardTextMessage nội dung message rỗng");
            return;
        }

        NotifyItem notify = NotifyItem.create(data.message);
        activity.forwardText(notify);
    }

    /**
     * Xử lý phản hồi của server cho lệnh tài xế đã gửi
     *
     * @param p Gói tin phản hồi lệnh
     */
    @CommandMapping(message = MessageType.ACK_DRIVER_CMD)
    protected void handleAckDriverCommand(TcpPacket p) {
        CommandAck ack = (CommandAck) p.getMessage();

        // Command ids are compared with integer resources, so changing an id means changing the
        // resource.
        if (ack.commandId == activity.getIntegerRes(R.integer.TripWait_SENT_READY_BUSY_STATE_COMMAND_TYPE)) {
            if (!ack.received) {
                Toaster.show(activity, R.string.trip_confirm_operator_receive_command_error);

            } else {
                TripWaitScreen screen = waitScreen;
                // A positive busy/ready ack goes to the screen's state command handler only when
                // both exist; otherwise it is dropped without notice.
                if (screen != null && screen.getStateCommandHandler() != null) {
                    waitScreen.getStateCommandHandler().onBusyAck(ack);
                }
            }
        } else if (ack.commandId == activity.getIntegerRes(R.integer.TRIP_WAIT_DEVICE_USE_FAKE_LOCATION)) {
            // This logs out only when the device allows mock locations.
            if (UiUtils.isMockLocationEnabled(activity)) {
                activity.forwardToApp(LeaveAccountType.ENABLE_MOCK_LOCATION);
            }
        }
    }

    /**
     * Chuyển thông tin chuyến đi xung quanh cho listener
     *
     * @param p Thông điệp là locationRecord
     */
    public void notifyLineupListener(TcpPacket p) {
        if (lineupListener == null) {
            return;
        }

        LocationRecord locationRecord = (LocationRecord) p.getMessage();
        lineupListener.accept(locationRecord);
    }

    public void handleReloginRetry() {
        // Shares the counter with handleUpdateStatusAck; once it is -1 this check is false, so the
        // logout is not repeated.
        if (retryCount > maxRetries) {
            LogUtils.logDebug("doAckReloginMessage2698: để xử lý lỗi của server khi trả về trạng thái driverstep = 2 nhưng vẫn gửi bookid");
            retryCount = -1;
            activity.logout(LeaveAccountType.WORKED_OUT);
        }
    }

    private void handleUpdateStatusAck(CommandData data) {
        // đăng xuất
        if (retryCount == -1) {
            // Logout was already triggered by an earlier ack or by handleReloginRetry.
            return;
        }

        if (retryCount > maxRetries) {
            LogUtils.logDebug("doAckUpdateStatusMessage: để xử lý lỗi của server khi trả về trạng thái driverstep = 2 nhưng vẫn gửi bookid");
            retryCount = -1;
            activity.logout(LeaveAccountType.WORKED_OUT);

        } else if (!TextUtils.isEmpty(data.label)) {
            // nếu có bookid cũ thì vào lấy lại book cũ
            LogUtils.logDebug(MiscUtil.newBuilder("doAckUpdateStatusMessage: kết nối để lấy lại book cũ bookId: ")
                    .append(data.label).toString());
            // Counts this attempt and marks a relogin as pending in the timeout manager; an ack
            // without a label leaves the counter unchanged.
            retryCount++;
            activity.getTimeoutManager().markReloginPending();
        }
    }

    public void setLineupListener(ValueConsumer<LocationRecord> listener) {
        this.lineupListener = listener;
    }
}
