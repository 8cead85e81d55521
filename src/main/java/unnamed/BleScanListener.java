/*
 * Receives legacy BLE scan callbacks, logs each found device's name and address, and forwards the
 * devices the owning scanner's fragment accepts to that fragment.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class BleScanListener implements BluetoothAdapter.LeScanCallback {
    final BluetoothDeviceDialogFragment.LeScanner owner;
    BleScanListener(BluetoothDeviceDialogFragment.LeScanner owner) {
        this.owner = owner;
    }

    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] bytes) {
        AppLog.error(MiscUtil.newBuilder("onLeScan JELLY_BEAN_MR2: ")
                .append(bluetoothDevice.getName())
                .append(";")
                .append(bluetoothDevice.getAddress())
                .toString());
        // A null result from filterDevice rejects the device, so it is logged but never added to
        // the list.
        if (owner.fragment.filterDevice(bluetoothDevice) != null) {
            owner.fragment.addDevice(bluetoothDevice);
        }
    }
}
