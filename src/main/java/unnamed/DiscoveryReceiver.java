/*
 * Routes each broadcast by its action to one method of the picker fragment passed in at
 * construction; actions other than the three checked are ignored. The receiver keeps no state of
 * its own, so the fragment decides how the prompt, the list and the end of a scan are shown.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Adapter and discovery broadcasts for the device picker: Bluetooth on or off, a device found, the
 * end of a discovery.
 */
class DiscoveryReceiver extends BroadcastReceiver {
    final BluetoothDeviceDialogFragment fragment;

    DiscoveryReceiver(BluetoothDeviceDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // A missing state extra reads as ERROR, which matches neither branch, so the
            // turning-on and turning-off states change nothing on screen.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON) {
                fragment.showEnabledState();
            } else if (state == BluetoothAdapter.STATE_OFF) {
                fragment.showEnableBluetoothPrompt();
            }
        } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // The fragment's filterDevice has to return non-null for the device to reach
            // addDevice.
            if (device != null && fragment.filterDevice(device) != null) {
                fragment.addDevice(device);
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            fragment.onDiscoveryFinished();
        }
    }
}
