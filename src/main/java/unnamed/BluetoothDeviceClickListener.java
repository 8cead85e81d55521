/*
 * Click handler bound to one BluetoothDevice: a click passes that device to the owning
 * DeviceListAdapter's listener, and does nothing while that listener is null.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.view.View;

class BluetoothDeviceClickListener implements View.OnClickListener {
	final BluetoothDevice device;
	final DeviceListAdapter owner;
	BluetoothDeviceClickListener(DeviceListAdapter owner, BluetoothDevice device) {
		super();
		this.owner = owner;
		this.device = device;
	}
	@Override
	public void onClick(View view) {
		if (owner.listener != null) {
			owner.listener.onSelectRequested(device);
		}
	}

}
