/*
 * Runs a BLE link to a blackbox device: it scans with a timeout, connects over GATT, finds the
 * characteristic to write, enables notifications on it, and then hands a SendThread queue to
 * BlackBoxIoThread. Outgoing frames are split into getChunkSize() byte chunks and each chunk is
 * written through sendBytes, while incoming notifications go to onBytesReceived. Every connectGatt
 * call is tagged with a fresh id from connectionCounter, and callbacks from any older GATT object
 * are dropped. connectionState stops disconnectGatt and closeGatt from repeating. Failures pass
 * through resetConnection, handleConnectFail or disconnectBlackbox, each of which reports a state
 * and flag and stops the IO thread.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Intent;
import android.os.Handler;

import androidx.collection.ArrayMap;

import com.peltafen.base.base.SdkLevel;
import com.peltafen.module.blackbox.BlackBoxIoThread;
import com.peltafen.module.blackbox.BlackBoxListener;
import com.peltafen.module.blackbox.BlackBoxMessageQueue;
import com.peltafen.module.blackbox.BlackboxState;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * BLE Connection Service
 */
@SuppressLint("NewApi")
public class BlackboxBleService extends BaseBluetoothService {
    // ============================================
    // BLE UUIDs
    // ============================================

    public static final UUID SERVICE_UUID = UUID.fromString("fec26ec4-6d71-4442-9f81-55bc21d658d6");

    /**
     * initGattCharacteristic looks up the GATT service by this UUID and then the characteristic
     * inside it by SERVICE_UUID.
     */
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("4880c12c-fdcb-4077-8920-a450d7f9b907");

    /**
     * Client Characteristic Config UUID
     */
    public static final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * After startScan begins a scan, onScanTimeout is posted to run this many milliseconds later.
     */
    public static final int SCAN_TIMEOUT_MS = 5000;
    /**
     * Written to the connection state's flags and passed to updateStateAndFlag whenever the link is
     * torn down as a disconnect.
     */
    public static final int DISCONNECT_CODE = 8;
    public static final int GATT_ERROR_CODE = 133;
    public static final int MAX_PAYLOAD_SIZE = 62;

    // ============================================
    // Enums & Connection Constants
    // ============================================

    /**
     * Connection states for BLE
     */
    private enum ConnectionState {
        NONE,
        CONNECTING,
        DISCONNECT,
        CLOSE
    }

    // ============================================
    // Static Fields
    // ============================================

    /**
     * Connection ID counter for tracking connection iterations
     */
    private static final AtomicInteger connectionCounter = new AtomicInteger();

    // ============================================
    // Instance Fields
    // ============================================

    /**
     * Current GATT connection
     */
    protected BluetoothGatt bluetoothGatt;

    /**
     * Characteristic for sending data to device
     */
    private BluetoothGattCharacteristic gattCharacteristic;

    /**
     * Scan callback used with BluetoothLeScanner
     */
    private ScanCallback scanCallback;

    /**
     * Scan callback used with the legacy adapter scan
     */
    private BluetoothAdapter.LeScanCallback leScanCallback;

    /**
     * Handler for scan timeout
     */
    private Handler timeoutHandler;

    private final int retryCount = 15;

    /**
     * Elapsed time for connecting state monitoring (in milliseconds)
     */
    private long connectingElapsedMs;

    /**
     * Map of active GATT connections to their connection IDs
     */
    private ArrayMap<BluetoothGatt, Integer> gattConnectionIds = new ArrayMap<>();

    /**
     * Current BLE connection state
     */
    private ConnectionState connectionState = ConnectionState.NONE;

    /**
     * GATT callback handler
     */
    private GattCallback gattCallback = new GattCallback();

    public BlackboxBleService(Service service, Intent command) {
        super(service, command);
    }

    // ============================================
    // Lifecycle Methods
    // ============================================

    @Override
    public void onStartIntent(Intent command) {
    }

    @Override
    public int onStartCommand(Intent command) {
        // When the base returns 1, that value is passed on and no connection is attempted;
        // otherwise connectDevice runs and 0 is returned.
        int r = super.onStartCommand(command);
        if (r == 1) {
            return 1;
        }
        connectDevice();
        return 0;
    }

    @Override
    public void handleConnectingTimeout(int interval) {
        AppLog.debug("handleInCaseConnecting connectingRetryTimeout: " + connectingElapsedMs);
        // Time accumulates across calls and the link is dropped once it reaches 10000 ms; with an
        // interval of 1000, the tenth call disconnects. The log line above prints the total from
        // before this call.
        connectingElapsedMs += interval;
        if (connectingElapsedMs >= 10000) {
            connectingElapsedMs = 0;
            disconnectBlackbox();
        }
    }

    /**
     * Send bytes to BLE device
     *
     * @return true if successful, false otherwise
     */
    public boolean sendBytes(BluetoothGatt gatt, byte[] bytes) throws FormulaException {
        // Null or empty input returns false without writing. If the characteristic or GATT object
        // is not set, the link is reset and false is returned. The write always goes through the
        // bluetoothGatt field, not the gatt argument.
        if (bytes != null && bytes.length > 0) {
            if (gattCharacteristic == null || bluetoothGatt == null) {
                LogUtils.logDebug("initGattCharacteristic: chưa khởi tạo mGattCharacteristic: " + gattCharacteristic + ";mBluetoothGatt = " + bluetoothGatt);
                resetConnection(bluetoothGatt);

            } else {
                gattCharacteristic.setValue(bytes);
                // A write that the GATT object refuses throws a FormulaException rather than
                // returning false.
                if (!bluetoothGatt.writeCharacteristic(gattCharacteristic)) {
                    throw new FormulaException("Lỗi không gửi được bản tin");
                }
                return true;
            }
        }
        return false;
    }

    // ============================================
    // Sender & Thread Related
    // ============================================

    public BlackBoxMessageQueue getSender() {
        // A single SendThread is created lazily and reused for later calls.
        if (messageQueue == null) {
            messageQueue = new SendThread();
        }
        return messageQueue;
    }

    /**
     * SendThread implementation for BLE communication
     */
    @SuppressLint("NewApi")
    public class SendThread extends BlackBoxMessageQueue {
        public static final int PACKET_LIMIT = 50;

        @Override
        public void enqueuePacket(BlackBoxFrame message1) {
            synchronized (this) {
                try {
                    byte[] messageBytes = message1.toBytes();
                    LogUtils.logJson(message1);

                    // The number of chunks is ceil(length / chunk size): a 40-byte frame with a
                    // chunk size of 15 gives 3 chunks covering [0,15), [15,30) and [30,40).
                    int part = (int) Math.ceil(messageBytes.length * 1.0 / BlackboxBleService.this.getChunkSize());
                    Integer start = 0;
                    for (int i = 0; i < part; i++) {
                        int end = start + BlackboxBleService.this.getChunkSize();
                        // The last chunk is cut at the frame's end, so only that chunk can be
                        // shorter than the chunk size.
                        if (end > messageBytes.length) {
                            end = messageBytes.length;
                        }
                        pending.add(Arrays.copyOfRange(messageBytes, start, end));
                        start = start + BlackboxBleService.this.getChunkSize();
                    }
                } catch (Exception ee) {
                    // If serialising the frame fails, the error is logged and nothing from that
                    // frame is queued.
                    LogUtils.logDebug("sendThread: sendMessage " + ee.getMessage());
                }
            }
        }

        @Override
        public int getWriteDelay() {
            // Reports PACKET_LIMIT, which is 50, as this queue's write delay.
            return PACKET_LIMIT;
        }

        @Override
        public synchronized int getAvailable() {
            return 0;
        }

        @Override
        public synchronized boolean writeBytes(byte[] packet) throws FormulaException {
            // Each queued chunk becomes one characteristic write through sendBytes.
            return BlackboxBleService.this.sendBytes(BlackboxBleService.this.bluetoothGatt, packet);
        }
    }

    // ============================================
    // UUID Accessors
    // ============================================

    public UUID getServiceUuid() {
        return SERVICE_UUID;
    }

    public UUID getDescriptorUuid() {
        return DESCRIPTOR_UUID;
    }

    public UUID getCharacteristicUuid() {
        return CHARACTERISTIC_UUID;
    }

    /**
     * Disconnect device and release resources
     */
    @Override
    public synchronized void stopConnection() {
        AppLog.debug("stopConnection bluetoothConnection");
        closeGatt();
        BlackBoxIoThread.getInstance().kill();
        clearBuffer();
    }

    /**
     * Connect to BLE device
     */
    private synchronized void connectDevice() {
        // A connect request is ignored while the IO thread is running, and this also applies to
        // reconnects from onReconnect.
        if (BlackBoxIoThread.getInstance().isRunningThread()) {
            LogUtils.logTagged(getClass(), "connectDevice: isRunning: " + BlackBoxIoThread.getInstance().isRunningThread() + "; getState() = " + BlackBoxIoThread.getInstance().getState());
            return;
        }
        isWaiting = false;
        reconnectDevice();
    }

    /**
     * Internal reconnect logic
     */
    private synchronized void reconnectDevice() {
        LogUtils.logDebug("reconnectDevice reconnectDevice..................");
        if (!canConnect()) {
            return;
        }
        startConnection();

        // Reports CONNECTING with flag 16 and restarts the connecting timer that
        // handleConnectingTimeout counts up.
        updateStateAndFlag(BlackboxState.BLACKBOX_CONNECTING, 16);
        connectingElapsedMs = 0;

        // Leaving DISCONNECT or CLOSE here lets the next disconnectGatt or closeGatt run instead
        // of returning early.
        connectionState = ConnectionState.CONNECTING;
        // Previously connected device. Try to reconnect.
        if (bluetoothGatt == null || !bluetoothGatt.connect()) {
            // We want to directly connect to the device, so we are setting the autoConnect
            // parameter to false.
            int newConnectionId = connectionCounter.incrementAndGet();
            if (bluetoothGatt != null) {
                // The old GATT object is closed before it is replaced, so two clients are not left
                // open at once.
                bluetoothGatt.close();
            }
            // autoConnect is false, so the connection attempt is direct and not a background
            // auto-connect.
            bluetoothGatt = device.connectGatt(service.getApplicationContext(), false, gattCallback);
            // Records the id that the GattCallback methods compare with connectionCounter.
            gattConnectionIds.put(bluetoothGatt, newConnectionId);
        } else {
            // connect() on the existing GATT object succeeded, so it is reused without a new id.
            LogUtils.logDebug("reconnectDevice Kết nối lại thành công MAC: " + device.getAddress());
        }
    }
// ============================================
    // Connection Lifecycle Methods
    // ============================================

    /**
     * Disconnect GATT connection
     */
    private void disconnectGatt(BluetoothGatt bluetoothGatt) {
        // Only disconnects; unlike closeGatt it keeps the GATT object, so reconnectDevice can
        // later try connect() on it.
        if (connectionState == ConnectionState.DISCONNECT) {
            return;
        }
        LogUtils.logDebug("disconnectGatt............");
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
        connectionState = ConnectionState.DISCONNECT;
    }

    /**
     * Close GATT connection
     */
    private synchronized void closeGatt() {
        // The field is set to null after closing, so the next reconnectDevice has to create a new
        // GATT object with a new id.
        if (connectionState == ConnectionState.CLOSE) {
            return;
        }
        LogUtils.logDebug("closeGatt............");
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        bluetoothGatt = null;
        connectionState = ConnectionState.CLOSE;
    }

    protected void handleConnectFail(int constants) {
        LogUtils.logDebug("connectFail............");
        // Reporting HW_TURN_OFF makes the GATT callbacks ignore later connection changes and close
        // on service discovery.
        updateStateAndFlag(BlackboxState.HW_TURN_OFF, constants);
        closeGatt();
        BlackBoxIoThread.getInstance().kill();
    }

    /**
     * Disconnect BLE device
     */
    private void disconnectBlackbox() {
        // The disconnect action and code are stored in the connection state before closing, so later
        // checks on its action see BLACKBOX_DISCONNECT.
        getConnectionState().action = BlackboxState.BLACKBOX_DISCONNECT;
        getConnectionState().flags = DISCONNECT_CODE;
        closeGatt();
        BlackBoxIoThread.getInstance().kill();
    }


    // ============================================
    // Scanning Methods
    // ============================================

    /**
     * Start BLE device scanning
     */
    @Override
    protected void startScan() {
        // Returns without starting a scan or timeout when scanState is 4.
        if (scanState == 4) {
            return;
        }
        super.startScan();
        if (SdkLevel.supportsLeScanner()) {
            final BluetoothLeScanner bluetoothLeScanner =
                    bluetoothAdapter.getBluetoothLeScanner();

            if (bluetoothLeScanner == null) {
                // Without a scanner this returns before the scan timeout is scheduled.
                return;
            }

            if (scanCallback == null) {
                scanCallback = new ScanResultForwarder(this);
            }

            prepareScan();

            bluetoothLeScanner.startScan(scanCallback);
        } else {
            if (leScanCallback == null) {
                // The legacy callback ignores rssi and the scan record and reports each device
                // with 1.
                leScanCallback = (device, rssi, scanRecord) -> onDeviceFound(device, 1);
            }

            prepareScan();

            //noinspection deprecation
            bluetoothAdapter.startLeScan(leScanCallback);
        }

        // One handler is reused, and earlier pending timeouts are removed so only the latest
        // scan's timeout fires.
        if (timeoutHandler == null) {
            timeoutHandler = new Handler();
        } else {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        timeoutHandler.postDelayed(this::onScanTimeout, SCAN_TIMEOUT_MS);
    }

    @Override
    protected void stopScan() {
        // The pending timeout is removed even when no scan is running; the scanner itself is
        // stopped only when scanState is 2.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }

        if (scanState != 2) {
            return;
        }

        super.stopScan();
        if (SdkLevel.supportsLeScanner()) {
            if (scanCallback == null) {
                return;
            }
            final BluetoothLeScanner bluetoothLeScanner =
                    bluetoothAdapter.getBluetoothLeScanner();
            if (bluetoothLeScanner != null) {
                bluetoothLeScanner.stopScan(scanCallback);
            }
        } else {
            if (leScanCallback != null) {
                bluetoothAdapter.stopLeScan(leScanCallback);
            }
        }
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        BlackBoxIoThread.getInstance().kill();
        closeGatt();
    }

    // ============================================
    // Connection State Machine Methods
    // ============================================

    @Override
    void onBluetoothReady() {
        if (getConnectionState().action == BlackboxState.HW_TURN_OFF) {
            // With flag 32768 or 65536, the HW_TURN_OFF action becomes BLACKBOX_DISCONNECT before
            // the base runs, so the GATT callbacks no longer ignore events.
            if (getConnectionState().flags == 32768 || getConnectionState().flags == 65536) {
                getConnectionState().action = BlackboxState.BLACKBOX_DISCONNECT;
            }
        }
        if (!bluetoothAdapter.isEnabled()) {
            // Turns the adapter on if it is off before the base class continues.
            bluetoothAdapter.enable();
        }
        super.onBluetoothReady();
    }

    // ============================================
    // Lifecycle Hooks
    // ============================================

    @Override
    public void onPauseConnection() {
        super.onPauseConnection();
        stopConnection();
    }

    @Override
    public void onStopConnection() {
        super.onStopConnection();
        stopConnection();
    }

    @Override
    public void onDestroy() {
        // The link is torn down before the base service's own teardown runs.
        stopConnection();
        super.onDestroy();
    }

    // ============================================
    // GATT Callback Class
    // ============================================

    /**
     * Handles GATT events from BLE device
     */
    private class GattCallback extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            // A GATT object whose recorded id differs from the current counter belongs to a
            // replaced connection, so its entry is removed and the event is ignored; an object
            // with no recorded id is still handled.
            if (gattConnectionIds.get(bluetoothGatt) != null &&
                    gattConnectionIds.get(bluetoothGatt) != connectionCounter.get()) {
                gattConnectionIds.remove(bluetoothGatt);
                return;
            }

            // Once a hardware-off failure has been reported, connection changes are ignored.
            if (getConnectionState().action == BlackboxState.HW_TURN_OFF) {
                return;
            }

            // GATT_FAILURE and every other non-success status both disconnect, so only a
            // successful status reaches the newState checks.
            if (status == BluetoothGatt.GATT_FAILURE) {
                AppLog.debug("onConnectionStateChange BluetoothGatt.GATT_FAILURE.");
                disconnectBlackbox();

            } else if (status != BluetoothGatt.GATT_SUCCESS) {
                AppLog.debug("onConnectionStateChange ERROR.");
                disconnectBlackbox();

            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Discovery results arrive in onServicesDiscovered; the RSSI result is delivered
                // to onReadRemoteRssi, which does nothing with it.
                boolean done = bluetoothGatt.discoverServices();
                boolean rs = bluetoothGatt.readRemoteRssi();
                AppLog.debug("Connected to GATT server name=" + device.getName() + "; discoverServicesOk = " + done + ";rssiStatus = " + rs);

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                AppLog.debug("Disconnected from GATT server.");
                // A disconnect reports BLACKBOX_DISCONNECT and stops the IO thread, but keeps the
                // GATT object for a later connect().
                resetConnection(bluetoothGatt);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
            // Stale callbacks are ignored here without removing the map entry.
            if (gattConnectionIds.get(bluetoothGatt) != null &&
                    gattConnectionIds.get(bluetoothGatt) != connectionCounter.get()) {
                return;
            }

            if (getConnectionState().action == BlackboxState.HW_TURN_OFF) {
                // If hardware-off was reported while discovery ran, the GATT object is closed
                // instead of being set up.
                closeGatt();
                return;
            }

            if (status == BluetoothGatt.GATT_SUCCESS) {
                LogUtils.logDebug("onServicesDiscovered received: BluetoothGatt.GATT_SUCCESS address: "
                        + device.getAddress());
                boolean success = initGattCharacteristic(bluetoothGatt);

                if (!success) {
                    return;
                }

                // On setup success the connecting timer is cleared, flag 32 is reported with the
                // current action unchanged, and the IO thread starts with this service's send
                // queue.
                connectingElapsedMs = 0;
                updateStateAndFlag(getConnectionState().action, 32);
                BlackBoxIoThread.getInstance().startWithQueue(getSender(), BlackboxBleService.this);
            } else {
                // A failed discovery is only logged and the connection is left as it is.
                LogUtils.logDebug("onServicesDiscovered received Error: " + status);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt bluetoothGatt, int rssi, int status) {
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt bluetoothGatt,
                                          BluetoothGattCharacteristic characteristic,
                                          int status) {
            // Any failed write tears the link down through resetConnection.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                LogUtils.logDebug("onCharacteristicWrite Error status: " + status);
                resetConnection(bluetoothGatt);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt,
                                            BluetoothGattCharacteristic characteristic) {
            // Only notifications whose UUID is SERVICE_UUID, the same UUID used to fetch
            // gattCharacteristic, are passed on.
            if (isServiceCharacteristic(characteristic)) {
                try {
                    onBytesReceived(characteristic.getValue());

                } catch (Exception ex) {
                    // Errors while handling received bytes are logged so they do not propagate out
                    // of the GATT callback.
                    LogUtils.logDebug("onCharacteristicChanged Error: " + ex.toString());
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        }
    }

    // ============================================
    // Helper Methods
    // ============================================

    /**
     * Initialize GATT characteristic for BLE communication
     */
    public boolean initGattCharacteristic(BluetoothGatt bleGatt) {
        // Check if the service is available on this device
        BluetoothGattService rxService = bleGatt.getService(getCharacteristicUuid());
        // A missing service reports failure flag 2048, closes the GATT object and stops the IO
        // thread.
        if (rxService == null) {
            LogUtils.logDebug("initGattCharacteristic: Service not available: " + getCharacteristicUuid());
            handleConnectFail(2048);
            return false;
        }

        gattCharacteristic = rxService.getCharacteristic(getServiceUuid());
        if (gattCharacteristic == null) {
            LogUtils.logDebug("initGattCharacteristic: Characteristic not available: " + getServiceUuid());
            handleConnectFail(2048);
            return false;
        }

        // Writes go without response, so each write does not wait for the device to acknowledge
        // it.
        gattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        // send msg to enable Notification
        bleGatt.setCharacteristicNotification(gattCharacteristic, true);
        // Notifications need both the local setCharacteristicNotification call and
        // ENABLE_NOTIFICATION_VALUE written to the Client Characteristic Config descriptor.
        BluetoothGattDescriptor mCharacteristicNotification = gattCharacteristic.getDescriptor(getDescriptorUuid());
        if (mCharacteristicNotification == null) {
            LogUtils.logDebug("initGattCharacteristic: descriptor not available: " + getDescriptorUuid());
            handleConnectFail(2048);
            return false;
        }

        mCharacteristicNotification.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        boolean success = bleGatt.writeDescriptor(mCharacteristicNotification);

        // If the descriptor write is refused, the link is reset and false is returned, so
        // onServicesDiscovered does not start the IO thread.
        if (!success) {
            LogUtils.logDebug("initGattCharacteristic: writeDescriptor không thành công");
            resetConnection(bleGatt);
        }
        return success;
    }

    @Override
    protected void onReconnect(int retryCount) {
        super.onReconnect(retryCount);
        // Reconnects go through connectDevice and are therefore skipped while the IO thread is
        // running.
        connectDevice();
    }

    /**
     * Check if characteristic is the service characteristic
     */
    public boolean isServiceCharacteristic(BluetoothGattCharacteristic bleCharacteristic) {
        return SERVICE_UUID.equals(bleCharacteristic.getUuid());
    }

    @Override
    public boolean prepareConnection() {
        // Resets the counters and elapsed time, and always lets the connection proceed.
        resetCounters();
        elapsedTime = 0;
        return true;
    }

    @Override
    public void onThreadFinished(BlackBoxListener.ThreadStopReason state, Object reply) {
        AppLog.debug(getClass().getSimpleName() + " onFinishThreadSending ..................");
        // When the IO thread ends, buffered data, the waiting flag and the elapsed time are all
        // cleared.
        clearBuffer();
        isWaiting = false;
        this.elapsedTime = 0;
    }

    @Override
    public void handleDisconnect(BlackBoxFrame message) {
        super.handleDisconnect(message);
        // The base handles the frame first, then the link is closed and BLACKBOX_DISCONNECT with
        // DISCONNECT_CODE is recorded.
        disconnectBlackbox();
    }

    @Override
    void handleTurnOnBluetooth(Intent intent) {
        // With the adapter off, onBluetoothDisabled runs and no scan starts.
        if (!bluetoothAdapter.isEnabled()) {
            onBluetoothDisabled();
            LogUtils.logDebug("handleTurnOffBluetooth connectDevice thiết bị turn off");
            return;
        }
        startScan();
    }

    @Override
    protected void onConnectError(int state) {
        // The connecting timer is cleared so a later attempt starts counting from zero.
        connectingElapsedMs = 0;
        handleConnectFail(state);
    }

    protected void resetConnection(BluetoothGatt gatt) {
        // Reports the disconnect and stops the IO thread before disconnecting the GATT object,
        // which is kept rather than closed.
        updateStateAndFlag(BlackboxState.BLACKBOX_DISCONNECT, DISCONNECT_CODE);
        BlackBoxIoThread.getInstance().kill();
        disconnectGatt(gatt);
    }

    public int getChunkSize() {
        // SendThread splits outgoing frames into chunks of this many bytes.
        return 15;
    }
}
