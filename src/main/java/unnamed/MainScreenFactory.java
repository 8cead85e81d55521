/*
 * Supplies MainNavigator with the in-car versions of the main screens, and each create method
 * returns one specific fragment or helper for MainActivity. Several methods ignore their varargs
 * and take their flags from canShowNewTrip, canShowAroundTrip or buildTripWaitInput instead.
 */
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
        // params[0] must be an Integer, or the call throws ArrayIndexOutOfBoundsException or
        // ClassCastException, and animation is always off.
        return ConfirmInCarFragment.newInstance((int) params[0], false);
    }

    @Override
    public BaseFragment createMainFragment(boolean animated, @NonNull Object... param) {
        // The varargs are ignored; the map flag comes from canShowNewTrip.
        return TripReceivedFragment.newInstance(animated, canShowNewTrip());
    }

    @Override
    public BaseMapFragment createWaitFragment(@NonNull Object... params) {
        // params is ignored, and the input is built fresh on each call.
        return DriverTripWaitFragment.newInstance(buildTripWaitInput());
    }

    @Override
    public BlackBoxConnection createMenuHelper() {
        // Creates a new handler bound to mainActivity on every call.
        return new BlackboxDataHandler(mainActivity);
    }

    @Override
    public BaseFragment createWaitInfoFragment(boolean animated, @NonNull Object... param) {
        // The varargs are ignored; the second flag comes from canShowAroundTrip.
        return PassengerTripFragment.newInstance(animated, canShowAroundTrip());
    }

    @Override
    public BaseFragment createPaymentFragment(boolean animated, @NonNull Object... param) {
        // param is ignored.
        return PaymentNotBaFragment.newInstance(animated);
    }

    @Override
    public BaseFragment createManualTripFragment(ManualTripFragment.ManualTripInput tripInput) {
        return InCarManualTripFragment.newInstance(tripInput);
    }
}
