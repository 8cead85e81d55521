package unnamed;

import androidx.annotation.NonNull;

import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.main.BaseMapFragment;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.MainNavigator;
import com.peltafen.sdriver.main.manualtrip.ManualTripFragment;

public class MainScreenFactory extends MainNavigator {

    public MainScreenFactory(MainActivity activity) {
        super(activity);
    }

    @Override
    public BaseFragment createFragment(int masterSwitch, boolean animated) {
        // masterSwitch and animated are passed through unchanged.
        return ConfirmInCarFragment.newInstance(masterSwitch, animated);
    }

    @Override
    public BaseFragment createIndexedFragment(@NonNull Object... params) {
        // Callers must pass at least one Integer first argument, or the cast or index fails.
        return IndexedPageFragment.newInstance((int) params[0]);
    }

    @Override
    public BaseFragment createMainFragment(boolean animated, @NonNull Object... param) {
        // The varargs are ignored; arguments come from the navigator's own trip state.
        return TripReceivedFragment.newInstance(animated, getTripReceivedArgs());
    }

    @Override
    public BaseMapFragment createWaitFragment(@NonNull Object... params) {
        // Params are ignored; the wait screen is built from getTripWaitArgs.
        return DriverTripWaitFragment.newInstance(buildTripWaitInput());
    }

    @Override
    public BlackBoxConnection createMenuHelper() {
        return new BlackboxDataHandler(activity);
    }

    @Override
    public BaseFragment createWaitInfoFragment(boolean animated, @NonNull Object... param) {
        // The varargs are ignored; arguments come from getPassengerTripArgs.
        return PassengerTripFragment.newInstance(animated, getPassengerTripArgs());
    }

    @Override
    public BaseFragment createTkFragment(boolean animated, @NonNull Object... param) {
        return StatisticFragment.newInstance(animated);
    }

    @Override
    public BaseFragment createManualTripFragment(ManualTripFragment.ManualTripInput tripInput) {
        return InCarManualTripFragment.newInstance(tripInput);
    }
}
