/*
 * Click handler that, on each click, passes its owner fragment's activity to
 * UiUtils.openBluetoothSettings.
 */
package unnamed;

import android.view.View;

class BluetoothSettingsClickListener implements View.OnClickListener {
    final BluetoothDeviceDialogFragment owner;

    BluetoothSettingsClickListener(BluetoothDeviceDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        UiUtils.openBluetoothSettings(owner.activity);
    }
}
