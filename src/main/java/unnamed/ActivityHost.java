package unnamed;

import com.peltafen.sdriver.main.MainActivity;

/**
 * Callbacks a screen uses to show dialogs and work on the current trip.
 */
public interface ActivityHost extends unnamed.ServerMessageListener {
    void showDialog(BaseDialog dialog);

    void selectTripSegment(DriverState.TripSegment tripSegment);

    void refresh(int... ids);

    void reload();

    void updateTripSegment(DriverState.TripSegment tripSegment);

    DriverState getTrip();

    MainActivity getMainActivity();

    /** The trip is over (its meter stopped, or the driver finished it): the screen goes on to payment. */
    default void onComplete() {
        reload();
    }
}
