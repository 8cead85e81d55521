/*
 * Toggles Bluetooth from the owning dialog: an enabled adapter is switched off after the owner's
 * prompt, and a disabled one triggers the system enable request.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;

class BluetoothToggleListener implements View.OnClickListener {

	final BluetoothDeviceDialogFragment owner;

	BluetoothToggleListener(BluetoothDeviceDialogFragment bluetoothDeviceDialogFragment) {
		this.owner = bluetoothDeviceDialogFragment;
	}

	@Override
	public void onClick(View view) {
		if (owner.bluetoothAdapter.isEnabled()) {
			owner.showEnableBluetoothPrompt();
			owner.bluetoothAdapter.disable();
		} else {
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// The user's answer comes back to the fragment's onActivityResult under request code
			// 1000.
			owner.startActivityForResult(intent, 1000);
		}
	}
}
