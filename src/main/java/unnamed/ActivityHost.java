package unnamed;

import com.peltafen.sdriver.main.MainActivity;

/**
 * Callbacks a screen uses to show dialogs and work on the current trip.
 */
public interface ActivityHost extends unnamed.EventListener2 {
    void showDialog(BaseDialog dialog);

    void selectTripSegment(DriverState.TripSegment tripSegment);

    void refresh(int... ids);

    void reload();

    void updateTripSegment(DriverState.TripSegment tripSegment);

    DriverState getTrip();

    MainActivity getMainActivity();

    /** The trip flow is over: the screen reloads its trip. */
    default void onComplete() {
        reload();
    }
}
