/*
 * Serves as the trip handler when no fare is charged. Queries answer zero, false or null, and the
 * type and category are both NONE. Its only effects fall on the host: the host's selected trip
 * segment is cleared when the handler is built and again on start, and the host is reloaded each
 * time matches is called.
 */
package unnamed;

import android.location.Location;

public class NonePriceCalc implements TripStateHandler {
    /**
     * The host is the only state kept, and it is used only for clearing the segment and for
     * reload.
     */
    private ActivityHost host;

    public NonePriceCalc(ActivityHost host) {
        this.host = host;
        // Clears the price panel (the host's shown segment) as soon as this handler is created.
        host.selectTripSegment((DriverState.TripSegment) null);
    }

    @Override
    public Object start() {
        host.selectTripSegment((DriverState.TripSegment) null);
        LogUtils.logDebug("CalcPriceByNone - Đối tượng tính tiền: " + getType());
        return null;
    }

    @Override
    public DriverState.TripSegment getDefault() {
        return null;
    }

    @Override
    public boolean accepts(StatusPacket packet) {
        return false;
    }

    @Override
    public int getOffset() {
        return 0;
    }

    @Override
    public void reset() {}

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public WayType getType() {
        return WayType.NONE;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public DriverState.TripSegment getCurrent() {
        return null;
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public DriverState.TripSegment getNext() {
        return null;
    }

    @Override
    public WayType getCategory() {
        // The category mirrors getType, so both report NONE.
        return getType();
    }

    @Override
    public DriverState.TripSegment getPrevious() {
        return null;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getLimit() {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean matches(Object context) {
        // Never reports a match, but every call still reloads the host first, so this call is not
        // free of side effects.
        host.reload();
        return false;
    }

    @Override
    public boolean isNearLocation(Location location) {
        return false;
    }

    @Override
    public Object execute(TripStateHandler.TripAction action, Object... params) {
        return null;
    }

    @Override
    public DriverState.TripSegment getItem(int index) {
        return null;
    }
}
