/*
 * ApiRequest fixed to the DRIVER_TRIP_V3 endpoint, typed by TripQuery and TripHistoryResult,
 * delivering to its callback.
 */
package unnamed;

public class DriverTripTask extends ApiRequest<TripHistoryRequest.TripQuery, TripHistoryRequest.TripHistoryResult> {

    public DriverTripTask(ResultCallback<TripHistoryRequest.TripHistoryResult> callback) {
        super(callback);
    }

    @Override
    public ApiEndpoint getUser() {
        return ApiEndpoint.DRIVER_TRIP_V3;
    }
}
