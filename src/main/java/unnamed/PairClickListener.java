/*
 * Forwards a click on a device row to the adapter's listener as a pair request for that device;
 * nothing happens while no listener is set.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.view.View;

class PairClickListener implements View.OnClickListener {
    final DeviceListAdapter parent;
    final BluetoothDevice device;

    PairClickListener(DeviceListAdapter parent, BluetoothDevice device) {
        this.parent = parent;
        this.device = device;
    }

    @Override
    public void onClick(View v) {
        if (parent.listener != null) parent.listener.onPairRequested(device);
    }
}
