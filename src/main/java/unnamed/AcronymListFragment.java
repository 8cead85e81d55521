/*
 * Shows a read-only list of short words next to their full forms, loaded through AcronymDao when
 * the views are built, and goes back to the debug screen on back press. The host activity is
 * captured in onPreViewReady and then used by initViews and onBackPressed, so initViews relies on
 * onPreViewReady having run first. The inner adapter binds each entry's short word and full word
 * to the two text views of a recycled row.
 */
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

import java.util.List;

public class AcronymListFragment extends BaseFragment implements BackPressHandler {
    /**
     * Passes the title string and the layout resource to createArgumentsWithTitle, and stores the
     * result as the fragment's arguments instead of setting them as fields.
     */
    public static AcronymListFragment newInstance() {

        AcronymListFragment f = new AcronymListFragment();
        f.setArguments(createArgumentsWithTitle(R.string.setting_config_value
                , R.layout.setting_show_config_value_fragment));
        return f;

    }

    private MainActivity mainActivity;

    @Override
    public void onPreViewReady(View v) {
        // The cast requires the host to be a MainActivity; any other host throws
        // ClassCastException here.
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public void initViews(View v) {
        ListView lstValue = (ListView) v.findViewById(R.id.lst_value);
        // The list is loaded once per call, and the adapter keeps it without ever being notified
        // of later changes.
        List<AcronymEntry> lstConfigValue = AcronymDao.loadAcronyms(mainActivity);
        ConfigValueAdapter adapter = new ConfigValueAdapter(mainActivity, lstConfigValue);
        lstValue.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Back always shows a newly created DebugFragment.
        mainActivity.showFragmentDefault(DebugFragment.newInstance());
    }


    /**
     * Serves a fixed list of entries, and each item id is simply its row position.
     */
    public class ConfigValueAdapter extends BaseAdapter {
        private List<AcronymEntry> values;
        private Activity activity;
        private LayoutInflater inflater;

        public ConfigValueAdapter(Activity activity, List<AcronymEntry> list) {
            this.activity = activity;
            this.values = list;
            inflater = this.activity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            // The list given to the constructor must not be null, because the count reads it
            // directly.
            return values.size();
        }

        @Override
        public AcronymEntry getItem(int position) {
            return values.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final AcronymEntry acronym = getItem(position);
            // A row is inflated only when the list has no recycled view to offer. The ViewHolder
            // saved as the row's tag spares the two findViewById lookups when the row is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.setting_show_config_value_item, parent, false);
                holder = new ViewHolder();
                holder.nameView = (ExtendedTextView) convertView.findViewById(R.id.name);
                holder.valueView = (ExtendedTextView) convertView.findViewById(R.id.value);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

           // Both texts are set on every bind, because a recycled row still shows the values of
           // its previous entry.
           holder.nameView.setText(acronym.shortWord);
           holder.valueView.setText(acronym.fullWord);

            return convertView;
        }

        private class ViewHolder {
            private ExtendedTextView nameView;
            private ExtendedTextView valueView;
        }
    }

}
