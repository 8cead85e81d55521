/*
 * Declares what a trip-state handler offers. There is a generic execute entry point keyed by
 * TripAction, plus checks against a location or a status packet. It also covers navigation over
 * DriverState.TripSegment items: default, current, next, previous and by index.
 */
package unnamed;

import android.location.Location;

public interface TripStateHandler {

    enum TripAction {
        NONE,
        STOP_SIGN,
        ENABLE_STOP_WAIT_BTN,
        SHOW_PRICE_INFO,
        CALC_BACK_PRICE,
        CONFIRM_PAYMENT,
        CALC_BACK_PRICE_MANUAL,
        UPDATE_PRICE_MANUAL,
    }

    /**
     * What the parameters must hold depends on the action. The result is a plain Object that
     * callers must cast.
     */
    Object execute(TripAction action, Object... parameters);

    boolean matches(Object o);

    boolean isNearLocation(Location location);

    DriverState.TripSegment getDefault();

    int getWidth();

    WayType getType();

    int getPriority();

    DriverState.TripSegment getNext();

    int getLimit();

    DriverState.TripSegment getCurrent();

    int getIndex();

    Object start();

    int getCount();

    void reset();

    boolean isActive();

    DriverState.TripSegment getItem(int parameter);

    int getOffset();

    int getStatus();

    WayType getCategory();

    boolean accepts(StatusPacket statusPacket);

    boolean isEnabled();

    DriverState.TripSegment getPrevious();
}
