/*
 * Shows a debug screen for a packed integer of vehicle state flags. initViews puts the stateFlags
 * value of the activity's timeout manager pending queue into an edit field and a list. The list
 * adapter splits that integer into one row per VehicleStateFlag, each with its bit offset, width
 * and a decoded label. Pressing the keyboard's Done action or the confirm button parses the typed
 * text and reloads the rows, and back navigation returns to the debug fragment.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BackPressHandler;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.base.net.NetBroadcastReceiver;
import com.peltafen.module.blackbox.BlackboxState;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ImageEditTextLayout;

import unnamed.TripBooking.TripRole;
import unnamed.VehicleStateUpdate.VehicleStateFlag;

public class VehicleStateBitsFragment extends BaseFragment implements BackPressHandler {
    private MainActivity activity;

    ImageEditTextLayout editLayout;

    public static VehicleStateBitsFragment newInstance() {

        // The arguments carry the title string and the layout resource, which the base fragment
        // builds through its helper.
        Bundle args = BaseFragment.createArgumentsWithTitle(R.string.setting_title, R.layout.zdebug_bit_status_fragment);

        VehicleStateBitsFragment fragment = new VehicleStateBitsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onPreViewReady(View view) {
        // The host must be a MainActivity, or this cast throws. initViews depends on this field
        // already being set.
        activity = (MainActivity) getActivity();
    }

    @Override
    public void initViews(View view) {

        editLayout = (ImageEditTextLayout) view.findViewById(R.id.BitStatusFragment_edt);
        editLayout.hideValueIcon();
        // The value icon clears the typed number.
        editLayout.getValueIcon().setOnClickListener((it) -> {
            editLayout.getEditText().setText("");
        });
        // The field starts with the current flags written in decimal, the same value the list is
        // first loaded with below.
        editLayout.setText(String.valueOf(activity.getTimeoutManager().getPendingQueue().stateFlags));

        editLayout.addTextWatcher(new BitStatusTextWatcher(this));

        // Returning false leaves the action unconsumed, so the default editor handling still runs
        // after the reload.
        editLayout.setEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                applyInput();
            }
            return false;
        });
        editLayout.getEditText().setBackgroundColor(ContextCompat.getColor(activity,R.drawable.full_transperent));

        ListView lstValues = (ListView) view.findViewById(R.id.lst_value);

        // The adapter is built here once the activity is known. applyInput must not run before
        // this line, since it uses the adapter.
        adapter = new ConfigValueAdapter(activity);
        lstValues.setAdapter(adapter);
        adapter.loadValues(activity.getTimeoutManager().getPendingQueue().stateFlags);

        // The confirm button takes the same path as the keyboard's Done action.
        view.findViewById(R.id.change_password_confirm).setOnClickListener(it -> applyInput());
    }

    @Override
    public void onBackPressed() {
        // Back navigation replaces this screen with the debug fragment instead of popping it.
        activity.showFragmentDefault(DebugFragment.newInstance());
    }

    // Reloads the list from the bit status typed into the edit field.
    private void applyInput(){
        int m = AppUtils.parseIntSafe(editLayout.getText());

        adapter.loadValues(m);
        adapter.notifyDataSetChanged();
    }

    /**
     * The field stays null until initViews creates the adapter.
     */
    private ConfigValueAdapter adapter;

    /**
     * Holds one entry per state flag with its decoded label. Row positions follow the ArrayMap's
     * internal key order, which need not match the enum declaration order.
     */
    public class ConfigValueAdapter extends BaseAdapter {

        /**
         * This field shadows the fragment's own activity field inside the adapter.
         */
        private Activity activity;

        private LayoutInflater inflater;

        private ArrayMap<VehicleStateFlag, String> values;

        public ConfigValueAdapter(Activity activity) {
            this.activity = activity;
            values = new ArrayMap<>();
            inflater = this.activity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public VehicleStateFlag getItem(int position) {
            return values.keyAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position serves as the id.
            return position;
        }

        /**
         * String.format runs without an explicit locale, so the lint warning for %d is suppressed.
         */
        @SuppressLint("DefaultLocale")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VehicleStateFlag value = getItem(position);
            ViewHolder holder = null;
            // A new row view is inflated only when there is none to recycle. A recycled view
            // already carries its holder in its tag, which saves repeated findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.setting_show_config_value_item, parent, false);
                holder = new ViewHolder();
                holder.nameView = convertView.findViewById(R.id.name);
                holder.valueView = convertView.findViewById(R.id.value);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Row titles have the form "NAME (offset,width)", taken from the flag's bitOffset and
            // bitWidth fields.
            holder.nameView.setText(String.format("%s (%d,%d)", value.name(),value.bitOffset,value.bitWidth));
            holder.valueView.setText(String.valueOf(values.get(value)));

            return convertView;
        }

        // Maps every state flag to a readable label for its bits in m.
        private void loadValues(int m) {
            // The map is cleared first so labels from an earlier number never remain.
            values.clear();
            // Every flag receives an entry. Flags not listed below fall through to the final
            // branch and show their raw field value.
            for (VehicleStateFlag value : VehicleStateFlag.values()) {
                // For these two-label flags, only a field value of 1 selects the first label; 0 or
                // any other value selects the second.
                if (value == VehicleStateFlag.READY_WORK) {
                    values.put(value, BitFlags.getValue(value, m) == 1 ? "Sẵn sàng" : "Đã nghỉ");
                } else if (value == VehicleStateFlag.READY_RECV_TRIP) {
                    values.put(value, BitFlags.getValue(value, m) == 1 ? "Sẵn sàng" : "Đã nghỉ");
                } else if (value == VehicleStateFlag.BB_GUEST) {
                    values.put(value, BitFlags.getValue(value, m) == 1 ? "Có khách" : "Không khách");
                } else if (value == VehicleStateFlag.BB_LOCAL_GUEST) {
                    values.put(value, BitFlags.getValue(value, m) == 1 ? "Có khách" : "Không khách");
                } else if (value == VehicleStateFlag.UNIT_SOURCE) {
                    // Multi-bit fields decoded through enumAt show the name of the enum constant at
                    // the field's value (the list holds texts).
                    values.put(value, AppUtils.<Enum<?>>enumAt(TripRole.class, BitFlags.getValue(value, m)).name());
                } else if (value == VehicleStateFlag.CAUGHT_USER) {
                    // This field needs the value 3 for the first label, so 0, 1 and 2 all select
                    // the second label.
                    values.put(value, BitFlags.getValue(value, m) == 3 ? "Gặp khách" : "Chưa gặp khách");
                } else if (value == VehicleStateFlag.GPS_OFF) {
                    values.put(value, BitFlags.getValue(value, m) == 1 ? "Chậm di chuyển" : "Bình Thường");
                } else if (value == VehicleStateFlag.FAR_VEHICLE) {
                    values.put(value, BitFlags.getValue(value, m) == 1 ? "Xa xe" : "Không xa xe");
                } else if (value == VehicleStateFlag.GOING) {
                    values.put(value, BitFlags.getValue(value, m) == 1 ? "Di chuyển đón khách" : "màn hình khác");
                } else if (value == VehicleStateFlag.RECV_CITY) {
                    values.put(value, BitFlags.getValue(value, m) == 1 ? "Không nhận cuốc phố" : "Nhận cuốc phố");
                } else if (value == VehicleStateFlag.LOGOUT) {
                    values.put(value, BitFlags.getValue(value, m) == 1 ? "Rời ca" : "Chưa rời ca");
                } else if (value == VehicleStateFlag.BB_LOCAL_CONNECTION) {
                    values.put(value, AppUtils.<Enum<?>>enumAt(BlackboxState.class, BitFlags.getValue(value, m)).name());
                } else if (value == VehicleStateFlag.NETWORK_TYPE) {
                    values.put(value, AppUtils.<Enum<?>>enumAt(NetBroadcastReceiver.NetworkType.class, BitFlags.getValue(value, m)).name());
                } else if (value == VehicleStateFlag.LOCATION_SOURCE) {
                    values.put(value, BitFlags.getValue(value, m) == 1 ? "Bluetooth" : "Thiết bị");
                } else if (value == VehicleStateFlag.IS_MONEY_LOCATION) {
                    values.put(value, BitFlags.getValue(value, m) == 1 ? "Vị trí tính tiền" : "Vị trí không tính tiền");
                } else if (value == VehicleStateFlag.CALC_MONEY_TYPE) {
                    values.put(value, AppUtils.<Enum<?>>enumAt(WayType.class, BitFlags.getValue(value, m)).name());
                }else
                    values.put(value, "" + BitFlags.getValue(value, m));
            }
            // Reloading refreshes the list on its own, so a caller does not need to notify again.
            this.notifyDataSetChanged();
        }

        private class ViewHolder {
            private ExtendedTextView nameView, valueView;
        }
    }
}
