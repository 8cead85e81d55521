/*
 * Debug screen that asks the server for the current driver's vehicles and lists each one's name, a
 * second field and its coordinates. onPreViewReady caches the hosting MainActivity, and initViews
 * then uses it to show a progress dialog and send the request, passing a ResultListCallback that
 * holds this fragment and its ListView. VehicleAdapter binds VehicleInfo rows to list items, and a
 * back press swaps in DebugFragment.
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

/**
 * Hien thi tat ca xe online
 */
public class DebugVehicleOnlineFragment extends BaseFragment implements BackPressHandler {
    /**
     * Assigned in onPreViewReady; initViews and onBackPressed dereference it, so it must be set
     * before either of them runs.
     */
    MainActivity activity33;

    @Override
    public void onPreViewReady(View view) {
        // The cast throws ClassCastException if any other activity hosts this fragment.
        this.activity33 = (MainActivity) getActivity();
    }

    @Override
    public void initViews(View view) {
        ListView mListView = view.findViewById(R.id.lst_value);
        DialogHelper.showProgress(activity33, null);
        // The driver id is narrowed with an int cast, so an id beyond int range would wrap.
        GetAllVehiclesRequest.VehicleListRequest request = new GetAllVehiclesRequest.VehicleListRequest((int) activity33.getDriverUser().id);
        ResultListCallback rc = new ResultListCallback(this, mListView);
        new GetAllVehiclesRequest(rc).send(request);
    }


    public static DebugVehicleOnlineFragment newInstance() {
        DebugVehicleOnlineFragment m = new DebugVehicleOnlineFragment();
        // The arguments carry both the screen title and the layout resource for this screen.
        m.setArguments(createArgumentsWithTitle(R.string.zdebug_vehicle_online, R.layout.setting_show_config_value_fragment));
        return m;
    }

    public String getResourceName(int id) {
        // Turns a resource id into its entry name with spaces for underscores, e.g. R.id.lst_value
        // gives "lst value".
        return getResources().getResourceEntryName(id).replace("_", " ");
    }

    @Override
    public void onBackPressed() {
        // Back shows a fresh DebugFragment in place of this screen.
        activity33.showFragmentDefault(DebugFragment.newInstance());
    }

    /**
     * Wraps the given list as it is, and row ids are just positions.
     */
    public class VehicleAdapter extends BaseAdapter {
        private Activity activity;
        private List<GetAllVehiclesRequest.VehicleInfo> items;
        private LayoutInflater inflater;

        public VehicleAdapter(Activity activity, List<GetAllVehiclesRequest.VehicleInfo> items) {
            this.activity = activity;
            this.items = items;
            this.inflater = this.activity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public GetAllVehiclesRequest.VehicleInfo getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GetAllVehiclesRequest.VehicleInfo item = getItem(position);

            View rowView = convertView;
            ViewHolder viewHolder = null;
            // The three views are inflated and looked up only when no recycled row is offered; a
            // recycled row reuses the holder stored in its tag.
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.zdebug_vehicle_online_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.nameView = (ExtendedTextView) rowView.findViewById(R.id.zdebug_vehicle_online_item_name);
                viewHolder.stateView = (ExtendedTextView) rowView.findViewById(R.id.zdebug_vehicle_online_item_state);
                viewHolder.valueView = (ExtendedTextView) rowView.findViewById(R.id.zdebug_vehicle_online_item_value);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }
            viewHolder.nameView.setText(item.name);
            viewHolder.stateView.setText(item.seatCount);
            // Coordinates print as "lat;lon", e.g. 10.5 and 106.7 give "10.5;106.7"; a vehicle
            // with no location shows "0;0".
            if (item.location != null) {
                viewHolder.valueView.setText(String.format("%s;%s", item.location.latitude, item.location.longitude));
            } else {
                viewHolder.valueView.setText("0;0");
            }

            return rowView;
        }

        private class ViewHolder {
            private ExtendedTextView nameView;
            private ExtendedTextView stateView;
            private ExtendedTextView valueView;
        }
    }
}
