package unnamed;

import android.os.Handler;

/**
 * Starts the device search shortly after the picker has listed the known devices, waiting while a
 * discovery that is already running has not ended.
 */
class DelayedLoadRunnable implements Runnable {
    final BluetoothDeviceDialogFragment fragment;
    final Handler handler;

    DelayedLoadRunnable(BluetoothDeviceDialogFragment fragment, Handler handler) {
        this.fragment = fragment;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (!fragment.isAdded()) {
            return;
        }
        if (fragment.bluetoothAdapter.isDiscovering()) {
            handler.postDelayed(this, 1000);
        } else {
            fragment.startSearch();
        }
    }
}
