package unnamed;

import android.bluetooth.BluetoothDevice;

import com.peltafen.sdriver.main.DriverStateStore;

/**
 * Routes device-list actions to the dialog fragment.
 */
class BluetoothDeviceListener implements DeviceListAdapter.DeviceActionListener {
    final BluetoothDeviceDialogFragment fragment;

    BluetoothDeviceListener(BluetoothDeviceDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUnpairRequested(BluetoothDevice device) {
        // While connected, unpairing the configured device first asks for confirmation. Any other
        // device gets an alert and is unpaired.
        if (DriverStateStore.isBlackboxConnected() && device.getAddress().equalsIgnoreCase(fragment.config.address)) {
            new DuplicateButtonDialog.Builder().setContent(Integer.valueOf(R.string.setting_bluetooth_unpaired_when_connected_alert)).setPositiveListener(new PairingCancelListener(this, device)).showIn(fragment.activity);
        } else {
            Toaster.show(fragment.activity, Integer.valueOf(R.string.setting_bluetooth_disable_pairing_alert));
            fragment.unpairDevice(device);
        }
    }

    @Override
    public void onDeselectRequested(BluetoothDevice device) {
        fragment.resetConfig();
    }

    @Override
    public void onSelectRequested(BluetoothDevice device) {
        // A device is accepted if it is a supported type or already bonded. Below user level 2
        // it is selected directly.
        if (fragment.isSupportedType(device) || device.getBondState() == BluetoothDevice.BOND_BONDED) {
            if (fragment.activity.getDriverUser().getVersionServer() >= 2) {
                fragment.handleFoundDevice(device);
            } else {
                fragment.onDeviceSelected(device);
            }
        } else {
            Toaster.show(fragment.activity, Integer.valueOf(R.string.setting_bluetooth_paired_before_connected));
        }
    }

    @Override
    public void onPairRequested(BluetoothDevice device) {
        fragment.showPairingAlert(device);
    }
}
