/*
 * Debug screen that lists nine stored version counters from VersionDataTable as name and value
 * rows. initViews loads them into a list of ConfigItem that the adapter shares by reference.
 * Because of that, resetValues can clear the table, zero each item in place and then just notify
 * the adapter. Back shows the debug fragment again. initViews uses mainActivity, so onPreViewReady
 * must have set it first.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.peltafen.base.base.BackPressHandler;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;

import java.util.ArrayList;
import java.util.List;

public class ConfigValuesFragment extends BaseFragment implements BackPressHandler {

    private List<ConfigItem> items;
    private ConfigAdapter adapter;
    private MainActivity mainActivity;

    /**
     * Packs the title string and the layout resource into the fragment arguments through
     * BaseFragment.
     */
    public static ConfigValuesFragment newInstance() {
        ConfigValuesFragment fragment = new ConfigValuesFragment();
        Bundle args = BaseFragment.createArgumentsWithTitle(R.string.setting_version_data,
                R.layout.z_show_version_data_fragment);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Zeroing the in-memory items keeps the shown values in step with the emptied table without
     * reloading it.
     */
    private void resetValues() {
        VersionDataTable.deleteAll(mainActivity);
        for (ConfigItem item : items) {
            item.value = 0;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPreViewReady(View v) {
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public void initViews(View v) {
        v.findViewById(R.id.z_show_version_data_reset).setOnClickListener((View.OnClickListener) view -> resetValues());
        ListView listView = (ListView) v.findViewById(R.id.lst_value);
        FeeOptions versions = VersionDataTable.load(mainActivity);
        // Rows appear in the order they are added below, and each label is paired with one field
        // of the loaded options.
        items = new ArrayList<>();
        items.add(new ConfigItem("Lệnh", versions.discount));
        items.add(new ConfigItem("Vùng", versions.surcharge));
        items.add(new ConfigItem("Loại xe", versions.pricing));
        items.add(new ConfigItem("Cấu hình", versions.tax));
        items.add(new ConfigItem("Ô Điều", versions.region));
        items.add(new ConfigItem("Bảng giá", versions.quotation));
        items.add(new ConfigItem("Chữ viết tắt", versions.acronyms));
        items.add(new ConfigItem("Loại phí", versions.additionalFeeType));
        items.add(new ConfigItem("Quảng Cáo", versions.advertisement));
        adapter = new ConfigAdapter(mainActivity, items);
        listView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        mainActivity.showFragmentDefault((BaseFragment) DebugFragment.newInstance());
    }

    /**
     * One list row: a fixed label, with the counter shown as its text.
     */
    private class ConfigItem {
        public String name;
        public int value;

        public ConfigItem(String name, int value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Adapter over the same list the fragment holds; item ids are simply positions.
     */
    public class ConfigAdapter extends BaseAdapter {

        private Activity activity;
        private LayoutInflater inflater;
        private List<ConfigItem> items;

        public ConfigAdapter(Activity activity, List<ConfigItem> items) {
            this.activity = activity;
            this.items = items;
            inflater = this.activity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ConfigItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a row and stores its two text views in a ViewHolder tag only when no recycled
         * view is given. A recycled view's tag is reused, so every row must come from this
         * adapter's own layout.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ConfigAdapter.ViewHolder holder = null;
            ConfigItem item = getItem(position);
            View vi = convertView;
            if (convertView == null) {
                vi = inflater.inflate(R.layout.setting_show_config_value_item, parent, false);
                holder = new ConfigAdapter.ViewHolder();
                holder.nameView = (ExtendedTextView) vi.findViewById(R.id.name);
                holder.valueView = (ExtendedTextView) vi.findViewById(R.id.value);
                vi.setTag(holder);
            } else {
                holder = (ConfigAdapter.ViewHolder) vi.getTag();
            }
            holder.nameView.setText(item.name);
            holder.valueView.setText(String.valueOf(item.value));
            return vi;
        }

        /**
         * Holds the views found once per inflated row, so rebinding skips findViewById.
         */
        private class ViewHolder {
            private ExtendedTextView nameView;
            private ExtendedTextView valueView;

            private ViewHolder() {

            }
        }
    }
}
