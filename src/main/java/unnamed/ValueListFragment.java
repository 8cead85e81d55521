/*
 * Debug fragment that reads the location values from the AppConfig singleton once, while building
 * its view, and shows them as plain text rows. onPreViewReady stores the hosting MainActivity,
 * which initViews uses as the adapter context and onBackPressed uses to leave the screen.
 */
package unnamed;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.peltafen.base.base.BackPressHandler;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.main.MainActivity;

import java.util.ArrayList;

/**
 * Debug screen listing the app's current location values; its button shows the distance to the
 * vehicle (DistanceClickListener).
 */
public class ValueListFragment extends BaseFragment implements BackPressHandler {

    MainActivity activity;

    public static ValueListFragment newInstance() {
        ValueListFragment fragment = new ValueListFragment();
        fragment.setArguments(createArgumentsWithTitle(R.string.zdev_title, R.layout.zdebug_value_list));
        return fragment;
    }

    @Override
    public void onPreViewReady(View view) {
        // The cast assumes a MainActivity host; initViews and onBackPressed both read this field.
        activity = (MainActivity) getActivity();
    }

    @Override
    protected void initViews(View view) {
        AppConfig config = AppConfig.getInstance();
        // A snapshot taken when the view is built; nothing here refreshes it as the location
        // changes.
        ArrayList<String> values = new ArrayList<>();
        values.add("Vị trí: " + config.lastLatLng);
        values.add("Tốc độ: " + config.getSpeed());
        values.add("Độ chính xác: " + config.getAccuracy());
        ListView listView = view.findViewById(R.id.lst_value);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, values));
        view.findViewById(R.id.zdebug_value_distance_btn).setOnClickListener(new DistanceClickListener(this));
    }

    @Override
    public void onBackPressed() {
        // Back leads to a new DebugFragment instance.
        activity.showFragmentDefault(DebugFragment.newInstance());
    }
}
