/*
 * Read-only screen that lists the current driver's profile, vehicle data and settings as
 * label/value rows. onPreViewReady stores the host as MainActivity. initViews then reads
 * everything through that reference, so it needs onPreViewReady to have run first. The rows are
 * built once into a list and shown through ConfigAdapter, which reuses row views with a tagged
 * holder. The back key replaces this screen with DebugFragment.
 */
package unnamed;

import android.app.Activity;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.peltafen.base.base.BaseFragment;
import com.peltafen.base.base.BackPressHandler;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;

import java.util.ArrayList;
import java.util.List;

public class DriverProfileFragment extends BaseFragment implements BackPressHandler {
    private MainActivity mainActivity;

    /**
     * Adapter over label/value pairs. Each row shows pair.first and pair.second in two text views.
     */
    public class ConfigAdapter extends BaseAdapter {
        private Activity activity;
        private List<Pair<String, String>> items;
        private LayoutInflater inflater;

        private class ConfigViewHolder {
            private ExtendedTextView nameView;
            private ExtendedTextView valueView;

            private ConfigViewHolder() {
            }
        }

        /**
         * Keeps the caller's list itself, so later changes to that list appear in the rows without
         * a copy being made.
         */
        public ConfigAdapter(Activity activity, List<Pair<String, String>> items) {
            this.activity = activity;
            this.items = items;
            this.inflater = this.activity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            Pair<String, String> pair = getItem(pos);
            ConfigViewHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.setting_show_config_value_item, parent, false);
                holder = new ConfigViewHolder();
                holder.nameView = (ExtendedTextView) convertView.findViewById(R.id.name);
                holder.valueView = (ExtendedTextView) convertView.findViewById(R.id.value);
                convertView.setTag(holder);
            } else {
                holder = (ConfigViewHolder) convertView.getTag();
            }
            holder.nameView.setText((CharSequence) pair.first);
            holder.valueView.setText((CharSequence) pair.second);
            return convertView;
        }

        @Override
        public Pair<String, String> getItem(int pos) {
            return this.items.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // The position serves as the id, so ids are not stable if the list changes.
            return pos;
        }
    }

    /**
     * The arguments carry the title string and the layout resource this fragment shows.
     */
    public static DriverProfileFragment newInstance() {
        DriverProfileFragment fragment = new DriverProfileFragment();
        fragment.setArguments(BaseFragment.createArgumentsWithTitle(R.string.user_profile_title, R.layout.setting_show_config_value_fragment));
        return fragment;
    }

    @Override
    public void onPreViewReady(View parent) {
        // Throws ClassCastException if the host activity is not a MainActivity.
        this.mainActivity = (MainActivity) getActivity();
    }

    @Override
    public void initViews(View parent) {
        ListView lstView = (ListView) parent.findViewById(R.id.lst_value);
        List<Pair<String, String>> items = new ArrayList<>();
        // Each row calls getDriverUser again rather than caching it, so a missing driver user
        // makes initViews throw on this first row.
        items.add(new Pair("Tên: ", mainActivity.getDriverUser().name));
        items.add(new Pair("Biển số xe: ", mainActivity.getDriverUser().plate));
        items.add(new Pair("Số hiệu xe: ", mainActivity.getDriverUser().vehicleNo));
        items.add(new Pair("Loại xe: ", mainActivity.getDriverUser().vehicleInfo.getSeatLabel()));
        items.add(new Pair("Version Server: ", "" + mainActivity.getDriverUser().getVersionServer()));
        items.add(new Pair("Loại ứng dụng Car, Taxi", MiscUtil.appendObjectString(new StringBuilder(), mainActivity.getDriverUser().serverAppType, "")));
        items.add(new Pair("Rating: ", "" + mainActivity.getDriverUser().rate));
        // Flag-based rows map true to "Có" and false to "Không".
        items.add(new Pair("Không nhận cuốc phố", mainActivity.getDriverUser().isFlagOne() ? "Có" : "Không"));
        items.add(new Pair("Trạng thái chung: ", MiscUtil.appendObjectString(new StringBuilder(), mainActivity.getDriverUser().state, "")));
        items.add(new Pair("Xếp lốt", mainActivity.getDriverUser().hasFlag(4) ? "Có" : "Không"));
        items.add(new Pair("Yêu cầu Bluetooth", mainActivity.getDriverUser().isFlagTwo() ? "Có" : "Không"));
        // Bits 1, 2 and 4 back the rows above; 8, 16 and 32 are tested separately; the 32 row is written with a negated test but
        // gives the same Có/Không mapping.
        items.add(new Pair("Cho phép AGPS", mainActivity.getDriverUser().hasFlag(8) ? "Có" : "Không"));
        items.add(new Pair("Ngắt Tcp khi không sẵn sàng", mainActivity.getDriverUser().hasFlag(16) ? "Có" : "Không"));
        items.add(new Pair("Cho phép xe sân bay nhận cuốc phố", !mainActivity.getDriverUser().hasFlag(32) ? "Không" : "Có"));
        // A null from parseOptions gives an empty value. Otherwise vtpCode is read from a second
        // parseOptions call.
        items.add(new Pair("Tài khoản viettel pay", mainActivity.getDriverUser().parseOptions() != null ? mainActivity.getDriverUser().parseOptions().vtpCode : ""));
        lstView.setAdapter(new ConfigAdapter(mainActivity, items));
    }

    @Override
    public void onBackPressed() {
        // Back always leads to DebugFragment, whatever screen came before.
        mainActivity.showFragmentDefault((BaseFragment) DebugFragment.newInstance());
    }
}
