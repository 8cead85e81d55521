package unnamed;

import android.view.View;

/**
 * Opens the system Bluetooth settings from the owning fragment's activity.
 */
class ButtonClickListener2 implements View.OnClickListener {
    final BluetoothDeviceDialogFragment owner;

    ButtonClickListener2(BluetoothDeviceDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        UiUtils.openBluetoothSettings(owner.activity);
    }
}
