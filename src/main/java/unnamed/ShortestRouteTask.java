package unnamed;

import com.peltafen.base.map.RouteInfo;
import com.google.android.gms.maps.model.LatLng;

/**
 * Asks the dispatch server (CalcPriceNew) for the shortest route between two points and its price.
 * The listener gets a Result, which is a RouteInfo with the price in strokeWidth as well, or null
 * when there is no reply.
 */
public class ShortestRouteTask extends ServiceApiRequest {
    private int requestId;
    private LatLng origin, destination;

    public ShortestRouteTask(ApiResponseCallback listener) {
        super(listener);
    }

    public void start(int requestId, RouteRequest request) {
        this.requestId = requestId;
        origin = request.startPoint;
        destination = request.endPoint;
        startTask(request, 1);
    }

    public void execute(int requestId, RouteRequest request) {
        start(requestId, request);
    }

    public void request(RouteRequest request) {
        start(0, request);
    }

    @Override
    public ApiEndpoint getServiceInfo() {
        return ApiEndpoint.CALC_PRICE_NEW;
    }

    @Override
    public void onResponse(byte[] bytes) {
        Result result = bytes == null ? null : Serializer.deserialize(new Result(), bytes);
        if (result != null) {
            result.distanceMeters = result.distance;
            result.durationSeconds = result.duration;
            result.strokeWidth = result.price;
            result.encodedPath = result.polyline;
            result.startPoint = origin;
            result.endPoint = destination;
        }
        listener.onResult(requestId, result);
    }

    /**
     * The reply: distance in metres, duration in seconds, price, and the encoded route.
     */
    public static class Result extends RouteInfo {
        @FieldIndex(index = 0)
        public int distance;
        @FieldIndex(index = 1)
        public int duration;
        @FieldIndex(index = 2)
        public int price;
        @FieldIndex(index = 3)
        public String polyline;
    }
}
