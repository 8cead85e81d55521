package unnamed;

import android.app.Activity;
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

public class FeeTypeListFragment extends BaseFragment implements BackPressHandler {

    private MainActivity mainActivity;

    public static FeeTypeListFragment newInstance() {
        FeeTypeListFragment f = new FeeTypeListFragment();
        // The arguments carry the title string and the layout this fragment inflates.
        f.setArguments(createArgumentsWithTitle(R.string.setting_config_value, R.layout.setting_show_config_value_fragment));
        return f;
    }

    @Override
    public void onPreViewReady(View view) {
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public void initViews(View view) {
        ListView lstValue = (ListView) view.findViewById(R.id.lst_value);
        // The table is read once here; the adapter is never told of later changes.
        ArrayList<StatusMessage> statusMessages = AdditionalFeeTypeTable.getList(mainActivity);
        ConfigValueAdapter adapter = new ConfigValueAdapter(mainActivity, statusMessages);
        lstValue.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        mainActivity.showFragmentDefault(DebugFragment.newInstance());
    }

    public class ConfigValueAdapter extends BaseAdapter {
        private Activity activity;
        private LayoutInflater inflater;
        private List<StatusMessage> items;

        public ConfigValueAdapter(Activity activity, List<StatusMessage> list) {
            super();
            this.activity = activity;
            this.items = list;
            this.inflater = this.activity.getLayoutInflater();
        }

        private class ViewHolder {
            private ExtendedTextView nameView;
            private ExtendedTextView valueView;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public StatusMessage getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            StatusMessage item = getItem(position);
            // A null convertView means there is no row to recycle, so one is inflated and its two
            // text views are cached in a holder stored as the view's tag. Otherwise the holder
            // from an earlier inflate is read back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.setting_show_config_value_item, parent, false);
                holder = new ViewHolder();
                holder.nameView = (ExtendedTextView) convertView.findViewById(R.id.name);
                holder.valueView = (ExtendedTextView) convertView.findViewById(R.id.value);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The int code is turned into a String so the text overload of setText is used.
            holder.nameView.setText(String.valueOf(item.code));
            holder.valueView.setText(item.message);

            return convertView;
        }
    }
}
