/*
 * Connects the main activity to the black box service over BlackBoxBus. Outgoing requests are
 * posted as ValueHolder wrappers, and incoming frames and service commands arrive through the two
 * @Subscribe onEvent methods on the main thread. A single currentRequest holds the request waiting
 * for a reply, and the Handler runs poll or reconnect tasks for it. A matching frame cancels those
 * tasks and hands the reply to the request's listener, while other frames go to the activity and
 * then to routeEvent. ServiceCommand updates are copied into connectionState, which drives dialogs
 * through BluetoothStateHandler and the state store through onConnectionChanged. The constructor
 * registers on the bus, so unregister must be called to stop delivery.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.StringRes;

import com.peltafen.base.base.AlertPlayer;
import com.peltafen.module.blackbox.BlackBoxBus;
import com.peltafen.module.blackbox.BlackBoxService;
import com.peltafen.module.blackbox.BlackBoxServiceModel;
import com.peltafen.module.blackbox.BlackboxState;
import com.peltafen.module.blackbox.BlackBoxPrefs;
import com.peltafen.module.blackbox.ServiceCommand;
import com.peltafen.sdriver.main.DriverStateStore;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.MainActivityHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BlackBoxConnection implements BlackBoxConnector, TimeListener {

    protected MainActivity activity;
    protected BlackBoxServiceModel serviceModel;

    /**
     * A reused wrapper for sendRequest: the same ValueHolder is posted again with a new value on
     * each call, whereas sendMessage wraps every request in a new one.
     */
    protected ValueHolder pendingMessage;
    /**
     * The request whose reply onEvent(BlackBoxFrame) matches by response type; null while nothing
     * is awaited.
     */
    private AbstractRequest currentRequest;

    /**
     * Holds the last ServiceCommand values received from the service: flags feed
     * BluetoothStateHandler, and action is what getConnectionState returns.
     */
    protected ServiceCommand connectionState = new ServiceCommand();
    /**
     * Set to true on the first BLACKBOX_CONNECTED and never cleared in this class, so wasConnected
     * reports whether a connection has ever happened.
     */
    private boolean connected = false;
    /**
     * confirmed starts as true; onConnectionChanged and setConnectionState overwrite it, and
     * isConnected needs it together with BLACKBOX_CONNECTED.
     */
    protected StatusFlags connectionStatus;
    protected BluetoothStateHandler stateHandler;
    protected BlackBoxPrefs.BluetoothConfig bluetoothInfo;
    protected Location lastLocation;
    /**
     * A scratch Location, refilled from each ack packet before it is compared with lastLocation.
     */
    private Location expectedLocation;
    /**
     * Wall-clock millis of the last ack, though onTimeUpdate overwrites it with the value it is
     * given.
     */
    private long lastAckTime = 0;
    Handler handler;
    /**
     * Built once here and posted again by onSignalChanged whenever no SpeedListener fragment is
     * resumed.
     */
    private BlackBoxServiceEvent checkConnectionCommand;

    public BlackBoxConnection(MainActivity activity) {
        this.activity = activity;
        serviceModel = new BlackBoxServiceModel();
        serviceModel.description = activity.getDriverUser().vehiclePlate;
        serviceModel.name = activity.getDriverUser().operatorInfo.xnCode;
        // Enabled only when the proximity tracker's configured state equals 3.
        serviceModel.enabled = activity.getProximityTracker().getConfig().state == 3;
        // Starts disconnected, so the first ServiceCommand with a different action triggers
        // onConnectionChanged.
        this.connectionState.action = BlackboxState.BLACKBOX_DISCONNECT;
        expectedLocation = new Location(TerminalType.BLACKBOX.name());
        expectedLocation.setTime(System.currentTimeMillis());
        lastAckTime = System.currentTimeMillis();
        this.connectionStatus = new StatusFlags();
        connectionStatus.confirmed = true;
        stateHandler = new BluetoothStateHandler();
        // Tied to the constructing thread's looper. handleResponse, onEvent and cancelPending
        // clear all of its callbacks, not only those of one request.
        handler = new Handler();
        bluetoothInfo = BlackBoxPrefs.getBluetoothConfig(activity);
        // Registers both @Subscribe methods; unregister must balance this.
        BlackBoxBus.register(this);
        checkConnectionCommand = new BlackBoxServiceEvent(BlackBoxServiceEvent.MessageType.CHECK_CONNECTION, Integer.valueOf(3000));
    }
    /**
     * Only a request that expects a response becomes currentRequest, so a request without one
     * never intercepts frames. The BlackboxPollTask is queued in both cases.
     */
    private void postRequest(AbstractRequest request) {
        if (request.getResponse() != null)
            currentRequest = request;
        handler.post(new BlackboxPollTask(this, request));
    }

    @Override
    public void handleResponse(AbstractRequest request) {
        if (request == null) return;

        // Hủy bỏ các yêu cầu đang thực hiện
        handler.removeCallbacksAndMessages(null);
        currentRequest = null;

        // Resets the request so it counts as unanswered again: connected=false lets onEvent accept
        // a reply, and counter starts again from zero.
        request.connected = false;
        request.counter = 0;

        // A PING retry goes through dispatchRequest and ReconnectRunnable; every other type is
        // queued again through postRequest with a BlackboxPollTask.
        if (request.getType() == BlackBoxMessageType.PING)
            dispatchRequest(request);
        else postRequest(request);
    }

    @Override
    public boolean sendRequest(AbstractRequest request) {
        // Refused only while the service's flags field equals exactly 262144.
        if (connectionState.flags == 262144) return false;
        if (pendingMessage == null)
            pendingMessage = new ValueHolder(request);
        else
            pendingMessage.setValue(request);
        // Unlike sendMessage, this posts without checking the connection action and without
        // incrementing counter.
        BlackBoxBus.post(pendingMessage);
        return true;
    }

    @Override
    public void connect() {
        startService();
    }

    /**
     * Acts only when the request has a listener. Unless the listener reports it should close, it
     * receives a TIMEOUT error tagged PING. currentRequest is then dropped so later frames route
     * normally. Without a listener nothing changes.
     */
    public void onRequestTimeout(AbstractRequest request) {
        AbstractRequest.ConnectionListener connectionListener = request.getListener();
        if (connectionListener != null) {
            if (!connectionListener.shouldClose(activity))
                connectionListener.onError(activity, AbstractRequest.ResultCode.TIMEOUT, BlackBoxMessageType.PING);
            currentRequest = null;
            return;
        }
    }

    /**
     * Marks the request as answered, so onEvent drops a late matching frame. The listener then
     * receives TIMEOUT with the request's own type; with no listener, the type goes to the current
     * fragment through notifyState.
     */
    public void onRequestFailed(AbstractRequest request) {
        request.connected = true;
        AbstractRequest.ConnectionListener connectionListener = request.getListener();
        if (connectionListener != null) {
            if (connectionListener.shouldClose(activity))
                return;
            connectionListener.onError(activity, AbstractRequest.ResultCode.TIMEOUT, request.getType());
        }
        else
            notifyState(request.getType());
    }

    @Override
    public void unregister() {
        BlackBoxBus.unregister(this);
    }

    public StatusFlags getConnectionStatus() {
        return connectionStatus;
    }

    /**
     * Returns AppPreferences.isDeveloper(). checkXncode, checkPlate and validateAck use it to
     * decide whether to adopt the box's values and show a summary toast.
     */
    public boolean isBluetoothEnabled() {
        return AppPreferences.isDeveloper();
    }

    /**
     * Any action other than BLACKBOX_CONNECTED, including intermediate states, starts or restarts
     * the service.
     */
    public void reconnectIfNeeded() {
        if (connectionState.action != BlackboxState.BLACKBOX_CONNECTED)
            connect();
    }

    /**
     * The serviceModel travels under KEY_TRANSFER in both branches. A fresh start launches
     * BlackBoxService through startNotificationService, while a service that is already running
     * gets the intent inside a RESTART_WORKING event, with the current name and description.
     */
    public void startService() {
        Intent intent = new Intent();
        intent.putExtra("KEY_TRANSFER", serviceModel);
        if (!DeviceUtils.isServiceRunning(activity, BlackBoxService.class)) {
            intent.setComponent(new ComponentName(activity.getApplicationContext(), BlackBoxService.class));
            activity.startNotificationService(intent);
            LogUtils.logDebug("startService blackbox mã xí nghiệp = " + serviceModel.name
                    + ";Biển số xe = " + serviceModel.description);
        } else {
            LogUtils.logDebug("startWorking blackbox mã xí nghiệp = " + serviceModel.name
                    + ";Biển số xe = " + serviceModel.description);
            sendCommand(new BlackBoxServiceEvent(BlackBoxServiceEvent.MessageType.RESTART_WORKING, intent));
        }
    }

    /**
     * A frame answers currentRequest only when its type equals the request's expected response.
     * The first such reply cancels pending Handler tasks and reaches the listener once, because
     * setListener(null) detaches it. Only PING requests are cleared here; others stay current but
     * have no listener left. Frames that match no listener, or no request, go to dispatchEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BlackBoxFrame message) {
        if (currentRequest != null && currentRequest.getResponse() == message.type) {
            // A second reply to a request that is already answered is dropped completely, without
            // being dispatched.
            if (currentRequest.connected)
                return;
            currentRequest.connected = true;
            handler.removeCallbacksAndMessages(null);
            AbstractRequest.ConnectionListener connectionListener = currentRequest.getListener();
            if (connectionListener != null) {
                if (!connectionListener.shouldClose(activity))
                    connectionListener.onReply(activity, message);
                currentRequest.setListener(null);
                if (currentRequest.getType() == BlackBoxMessageType.PING)
                    currentRequest = null;
                return;
            }
        }
        dispatchEvent(message);
    }

    /**
     * Delivered only when the current fragment implements StateCallback and is resumed; otherwise
     * the type is discarded.
     */
    protected void notifyState(BlackBoxMessageType messageType) {
        if (activity.getCurrentFragment() instanceof StateCallback
                    && activity.getCurrentFragment().isResumed())
            ((StateCallback) activity.getCurrentFragment()).onStateChanged(messageType);
    }

    @Override
    public boolean sendMessage(AbstractRequest request) {
        // Refused unless connected. Each send increments counter, which handleResponse resets to
        // 0.
        if (connectionState.action != BlackboxState.BLACKBOX_CONNECTED)
            return false;
        request.counter++;
        BlackBoxBus.post(new ValueHolder(request));
        return true;
    }

    /**
     * Unlike postRequest, this sets currentRequest even when the request has no response type.
     */
    public void dispatchRequest(AbstractRequest request) {
        currentRequest = request;
        handler.post(new ReconnectRunnable(this, request));
    }

    /**
     * The activity sees every dispatched frame first, and then routeEvent handles it by type.
     */
    public void dispatchEvent(BlackBoxFrame message) {
        activity.forwardToApp(message);
        routeEvent(message);
    }

    @Override
    public void onConnectClicked() {
        if (!MainActivityHelper.canUseOffline(activity))
            return;

        // Lấy thông tin thiết bị mới nhất
        BlackBoxPrefs.BluetoothConfig bluetoothInfo = BlackBoxPrefs.getBluetoothConfig(activity);

        // Trường hợp chưa chọn thiết bị
        if (TextUtils.isEmpty(bluetoothInfo.address)) {
            Toaster.show(activity, Integer.valueOf(R.string.blackbox_choice_bluetooth_module));
            activity.showBluetoothDialog();
            return;
        }

        // Kiểm tra bluetooth đã được bật
        if (!DeviceUtils.isBluetoothEnabled(activity)) {
            activity.sendBbMessage(new BlackBoxServiceEvent(BlackBoxServiceEvent.MessageType.ENABLE_BLUETOOTH));
            return;
        }
        // Compares the stored int with enum ordinals. When connected it only names the device;
        // HW_TURN_OFF triggers a new connect(); any other state only shows the connecting toast.
        int state = DriverStateStore.getBlackboxState();
        if (state == BlackboxState.BLACKBOX_CONNECTED.ordinal()) {
            // thông báo tên thiết bị đã được kết nối nếu bluetooth đang được kết nối

            String deviceName = bluetoothInfo.name;
            // Uses the address when the saved device has no name.
            if (TextUtils.isEmpty(deviceName))
                deviceName = bluetoothInfo.address;
            Toaster.show(activity, activity.getString(R.string.
                    blackbox_connected_with_device_alert, deviceName));
        } else if (state == BlackboxState.HW_TURN_OFF.ordinal()) {
            Toaster.show(activity, Integer.valueOf(R.string.blackbox_connecting_start_alert));
            connect();
        } else {
            Toaster.show(activity, Integer.valueOf(R.string.blackbox_connecting_alert));
        }
    }

    /**
     * Clears every queued Handler task and marks the current request as answered, so onEvent
     * discards a later reply to it.
     */
    public void cancelPending(BlackBoxMessageType requestType) {
        handler.removeCallbacksAndMessages(null);
        if (currentRequest != null)
            currentRequest.connected = true;
    }

    @Override
    public boolean wasConnected() {
        return connected;
    }

    /**
     * Any result other than CORRECTLY_XNCODE shows a dialog with the driver's code and the box's
     * username. In developer mode the username replaces serviceModel.name and connect() restarts
     * the service with it. The ack is rejected in both cases.
     */
    protected boolean checkXncode(AckStartMessage response) {
        if (response.result != AckStartMessage.Result.CORRECTLY_XNCODE) {
            SimpleDialog simpleDialog = new SimpleDialog(activity,
                    activity.getString(R.string.blackbox_bluetooth_wrong_xncode,
                            activity.getDriverUser().operatorInfo.xnCode, response.username));
            activity.showDialogInstance(simpleDialog);
            if (isBluetoothEnabled())
                serviceModel.name = response.username;
            else
                return false;
            connect();
            return false;
        }
        return true;
    }

    /**
     * Plates are compared ignoring case, so "ab-12" matches "AB-12". On a mismatch the same
     * adopt-and-reconnect rule applies, with response.password taken as the plate.
     */
    protected boolean checkPlate(AckStartMessage response) {
        if (!serviceModel.description.equalsIgnoreCase(response.password)) {
            SimpleDialog simpleDialog = new SimpleDialog(activity,
                    activity.getString(R.string.blackbox_bluetooth_wrong_vehicle_plate,
                            serviceModel.description, response.password));
            activity.showDialogInstance(simpleDialog);
            if (isBluetoothEnabled())
                serviceModel.description = response.password;
            else
                return false;
            connect();
            return false;
        }
        return true;
    }

    /**
     * Routes on the enum ordinal, so reordering BlackBoxMessageType changes routing. Ordinal 2 is
     * cast to AckStartMessage and validated, 4 is a StatusPacket ack, 7 is a logout and 9 is a
     * TripStateEvent; every other type goes to a visible fragment.
     */
    protected void routeEvent(BlackBoxFrame message) {
        // ordinals of the message command
        switch (message.type.ordinal()) {
        case 2:
            validateAndForward(message);
            break;
        case 4:
            handleAck(message);
            break;
        case 7:
            handleLogout(message);
            break;
        case 9:
            forwardEvent(message);
            break;
        default:
            if (activity.isFragmentVisible())
                activity.getCurrentFragment().onXcEvent(message);
            break;
        }
    }

    @Override
    public void sendCommand(BlackBoxServiceEvent command) {
        BlackBoxBus.post(command);
    }

    /**
     * Forwards to a visible fragment only after validateAck passes.
     */
    public boolean validateAndForward(BlackBoxFrame message) {
        if (!validateAck((AckStartMessage) message.payload))
            return false;

        if (activity.isFragmentVisible())
            activity.getCurrentFragment().onXcEvent(message);
        return true;
    }

    /**
     * Runs the three checks in order and stops at the first false, so a wrong code skips the plate
     * check and the working-flag update.
     */
    protected boolean validateAck(AckStartMessage response) {
        if (!checkXncode(response)) return false;
        if (!checkPlate(response)) return false;
        if (!applyWorkingFlag(response)) return false;
        String confirmationMessage;
        // Developer mode only: shows a summary built from the ack's fields.
        if (isBluetoothEnabled()) {
            confirmationMessage =
                    ((response.result == AckStartMessage.Result.UNKNOWN) ? "Sai mã xí nghiệp" : "đúng mã xí nghiệp")
                            + "\nTên mã xí nghiệp : "
                            + response.username
                            + "\nBiển số : "
                            + response.password
                            + "\nTên lái xe : "
                            + response.deviceId
                            + "\nMã bằng lái : "
                            + response.token;
            Toaster.show(activity, confirmationMessage);
        }
        return true;
    }

    public void forwardEvent(BlackBoxFrame message) {
        // Inactive trip events are dropped; active ones go to any current fragment, whether or not
        // it is visible.
        if (!((TripStateEvent) message.payload).active) {
            return;
        }
        if (activity.getCurrentFragment() != null)
            activity.getCurrentFragment().onXcEvent(message);
    }

    public void handleLogout(BlackBoxFrame message) {
        // While a trip exists the logout is refused with a toast and not forwarded.
        if (activity.hasTrip()) {
            Toaster.show(activity, Integer.valueOf(R.string.blackbox_cant_logout_when_has_trip));
            return;
        }
        if (activity.getCurrentFragment() != null) {
            activity.getCurrentFragment().onXcEvent(message);
        }
    }

    /**
     * Maps enabled to clock state 0 and disabled to 1; setConnectionState then updates confirmed
     * and the store.
     */
    protected boolean applyWorkingFlag(AckStartMessage response) {
        setConnectionState(!response.enabled ? 1 : 0);
        return true;
    }

    @Override
    public BlackboxState getConnectionState() {
        return connectionState.action;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceCommand cmd) {
        if (cmd.flags != this.connectionState.flags) {
            if (stateHandler != null) {
                this.connectionState.flags = cmd.flags;
                stateHandler.onStateChanged(this.connectionState);
            }
        }

        if (cmd.action != this.connectionState.action) {
            this.connectionState.action = cmd.action;
            onConnectionChanged(cmd.action);
        }
    }

    @Override
    public boolean isConnected() {
        // Both conditions must hold: the service action and the clock confirmation from acks or
        // connection changes.
        return getConnectionState() == BlackboxState.BLACKBOX_CONNECTED && connectionStatus.confirmed;
    }

    /**
     * A state other than connected clears confirmed and marks the guest disconnected. For
     * HW_TURN_OFF it also plays a five-second sound if the resource flag allows, and notifies the
     * activity. Connecting sets confirmed, resets the clock state to 0 and records that a
     * connection happened. The store receives the state in every case.
     */
    public synchronized boolean onConnectionChanged(BlackboxState state) {
        if (state != BlackboxState.BLACKBOX_CONNECTED) {
            connectionStatus.confirmed = false;
            activity.getStateStore().setGuestState(DriverStateStore.GuestState.DISCONNECTED);
            if (state == BlackboxState.HW_TURN_OFF) {
                if (activity.getBooleanRes(R.bool.ENABLE_PLAYSOUND_WHEN_TURNOF_BLACKBOX))
                    AlertPlayer.playRawForSeconds(activity, R.raw.disconnect_bb, 5);
                activity.onBlackBoxTurnedOff();
            }
        } else {
            connectionStatus.confirmed = true;
            setConnectionState(0);
            this.connected = true;
        }
        activity.getStateStore().setBlackboxState(state);
        return true;
    }

    /**
     * Order matters: the packet gets the frame's timestamp before it is logged, and before
     * updateLocation copies that time. A locked packet then downgrades a confirmed status to 1. An
     * unlocked packet restores 0 if needed and is forwarded to a visible fragment; locked packets
     * are not forwarded.
     */
    public synchronized void handleAck(BlackBoxFrame message) {
        StatusPacket ping = (StatusPacket) message.payload;
        ping.timeMillis = message.getTimestamp();
        lastAckTime = System.currentTimeMillis();
        activity.getBlackBoxData().pingLog.add(ping);
        applyAck(ping);
        updateLocation(ping);
        if (!ping.isUnlocked()) {
            if (connectionStatus.confirmed)
                setConnectionState(1);
        }
        else {
            if (!connectionStatus.confirmed) {
                setConnectionState(0);
            }
            if (activity.isFragmentVisible())
                activity.getCurrentFragment().onXcEvent(message);
        }
    }

    @Override
    public void onTimeUpdate(long elapsed) {
        // Replaces the wall-clock ack time with the value supplied by the TimeListener source.
        lastAckTime = elapsed;
    }

    /**
     * Stores the packet's moving flag as the guest flag and returns it.
     */
    public boolean applyAck(StatusPacket ack) {
        return setConnected(ack.isMoving());
    }

    protected boolean setConnected(boolean connected) {
        activity.getStateStore().setGuestFlag(connected);
        return connected;
    }

    @Override
    public void onSignalChanged(int signalPercent) {
        // A resumed SpeedListener fragment receives the value; otherwise the shared
        // CHECK_CONNECTION event is posted instead.
        if (activity.getCurrentFragment() instanceof SpeedListener
                    && activity.getCurrentFragment().isResumed())
            ((SpeedListener) activity.getCurrentFragment()).onSpeedChanged(signalPercent);
        else sendCommand(checkConnectionCommand);
    }

    /**
     * confirmed follows ClockStatus.isReady for the given state, and the raw state is stored for
     * the activity.
     */
    protected void setConnectionState(int state) {
        connectionStatus.confirmed = ClockStatus.isReady(state);
        LogUtils.logDebug("Trạng thái kết nối đồng hồ: " + state);
        activity.getStateStore().setEventValue(state);
    }

    public void updateLocation(StatusPacket ackPing) {
        boolean valid = true;
        // A zero in either coordinate counts as no fix. Such packets are logged once every five
        // times and skip the location update.
        if (ackPing.location.latitude == 0 || ackPing.location.longitude == 0)
            valid = false;
        if (valid) {
            // The low byte of fixQuality is treated as km/h and converted, so 72 gives 72 * 1000 /
            // 3600 = 20 m/s. Accuracy is forced to 0.
            expectedLocation.setLatitude(ackPing.location.latitude);
            expectedLocation.setLongitude(ackPing.location.longitude);
            // km/h -> m/s
            expectedLocation.setSpeed((ackPing.fixQuality & 0xFF) * 1000f / 3600);
            expectedLocation.setAccuracy(0);
        } else {
            LogUtils.logEveryNth("updateLocation", 5,
                                    "BBUpdate updateLocation - ackPing tọa độ (0,0): " + ackPing.location.latitude + ", " + ackPing.location.longitude);
            return;
        }
        expectedLocation.setTime(ackPing.timeMillis);

        // lastLocation is created on first use and copied field by field only when the new fix is
        // judged better; it is then passed to the tracker tagged BLACKBOX.
        if (LocationTracker2.isBetterLocation(expectedLocation, lastLocation)) {
            if (lastLocation == null)
                lastLocation = new Location(TerminalType.BLACKBOX.name());
            lastLocation.setLatitude(expectedLocation.getLatitude());
            lastLocation.setLongitude(expectedLocation.getLongitude());
            lastLocation.setSpeed(expectedLocation.getSpeed());
            lastLocation.setTime(expectedLocation.getTime());
            lastLocation.setAccuracy(0);
            if (activity.getLocationTracker() != null)
                activity.getLocationTracker().handleLocation(lastLocation, TerminalType.BLACKBOX);
        }
    }

    @Override
    public long getLastAckTime() {
        return lastAckTime;
    }

    @Override
    public boolean isReady() {
        // Always true for this connector.
        return true;
    }

    public interface SpeedListener {
        void onSpeedChanged(int signalPercent);
    }

    public interface StateCallback {
        void onStateChanged(BlackBoxMessageType requestCode);
    }

    /**
     * Turns one flags value into UI: waiting dialogs, alerts with settings and reconnect buttons,
     * toasts, log lines or proximity status. Matching is on the exact value, so a value with
     * several bits set falls to default and does nothing. One dialogId is tracked, so each new
     * dialog replaces the previous one.
     */
    protected class BluetoothStateHandler {

        /**
         * -1 means no dialog is being tracked.
         */
        private int dialogId = -1;

        public void onStateChanged(ServiceCommand state) {
            // status bits of the blackbox connection
            switch (state.flags) {
            case 1:
                dismissDialog();
                dialogId = activity.showDialogInstance(new WaitingDialog(activity,
                        Integer.valueOf(R.string.blackbox_bluetooth_disable_restart), true));
                return;
            // Values 2, 8192 and 1048576 break out to the shared dismissDialog after the switch,
            // as 16 and 32 do after dismissing once already.
            case 2:
                break;
            case 4:
                showAlertDialog(R.string.blackbox_bluetooth_off);
                return;
            case 16:
            case 32:
                dismissDialog();
                break;
            case 64:
                dismissDialog();
                Toaster.show(activity, Integer.valueOf(R.string.blackbox_connect_bluetooth_success));
                return;
            case 128:
                showErrorDialog(R.string.blackbox_bluetooth_not_selected_module);
                return;
            case 512:
                dismissDialog();
                dialogId = activity.showDialogInstance(new WaitingDialog(activity,
                        Integer.valueOf(R.string.blackbox_bluetooth_pairing), true));
                return;
            case 1024:
                showErrorDialog(R.string.blackbox_bluetooth_unpair);
                return;
            case 2048:
                showAlertDialog(R.string.blackbox_bluetooth_service_error);
                return;
            case 4096:
                showAlertDialog(R.string.blackbox_bluetooth_connection_time_out);
                return;
            case 8192:
            case 1048576:
                break;
            case 16384:
                LogUtils.logDebug(activity.getString(R.string.blackbox_bluetooth_reset));
                return;
            case 32768:
                activity.getProximityTracker().dispatchStatus(DriverStateStore.FarVehicleAlert.FAR_VEHICLE_BY_BB.ordinal());
                return;
            case 65536:
                LogUtils.logDebug(activity.getString(R.string.blackbox_bluetooth_no_sign));
                return;
            case 131072:
                activity.getProximityTracker().dispatchStatus(DriverStateStore.FarVehicleAlert.NONE.ordinal());
                return;
            case 524288:
                SimpleDialog.show(activity, Integer.valueOf(R.string.blackbox_bluetooth_unsupported_module));
                return;
            default:
                return;
            }
            dismissDialog();
        }

        private void showErrorDialog(@StringRes int messageRes) {
            if (!canShowDialog()) return;
            dialogId = new DuplicateButtonDialog.Builder()
                                                   .setContent(Integer.valueOf(messageRes))
                                                   .setPositiveText(R.string.btn_setting)
                                                   .setPositiveListener(v -> activity.showBluetoothDialog())
                                                   .showIn(activity);
        }

        private boolean canShowDialog() {
            // Gives way to an open device picker so an error dialog never covers it; otherwise it
            // closes the tracked dialog first.
            if (activity.getLastFragmentDialog() instanceof BluetoothDeviceDialogFragment)
                return false;
            activity.dismissDialogById(dialogId);
            return true;
        }

        private void showAlertDialog(@StringRes int content) {
            if (!canShowDialog()) return;
            ThreeButtonDialog dialog = new ThreeButtonDialog(activity, Integer.valueOf(content));
            dialog.setCenterValue(Integer.valueOf(R.string.btn_setting));
            dialog.setCenterListener((View.OnClickListener) v -> activity.showBluetoothDialog());
            dialog.setRightValue(Integer.valueOf(R.string.btn_reconnect));
            dialog.setRightListener(v -> onConnectClicked());
            // Checked after the dialog is built. On a finishing activity the dialog is discarded,
            // and dialogId keeps its old value.
            if (activity.isFinishing()) {
                LogUtils.logDebug("showDialog: Activity is Finishing..................");
                return;
            }
            dialogId = activity.showDialogInstance(dialog);
        }

        /**
         * Resetting to -1 keeps a later dismiss from targeting a dialog that is already closed.
         */
        private void dismissDialog() {
            activity.dismissDialogById(dialogId);
            dialogId = -1;
        }
    }
}
