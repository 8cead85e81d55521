/*
 * Saves trips with TripTable in a plain Android application and reads them back. The trip helper
 * builds a GOING trip with a fixed pickup address and the given id and start time. The test saves
 * two trips, checks that only the later one remains and that its fields survive the round trip,
 * then checks that updateStatus changes the stored status. After each test the database helper
 * singleton is closed and its static instance cleared.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.peltafen.parcelable.Address;
import com.peltafen.sdriver.main.common.TripStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** The current trip is kept for recovery: the newest one is read back with its fields. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TripTableTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void forgetHelper() throws Exception {
        DriverDatabaseHelper.getInstance(context).close();
        Field instance = DriverDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static DriverState trip(String id, long startTime) {
        // The constructor is given null; the fields the table stores are then set by hand.
        DriverState trip = new DriverState(null);
        trip.tripId = id;
        trip.fromAddress = new Address(new LatLng(21.0245, 105.8575));
        trip.fromAddress.address = "1 Tràng Tiền";
        trip.fromAddress.detail = "Nhà hát";
        trip.startTimeMillis = startTime;
        trip.tripStatus = TripStatus.GOING;
        return trip;
    }

    @Test
    public void theNewestSavedTripIsListedBackWithItsFields() {
        DriverState newer = trip("T2", 2000L);
        newer.pendingCode = 55;
        newer.setEstimate(new DriverState.RouteEstimate(1)).minPrice = 50000f;
        // saveTrip returns a positive value for each save; both calls pass the same 9 as their
        // third argument.
        assertTrue(TripTable.saveTrip(context, trip("T1", 1000L), 9) > 0);
        assertTrue(TripTable.saveTrip(context, newer, 9) > 0);

        DriverState latest = TripTable.getLatestTrip(context);
        assertEquals("T2", latest.tripId);
        assertEquals(TripStatus.GOING, latest.tripStatus);
        // Saving a trip replaces the one stored before it.
        assertNull(TripTable.getTripById(context, "T1"));

        DriverState read = TripTable.getTripById(context, "T2");
        assertEquals("Nhà hát", read.fromAddress.detail);
        // Coordinates are compared within 1e-9, so they must come back without visible rounding.
        assertEquals(21.0245, read.fromAddress.location.latitude, 1e-9);
        assertEquals(105.8575, read.fromAddress.location.longitude, 1e-9);
        assertEquals(2000L, read.startTimeMillis);
        assertEquals(55, read.pendingCode);
        // A zero tolerance: the float 50000 must be read back exactly.
        assertEquals(50000f, read.getEstimate().minPrice, 0f);

        // updateStatus takes no trip id; the change is read back through getLatestTrip, the only
        // stored trip.
        TripTable.updateStatus(context, TripStatus.DOING);
        assertEquals(TripStatus.DOING, TripTable.getLatestTrip(context).tripStatus);
    }
}
