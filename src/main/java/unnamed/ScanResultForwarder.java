/*
 * Passes each Bluetooth LE scan result's device to the BlackboxBleService with a fixed value of 2,
 * ignoring the callback type.
 */
package unnamed;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

class ScanResultForwarder extends ScanCallback {
    final BlackboxBleService listener;

    ScanResultForwarder(BlackboxBleService service) {
        this.listener = service;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        this.listener.onDeviceFound(result.getDevice(), 2);
    }
}
