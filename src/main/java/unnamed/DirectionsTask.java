/*
 * Requests a route from the DIRECTIONS endpoint and passes the result to a callback along with the
 * caller's request id. start stores the id and the request's start and end points, then launches
 * the request. onResponse deserializes the reply into a RouteSummary and copies it, along with the
 * stored endpoints, into a RouteInfo. A null reply gives a null RouteInfo, which is still sent to
 * the callback.
 */
package unnamed;

import com.peltafen.base.map.RouteInfo;
import com.google.android.gms.maps.model.LatLng;

public class DirectionsTask extends ServiceApiRequest {
    private int requestId;
    private ApiResponseCallback listener4;

    private RouteEndpoints endpoints;

    public DirectionsTask(ApiResponseCallback listener4) {
        this.listener4 = listener4;
    }

    public void start(int requestId, RouteRequest request) {
        this.requestId = requestId;
        endpoints = new RouteEndpoints();
        endpoints.origin = request.startPoint;
        endpoints.destination = request.endPoint;
        startTask(request, 1);
    }

    @Override
    public ApiEndpoint getServiceInfo() {
        return ApiEndpoint.DIRECTIONS;
    }

    @Override
    public void onResponse(byte[] bytes) {
        RouteInfo routeInfo = null;
        if (bytes != null) {
            RouteSummary temp = (RouteSummary) Serializer.deserialize(new RouteSummary(), bytes);
            routeInfo = new RouteInfo();
            // Each reply integer fills two fields: lat becomes both the title text and the
            // distance, and lng becomes both the start address text and the duration.
            routeInfo.title = String.valueOf(temp.lat);
            routeInfo.distanceMeters = temp.lat;
            routeInfo.startAddress = String.valueOf(temp.lng);
            routeInfo.durationSeconds = temp.lng;
            routeInfo.encodedPath = temp.encodedPath;
            // The endpoints come from the most recent start call, so start must run before the
            // response arrives.
            routeInfo.startPoint = endpoints.origin;
            routeInfo.summary = "";
            routeInfo.endPoint = endpoints.destination;
            routeInfo.endAddress = "";
        }
        listener4.onResult(requestId, routeInfo);
    }

    public static class RouteSummary {
        @FieldIndex(index = 0)
        public int lat;
        @FieldIndex(index = 1)
        public int lng;
        @FieldIndex(index = 2)
        public String encodedPath;
    }

    public final class RouteEndpoints {
        @FieldIndex(index = 0)
        public LatLng origin;
        @FieldIndex(index = 1)
        public LatLng destination;
    }
}
