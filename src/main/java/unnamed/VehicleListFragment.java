/*
 * Debug fragment that lists every vehicle type from VehicleTypeDao.getAll, each row showing the
 * type and its seat label. onPreViewReady keeps the hosting MainActivity for initViews and
 * onBackPressed. Item clicks go to PriceEstimateItemClickListener along with the estimate-cost
 * config read from SettingManager while the view is built.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peltafen.base.base.BackPressHandler;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.main.MainActivity;

/**
 * Debug screen listing the stored vehicle types; a click estimates the price of a fixed route for
 * that type (PriceEstimateItemClickListener).
 */
public class VehicleListFragment extends BaseFragment implements BackPressHandler {

    MainActivity activity;

    public static VehicleListFragment newInstance() {
        VehicleListFragment fragment = new VehicleListFragment();
        fragment.setArguments(createArgumentsWithTitle(R.string.zdev_title, R.layout.setting_show_config_value_fragment));
        return fragment;
    }

    @Override
    public void onPreViewReady(View view) {
        activity = (MainActivity) getActivity();
    }

    @Override
    protected void initViews(View view) {
        ListView listView = view.findViewById(R.id.lst_value);
        // The super call inflates or recycles the stock one-TextView row, and getView then
        // replaces its text, so VehicleInfo.toString never shows.
        listView.setAdapter(new ArrayAdapter<VehicleInfo>(activity, android.R.layout.simple_list_item_1,
                VehicleTypeDao.getAll(activity)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                VehicleInfo vehicle = getItem(position);
                row.setText(vehicle.vehicleType + " - " + vehicle.getSeatLabel());
                return row;
            }
        });
        // The config is read once here, when initViews runs.
        listView.setOnItemClickListener(new PriceEstimateItemClickListener(this, SettingManager.getEstimateCostConfig()));
    }

    @Override
    public void onBackPressed() {
        // Back leads to a new DebugFragment instance.
        activity.showFragmentDefault(DebugFragment.newInstance());
    }
}
