package unnamed;

import com.peltafen.sdriver.main.MainActivity;

/**
 * Callbacks a screen uses to show dialogs and work on the current trip.
 */
public interface ActivityHost extends unnamed.EventListener2 {
    void showDialog(BaseDialog dialog);

    void selectTripSegment(Trip.TripSegment tripSegment);

    void refresh(int... ids);

    void reload();

    void updateTripSegment(Trip.TripSegment tripSegment);

    Trip getTrip();

    MainActivity getMainActivity();
}
