/*
 * Turns a click into an unpair request for the device given at construction. The request goes to
 * the adapter's listener as it is at click time, and the click is ignored when no listener is set.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.view.View;

class UnpairClickListener implements View.OnClickListener {
	final DeviceListAdapter owner;
	final BluetoothDevice device;

	UnpairClickListener(DeviceListAdapter owner, BluetoothDevice device) {
		this.owner = owner;
		this.device = device;
	}

	@Override
	public void onClick(View v) {
		if (owner.listener != null) {
			owner.listener.onUnpairRequested(device);
		}
	}
}
