/*
 * Checks the main screen's map under Robolectric by feeding GPS fixes to the shadow
 * LocationManager and reading the map's state. The car marker is read from the AppConfig
 * singleton. Markers and polylines are pulled out of the GoogleMap object by reflection through
 * markers and lines. fix builds each location, and each test waits on DriverSession.runLooper
 * until the map shows what it expects before it asserts.
 */
package com.peltafen.sdriver.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.VisibleRegion;
import com.peltafen.parcelable.Address;
import com.peltafen.sdriver.DriverSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.AppConfig;
import unnamed.DriverState;
import unnamed.R;

/** The main screen's map: the car at the driver's fix, following new fixes, and a route from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class MapScreenTest {

    @Test
    public void theCarMarkerStandsAtTheFixThenMovesTurnsAndLightsTheGpsIcon() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = session.login();
            LocationManager manager = (LocationManager) session.context.getSystemService(Context.LOCATION_SERVICE);
            long start = System.currentTimeMillis();
            shadowOf(manager).simulateLocation(fix(21.0285, 105.8542, start));
            // The marker appears only after the first fix is handled. The wait ends as soon as
            // AppConfig holds it.
            DriverSession.runLooper(20, () -> AppConfig.getInstance().marker != null);
            Marker car = AppConfig.getInstance().marker;
            assertTrue(markers(main.carMap.getMap()).contains(car));
            assertEquals(new LatLng(21.0285, 105.8542), car.getPosition());

            // A few seconds later the taxi is some 15 m to the north-east (the app times fixes by their arrival).
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            // Runs all twenty steps before the second fix is sent.
            DriverSession.runLooper(20, () -> false);
            // The fix moves 0.0001° north and 0.0001° east. That is about 11.1 m north, and about
            // 10.4 m east because a degree of longitude shrinks by cos 21° ≈ 0.93, so roughly 15 m
            // in all.
            shadowOf(manager).simulateLocation(fix(21.0286, 105.8543, start + 3_000));
            DriverSession.runLooper(10, () -> false);
            // Advances the clock again so that work delayed after the second fix has run before
            // the marker is read.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            assertEquals(21.0286, car.getPosition().latitude, 1e-9);
            assertEquals(105.8543, car.getPosition().longitude, 1e-9);
            // The bearing of that move is atan2(10.4, 11.1) ≈ 43° from north, checked to within
            // one degree.
            assertEquals(43, car.getRotation(), 1);
            // Once fixes have arrived, the GPS menu item must show the location-on icon.
            assertEquals(R.drawable.ic_location_on_white_36dp, shadowOf(shadowOf(main).getOptionsMenu()
                    .findItem(R.id.menu_gps_status).getIcon()).getCreatedFromResId());
        }
    }

    @Test
    public void aRouteFromTheServerIsDrawnAndTheCameraFitsIt() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = session.login();
            LocationManager manager = (LocationManager) session.context.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(manager).simulateLocation(fix(21.0285, 105.8542, System.currentTimeMillis()));
            // The route must begin at this fix, so the car has to be placed before the trip
            // starts.
            DriverSession.runLooper(20, () -> AppConfig.getInstance().marker != null);
            // A trip the operator gave this driver: the pickup screen asks the server for the way there.
            DriverState trip = new DriverState(main.getDriverUser());
            trip.fromAddress = new Address(new LatLng(21.0368, 105.8342));
            trip.fromAddress.address = "Ba Dinh Square";
            main.setTrip(trip);
            // Marking the trip as going and then showing the main fragment makes the screen ask
            // the server for directions. The wait ends when the first polyline is drawn.
            trip.markGoing(main);
            main.getPresenter().showMainFragment(true);
            DriverSession.runLooper(50, () -> !lines(main.getMap()).isEmpty());

            assertTrue(session.server.calls.contains("Directions"));
            List<LatLng> route = lines(main.getMap()).get(0).getPoints();
            // The route runs from the driver's fix to the pickup address.
            assertEquals(new LatLng(21.0285, 105.8542), route.get(0));
            assertEquals(trip.fromAddress.location, route.get(route.size() - 1));
            // Gives the camera a second to move onto the route before the visible region is read.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            VisibleRegion seen = main.getMap().getProjection().getVisibleRegion();
            LatLngBounds bounds = seen.latLngBounds;
            // Each point of the route, not only the two ends, must lie inside the camera's bounds.
            for (LatLng point : route) {
                assertTrue(point + " out of view", bounds.contains(point));
            }
        }
    }

    /** A phone fix taken at time (ms), now on the elapsed-time clock. */
    static Location fix(double lat, double lng, long time) {
        // Uses the GPS provider with a 5 m accuracy.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        fix.setTime(time);
        // The wall time comes from the caller, but the elapsed time is always the present, so
        // every fix carries the current elapsed time whatever time it is dated with.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    static List<Marker> markers(GoogleMap map) {
        // Reads the map object's private field of that name.
        return field(map, "markers");
    }

    static List<Polyline> lines(GoogleMap map) {
        return field(map, "polylines");
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            // Looks only at fields declared on the object's own class, not its superclasses. A
            // missing field fails the test with an AssertionError instead of erroring out.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
