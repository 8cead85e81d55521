package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * Asks the server for the trips that are online now, for the heat map of one vehicle.
 */
public class TripHeatMapRequest extends ApiRequest<TripHeatMapRequest.Params, TripListRequest.Response> {

    public static class Params {
        @FieldIndex(index = 0)
        public int vehicleId;

        public Params(int vehicleId) {
            this.vehicleId = vehicleId;
        }
    }

    public static class HeatPoint {
        @FieldIndex(index = 0)
        public LatLng coordinate;
    }

    public TripHeatMapRequest(ResultCallback<TripListRequest.Response> callback) {
        super(callback);
    }

    @Override
    public ApiEndpoint getUser() {
        return ApiEndpoint.GET_ALL_BOOK_ONLINE;
    }
}
