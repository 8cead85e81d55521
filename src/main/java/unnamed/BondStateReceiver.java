package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Pairing broadcasts for the device picker: a changed bond refreshes the list, and a pairing
 * request is answered with the black box PIN.
 */
class BondStateReceiver extends BroadcastReceiver {
    final BluetoothDeviceDialogFragment fragment;

    BondStateReceiver(BluetoothDeviceDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            if (fragment.deviceAdapter != null) {
                fragment.deviceAdapter.notifyDataSetChanged();
            }
        } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null && fragment.pinBytes != null) {
                device.setPin(fragment.pinBytes);
            }
        }
    }
}
