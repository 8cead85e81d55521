/*
 * Debug screen that lists every setting held by SettingManager as key/value rows sorted by key,
 * and returns to DebugFragment on back press. onPreViewReady stores the hosting MainActivity,
 * which initViews uses to build the adapter and onBackPressed uses to switch fragments, so it must
 * run first. The settings are copied into the list once, when the views are built. Later setting
 * changes show only after the screen is rebuilt.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ConfigValueFragment extends BaseFragment implements BackPressHandler {
    private MainActivity mainActivity;

    public static ConfigValueFragment newInstance() {
        ConfigValueFragment result = new ConfigValueFragment();
        Bundle args = BaseFragment.createArgumentsWithTitle(R.string.setting_config_value, R.layout.setting_show_config_value_fragment);
        result.setArguments(args);
        return result;
    }

    @Override
    public void onPreViewReady(View view) {
        // The cast throws ClassCastException if any other activity hosts this fragment.
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public void initViews(View view) {
        ListView lstValue = view.findViewById(R.id.lst_value);

        ArrayList<ConfigValue> list = new ArrayList<>(SettingManager.getAllSettings().values());
        // Plain String ordering is case-sensitive, so ASCII uppercase keys sort before lowercase
        // ones; a null key would throw.
        Collections.sort(list, new Comparator<ConfigValue>() {
            @Override
            public int compare(ConfigValue lhs, ConfigValue rhs) {
                return lhs.key.compareTo(rhs.key);
            }
        });

        lstValue.setAdapter(new ConfigValueAdapter(mainActivity, list));
    }

    public class ConfigValueAdapter extends BaseAdapter {
        private Activity activity;
        private List<ConfigValue> items;
        // Inflater dùng để inflate nội dung bên trong
        private LayoutInflater inflater;

        public ConfigValueAdapter(Activity activity, List<ConfigValue> items) {
            this.activity = activity;
            this.items = items;
            this.inflater = this.activity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public ConfigValue getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as IDs, since nothing here changes the list after initViews.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            ConfigValue item = this.getItem(position);
            // Inflate nội dung của nó
            if (view == null) {
                view = this.inflater.inflate(R.layout.setting_show_config_value_item, parent, false);
                holder = new ViewHolder();
                holder.name = view.findViewById(R.id.name);
                holder.value = view.findViewById(R.id.value);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.name.setText(item.key);
            holder.value.setText(item.value);
            return view;
        }

        private class ViewHolder {
            private ExtendedTextView name;
            private ExtendedTextView value;
        }

    }

    @Override
    public void onBackPressed() {
        // trở lại DebugFragment
        mainActivity.showFragmentDefault(DebugFragment.newInstance());
    }
}
