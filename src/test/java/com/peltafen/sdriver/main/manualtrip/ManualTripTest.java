/*
 * Runs the manual trip screen end to end: logging in, giving a fix, opening the entry from the
 * drawer, picking addresses through the search screen and pressing start. It then checks the
 * fragment, the calls and messages the session's server received, and the saved trip. The public
 * static helpers run, fix, open and searchAndPick carry that path. AppConfig is a process-wide
 * singleton, so freshPhone clears its last position and reloads the settings before every test.
 * fix waits on that position, and the refusal test depends on no position being set.
 */
package com.peltafen.sdriver.main.manualtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.peltafen.base.menu.NavigationItem;
import com.peltafen.base.search.SearchAddressActivity;
import com.peltafen.parcelable.Address;
import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import unnamed.AppConfig;
import unnamed.DriverState;
import com.peltafen.sdriver.main.DriverStateStore;
import unnamed.TripTable;
import unnamed.MessageType;
import unnamed.PassengerFragment;
import unnamed.R;
import unnamed.SettingManager;

/** The driver makes a trip himself from the drawer's manual trip entry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class ManualTripTest {

    /** Near Central Station in the stand-in's place list. */
    static final double FIX_LAT = 21.0246, FIX_LNG = 105.8413;

    /** Runs the main looper with its clock, and the network threads, for up to tenths/10 s or until done. */
    public static void run(int tenths, BooleanSupplier done) throws InterruptedException {
        // Ten steps make one second of both real time and main-looper time. When the time is up it
        // returns without failing.
        for (int i = 0; i < tenths && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Gives the phone a GPS fix, as the location shadow does. */
    public static void fix(Activity main, double lat, double lng) throws InterruptedException {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // The shadow manager passes the fix to the app's location listeners.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The wait ends once AppConfig holds this latitude. Because freshPhone resets the position
        // to 0, a fix left over from an earlier test can't end the wait.
        run(20, () -> AppConfig.getInstance().lastLatLng.latitude == lat);
    }

    /** Taps the drawer's manual trip entry. */
    public static ManualTripFragment open(MainActivity main) throws InterruptedException {
        ListView drawer = main.findViewById(R.id.drawer_list);
        for (int i = 0; i < drawer.getCount(); i++) {
            // Item id 2 is the manual trip entry, so the test does not rely on its position in the
            // list.
            if (((NavigationItem) drawer.getItemAtPosition(i)).id == 2) {
                drawer.performItemClick(drawer.getChildAt(i), i, i);
            }
        }
        // The cast below fails if the fragment never appeared.
        run(50, () -> main.getCurrentFragment() instanceof ManualTripFragment);
        return (ManualTripFragment) main.getCurrentFragment();
    }

    /**
     * Taps an address field of the screen, types the query in the search screen it opens, picks the
     * result named place and hands the search screen's result back to the main screen.
     */
    public static void searchAndPick(MainActivity main, View field, String query, String place) throws Exception {
        field.performClick();
        // The field starts the search screen for a result. The recorded intent is kept so the
        // result can be matched to it later.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        SearchAddressActivity search = Robolectric.buildActivity(SearchAddressActivity.class, intent).setup().get();
        ((EditText) find(search.getWindow().getDecorView(), EditText.class)).setText(query);
        ListView list = search.findViewById(R.id.search_address_listview);
        // Waits until the search has results to show.
        run(50, () -> list.getCount() > 0);
        for (int i = 0; i < list.getCount(); i++) {
            // Matches the result by the address's exact name, not by its position.
            if (place.equals(((Address) list.getItemAtPosition(i)).name)) {
                list.performItemClick(null, i, i);
            }
        }
        run(50, search::isFinishing);
        ShadowActivity searchShadow = shadowOf(search);
        assertTrue("the search screen did not return an address", search.isFinishing());
        // Delivers the search screen's result code and data to the main screen against the
        // original intent, as the system would once the search screen finishes.
        shadowOf(main).receiveResult(intent, searchShadow.getResultCode(), searchShadow.getResultIntent());
        // Waits a further second for the screen to show the picked address.
        run(10, () -> false);
    }

    /** The start and destination pins on the map, for the start command. */
    public static String pins(ManualTripFragment trip) {
        // A pin that is absent reads as none.
        return "pins: start " + (trip.startMarker == null ? "none" : trip.startMarker.getPosition())
                + ", destination " + (trip.endMarker == null ? "none" : trip.endMarker.getPosition());
    }

    static View find(View view, Class<?> type) {
        // Searches depth first: the view itself, then each child in order. It returns the first
        // match, or null if there is none.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A fresh phone: no fix yet, and no settings kept from an earlier session in this process. */
    @Before
    public void freshPhone() {
        // Position (0, 0) stands for no fix yet. Without this reset, the singleton would keep the
        // previous test's position.
        AppConfig.getInstance().lastLatLng = new LatLng(0, 0);
        // As the app's launch screen does (DriverSession starts after it).
        SettingManager.reloadSettings(org.robolectric.RuntimeEnvironment.getApplication());
    }

    @Test
    public void aSearchedAddressBecomesTheStartOrTheDestinationOnTheMap() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = session.login();
            fix(main, FIX_LAT, FIX_LNG);
            ManualTripFragment trip = open(main);
            View root = trip.getView();
            // The start comes from the fix, named by the stand-in's street address of that point.
            run(30, () -> !trip.tempTrip.fromAddress.isAddressEmpty());
            assertEquals("120 Le Duan, Cua Nam, Hoan Kiem", text(root, R.id.FromAddressLayout_address));
            searchAndPick(main, root.findViewById(R.id.ManualTripFragment_to_layout), "hospital", "Bach Mai Hospital");
            // The destination takes the picked place's coordinates, and its marker and label
            // follow.
            assertEquals(new LatLng(21.0013, 105.8410), trip.tempTrip.toAddress.location);
            assertNotNull("no destination marker", trip.endMarker);
            assertEquals(trip.tempTrip.toAddress.location, trip.endMarker.getPosition());
            assertEquals("Bach Mai Hospital", text(root, R.id.ToAddressLayout_address));
            // Picking a start point replaces the one that came from the fix.
            searchAndPick(main, root.findViewById(R.id.ManualTripFragment_from_address_layout), "west lake", "West Lake Park");
            assertEquals(new LatLng(21.0686, 105.8180), trip.tempTrip.fromAddress.location);
            assertEquals(trip.tempTrip.fromAddress.location, trip.startMarker.getPosition());
            assertEquals("West Lake Park", text(root, R.id.FromAddressLayout_address));
        }
    }

    @Test
    public void theEstimateOfTheRouteShows() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = session.login();
            fix(main, FIX_LAT, FIX_LNG);
            ManualTripFragment trip = open(main);
            View root = trip.getView();
            searchAndPick(main, root.findViewById(R.id.ManualTripFragment_to_layout), "bach mai", "Bach Mai Hospital");
            // The estimate arrives once the destination is set, and its request shows up as
            // CalcPriceNew.
            run(30, () -> trip.tempTrip.getEstimate() != null);
            assertTrue(session.server.calls.contains("CalcPriceNew"));
            // 2,591 m: 12,000 opening fare + 15,000/km after the first km = 36,000 after rounding; the
            // driver's estimate adds the 10 % of the ESTIMATE_COST setting: 39,600, shown by the thousand.
            assertEquals(39600f, trip.tempTrip.getEstimate().maxPrice, 0);
            assertEquals(View.VISIBLE, trip.costEstimate.getVisibility());
            // 39,600 is shown as 39.000: the hundreds are dropped and a dot separates the
            // thousands.
            assertEquals("39.000 VND", text(root, R.id.widget_cost_estimate_value));
        }
    }

    @Test
    public void startingSendsTheTripAndOpensTheMeterWithTheTripSaved() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = session.login();
            fix(main, FIX_LAT, FIX_LNG);
            ManualTripFragment trip = open(main);
            // Start is pressed only after the fix's address has been filled in, so the trip has a
            // start point.
            run(30, () -> !trip.tempTrip.fromAddress.isAddressEmpty());
            trip.getView().findViewById(R.id.ManualTripFragment_create_btn).performClick();
            run(50, () -> !(main.getCurrentFragment() instanceof ManualTripFragment));
            // Counting the messages, not only checking that one is there, also catches a trip sent
            // twice.
            assertEquals(1, java.util.Collections.frequency(session.server.receivedTypes(), MessageType.DRIVER_INIT_TRIP));
            // The trip is read back from TripTable using the id the screen gave it.
            DriverState saved = TripTable.getTripById(main, trip.tempTrip.tripId);
            assertNotNull("the trip was not saved", saved);
            assertEquals(trip.tempTrip.fromAddress.location, saved.fromAddress.location);
            // The meter screen, with the saved trip as the main screen's trip.
            assertTrue(main.getCurrentFragment() instanceof PassengerFragment);
            assertEquals(trip.tempTrip.tripId, main.getTrip().tripId);
        }
    }

    @Test
    public void startingWithNoStartPointIsRefused() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = session.login();
            // No fix is given, so the start point stays empty. Waiting for the network first means
            // the refusal can't come from a lost link.
            run(30, DriverStateStore::isNetworkConnected);
            ManualTripFragment trip = open(main);
            trip.getView().findViewById(R.id.ManualTripFragment_create_btn).performClick();
            // Two steps give the toast time to be posted.
            run(2, () -> false);
            assertEquals(main.getString(R.string.manual_trip_alert_select_address), ShadowToast.getTextOfLatestToast());
            // A further second during which no trip message may be sent.
            run(10, () -> false);
            assertFalse(session.server.receivedTypes().contains(MessageType.DRIVER_INIT_TRIP));
            // The screen stays on the manual trip form.
            assertTrue(main.getCurrentFragment() instanceof ManualTripFragment);
        }
    }
}
