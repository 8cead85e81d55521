package unnamed;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.peltafen.module.blackbox.AbstractBlackBoxService;
import com.peltafen.module.blackbox.BlackBoxPrefs;
import com.peltafen.module.blackbox.BlackboxState;

/**
 * The Bluetooth side of the black box link, shared by BlackboxBleService and UartService: the
 * adapter and the saved device, the scan that looks for it, and the service events. scanState is
 * 0 when idle, 2 while scanning and 4 while Bluetooth is off. CHECK_CONNECTION drives the retries:
 * a lost link reconnects, and a box out of range (not seen by the last scan) is scanned for again
 * every 10 s.
 */
public abstract class BaseBluetoothService extends AbstractBlackBoxService {

    protected BluetoothAdapter bluetoothAdapter;
    protected BluetoothDevice device;
    protected int scanState;
    /**
     * Set while Bluetooth is off, until the user connects again; no rescan runs meanwhile.
     */
    protected boolean isWaiting;

    public BaseBluetoothService(Service service, Intent command) {
        super(service, command);
    }

    public abstract void onStartIntent(Intent command);

    public abstract void handleConnectingTimeout(int interval);

    public abstract void stopConnection();

    public abstract boolean prepareConnection();

    abstract void handleTurnOnBluetooth(Intent intent);

    protected abstract void onConnectError(int state);

    /**
     * Returns 1 when the link cannot start (no adapter, no saved device, Bluetooth off) and 0 when
     * the saved device is ready to connect.
     */
    public int onStartCommand(Intent command) {
        onStartIntent(command);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BlackBoxPrefs.BluetoothConfig config = BlackBoxPrefs.getBluetoothConfig(service);
        if (bluetoothAdapter == null) {
            onConnectError(524288);
            return 1;
        }
        if (!config.hasAddress()) {
            updateStateAndFlag(BlackboxState.HW_TURN_OFF, 128);
            return 1;
        }
        if (!bluetoothAdapter.isEnabled()) {
            onBluetoothDisabled();
            return 1;
        }
        device = bluetoothAdapter.getRemoteDevice(config.address);
        return prepareConnection() ? 0 : 1;
    }

    @Override
    public int handleIntent(Intent intent) {
        return onStartCommand(intent);
    }

    @Override
    public void onServiceEvent(BlackBoxServiceEvent event) {
        switch (event.type) {
            case RESTART_WORKING:
                loadModel((Intent) event.payload);
                handleIntent((Intent) event.payload);
                break;
            case ENABLE_BLUETOOTH:
                handleTurnOnBluetooth((Intent) event.payload);
                break;
            case CHECK_CONNECTION:
                if (getState() == BlackboxState.BLACKBOX_CONNECTING) {
                    handleConnectingTimeout((Integer) event.payload);
                } else if (getState() == BlackboxState.BLACKBOX_DISCONNECT) {
                    onReconnect(++retryCount);
                } else if (isFarVehicle() && !isWaiting && bluetoothAdapter != null && bluetoothAdapter.isEnabled()
                        && canRetry(ConnectRetryPolicy.RESCAN_WITH_FAR_VEHICLE, System.currentTimeMillis())) {
                    onBluetoothReady();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The box was not seen by the last scan (32768) or gave no signal (65536): the link is off until a
     * rescan finds it. A connected or connecting link is left alone.
     */
    protected boolean isFarVehicle() {
        return getState() == BlackboxState.HW_TURN_OFF
                && (getConnectionState().flags == 32768 || getConnectionState().flags == 65536);
    }

    @Override
    public void onMessage(AbstractRequest payload) {
        sendMessage(payload);
    }

    /**
     * BlackBoxService passes its commands to onServiceEvent, so nothing arrives here.
     */
    @Override
    public void onCommand(int command, Object value) {
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        onStopConnection();
    }

    @Override
    public void onDestroy() {
        releaseResources();
    }

    @Override
    public boolean isActive() {
        return getState() != BlackboxState.HW_TURN_OFF;
    }

    protected void onReconnect(int retryCount) {
        checkConnection(retryCount);
    }

    protected boolean canConnect() {
        return canRetry(ConnectRetryPolicy.MAX_TIME_RESTART_CONNECT, System.currentTimeMillis());
    }

    protected void startScan() {
        scanState = 2;
    }

    protected void stopScan() {
        scanState = 0;
    }

    protected void prepareScan() {
        updateStateAndFlag(BlackboxState.BLACKBOX_CONNECTING, 16);
    }

    /**
     * A scan result: the saved device is taken and connected once it is seen.
     */
    public void onDeviceFound(BluetoothDevice found, int type) {
        BlackBoxPrefs.BluetoothConfig config = BlackBoxPrefs.getBluetoothConfig(service);
        if (found != null && found.getAddress().equalsIgnoreCase(config.address)) {
            stopScan();
            device = found;
            onReconnect(retryCount);
        }
    }

    /**
     * The saved device was not seen within the scan time: the vehicle is out of range.
     */
    protected void onScanTimeout() {
        stopScan();
        updateStateAndFlag(BlackboxState.HW_TURN_OFF, 32768);
    }

    void onBluetoothReady() {
        scanState = 0;
        if (getState() != BlackboxState.HW_TURN_OFF || isFarVehicle()) {
            startScan();
        }
    }

    protected void onBluetoothDisabled() {
        isWaiting = true;
        scanState = 4;
        updateStateAndFlag(BlackboxState.HW_TURN_OFF, 4);
    }

    public void onPauseConnection() {
        stopScan();
    }

    public void onStopConnection() {
        stopScan();
        updateState(BlackboxState.HW_TURN_OFF);
    }

    public void releaseResources() {
        stopScan();
    }
}
