package dispatch;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import com.peltafen.sdriver.history.StatisticalItem;

import unnamed.Serializer;
import unnamed.TripDetailTask;
import unnamed.TripHistoryRequest;
import unnamed.TripStatisticsLoader;

/**
 * The stand-in's answers for the driver's other screens (drawer entries): trip history and its
 * statistics, from the stand-in's own trips of each driver.
 */
final class DriverScreensReplies {

    /** The page size the history list asks for. */
    static final int PAGE_SIZE = 15;
    static final String[] STATUS_TITLES = {"Done", "Timed out", "Rejected", "Cancelled", "Wrong passenger",
            "Not selected"};

    /** One trip of a driver: when, where, the amounts of its fare and its status. */
    static final class Trip {
        final String bookId;
        final long time;
        final String from;
        final String to;
        final int tripMoney;
        final int waitMoney;
        final int extraMoney;
        final int status;
        final int distance;

        Trip(String bookId, long time, String from, String to, int tripMoney, int waitMoney, int extraMoney,
             int status, int distance) {
            this.bookId = bookId;
            this.time = time;
            this.from = from;
            this.to = to;
            this.tripMoney = tripMoney;
            this.waitMoney = waitMoney;
            this.extraMoney = extraMoney;
            this.status = status;
            this.distance = distance;
        }

        int total() {
            return status == 0 ? tripMoney + waitMoney + extraMoney : 0;
        }
    }

    private DriverScreensReplies() {
    }

    /** The first driver's trips: three today, two a day for the 10 days before, one 40 days ago (seconds). */
    static List<Trip> trips(String user) {
        List<Trip> trips = new ArrayList<>();
        if (!"driver01".equals(user)) {
            return trips;
        }
        long now = System.currentTimeMillis() / 1000;
        long today = startOfDay(now);
        int n = 0;
        for (int day = 0; day <= 10; day++) {
            for (int k = 0; k < (day == 0 ? 3 : 2); k++) {
                long time = day == 0 ? Math.min(now - 60 * (k + 1), today + k * 60) : today - day * 86400L + (8 + k) * 3600L;
                trips.add(new Trip("BK" + (1000 + n), time, "Pickup " + n, "Drop " + n, 50000 + 1000 * n,
                        n % 3 == 0 ? 5000 : 0, n % 4 == 0 ? 10000 : 0, n % 5 == 4 ? 3 : 0, 12000 + 100 * n));
                n++;
            }
        }
        trips.add(new Trip("BK" + (1000 + n), today - 40 * 86400L + 9 * 3600L, "Old pickup", "Old drop", 70000, 0,
                0, 0, 20000));
        return trips;
    }

    static long startOfDay(long seconds) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(seconds * 1000);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis() / 1000;
    }

    /** The trips between the days of from and to (whole days, as the phone sends hours), newest first. */
    static List<Trip> tripsIn(String user, long from, long to) {
        List<Trip> found = new ArrayList<>();
        for (Trip trip : trips(user)) {
            if (trip.time >= startOfDay(from) && trip.time < startOfDay(to) + 86400) {
                found.add(trip);
            }
        }
        found.sort((a, b) -> Long.compare(b.time, a.time));
        return found;
    }

    /** The driver's options JSON that the login reply carries: the VTP payment number. */
    static String options(DispatchData.Driver driver) {
        return "{\"VTP\":\"09" + (12345600 + driver.driverId) + "\"}";
    }

    static void install(DispatchServer server) {
        server.data.settings.put("ENABLE_QRCODE", true);

        server.onApi("DriverTripSummary", param -> {
            TripStatisticsLoader.LoadParams query = Serializer.deserialize(new TripStatisticsLoader.LoadParams(null, 0),
                    param);
            int[] counts = new int[STATUS_TITLES.length];
            for (Trip trip : tripsIn(query.userId, query.fromTime, query.toTime)) {
                counts[trip.status]++;
            }
            TripStatisticsLoader.LoadResult result = new TripStatisticsLoader.LoadResult();
            result.items = new ArrayList<>();
            for (int i = 0; i < counts.length; i++) {
                if (counts[i] > 0) {
                    StatisticalItem item = new StatisticalItem();
                    item.title = STATUS_TITLES[i];
                    item.count = counts[i];
                    item.sortOrder = i;
                    result.items.add(item);
                }
            }
            return result;
        });

        DispatchServer.ApiHandler tripList = param -> {
            TripHistoryRequest.TripQuery query = Serializer.deserialize(new TripHistoryRequest.TripQuery(null, null, 0),
                    param);
            List<Trip> trips = tripsIn(query.origin, query.startTime, query.endTime);
            // mode is the page number, from 1.
            int first = Math.max(0, (query.mode - 1) * PAGE_SIZE);
            TripHistoryRequest.TripHistoryResult result = new TripHistoryRequest.TripHistoryResult();
            result.trips = new ArrayList<>();
            for (Trip trip : trips.subList(Math.min(first, trips.size()), Math.min(first + PAGE_SIZE, trips.size()))) {
                TripHistoryRequest.TripHistoryItem item = new TripHistoryRequest.TripHistoryItem();
                item.timestamp = trip.time;
                item.startPlace = trip.bookId;
                item.endPlace = trip.from;
                item.driverName = trip.to;
                item.fare = trip.total();
                item.status = (byte) trip.status;
                item.plate = trip.status == 3 ? "Passenger cancelled" : STATUS_TITLES[trip.status];
                item.note = "";
                item.distance = trip.status == 0 ? trip.tripMoney : 0;
                item.duration = trip.status == 0 ? trip.waitMoney : 0;
                item.points = trip.status == 0 ? trip.extraMoney : 0;
                result.trips.add(item);
            }
            return result;
        };
        server.onApi("DriverTripV2", tripList);
        server.onApi("DriverTripV3", tripList);

        server.onApi("GetTripSegmentByBookId", param -> {
            TripDetailTask.Params query = Serializer.deserialize(new TripDetailTask.Params(null), param);
            TripDetailTask.Result result = new TripDetailTask.Result();
            for (String user : new String[]{"driver01"}) {
                for (Trip trip : trips(user)) {
                    if (trip.bookId.equals(query.bookId)) {
                        result.json = "{\"sms\":[{\"id\":1,\"ed\":" + trip.distance + "}]}";
                    }
                }
            }
            return result;
        });
    }
}
