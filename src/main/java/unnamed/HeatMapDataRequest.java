package unnamed;

import java.util.List;

/**
 * Asks the server for the trip points (pick-up positions) of one account inside a time window.
 */
public class HeatMapDataRequest extends ApiRequest<HeatMapDataRequest.Params, HeatMapDataRequest.Response> {

    public static class Params {
        @FieldIndex(index = 0)
        public int accountId;
        /** Window start, server time in seconds. */
        @FieldIndex(index = 1)
        public long fromTime;
        /** Window end, server time in seconds. */
        @FieldIndex(index = 2)
        public long toTime;
    }

    public static class Item extends TripPointsRequest.Point {
    }

    public static class Response {
        @FieldIndex(index = 0)
        public List<Item> items;
    }

    public HeatMapDataRequest(ResultCallback<Response> callback) {
        super(callback);
    }

    @Override
    public ApiEndpoint getUser() {
        return ApiEndpoint.GET_HIT_MAP_DATA;
    }
}
