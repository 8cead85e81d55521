/*
 * Handles the outcome of registering a Bluetooth device with the server. On success it shows a
 * success toast, marks the owner's config as registered and passes the device to onDeviceSelected.
 * On failure it shows a failure toast, and onCompleted hides the owner activity's progress.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

class BluetoothRegisterCallback implements ResultCallback<BluetoothRegisterTask.RegisterResponse> {
    final BluetoothDeviceDialogFragment owner;
    final BluetoothDevice device;

    BluetoothRegisterCallback(BluetoothDeviceDialogFragment owner, BluetoothDevice device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public void onCompleted(int requestCode) {
        this.owner.activity.hideProgress();
    }

    @Override
    public void onResult(int requestCode, BluetoothRegisterTask.RegisterResponse response) {
        Toaster.show(this.owner.activity, Integer.valueOf(R.string.setting_bluetooth_register_to_server_success));
        // The flag is set before onDeviceSelected runs, so it is already true during that call.
        this.owner.config.registered = true;
        this.owner.onDeviceSelected(this.device);
    }

    @Override
    public void onFailed(int requestCode, Throwable t) {
        Toaster.show(this.owner.activity, Integer.valueOf(R.string.setting_bluetooth_register_to_server_fail));
    }
}
