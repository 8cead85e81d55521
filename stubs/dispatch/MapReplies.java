package dispatch;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.DirectionsTask;
import unnamed.RouteRequest;

/**
 * The stand-in's map answers. Directions: the stand-in has no road network, so a route runs as a
 * city grid would take it, first along the meridian of the start, then along the parallel of the
 * end; its length is measured on the sphere and its time taken at {@link #CITY_SPEED_KMH}. A
 * request without both ends gets no route (an empty answer).
 */
final class MapReplies {

    static final double CITY_SPEED_KMH = 30;

    private MapReplies() {
    }

    static void install(DispatchServer server) {
        server.onApi("Directions", param -> {
            RouteRequest request = unnamed.Serializer.deserialize(new RouteRequest(), param);
            if (isEmpty(request.startPoint) || isEmpty(request.endPoint)) {
                return null;
            }
            List<LatLng> path = new ArrayList<>();
            path.add(request.startPoint);
            if (request.viaPoint != null && !isEmpty(request.viaPoint)) {
                path.add(request.viaPoint);
            }
            LatLng last = path.get(path.size() - 1);
            path.add(new LatLng(request.endPoint.latitude, last.longitude));
            path.add(request.endPoint);
            DirectionsTask.RouteSummary route = new DirectionsTask.RouteSummary();
            route.lat = (int) Math.round(SphericalUtil.computeLength(path));
            route.lng = (int) Math.round(route.lat / (CITY_SPEED_KMH / 3.6));
            // The app adds the two ends itself (RouteInfo.decodeRoutePoints): only the turns go.
            route.encodedPath = PolyUtil.encode(path.subList(1, path.size() - 1));
            return route;
        });
    }

    static boolean isEmpty(LatLng point) {
        return point == null || point.latitude == 0 && point.longitude == 0;
    }
}
