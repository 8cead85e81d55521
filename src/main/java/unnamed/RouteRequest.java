/*
 * Route query built by chaining setters that each return this; the FieldIndex numbers 0 to 5 order
 * its start, end, result limit, timeout, option and optional via point.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

public final class RouteRequest {
    @FieldIndex(index = 0)
    public LatLng startPoint;

    @FieldIndex(index = 1)
    public LatLng endPoint;

    @FieldIndex(index = 2)
    public int maxResults;

    @FieldIndex(index = 3)
    public int timeout;

    /**
     * Holds a RouteOption ordinal, not the enum: the default is 0 for BOTH_ESTIMATE_DIRECTION and
     * ONLY_ESTIMATE is 2, so reordering RouteOption changes these numbers.
     */
    @FieldIndex(index = 4)
    public int option = RouteOption.BOTH_ESTIMATE_DIRECTION.ordinal();

    /** A point the route passes between start and end; null for none. */
    @FieldIndex(index = 5)
    public LatLng viaPoint;

    public RouteRequest setStartPoint(LatLng startPoint) {
        this.startPoint = startPoint;
        return this;
    }

    public RouteRequest setEndPoint(LatLng endPoint) {
        this.endPoint = endPoint;
        return this;
    }

    public RouteRequest setViaPoint(LatLng viaPoint) {
        this.viaPoint = viaPoint;
        return this;
    }

    public RouteRequest setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public RouteRequest setMaxResults(int maxResults) {
        this.maxResults = maxResults;
        return this;
    }

    /**
     * Expects an ordinal such as RouteOption.ONLY_DIRECTION.ordinal().
     */
    public RouteRequest setRouteOption(int option) {
        this.option = option;
        return this;
    }

    public enum RouteOption {
        BOTH_ESTIMATE_DIRECTION,
        ONLY_DIRECTION,
        ONLY_ESTIMATE
    }
}
