package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * The trip points of a time window as the heat-map screens read them: the same call and wire
 * form as {@link HeatMapDataRequest}, with the list named points.
 */
public class TripPointsRequest extends ApiRequest<TripPointsRequest.Params, TripPointsRequest.Response> {

    public static class Params extends HeatMapDataRequest.Params {
    }

    public static class Point {
        @FieldIndex(index = 0)
        public LatLng position;
    }

    public static class Response {
        @FieldIndex(index = 0)
        public List<Point> points;
    }

    public TripPointsRequest(ResultCallback<Response> callback) {
        super(callback);
    }

    @Override
    public ApiEndpoint getUser() {
        return ApiEndpoint.GET_HIT_MAP_DATA;
    }
}
