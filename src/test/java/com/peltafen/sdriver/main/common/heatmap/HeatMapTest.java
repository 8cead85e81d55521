/*
 * Opens the drawer's vehicle map and its trip-window screen from a logged-in session and checks
 * what the maps draw, under Robolectric on a 360 × 760 dp screen. openVehicleMap logs in, gives a
 * fix at TAXI and builds HeatMapVehicleActivity from the intent MainActivity started;
 * openTripWindows continues from there to HeatMapActivity. The tests press the window buttons,
 * then read markers, cluster state and camera bounds straight out of the map and ClusterManager
 * objects by reflection through field, which also walks superclasses. await runs real time and the
 * main looper's clock together, so server replies and clustering work can land.
 */
package com.peltafen.sdriver.main.common.heatmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.general.NavigationUserActivity;
import com.peltafen.sdriver.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import unnamed.AppConfig;
import unnamed.R;

/** The drawer's demand maps: trip windows as clusters, the vehicles online around the taxi (on a phone-sized screen). */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class, qualifiers = "w360dp-h760dp")
public class HeatMapTest {

    /**
     * The driver's own position. In these tests its marker shows alongside the others, so each
     * marker count below includes it.
     */
    private static final LatLng TAXI = new LatLng(21.0285, 105.8542);

    @Test
    public void tripWindowsShowAsClustersAndATappedClusterZoomsOnItsTrips() throws Exception {
        try (DriverSession session = new DriverSession()) {
            HeatMapActivity heat = openTripWindows(session);
            // The map belongs to the current fragment, not to the activity.
            GoogleMap map = field(heat.getCurrentFragment(), "map");
            heat.findViewById(R.id.heat_map_four_hour_btn).performClick();
            // Four hours give three trip markers plus the taxi.
            await(50, () -> visibleMarkers(map).size() == 4);
            assertEquals(heat.getString(R.string.heatmap_trip_count_total, "3"), total(heat));
            assertEquals(4, visibleMarkers(map).size());

            // A day: the station and the old quarter merge into one cluster at the zoom that fits the airport road too.
            heat.findViewById(R.id.heat_map_twentyfour_hour_btn).performClick();
            // The new total and a cluster marker must both be present before the day's markers are
            // read.
            await(80, () -> total(heat).equals(heat.getString(R.string.heatmap_trip_count_total, "8")) && clusterMarker(heat) != null);
            assertEquals(heat.getString(R.string.heatmap_trip_count_total, "8"), total(heat));
            Marker marker = clusterMarker(heat);
            assertNotNull("no cluster drawn", marker);
            Cluster<HeatMapItem> cluster = renderer(heat).getCluster(marker);
            // Six of the day's eight trips fall into this cluster.
            assertEquals(6, cluster.getSize());
            // Kept to show that the tap zooms in.
            float zoomBefore = map.getCameraPosition().zoom;

            // The tap lands on the screen pixel where the cluster marker is drawn. The wait after
            // it runs its full second so the camera move can finish.
            tap(map, marker.getPosition());
            await(10, () -> false);
            assertTrue(map.getCameraPosition().zoom > zoomBefore);
            LatLngBounds seen = map.getProjection().getVisibleRegion().latLngBounds;
            // Every trip in the tapped cluster must be in view after the zoom.
            for (ClusterItem item : cluster.getItems()) {
                assertTrue(seen.contains(item.getPosition()));
            }
        }
    }

    @Test
    public void aWindowPickedWhileTheDayLoadsShowsOnlyItsOwnTrips() throws Exception {
        try (DriverSession session = new DriverSession()) {
            HeatMapActivity heat = openTripWindows(session);
            GoogleMap map = field(heat.getCurrentFragment(), "map");
            // The day is picked, then four hours before the day's twelve slices have answered.
            heat.findViewById(R.id.heat_map_twentyfour_hour_btn).performClick();
            // Both buttons are pressed back to back with no wait, so replies for the day can
            // arrive after the four-hour choice.
            heat.findViewById(R.id.heat_map_four_hour_btn).performClick();
            // Runs the full five seconds so that any late reply for the day has landed before the
            // check.
            await(50, () -> false);
            // Only the four-hour window's three trips and the taxi may remain, so late replies for
            // the day must not replace them.
            assertEquals(heat.getString(R.string.heatmap_trip_count_total, "3"), total(heat));
            assertEquals(4, visibleMarkers(map).size());
        }
    }

    @Test
    public void theVehiclesOnlineShowAroundTheTaxi() throws Exception {
        try (DriverSession session = new DriverSession()) {
            HeatMapVehicleActivity vehicles = openVehicleMap(session);
            // On this screen the map is a field of the activity itself.
            GoogleMap map = field(vehicles, "googleMap2");
            vehicles.findViewById(R.id.vehicle_online_vehicle_btn).performClick();
            // Waits both for the vehicles request and for the four markers.
            await(50, () -> session.server.calls.contains("GetAllVehicleOnline") && visibleMarkers(map).size() == 4);
            // The three cars of the driver's type (4 seats), brought into view, and the driver's own taxi.
            List<LatLng> shown = visibleMarkers(map);
            assertEquals(4, shown.size());
            // remove uses LatLng equality, so it is true only if a marker sits exactly on TAXI.
            // The three cars are what remain.
            assertTrue(shown.remove(TAXI));
            // The count label counts the three cars, not the taxi.
            assertEquals(vehicles.getString(R.string.heatmap_trip_count_vehicle, 3), count(vehicles));
            LatLngBounds seen = map.getProjection().getVisibleRegion().latLngBounds;
            for (LatLng point : shown) {
                assertTrue(seen.contains(point));
            }
        }
    }

    @Test
    public void aWindowWithoutTripsShowsNoneAndOnlyTheTaxi() throws Exception {
        try (DriverSession session = new DriverSession()) {
            // The last two hours (the window the screen opens with) had no pickups.
            HeatMapActivity heat = openTripWindows(session);
            // Opening the screen alone was enough to request the trip data.
            assertTrue(session.server.calls.contains("GetHitMapDataDriver"));
            assertEquals(heat.getString(R.string.heatmap_trip_count_total, "0"), total(heat));
            // With no trips, the map holds the taxi marker and nothing else.
            assertEquals(List.of(TAXI), visibleMarkers(field(heat.getCurrentFragment(), "map")));
        }
    }

    /** Logs in with a fix and opens the drawer's map entry (as the drawer does once it closes). */
    private static HeatMapVehicleActivity openVehicleMap(DriverSession session) throws Exception {
        MainActivity main = session.login();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(TAXI.latitude);
        fix.setLongitude(TAXI.longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The fix is stamped with the current wall time and elapsed time, with a 5 m accuracy.
        shadowOf((LocationManager) session.context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        DriverSession.runLooper(20, () -> AppConfig.getInstance().marker != null);
        // Fires the drawer's action directly. The activity it starts is only recorded, so the test
        // builds it from that intent.
        main.handleAction(NavigationUserActivity.NAV_ID_14);
        Intent next = shadowOf(main).getNextStartedActivity();
        HeatMapVehicleActivity vehicles = Robolectric.buildActivity(HeatMapVehicleActivity.class, next).setup().get();
        // The vehicle map asks for GetAllBookOnline as it opens, and the tests start from that
        // point.
        await(50, () -> session.server.calls.contains("GetAllBookOnline"));
        return vehicles;
    }

    /** The vehicles map's trips tab opens the time windows, loading the last two hours. */
    private static HeatMapActivity openTripWindows(DriverSession session) throws Exception {
        HeatMapVehicleActivity vehicles = openVehicleMap(session);
        // The trips tab starts HeatMapActivity, which is again built from the recorded intent.
        vehicles.findViewById(R.id.vehicle_online_trips_btn).performClick();
        Intent next = shadowOf(vehicles).getNextStartedActivity();
        HeatMapActivity heat = Robolectric.buildActivity(HeatMapActivity.class, next).setup().get();
        // Waits for a total to be shown and for the trip-data call, then one more second so the
        // map can draw.
        await(50, () -> !total(heat).isEmpty() && session.server.calls.contains("GetHitMapDataDriver"));
        await(10, () -> false);
        return heat;
    }

    private static String total(HeatMapActivity heat) {
        // Returns the label's full text, which the tests compare with the formatted string
        // resource.
        return ((TextView) heat.findViewById(R.id.heat_map_trip_count_total)).getText().toString();
    }

    private static String count(HeatMapVehicleActivity vehicles) {
        return ((TextView) vehicles.findViewById(R.id.vehicle_online_trip_count_total)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static DefaultClusterRenderer<HeatMapItem> renderer(HeatMapActivity heat) {
        ClusterManager<HeatMapItem> manager = field(heat.getCurrentFragment(), "clusterManager");
        // This renderer's getCluster maps a drawn marker back to the cluster it stands for.
        return (DefaultClusterRenderer<HeatMapItem>) manager.getRenderer();
    }

    private static Marker clusterMarker(HeatMapActivity heat) {
        GoogleMap map = field(heat.getCurrentFragment(), "map");
        for (Marker marker : markersOf(map)) {
            // Hidden markers are skipped. Among the visible ones, only a cluster's marker maps
            // back to a cluster, so single trips and the taxi give null.
            if ((Boolean) field(marker, "visible") && renderer(heat).getCluster(marker) != null) {
                return marker;
            }
        }
        // Returns null when nothing is clustered at the current zoom.
        return null;
    }

    private static List<LatLng> visibleMarkers(GoogleMap map) {
        List<LatLng> shown = new ArrayList<>();
        for (Marker marker : markersOf(map)) {
            // Reads the marker's private visible flag instead of asking the marker.
            if ((Boolean) field(marker, "visible")) {
                shown.add(marker.getPosition());
            }
        }
        return shown;
    }

    private static List<Marker> markersOf(GoogleMap map) {
        return field(map, "markers");
    }

    /** A finger tap on the map view where the point is drawn. */
    private static void tap(GoogleMap map, LatLng point) throws Exception {
        // The projection's private toScreen turns a map point into x and y pixels on the map view.
        Method toScreen = map.getProjection().getClass().getDeclaredMethod("toScreen", LatLng.class);
        toScreen.setAccessible(true);
        double[] xy = (double[]) toScreen.invoke(map.getProjection(), point);
        // The touches go to the view held by the map object.
        View view = field(map, "view");
        long now = SystemClock.uptimeMillis();
        // A down and an up on the same pixel, 50 ms apart, make a tap rather than a drag or a long
        // press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) xy[0], (float) xy[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, (float) xy[0], (float) xy[1], 0));
    }

    /** Runs the main looper and the network and clustering threads together for up to tenths/10 s or until done. */
    private static void await(int tenths, BooleanSupplier done) throws InterruptedException {
        // Checks before each step, so a condition already met ends the loop at once. When time
        // runs out it returns without failing.
        for (int i = 0; i < tenths && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        // Starts at the object's own class and climbs up to Object, so fields inherited from a
        // superclass are found too.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                // A field that is found but can't be read fails the test at once.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
