/*
 * Click handler that stops the owning fragment's Bluetooth discovery through its adapter, then
 * calls the fragment's onDiscoveryFinished.
 */
package unnamed;

import android.view.View;

class DiscoveryCancelListener implements View.OnClickListener {
	final BluetoothDeviceDialogFragment owner;

	DiscoveryCancelListener(BluetoothDeviceDialogFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		this.owner.bluetoothAdapter.cancelDiscovery();
		this.owner.onDiscoveryFinished();
	}
}
