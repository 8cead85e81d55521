package unnamed;

import android.bluetooth.BluetoothDevice;
import android.view.View;

/**
 * Click handler bound to one device. It warns, unpairs that device, then drops the unpaired devices
 * from the list.
 */
class PairingCancelListener implements View.OnClickListener {
    final BluetoothDeviceListener outer;

    final BluetoothDevice device;

    PairingCancelListener(BluetoothDeviceListener outer, BluetoothDevice device) {
        this.outer = outer;
        this.device = device;
    }


    @Override
    public void onClick(View v) {
        Toaster.show(outer.fragment.activity, R.string.setting_bluetooth_disable_pairing_alert);
        outer.fragment.unpairDevice(this.device);
        outer.fragment.removeUnbondedDevices();
    }
}
