/*
 * Click handler bound to one Bluetooth device that forwards a deselect request for that device to
 * the adapter's listener.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.view.View;

class DeselectClickListener implements View.OnClickListener {
  final DeviceListAdapter adapter;
  final BluetoothDevice device;

  DeselectClickListener(DeviceListAdapter adapter, BluetoothDevice device) {
    this.adapter = adapter;
    this.device = device;
  }

  @Override
  public void onClick(View v) {
    // The listener is read at click time, and the click is ignored while none is set.
    if (adapter.listener != null) {
      adapter.listener.onDeselectRequested(device);
    }
  }
}
