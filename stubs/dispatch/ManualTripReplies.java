package dispatch;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AddressResponse;
import unnamed.DataRecord;
import unnamed.DriverInitTripMessage;
import unnamed.MessageType;
import unnamed.RouteRequest;
import unnamed.ShortestRouteTask;

/**
 * The stand-in's answers for a trip the driver makes himself: the address search service (its
 * own small place list, at {@code <url>/search}, with /Search and /Add2Geo), the street address
 * of a point (GetAddress), the route and price between two points (CalcPriceNew, a straight
 * line priced by the vehicle type's fare table) and the ack of DriverInitTripMessage; the acked trip is the
 * driver's, so its end is confirmed as an accepted offer's is.
 */
final class ManualTripReplies {

    /** One named place: name, street address, kind, latitude, longitude. */
    static final class Place {
        final String name, address, kind;
        final double lat, lng;

        Place(String name, String address, String kind, double lat, double lng) {
            this.name = name;
            this.address = address;
            this.kind = kind;
            this.lat = lat;
            this.lng = lng;
        }
    }

    static final List<Place> PLACES = Arrays.asList(
            new Place("Central Station", "120 Le Duan, Cua Nam, Hoan Kiem, Ha Noi", "Station", 21.0245, 105.8412),
            new Place("Noi Bai Airport", "Phu Minh, Soc Son, Ha Noi", "Airport", 21.2187, 105.8042),
            new Place("Bach Mai Hospital", "78 Giai Phong, Phuong Mai, Dong Da, Ha Noi", "Hospital", 21.0013, 105.8410),
            new Place("West Lake Park", "614 Lac Long Quan, Nhat Tan, Tay Ho, Ha Noi", "Park", 21.0686, 105.8180));
    /** The key the search service wants in its "keys" header. */
    static final String SEARCH_KEY = "search-key-1";
    /** A point is given a place's street address within this many metres of it. */
    static final double ADDRESS_RADIUS_M = 150;
    /** Speed the duration of a route is reckoned at, metres per second (30 km/h). */
    static final double CITY_SPEED = 30 / 3.6;

    private ManualTripReplies() {
    }

    static void install(DispatchServer server) {
        DispatchData data = server.data;
        // The search service's setting names the stand-in's own URL, known once it has started.
        data.settings.put("AUTO_SEARCH_TYPE", new Object() {
            @Override
            public String toString() {
                return "{\"type\":1,\"url\":\"" + server.url() + "/search\",\"keys\":\"" + SEARCH_KEY
                        + "\",\"size\":10,\"distance\":50}";
            }
        });
        data.settings.put("ESTIMATE_COST", "{\"enable\":true,\"percentFactor\":10}");

        server.onHttp("/search", exchange -> {
            String body = new String(DispatchServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            JSONObject reply = new JSONObject();
            try {
                String query = new JSONObject(body).getString("keys");
                boolean geocode = exchange.getRequestURI().getPath().endsWith("/Add2Geo");
                if (!SEARCH_KEY.equals(exchange.getRequestHeaders().getFirst("keys"))) {
                    reply.put("state", false).put("errorcode", 401);
                } else {
                    JSONArray found = new JSONArray();
                    for (Place place : PLACES) {
                        if (geocode ? place.name.equalsIgnoreCase(query) : matches(place, query)) {
                            found.put(new JSONObject().put("name", place.name).put("address", place.address)
                                    .put("kindname", place.kind).put("searchstr", place.name)
                                    .put("coords", new JSONArray().put(new JSONObject().put("lat", place.lat)
                                            .put("lng", place.lng))));
                        }
                    }
                    reply.put("state", true).put("errorcode", 0).put("data", found);
                }
            } catch (Exception e) {
                respond(exchange, 400, "");
                return;
            }
            respond(exchange, 200, reply.toString());
        });

        server.onApi("GetAddress", param -> {
            ByteBuffer point = ByteBuffer.wrap(param).order(ByteOrder.LITTLE_ENDIAN);
            LatLng at = new LatLng(point.getFloat(), point.getFloat());
            for (Place place : PLACES) {
                if (metres(at, new LatLng(place.lat, place.lng)) <= ADDRESS_RADIUS_M) {
                    AddressResponse response = new AddressResponse();
                    response.address = place.address;
                    return response;
                }
            }
            // No known street there: no answer, as for a point the geocoder cannot name.
            return null;
        });

        server.onApi("CalcPriceNew", param -> {
            RouteRequest request = unnamed.Serializer.deserialize(new RouteRequest(), param);
            if (request.startPoint == null || request.endPoint == null) {
                return null;
            }
            List<LatLng> points = new ArrayList<>();
            points.add(request.startPoint);
            // An absent via point comes as (0, 0).
            if (request.viaPoint != null && (request.viaPoint.latitude != 0 || request.viaPoint.longitude != 0)) {
                points.add(request.viaPoint);
            }
            points.add(request.endPoint);
            double distance = 0;
            for (int i = 1; i < points.size(); i++) {
                distance += metres(points.get(i - 1), points.get(i));
            }
            // The request's timeout field carries the vehicle type (ManualTripFragment.requestCostEstimate).
            String formula = data.fareFormulas.get(request.timeout);
            if (formula == null) {
                return null;
            }
            ShortestRouteTask.Result result = new ShortestRouteTask.Result();
            result.distance = (int) Math.round(distance);
            result.duration = (int) Math.round(distance / CITY_SPEED);
            result.price = fare(formula, result.distance);
            result.polyline = PolyUtil.encode(points);
            return result;
        });

        server.onTcp(MessageType.DRIVER_INIT_TRIP, (link, body) -> {
            DriverInitTripMessage trip = unnamed.Serializer.deserialize(new DriverInitTripMessage(), body);
            DataRecord ack = new DataRecord();
            ack.label = trip.tripId;
            if (link.driver == null) {
                ack.value = "Driver not logged in";
            } else if (trip.origin == null || trip.origin.location == null
                    || (trip.origin.location.latitude == 0 && trip.origin.location.longitude == 0)) {
                ack.value = "The trip has no pickup point";
            } else {
                ack.enabled = true;
                // The driver's own trip is his, as an accepted offer is: its end (DONE) is confirmed.
                OfferReplies.Offer own = new OfferReplies.Offer(link.driver, null);
                own.accepted = true;
                own.selected = true;
                OfferReplies.offers(server).put(trip.tripId, own);
            }
            link.send(MessageType.ACK_DRIVER_INIT_TRIP, ack);
        });
    }

    /** Every word of the query is in the place's name or address, ignoring case. */
    static boolean matches(Place place, String query) {
        String text = (place.name + " " + place.address).toLowerCase();
        for (String word : query.toLowerCase().trim().split("\\s+")) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /** Great-circle distance in metres. */
    static double metres(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /**
     * The fare of a distance by the fare formula (DispatchData.fareFormulas): level 0 is the
     * opening fare, each later level a price per km from kf to kt metres (kt 0: no end); the sum is
     * rounded up to the rounding step (BuocNhay.j).
     */
    static int fare(String formula, int distance) throws Exception {
        JSONObject json = new JSONObject(formula);
        JSONArray levels = json.getJSONArray("Congthuc");
        double price = 0;
        for (int i = 0; i < levels.length(); i++) {
            JSONObject level = levels.getJSONObject(i);
            int from = level.getInt("kf"), to = level.getInt("kt");
            if (level.getInt("lv") == 0) {
                price += level.getInt("p");
            } else if (distance > from) {
                double end = to == 0 ? distance : Math.min(distance, to);
                price += level.getInt("p") * (end - from) / 1000.0d;
            }
        }
        int step = json.getJSONObject("BuocNhay").getInt("j");
        return (int) (Math.ceil(price / step) * step);
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
