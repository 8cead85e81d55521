package unnamed;

import androidx.annotation.NonNull;

import com.peltafen.sdriver.main.manualtrip.ManualTripFragment;

/**
 * The manual trip screen of the car build (MainScreenFactory): the same screen as
 * ManualTripFragment, on its layout.
 */
public class InCarManualTripFragment extends ManualTripFragment {

    public static InCarManualTripFragment newInstance(@NonNull ManualTripInput input) {
        InCarManualTripFragment fragment = new InCarManualTripFragment();
        fragment.setArguments(buildArguments(R.layout.manual_trip_layout, input));
        return fragment;
    }
}
