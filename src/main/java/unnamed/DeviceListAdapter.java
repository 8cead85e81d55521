/*
 * Binds a list of Bluetooth devices to rows that show name, address and two buttons whose text,
 * colour and click listener follow the device's state. The pair button is hidden for types the
 * fragment reports as supported; otherwise it switches between pair and unpair by bond state. The
 * connect button offers deselect when the device address matches the fragment's configured
 * address, and select otherwise. setDevices refills the held list in place and refreshes the view.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so setDevices and getDevices act on the very list passed to the
     * constructor.
     */
    private List<BluetoothDevice> devices;
    private BluetoothDeviceDialogFragment fragment;

    public DeviceListAdapter(BluetoothDeviceDialogFragment deviceDialogFragment, List<BluetoothDevice> deviceList) {
        this.fragment = deviceDialogFragment;
        this.context = fragment.getContext();
        this.devices = deviceList;
    }

    private void setMutedButtonColor(View v, int color) {
        v.setBackgroundColor(ContextCompat.getColor(this.context, color));
    }

    @Override
    public int getCount() {
        // A null list counts as empty here, though getItem still needs a non-null list.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public BluetoothDevice getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are recycled: a new row is inflated only when none is offered, and its views are
        // cached in a ViewHolder stored as the tag so later binds skip findViewById.
        if (view == null) {
            view = LayoutInflater.from(this.context)
                    .inflate(R.layout.setting_bluetooth_device_item, null);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.addressView = (TextView) view.findViewById(R.id.tv_address);
            viewHolder.pairButton = (Button) view.findViewById(R.id.btn_pair);
            viewHolder.connectButton = (Button) view.findViewById(R.id.btn_connect);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final BluetoothDevice device = getItem(position);
        //获取设备类型
        String deviceType = null;
        boolean supported = fragment.isSupportedType(device);
        // Supported devices get the BLE name suffix and no pair button; others get the alternative
        // suffix and a visible pair button.
        if (supported) {
            deviceType = context.getResources().getString(R.string.setting_bluetooth_name_ble_prefix);
            viewHolder.pairButton.setVisibility(View.GONE);
        } else {
            deviceType = this.context.getResources().getString(R.string.setting_bluetooth_not_ble_password);
            viewHolder.pairButton.setVisibility(View.VISIBLE);
        }
        // A null or empty name falls back to the unknown-name string formatted with the type
        // suffix; otherwise the suffix is appended straight to the name.
        if (TextUtils.isEmpty(device.getName())) {
            viewHolder.nameView.setText(context.getResources().getString(R.string.setting_bluetooth_name_unknown, deviceType));
        } else {
            viewHolder.nameView.setText(device.getName() + deviceType);
        }
        viewHolder.addressView.setText(device.getAddress());

        //是否已配对
        boolean paired = device.getBondState() == BluetoothDevice.BOND_BONDED;
        // Bonded devices show the unpair label on a green button; any other bond state shows the
        // pair label on a dark gray one.
        if (paired) {
            viewHolder.pairButton.setText(R.string.setting_unpaired_btn);
            setButtonColor(viewHolder.pairButton, R.drawable.green_main);
            // Listeners are replaced on every bind because a recycled row may have shown a
            // different device.
            viewHolder.pairButton.setOnClickListener(new UnpairClickListener(this, device));
        } else {
            viewHolder.pairButton.setText(R.string.setting_paired_btn);
            setMutedButtonColor(viewHolder.pairButton, R.drawable.gray_dark);
            viewHolder.pairButton.setOnClickListener(new PairClickListener(this, device));
        }

        //是否已选择
        if (!TextUtils.isEmpty(device.getAddress()) && device.getAddress().equalsIgnoreCase(fragment.config.address)) {
            // Reached only when the address is non-empty and matches the fragment's configured
            // address ignoring case, so a device without an address is never shown as selected.
            viewHolder.connectButton.setText(R.string.setting_bluetooth_not_selected_btn);
            setButtonColor(viewHolder.connectButton, R.drawable.blue_light);
            viewHolder.connectButton.setOnClickListener(new DeselectClickListener(this, device));
        } else {
            viewHolder.connectButton.setText(R.string.setting_bluetooth_selected_btn);
            setMutedButtonColor(viewHolder.connectButton, R.drawable.gray_dark);
            viewHolder.connectButton.setOnClickListener(new BluetoothDeviceClickListener(this, device));
        }

        return view;
    }

    public void setDevices(List<BluetoothDevice> deviceList) {
        if (deviceList == null) {
            return;
        }
        // Null input is ignored above; otherwise the contents are replaced while the list
        // reference stays the same.
        devices.clear();
        devices.addAll(deviceList);
        notifyDataSetChanged();
    }

    private void setButtonColor(View v, int color) {
        v.setBackgroundColor(ContextCompat.getColor(this.context, color));
    }

    public List<BluetoothDevice> getDevices() {
        // Returns the live list, so changes made by callers show up after the next
        // notifyDataSetChanged.
        return this.devices;
    }

    public void setListener(DeviceActionListener listenerObj) {
        this.listener = listenerObj;
    }

    DeviceActionListener listener;

    static class ViewHolder {
        TextView nameView;
        TextView addressView;
        /**
         * Declared as TextView although Button views are stored; Button extends TextView, so the
         * casts in getView hold.
         */
        TextView pairButton;
        TextView connectButton;
    }

    /**
     * Callbacks for the four row actions, one per button outcome.
     */
    public interface DeviceActionListener {
        void onUnpairRequested(BluetoothDevice device);

        void onDeselectRequested(BluetoothDevice device);

        void onSelectRequested(BluetoothDevice device);

        void onPairRequested(BluetoothDevice device);
    }
}
