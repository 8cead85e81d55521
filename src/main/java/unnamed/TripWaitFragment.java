/*
 * Creates the wait fragment with arguments built from a TripWaitInput; onViewCreated only calls
 * the parent.
 */
package unnamed;

import android.view.View;

import com.peltafen.sdriver.main.wait.BaseTripWaitFragment;
import com.peltafen.sdriver.main.wait.TripWaitInput;

public class TripWaitFragment extends DriverTripWaitFragment {

    /**
     * Use this factory rather than the constructor so the arguments are set before the fragment is
     * shown.
     */
    public static TripWaitFragment newInstance(TripWaitInput input) {
        TripWaitFragment tripWaitFragment = new TripWaitFragment();
        tripWaitFragment.setArguments(BaseTripWaitFragment.createArguments(input));
        return tripWaitFragment;
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
    }
}
