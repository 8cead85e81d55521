/*
 * API request typed on ReceivedRecord and DriverOutput whose endpoint is DRIVER_SYNC, reporting to
 * a DriverOutput callback.
 */
package unnamed;

public class DriverSyncRequest extends ApiRequest<ReceivedRecord, DriverOutput> {

    public DriverSyncRequest(ResultCallback<DriverOutput> listener) {
        super(listener);
    }

    @Override
    public ApiEndpoint getUser() {
        return ApiEndpoint.DRIVER_SYNC;
    }

}
