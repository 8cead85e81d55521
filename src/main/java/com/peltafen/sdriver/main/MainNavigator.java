/*
 * Creates and shows MainActivity's fragments. Each create method picks a fragment class, and the
 * matching show or start method hands the result to mainActivity.showFragment, showFragmentDefault
 * or showMapFragment. Show methods that accept args take an optional ready listener from args[0]
 * when it has that type. tripModes, whose fields start at zero, gates which trip options appear
 * through the canShow checks and buildTripWaitInput. The class also builds helper objects bound to
 * the activity and decides which screen follows a trip screen.
 */
package com.peltafen.sdriver.main;

import androidx.annotation.NonNull;

import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.general.NavigationRouter;
import com.peltafen.sdriver.login.LeaveAccountType;
import com.peltafen.sdriver.main.manualtrip.ManualTripFragment;
import com.peltafen.sdriver.main.wait.TripWaitInput;
import com.peltafen.sdriver.main.wait.WaitFragmentFactory;

import unnamed.DriverState;
import unnamed.AppConfig;
import unnamed.R;
import unnamed.AppUtils;
import unnamed.BitFlags;
import unnamed.BlackBoxConnection;
import unnamed.ConfirmTripFragment;
import unnamed.LogoutFragment;
import unnamed.PassengerFragment;
import unnamed.PaymentFragmentInTaxi;
import unnamed.ReceivedTripFragment;
import unnamed.SettingFragment;
import unnamed.Toaster;
import unnamed.Updater;

public class MainNavigator extends NavigationRouter {

    protected MainActivity mainActivity;
    /**
     * Bit masks of the trip modes this presenter offers; all off unless a presenter sets them.
     */
    public final TripModes tripModes = new TripModes();

    public MainNavigator(MainActivity activity) {
        super(activity);
        mainActivity = activity;
    }

    /**
     * Builds the fragment through Updater.create for the feature and update flag and shows it with
     * the given listener.
     */
    public void showFragment(int feature, boolean update, BaseFragment.OnFragmentReadyListener listener) {
        BaseFragment fragment = createFragment(feature, update);
        mainActivity.showFragment(fragment, listener);
    }

    public void startFragment(int feature, boolean update) {
        BaseFragment fragment = createFragment(feature, update);
        mainActivity.showFragmentDefault(fragment);
    }

    public BaseFragment createMainFragment(boolean showFreeDriver, @NonNull Object... args) {
        // args are ignored; the new-trip option is passed in only when canShowNewTrip holds.
        return ReceivedTripFragment.newInstance(showFreeDriver, canShowNewTrip());
    }

    public BaseMapFragment createWaitFragment(@NonNull Object... args) {
        TripWaitInput mapDisplayFlags = buildTripWaitInput();
        return WaitFragmentFactory.create(mapDisplayFlags);
    }

    public void showWaitFragment(Object... args) {
        // args reach createWaitFragment but are not used, so the wait screen depends only on
        // tripModes and driver flags.
        BaseMapFragment startFragment = createWaitFragment(args);
        mainActivity.showMapFragment(startFragment);
    }

    public void showLinkedFragment(boolean hasGps, Object... args) {
        BaseFragment.OnFragmentReadyListener listener = null;
        // The listener is taken only when args is non-empty and args[0] is an
        // OnFragmentReadyListener; otherwise the fragment is shown with a null listener.
        if (!AppUtils.isEmptyArray(args) && args[0] instanceof BaseFragment.OnFragmentReadyListener) {
            listener = (BaseFragment.OnFragmentReadyListener) args[0];
        }
        // hasGps is passed on as the payment fragment's showFreeDriver argument.
        BaseFragment fragment = createPaymentFragment(hasGps, args);
        mainActivity.showFragment(fragment, listener);
    }

    public void startFragmentFromArgs(Object... args) {
        // Despite the method name, this always shows the logout fragment as the default fragment.
        BaseFragment fragment = createLogoutFragment(args);
        mainActivity.showFragmentDefault(fragment);
    }

    public void showMainFragment(boolean showFreeDriver, Object... args) {
        BaseFragment.OnFragmentReadyListener listener = null;
        if (!AppUtils.isEmptyArray(args) && args[0] instanceof BaseFragment.OnFragmentReadyListener) {
            listener = (BaseFragment.OnFragmentReadyListener) args[0];
        }

        BaseFragment fragment = createMainFragment(showFreeDriver, args);
        mainActivity.showFragment(fragment, listener);
    }

    public void showIndexedFragment(Object... args) {
        BaseFragment.OnFragmentReadyListener listener = null;
        if (!AppUtils.isEmptyArray(args) && args[0] instanceof BaseFragment.OnFragmentReadyListener) {
            listener = (BaseFragment.OnFragmentReadyListener) args[0];
        }
        BaseFragment fragment = createIndexedFragment(args);
        mainActivity.showFragment(fragment, listener);
    }

    public void startMainFragment(Object... args) {
        // Shows the settings fragment as the default fragment; args are ignored.
        mainActivity.showFragmentDefault(createListFragment(args));
    }

    public BlackBoxConnection createMenuHelper() {
        // Each of these factory methods builds a new instance bound to mainActivity on every call;
        // nothing is cached.
        return new BlackBoxConnection(mainActivity);
    }

    public DriverMessageHandler createTripHelper() {
        return new DriverMessageHandler(mainActivity);
    }

    public MessageTimeoutManager createSidebar() {
        return new MessageTimeoutManager(mainActivity);
    }

    public TripWaitInput buildTripWaitInput() {
        TripWaitInput flags = new TripWaitInput();
        // When the driver's flagEnabled is off and ENABLE_SHOW_AROUND_TRIP is false, the raw
        // manualTrip mask is passed through unchanged.
        if (!mainActivity.getDriverUser().flagEnabled && !mainActivity.getBooleanRes(R.bool.ENABLE_SHOW_AROUND_TRIP)) {
            flags.flags = tripModes.manualTrip;
        } else {
            // Otherwise only two values are possible. For example, manualTrip 17 has bit 16 set
            // and yields 32, while manualTrip 1 or the default 0 yields 4.
            if (BitFlags.isSet(tripModes.manualTrip, 32) || BitFlags.isSet(tripModes.manualTrip, 16)) {
                flags.flags = 32;
            } else {
                flags.flags = 4;
            }
        }
        return flags;
    }

    public boolean canShowAroundTrip() {
        // All three checks need a large screen and bit 1 of their mask, so they are false while
        // tripModes keeps its default zeros.
        return mainActivity.isLargeScreen() && BitFlags.isSet(tripModes.aroundTrip, 1);
    }

    public boolean canShowNewTrip() {
        return mainActivity.isLargeScreen() && BitFlags.isSet(tripModes.newTrip, 1);
    }

    public boolean canShowManualTrip() {
        return mainActivity.isLargeScreen() && BitFlags.isSet(tripModes.manualTrip, 1);
    }

    public void showManualTrip() {
        // The manual trip starts from the last location held in AppConfig.
        ManualTripFragment.ManualTripInput input = new ManualTripFragment.ManualTripInput(AppConfig.getInstance().lastLatLng);
        BaseFragment startFragment = createManualTripFragment(input);
        mainActivity.showFragmentDefault(startFragment);
    }

    public void handleReloginFailure() {
        // Logs out as an operator logout before showing the relogin-failure toast.
        mainActivity.logout(LeaveAccountType.OPERATOR_LOGOUT);
        Toaster.show(mainActivity, R.string.relogin_fail_relogin);
    }

    public BaseFragment createFragment(int feature, boolean update) {
        return Updater.create(feature, update);
    }

    public BaseFragment createIndexedFragment(@NonNull Object... args) {
        // args[0] must be an Integer; an empty array, null or another type throws here.
        return ConfirmTripFragment.newInstance((Integer) args[0]);
    }

    public BaseFragment createListFragment(@NonNull Object... args) {
        return SettingFragment.newInstance();
    }

    public void showTripFragment(boolean isFreeDriver, Object... args) {
        BaseFragment.OnFragmentReadyListener listener = null;
        if (!AppUtils.isEmptyArray(args) && args[0] instanceof BaseFragment.OnFragmentReadyListener) {
            listener = (BaseFragment.OnFragmentReadyListener) args[0];
        }

        // The trip fragment's around-trip option is passed in only when canShowAroundTrip holds.
        BaseFragment fragment = createWaitInfoFragment(isFreeDriver, args);
        mainActivity.showFragment(fragment, listener);
    }

    public BaseFragment createWaitInfoFragment(boolean isFreeDriver, @NonNull Object... args) {
        return PassengerFragment.newInstance(isFreeDriver, canShowAroundTrip());
    }

    public BaseFragment createPaymentFragment(boolean showFreeDriver, @NonNull Object... args) {
        return PaymentFragmentInTaxi.newInstance(showFreeDriver);
    }

    public BaseFragment createLogoutFragment(@NonNull Object... args) {
        return LogoutFragment.newInstance();
    }

    public void startManualTrip(ManualTripFragment.ManualTripInput input) {
        BaseFragment startFragment = createManualTripFragment(input);
        mainActivity.showFragmentDefault(startFragment);
    }

    public BaseFragment createManualTripFragment(ManualTripFragment.ManualTripInput input) {
        return ManualTripFragment.newInstance(input);
    }

    /**
     * Bit 1 of each mask turns the mode on; manualTrip bits 16 and 32 pick the wait screen's trip
     * mode (see buildTripWaitInput).
     */
    public static class TripModes {
        public int manualTrip;
        public int aroundTrip;
        public int newTrip;
    }

    /**
     * Leaves a trip screen for the next one: from the pickup (passenger on board) to the meter,
     * from any later screen back to waiting.
     */
    public void navigateBack(boolean showMap) {
        DriverState trip = mainActivity.getTrip();
        // Only a trip whose isGoing is true is marked as doing and moved to the trip fragment,
        // with showMap passed as isFreeDriver and no listener. A null trip or any other state
        // resets the screen.
        if (trip != null && trip.isGoing()) {
            trip.markDoing(mainActivity);
            showTripFragment(showMap);
        } else {
            mainActivity.resetScreen();
        }
    }

    public void handleBack(boolean showMap) {
        // Same path as navigateBack, for callers that use the back-handling name.
        navigateBack(showMap);
    }
}
