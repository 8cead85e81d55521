package unnamed;

import java.util.List;

/**
 * The answer to {@link TripHeatMapRequest}: the online trips around a vehicle.
 */
public class TripListRequest {

    public static class Response {
        @FieldIndex(index = 0)
        public List<TripHeatMapRequest.HeatPoint> trips;
    }
}
