/*
 * Receives server TCP packets for the driver screen and turns each into UI, trip or session
 * actions. onMessage first lets MessageTimeoutManager consume a matching pending acknowledgement
 * and gives labelled packets to the current trip. It then marks the network connected and calls
 * routeMessage, which switches on the MessageType ordinal. Most handlers check that the packet's
 * id matches the current trip and then pass it to the current fragment through onTeEvent. The
 * handlers for relogin, logout and operator logout change session state, and these can move the
 * driver offline or back to login. processMessage holds back every packet except ACK_RELOGIN while
 * DisconnectHandler is relogging in, and restarts the timeout manager's counters for each packet
 * it lets through.
 */
package com.peltafen.sdriver.main;

import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.peltafen.parcelable.ReloginModel;
import com.peltafen.sdriver.general.BindingProvider;
import com.peltafen.sdriver.login.LeaveAccountType;
import com.peltafen.sdriver.main.common.DataExportThread;
import com.peltafen.sdriver.main.common.Refreshable;
import com.peltafen.widget.notify.NotifyItem;

import unnamed.ReloginPacket;
import com.peltafen.base.base.ActivityResultListener;
import unnamed.AlertMessage;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.AppPreferences;
import unnamed.BaseMessage;
import unnamed.BaseMessageProcessor;
import unnamed.TripBooking;
import unnamed.CommandData;
import unnamed.CommandMapping;
import unnamed.ConnectionManager;
import unnamed.ConnectionStatus;
import unnamed.DeviceSettings;
import unnamed.Flag;
import unnamed.JsonPayload;
import unnamed.Labeled;
import unnamed.LabeledFlag;
import unnamed.LogUtils;
import unnamed.MessageType;
import unnamed.MiscUtil;
import unnamed.NotifyMessage;
import unnamed.TcpPacket;
import unnamed.OperatorCatched;
import unnamed.PublicMessageHandler;
import unnamed.R;
import unnamed.ReloginMessage;
import unnamed.RemoveBookConfirm;
import unnamed.SessionStore;
import unnamed.SosHandler;
import unnamed.StringPair;
import unnamed.TcpClient;
import unnamed.TextMessage;
import unnamed.Toaster;
import unnamed.TrafficJamHandler;
import unnamed.DriverState;
import unnamed.ConfirmTripPacket;
import unnamed.TripTable;
import unnamed.UserAccount;
import unnamed.UserDao;

public class DriverMessageHandler extends BaseMessageProcessor {

    /**
     * Owning screen; nearly every handler reads its trip, user, current fragment and state store.
     */
    protected MainActivity activity;
    /**
     * Drives relogin after connection state changes; its processing flag gates processMessage.
     */
    private DisconnectHandler sessionHelper;
    /**
     * Wall-clock time of the last packet that processMessage accepted.
     */
    public long lastMessageTime;
    /**
     * Same instance the activity exposes, so pending acks and timers here are shared with the
     * activity.
     */
    private MessageTimeoutManager messageManager;

    /**
     * The activity's timeout manager must already exist, because it is fetched once here and never
     * refreshed.
     */
    public DriverMessageHandler(MainActivity activity){
        super(activity);
        this.activity = activity;
        sessionHelper = new DisconnectHandler(this.activity);
        messageManager = this.activity.getTimeoutManager();
    }

    @Override
    public void onMessage(TcpPacket pk2) {
        MessageType type = pk2.messageType;
        if(type != MessageType.ACK_UPDATE_STATE){
            if (messageManager.cancelAck(type)) return;
            dispatchToListener(pk2);
        }
        // Nhận được ACK từ server -> đồng nghĩa là có kết nối mạng
        activity.getStateStore().setNetworkState(NetworkInfo.State.CONNECTED);
        routeMessage(pk2);
    }

    @Override
    protected synchronized void processMessage(TcpPacket pk2) {
        LogUtils.logTcp(pk2);
        // Đang relogin nên tạm thời không xử lý message
        if(sessionHelper.processing && pk2.messageType != MessageType.ACK_RELOGIN) {
            LogUtils.logDebug("Đang relogin nên không xử lý message này: " + pk2.messageType);
            return; // Không xử lý message nếu đang xử lý relogin mà không phải là ACK_RELOGIN
        }
        lastMessageTime = System.currentTimeMillis();
        // Zeroes the ack-wait and relogin counters, so the 15 s ack timeout in tick is measured
        // from the last accepted packet.
        messageManager.resetTimers();
        postMessage(pk2);
    }

    /**
     * Only Labeled messages whose label resolves to the current trip reach it; a null from
     * getTripIfSame means another trip, and the packet is skipped.
     */
    public void dispatchToListener(TcpPacket pk2) {
        if (pk2.getMessage() instanceof Labeled) {
            Labeled labeledMsg = (Labeled) pk2.getMessage();
            DriverState invoker = activity.getTripIfSame(labeledMsg.getLabel());
            if (invoker != null) {
                invoker.putTaskState(pk2);
            }
        }
    }

    @CommandMapping(index = 2603, message = MessageType.ACK_CONFIRM_TRIP)
    public void onConfirmTrip(TcpPacket pk2) {
        activity.getCurrentFragment().onTeEvent(pk2);
    }

    @CommandMapping(index = 2610, message = MessageType.ACK_DRIVER_CANCEL)
    public void onDriverCancel(TcpPacket pk2) {
        LabeledFlag flagMessage = (LabeledFlag) pk2.getMessage();
        if (!activity.isCurrentTripId(flagMessage.label)) {
            return;
        }
        activity.getCurrentFragment().onTeEvent(pk2);
    }

    @CommandMapping(index = 2614, message = MessageType.ACK_DRIVER_CMD)
    public void onDriverCmd(TcpPacket pk2) {
        activity.getCurrentFragment().onTeEvent(pk2);
    }

    @CommandMapping(index = 2647, message = MessageType.ACK_INVITE)
    public void onInvite(TcpPacket pk2) {
        activity.getCurrentFragment().onTeEvent(pk2);
    }

    @CommandMapping(index = 2696, message = MessageType.ACK_LOGOUT)
    public void onLogout(TcpPacket pk2) {
        Flag flag = (Flag) pk2.getMessage();
        try {
            activity.getDriverUser().loggedOut = true;
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // enabled means the server accepted. The stop time is saved before leaving, otherwise a
        // toast says logout was refused.
        if (flag.enabled) {
            AppPreferences.setDriverStopAppTime(System.currentTimeMillis());
            activity.logout(LeaveAccountType.DRIVER_LOGOUT);
        } else {
            Toaster.show(activity, R.string.not_logout);
        }
    }

    @Override
    public boolean isConnected() {
        return activity.isNetworkAvailable();
    }

    @CommandMapping(index = 2698, message = MessageType.ACK_RELOGIN)
    public synchronized void onRelogin(TcpPacket pk2) {
        ReloginPacket msg = (ReloginPacket) pk2.getMessage();
        // Đăng nhập thất bại -> báo lỗi cho người dùng
        if (!msg.hasSession) {
            activity.getStateStore().setNetworkState(NetworkInfo.State.DISCONNECTED);
            String errorMessage;
            if (msg.sessionKey != null) {
                errorMessage = new String(msg.sessionKey, AppUtils.utf8Charset());
            } else {
                errorMessage = activity.getString(R.string.relogin_ack_relogin_fail);
            }
            LogUtils.logDebug(errorMessage);
            // Offline mode is preferred when allowed, so the driver keeps the screen instead of
            // being sent to login.
            if (MainActivityHelper.canUseOffline(activity)) {
                goOffline(errorMessage);
            } else {
                activity.logoutWithMessage(LeaveAccountType.OPERATOR_LOGOUT, errorMessage);
            }
            return;
        }

        // The packet's key becomes the cipher key before any later step, including the early
        // returns below.
        SessionStore.setCipherKey(pk2.key);
        ReloginModel model = msg.toReloginModel();
        DriverState newTrip = activity.getTrip();
        // Id chuyến server trả về khác id đang lưu -> cập nhật id rồi gửi relogin lại
        if (newTrip != null && newTrip.hasEventFlag(DriverState.TripEvent.AUTO_CREATE_TRIP) && AppUtils.isUuid(model.message)
                &&
                !newTrip.tripId.equalsIgnoreCase(model.message)) {
            TripTable.updateNewBookId(activity, model.message, newTrip.tripId);
            newTrip.tripId = model.message;
            boolean isGuid = ConnectionManager.getInstance().sessionKey == null;
            BaseMessage message = ReloginMessage.create(activity.getDriverUser(), newTrip, isGuid);
            message.resend = true;
            messageManager.sendWithAck(message, R.string.reconnect_relogin_wait);
            return;
        }

        // Kiểm tra checksum của session key trước khi lưu.
        if (msg.hasSessionKey()) {
            // A checksum mismatch returns before sessionHelper.reset and before trip restore. The
            // session key received here is not stored.
            if (!msg.checksumMatches(model.retryCount)) {
                LogUtils.logDebug("Lỗi sai checksum sessionKey");
                return;
            }
            ConnectionManager.getInstance().sessionKey = msg.sessionKey;
        }
        sessionHelper.reset();
        // When the server reports an active trip, it replaces the current one with a trip rebuilt
        // from the relogin model and saved flags.
        if (model.tripInfo != null && model.tripInfo.enabled) {
            newTrip = new DriverState(null);
            newTrip.restoreFromRelogin(activity, model, activity.getDriverUser().id);
            newTrip.loadFlagsFromPrefs();
            activity.setTrip(newTrip);
        }
        // Applied to either the rebuilt trip or the existing one, then the trip status view is
        // redrawn.
        if (newTrip != null) {
            newTrip.applyReloginModel(activity,
                    model);
            newTrip.tripStatus.restoreView(activity, newTrip, false);
        }
        if (activity.getTimeoutManager() != null) {
            // Clears the pending ACK_RELOGIN entry, its countdown, progress dialog and queued
            // timeout.
            activity.getTimeoutManager().cancelAck(pk2.messageType);
        }
    }

    @CommandMapping(index = 2601, message = MessageType.ACK_UPDATE_STATE)
    public void onUpdateState(TcpPacket pk2) {
        // Order matters: guest and event values, route config with the packet timestamp, settings,
        // alerts, then proximity. This way the fragment sees updated state.
        CommandData cmd = (CommandData) pk2.getMessage();
        activity.getStateStore().updateGuestFromServer(cmd.kind);
        activity.getStateStore().setEventValue(cmd.extra);
        MainActivityHelper.storeRouteConfig(cmd, pk2.timestamp);
        MainActivityHelper.saveSettings(activity, cmd);
        activity.getAlertController().onCommand(cmd);
        activity.getProximityTracker().handleRequest(pk2);
        // Forwarded to the fragment only when it is visible and implements ActivityResultListener.
        if (activity.isFragmentVisible() &&
                activity.getCurrentFragment() instanceof ActivityResultListener)
            activity.getCurrentFragment().onTeEvent(pk2);
    }

    @CommandMapping(index = 2607, message = MessageType.CONFIRM_DONE)
    public void onConfirmDone(TcpPacket pk2) {
        activity.getCurrentFragment().onTeEvent(pk2);
    }

    @CommandMapping(index = 2642, message = MessageType.FORWARD_TEXT)
    public void onForwardText(TcpPacket pk2) {
        TextMessage textMessage = (TextMessage) pk2.getMessage();
        // Text whose parsed message is empty is ignored.
        if (TextUtils.isEmpty(textMessage.parse().message)) return;
        activity.getCurrentFragment().onTeEvent(pk2);
    }

    @CommandMapping(index = 2693, message = MessageType.INVOKE_RELOGIN)
    public void onInvokeRelogin(TcpPacket pk2) {
        // Only sets a flag. The next tick clears the session and throws INVOKE_RELOGIN on the
        // worker thread.
        messageManager.markReloginPending();
    }

    public void onTripRequest(TcpPacket pk2) {
        TripBooking broadcast = (TripBooking) pk2.getMessage();
        // A busy device answers with a refusal and the request never reaches the UI.
        if (rejectIfBusy(broadcast)) return;
        activity.wakeScreen();
        activity.getCurrentFragment().onTeEvent(pk2);
    }

    public void onOperatorCancel(TcpPacket pk2) {
        UserAccount operatorCancelMessage = (UserAccount) pk2.getMessage();
        // For this message the token field carries the trip id and the password field carries the
        // cancel text.
        if (!activity.isCurrentTripId(
                operatorCancelMessage.token)) {
            return;
        }
        String message = operatorCancelMessage.password;
        if (message == null || message.isEmpty()) {
            message = activity.getString(R.string.operator_cancel_title);
            // The default title is written back into the message and copied to pk2.extra, so the
            // fragment reads the same text from either place.
            operatorCancelMessage.password = message;
        }
        pk2.extra = message;
        MainActivityHelper.vibrate(activity, MessageType.OPERATOR_CANCEL);
        activity.getCurrentFragment().onTeEvent(pk2);
    }

    public void onPassThrough(TcpPacket pk2) {
        OperatorCatched desc = (OperatorCatched) pk2.getMessage();
        if (!activity.isCurrentTripId(desc.label)) {
            return;
        }
        activity.getCurrentFragment().onTeEvent(pk2);
    }

    public void onRelayMessage(TcpPacket pk2) {
        JsonPayload desc = (JsonPayload) pk2.getMessage();
        if (!activity.isCurrentTripId(desc.label)) {
            return;
        }
        activity.getCurrentFragment().onTeEvent(pk2);
    }

    public void onOperatorLogout(TcpPacket pk2) {
        // deviceId carries the logout text shown to the driver or passed to the offline event.
        DeviceSettings msg = (DeviceSettings) pk2.getMessage();
        activity.getStateStore().setNetworkState(NetworkInfo.State.DISCONNECTED);
        if (MainActivityHelper.canUseOffline(activity)) {
            goOffline(msg.deviceId);
        } else {
            activity.logoutWithMessage(LeaveAccountType.OPERATOR_LOGOUT, msg.deviceId);
        }
    }

    public void onTripRemoved(TcpPacket pk2) {
        // Without a trip, nothing is sent. With one, the removal is confirmed for the current trip
        // id even when the removed id differs.
        if (!activity.hasTrip()) return;
        activity.sendMessage(new RemoveBookConfirm(activity.getTrip().tripId));
        StringPair message = (StringPair) pk2.getMessage();
        // The alert text, trip number update and delayed close apply only when the removed trip is
        // the current, started one.
        if (activity.isCurrentTripId(message.first)
                && activity.getTrip().hasStarted()) {
            if (TextUtils.isEmpty(message.second)) {
                message.second = activity.getString(R.string.trip_removed_alert);
            }
            // A positive pendingCode is the amount added to the driver's trip number. Zero or
            // negative adds nothing.
            if (activity.getTrip().pendingCode > 0) {
                UserDao.incrementTripNumber(activity, activity.getDriverUser(), activity.getTrip().pendingCode);
            }
            // Đợi 2s rồi mới đóng alert.
            new Handler().postDelayed(() -> {
                activity.dismissAllDialogs();
            }, 2000);
        }
    }

    public void onTripStatus(TcpPacket pk2) {
        NotifyMessage notify = (NotifyMessage) pk2.getMessage();
        NotifyItem item = notify.toNotifyItem();
        // The notification is tagged IN_TRIP only when a current trip exists and has started,
        // otherwise OUT_TRIP.
        if (activity.getTrip() != null && activity.getTrip().hasStarted()) {
            item.status = NotifyItem.TripStatus.IN_TRIP;
        } else {
            item.status = NotifyItem.TripStatus.OUT_TRIP;
        }
        activity.addNotification(item, pk2.messageType);
    }

    public void routeMessage(TcpPacket pk2) {
        // The activity sees every routed packet before the type-specific handling.
        activity.onMessageReceived(pk2);
        // Các case là ordinal của MessageType
        switch (pk2.messageType.ordinal()) {
            case 24:
                onUpdateState(pk2);
                break;
            case 25:
                onTripRequest(pk2);
                break;
            case 26:
                onConfirmTrip(pk2);
                break;
            case 27:
                onConfirmDone(pk2);
                break;
            case 28:
                activity.getCurrentFragment().onTeEvent(pk2);
                break;
            case 29:
                onDriverCancel(pk2);
                break;
            case 30:
                onRelayMessage(pk2);
                break;
            case 31:
                onTripStatus(pk2);
                break;
            case 32:
                onDriverCmd(pk2);
                break;
            case 33:
                PublicMessageHandler.getInstance(activity).handle(pk2);
                break;
            case 34:
                dispatchAlert(pk2);
                break;
            case 35:
                onTripRemoved(pk2);
                break;
            case 36:
                activity.getCurrentFragment().onTeEvent(pk2);
                break;
            case 37:
                onForwardText(pk2);
                break;
            case 38:
                onPassThrough(pk2);
                break;
            case 39:
                activity.getCurrentFragment().onTeEvent(pk2);
                break;
            case 40:
                // The proximity tracker gets the event before the fragment.
                activity.getProximityTracker().dispatchEvent(pk2);
                activity.getCurrentFragment().onTeEvent(pk2);
                break;
            case 42:
                onInvite(pk2);
                break;
            case 43:
                activity.getCurrentFragment().onTeEvent(pk2);
                break;
            case 44:
                activity.getCurrentFragment().onTeEvent(pk2);
                break;
            case 45:
                activity.getCurrentFragment().onTeEvent(pk2);
                break;
            case 46:
                // Handled on its own thread so the export does not block routing.
                new DataExportThread(activity, pk2).start();
                break;
            case 47:
                onInvokeRelogin(pk2);
                break;
            case 48:
                activity.getCurrentFragment().onTeEvent(pk2);
                break;
            case 49:
                activity.getCurrentFragment().onTeEvent(pk2);
                break;
            case 50:
                onLogout(pk2);
                break;
            case 51:
                onOperatorLogout(pk2);
                break;
            case 52:
                onRelogin(pk2);
                break;
            case 53:
                onOperatorCancel(pk2);
                break;
            default:
                break;
        }
    }

    private void dispatchAlert(TcpPacket pk2) {
        // Only SOS and TRAFFIC_JAM alerts are handled; any other alert type is dropped.
        AlertMessage.AlertType type = ((AlertMessage) pk2.getMessage()).alertType;
        if (type == AlertMessage.AlertType.SOS)
            SosHandler.getInstance(activity).handle(pk2);
        else if (type == AlertMessage.AlertType.TRAFFIC_JAM)
            TrafficJamHandler.getInstance(activity).handle(pk2);
    }

    @Override
    protected void onFlush() {
        try {
            if (activity != null && !activity.isFinishing()) {
                if (activity.getCurrentFragment() instanceof Refreshable) {
                    ((Refreshable) activity.getCurrentFragment()).refresh();
                } else {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            LogUtils.logException("", e);
        }
    }

    @WorkerThread
    @Override
    public void onStateChanged(NetworkInfo.State state, TcpPacket pk2) {
        // createStateMessage clears all pending acks and timers. It reuses a ReloginMessage
        // carried by the packet or builds a fresh one. resend is forced off before the helper
        // takes over.
        ReloginMessage msg = messageManager.createStateMessage(state, pk2);
        msg.resend = false;
        sessionHelper.processRelogin(msg);
    }

    private boolean rejectIfBusy(TripBooking message) {
        // Checks run in priority order: an inactive driver is BUSY, then an existing trip is
        // IN_TRIP, then a BindingProvider fragment supplies its own reason. NONE means the request
        // is accepted.
        ConfirmTripPacket.Reason reason = ConfirmTripPacket.Reason.NONE;
        if (!activity.getDriverUser().isActive()) {
            reason = ConfirmTripPacket.Reason.BUSY;
        } else if (activity.hasTrip()) {
            reason = ConfirmTripPacket.Reason.IN_TRIP;
        } else if (activity.getCurrentFragment() instanceof BindingProvider) {
            reason = ((BindingProvider) activity.getCurrentFragment()).getBinding();
        }
        if (reason != ConfirmTripPacket.Reason.NONE) {
            LogUtils.logDebug("Thiết bị đang ở trạng thái bận:\n" +
                    "Active:" + activity.getDriverUser().isActive() + "\n" +
                    "Has Trip: " + activity.hasTrip() + "\n" +
                    "main.getCurrentFragment(): " + activity.getCurrentFragment().getClass().getSimpleName() + " reason = " + reason);
            // The refusal echoes the request's trip id and timeout so the server can match it.
            ConfirmTripPacket response = new ConfirmTripPacket.Builder()
                    .setAccepted(false)
                    .setId(message.tripId)
                    .setTimeout(message.timeoutSeconds)
                    .setReason(reason)
                    .build();
            activity.sendMessage(response);
            return true;
        }
        return false;
    }

    private void goOffline(Object extras) {
        // Runs only while the driver is online, so repeated calls do not resend event 1012 or stop
        // the client twice.
        if (activity.getDriverUser().isOnline()) {
            activity.getDriverUser().setConnectionStatus(ConnectionStatus.OFFLINE);
            activity.getCurrentFragment().onEvent2(1012, extras);
            TcpClient.getInstance().stopRunning();
        }
    }
}
