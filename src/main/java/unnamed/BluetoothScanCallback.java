/*
 * Receives BLE scan results, logs each device's name and address, and passes the device to the
 * owning LeScanner's fragment through addDevice only when that fragment's filterDevice returns
 * non-null for it.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

class BluetoothScanCallback extends ScanCallback {

    final BluetoothDeviceDialogFragment.LeScanner owner;

    BluetoothScanCallback(BluetoothDeviceDialogFragment.LeScanner o) {
        owner = o;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        BluetoothDevice device = result.getDevice();
        AppLog.error(MiscUtil.newBuilder("onScanResult LOLLIPOP: ")
                .append(device.getName()).append(";")
                .append(device.getAddress()).toString());
        if (owner.fragment.filterDevice(device) != null) owner.fragment.addDevice(device);
    }
}
