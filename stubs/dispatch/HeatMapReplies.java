package dispatch;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import unnamed.GetAllVehiclesRequest;
import unnamed.HeatMapDataRequest;
import unnamed.TripHeatMapRequest;
import unnamed.TripListRequest;

/**
 * The stand-in's heat-map answers, from its own record of the company's recent pickups and of the
 * vehicles online. Pickup times count back from the moment the stand-in starts: the last two hours
 * are quiet, so the default window is empty. A request for another company gets an empty list;
 * the vehicle lists are limited to the asked vehicle type.
 */
final class HeatMapReplies {

    /** A pickup: where and how many minutes before the stand-in started. */
    static final class Pickup {
        final LatLng at;
        final int minutesAgo;

        Pickup(double lat, double lng, int minutesAgo) {
            this.at = new LatLng(lat, lng);
            this.minutesAgo = minutesAgo;
        }
    }

    /** A vehicle online now, with its type. */
    static final class Online {
        final String plate;
        final LatLng at;
        final int vehicleType;

        Online(String plate, double lat, double lng, int vehicleType) {
            this.plate = plate;
            this.at = new LatLng(lat, lng);
            this.vehicleType = vehicleType;
        }
    }

    static final List<Pickup> PICKUPS = new ArrayList<>();
    static final List<Online> ONLINE = new ArrayList<>();

    static {
        // Around the central station, three hours ago and earlier.
        PICKUPS.add(new Pickup(21.0247, 105.8410, 150));
        PICKUPS.add(new Pickup(21.0249, 105.8415, 170));
        PICKUPS.add(new Pickup(21.0243, 105.8409, 200));
        // Around the old quarter, five to seven hours ago.
        PICKUPS.add(new Pickup(21.0340, 105.8510, 290));
        PICKUPS.add(new Pickup(21.0343, 105.8514, 330));
        PICKUPS.add(new Pickup(21.0338, 105.8507, 410));
        // The airport road, last night.
        PICKUPS.add(new Pickup(21.1000, 105.8100, 1200));
        PICKUPS.add(new Pickup(21.1010, 105.8090, 1300));
        ONLINE.add(new Online("29A11111", 21.0262, 105.8450, 4));
        ONLINE.add(new Online("29A22222", 21.0301, 105.8490, 4));
        ONLINE.add(new Online("29A33333", 21.0215, 105.8380, 4));
        ONLINE.add(new Online("29A44444", 21.0280, 105.8420, 7));
    }

    private HeatMapReplies() {
    }

    static void install(DispatchServer server) {
        DispatchData data = server.data;
        // The drawer's map item opens the vehicles map, whose third tab opens the trip windows.
        data.settings.put("MAP_VEHICLE_ONLINE", "{\"online\":true,\"trip\":true}");
        long started = System.currentTimeMillis() / 1000L;

        server.onApi("GetHitMapDataDriver", param -> {
            HeatMapDataRequest.Params request = unnamed.Serializer.deserialize(new HeatMapDataRequest.Params(), param);
            HeatMapDataRequest.Response response = new HeatMapDataRequest.Response();
            response.items = new ArrayList<>();
            if (request.accountId != data.company.id) {
                return response;
            }
            for (Pickup pickup : PICKUPS) {
                long at = started - pickup.minutesAgo * 60L;
                if (at >= request.fromTime && at < request.toTime) {
                    HeatMapDataRequest.Item item = new HeatMapDataRequest.Item();
                    item.position = pickup.at;
                    response.items.add(item);
                }
            }
            return response;
        });

        server.onApi("GetAllVehicleOnline", param -> {
            GetAllVehiclesRequest.VehicleListRequest request =
                    unnamed.Serializer.deserialize(new GetAllVehiclesRequest.VehicleListRequest(0), param);
            GetAllVehiclesRequest.VehicleListResponse response = new GetAllVehiclesRequest.VehicleListResponse();
            response.vehicles = new ArrayList<>();
            for (Online online : ONLINE) {
                if (online.vehicleType == request.vehicleId) {
                    GetAllVehiclesRequest.VehicleInfo vehicle = new GetAllVehiclesRequest.VehicleInfo();
                    vehicle.name = online.plate;
                    vehicle.location = online.at;
                    vehicle.vehicleType = online.vehicleType;
                    vehicle.seatCount = online.vehicleType;
                    response.vehicles.add(vehicle);
                }
            }
            return response;
        });

        // Trips waiting for a car now: the pickups of the last three hours, for the vehicle's type.
        server.onApi("GetAllBookOnline", param -> {
            TripHeatMapRequest.Params request = unnamed.Serializer.deserialize(new TripHeatMapRequest.Params(0), param);
            TripListRequest.Response response = new TripListRequest.Response();
            response.trips = new ArrayList<>();
            if (!data.vehicleTypes.containsKey(request.vehicleId)) {
                return response;
            }
            for (Pickup pickup : PICKUPS) {
                if (pickup.minutesAgo <= 180) {
                    TripHeatMapRequest.HeatPoint point = new TripHeatMapRequest.HeatPoint();
                    point.coordinate = pickup.at;
                    response.trips.add(point);
                }
            }
            return response;
        });
    }
}
