/*
 * Tests the taxi meter from boarding onward. onBoard runs the start steps up to boarding, readings
 * are fed through TripSteps with the looper run between them, and texts flattens the visible
 * screen text for matching. Other tests check which readings the meter refuses and that the
 * pricing stays on the clock when the trip detail or its calculators are built again. They also
 * check that editing a fee keeps its type and that the segment dialog does not outlive a recreated
 * activity. host gives the calculators a proxy Prioritized over the activity so they can be built
 * outside their screens.
 */
package com.peltafen.sdriver.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Properties;

import start.OfferSteps;
import start.TripSteps;
import unnamed.AdditionalFeeTypeTable;
import unnamed.AddFeeFragment;
import unnamed.DriverState;
import unnamed.FeeEntry;
import unnamed.GpsPriceCalculator;
import unnamed.PassengerFragment;
import unnamed.Prioritized;
import unnamed.R;
import unnamed.SegmentDetailFragment;
import unnamed.StatusMessage;
import unnamed.TaxiMeter;
import unnamed.TwoWayFeeCalculator;
import unnamed.WayType;

/** From an accepted offer to the running taxi meter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class MeterScreenTest {

    /** Logs in, gets ready, accepts the stand-in's offer and lets the passenger in, as the start steps do. */
    static MainActivity onBoard(DriverSession session) throws Exception {
        MainActivity main = session.login();
        Properties input = new Properties();
        input.setProperty("user", session.driver.user);
        // The order is fixed: a trip must be offered before it is accepted, and accepted before
        // the passenger boards.
        new OfferSteps.Ready().run(main, session.server, input);
        new OfferSteps.Offer().run(main, session.server, input);
        new OfferSteps.Accept().run(main, session.server, input);
        new TripSteps.Board().run(main, session.server, input);
        return main;
    }

    /**
     * Walks the view tree depth first and appends each shown TextView's text followed by '|'; a
     * layout holding a visible "1.00 Kilomet - " and a hidden "x" yields "1.00 Kilomet - |".
     */
    static String texts(View view) {
        StringBuilder all = new StringBuilder();
        // isShown also requires every ancestor to be visible, so text under a hidden parent is
        // skipped.
        if (view instanceof TextView && view.isShown()) {
            all.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, so the joined text follows the layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    @Test
    public void theMeterScreenFollowsTheMetersReadings() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = onBoard(session);
            // Board must leave the PassengerFragment on top, or the text checks below would read
            // the wrong screen.
            assertTrue("no meter screen: " + main.getCurrentFragment(), main.getCurrentFragment() instanceof PassengerFragment);
            // Readings 1.5 s apart (the meter refuses closer ones): the fare follows the synced table.
            TripSteps.meterReading(main, 1000, 12000, 0);
            DriverSession.runLooper(15, () -> false);
            String first = texts(main.getCurrentFragment().getView());
            // 1000 m at 12000 shows as 1.00 km and 12.000 VND, the first kilometre's opening fare.
            assertTrue(first, first.contains("1.00 Kilomet - ") && first.contains("12.000 VND"));
            TripSteps.meterReading(main, 1050, 12500, 1);
            DriverSession.runLooper(15, () -> false);
            String second = texts(main.getCurrentFragment().getView());
            // 1050 m prices at 12000 + 0.05 km x 15000 = 12750, rounded up to the next thousand:
            // 13.000 VND.
            assertTrue(second, second.contains("1.05 Kilomet - ") && second.contains("13.000 VND"));
        }
    }

    @Test
    public void readingsTheMeterRefusesLeaveTheFare() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = onBoard(session);
            TripSteps.meterReading(main, 1000, 12000, 0);
            // A budget of 1 instead of 15 keeps the following reading inside the window the meter
            // refuses.
            DriverSession.runLooper(1, () -> false);
            // Too soon after the last one (1 s or less).
            TripSteps.meterReading(main, 1010, 12100, 0);
            DriverSession.runLooper(15, () -> false);
            // Shrinking distance.
            TripSteps.meterReading(main, 900, 12100, 0);
            DriverSession.runLooper(15, () -> false);
            // Impossible speed: 4 km in about 3 s.
            TripSteps.meterReading(main, 5000, 12100, 0);
            DriverSession.runLooper(15, () -> false);
            // Price jump on the clock: more than 600 a second.
            TripSteps.meterReading(main, 1020, 30000, 0);
            DriverSession.runLooper(15, () -> false);
            // All four refused readings must leave the last segment ending at the first reading:
            // 1000 m and 12000.
            DriverState.TripSegment segment = main.getTrip().getSegmentRecord().getLastSegment();
            assertEquals(1000, segment.endDistance);
            assertEquals(12000, segment.endPoint);
            String shown = texts(main.getCurrentFragment().getView());
            assertTrue(shown, shown.contains("1.00 Kilomet - ") && shown.contains("12.000 VND"));
        }
    }

    @Test
    public void aMeterRebuiltOnTheClockKeepsTheClockFare() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = onBoard(session);
            TripSteps.meterReading(main, 1000, 12000, 0);
            DriverSession.runLooper(15, () -> false);
            // Dropping a back way that is not there picks the strategy again from the clock leg.
            main.getTrip().getDetail().getCurrent();
            // The following reading must still be priced on the clock and close the segment at its
            // 12500.
            TripSteps.meterReading(main, 1050, 12500, 0);
            DriverSession.runLooper(15, () -> false);
            assertEquals(WayType.CLOCK, main.getTrip().getDetail().getCategory());
            assertEquals(12500, main.getTrip().getSegmentRecord().getLastSegment().endPoint);
        }
    }

    @Test
    public void aBoxMeterMadeAgainOnTheClockKeepsTheClock() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = onBoard(session);
            TripSteps.meterReading(main, 1000, 12000, 0);
            DriverSession.runLooper(15, () -> false);
            // The reading made it a box trip, so each meter made again for it is a TaxiMeter.
            main.getTrip().setDetail(null);
            TripSteps.meterReading(main, 1050, 12500, 0);
            DriverSession.runLooper(15, () -> false);
            main.getTrip().setDetail(null);
            TripSteps.meterReading(main, 1100, 13000, 0);
            DriverSession.runLooper(15, () -> false);
            assertEquals(WayType.CLOCK, main.getTrip().getDetail().getCategory());
        }
    }

    @Test
    public void calculatorsMadeAgainOnTheClockKeepTheClockFare() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = onBoard(session);
            TripSteps.meterReading(main, 1000, 12000, 0);
            DriverSession.runLooper(15, () -> false);
            // The proxy host lets the calculators be built without their screens.
            Prioritized host = host(main);
            // Each made twice for the same trip, as when its screen comes back.
            new TwoWayFeeCalculator(host);
            // Only the second of each pair is checked, so the result reflects a rebuild and not a
            // first build.
            TwoWayFeeCalculator twoWay = new TwoWayFeeCalculator(host);
            assertEquals(WayType.CLOCK, twoWay.getCategory());
            // 12000 is the price of the single accepted reading.
            assertEquals(12000, twoWay.getStatus());
            new GpsPriceCalculator(host);
            GpsPriceCalculator gps = new GpsPriceCalculator(host);
            assertEquals(WayType.CLOCK, gps.getCategory());
            assertEquals(12000, gps.getStatus());
        }
    }

    @Test
    public void droppingTheBackWayPricesFromTheLegBeforeIt() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = onBoard(session);
            TripSteps.meterReading(main, 1000, 12000, 0);
            DriverSession.runLooper(15, () -> false);
            // A segment built with 2 is appended after the clock leg; the two-way calculator then
            // reports BACK_WAY.
            main.getTrip().getSegmentRecord().addSegment(new DriverState.TripSegment(2));
            TwoWayFeeCalculator twoWay = new TwoWayFeeCalculator(host(main));
            TaxiMeter box = new TaxiMeter(host(main));
            assertEquals(WayType.BACK_WAY, twoWay.getCategory());
            // getCurrent on each calculator drops the back way, so both fall back to the clock leg
            // before it.
            twoWay.getCurrent();
            box.getCurrent();
            assertEquals(WayType.CLOCK, twoWay.getCategory());
            assertEquals(WayType.CLOCK, box.getCategory());
        }
    }

    static Prioritized host(MainActivity main) {
        // getTrip is answered with the activity's trip at the time of each call and
        // getMainActivity with the activity itself; any other method gets null.
        return (Prioritized) Proxy.newProxyInstance(Prioritized.class.getClassLoader(),
                new Class<?>[] {Prioritized.class}, (proxy, method, args) -> method.getName().equals("getTrip")
                        ? main.getTrip() : method.getName().equals("getMainActivity") ? main : null);
    }

    @Test
    public void editingAFeeKeepsItsType() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = onBoard(session);
            // Waits until at least two fee types are synced, since the test uses the second.
            DriverSession.runLooper(50, () -> AdditionalFeeTypeTable.getList(main).size() > 1);
            // A fee of the second type, as the trip holds it after the fee list was closed.
            StatusMessage second = AdditionalFeeTypeTable.getList(main).get(1);
            FeeEntry fee = new FeeEntry();
            // The type is a fresh object made from the message, with the code copied in
            // separately; the final assertion checks that this code survives the edit.
            fee.feeType = StatusMessage.ofMessage(second.message);
            fee.feeType.code = second.code;
            fee.amount = 5000;
            ArrayList<FeeEntry> fees = new ArrayList<>();
            fees.add(fee);
            main.getTrip().setSurcharges(fees);
            AddFeeFragment list = AddFeeFragment.newInstance(null);
            main.showDialog(list);
            // onEditFee is called only after the fragment has loaded its fee list.
            DriverSession.runLooper(10, () -> list.fees != null);
            list.onEditFee(fee);
            DriverSession.runLooper(5, () -> false);
            // Confirms the edit dialog with its right button, changing nothing.
            ShadowDialog.getLatestDialog().findViewById(R.id.add_fee_dialog_input_btn_right).performClick();
            DriverSession.runLooper(5, () -> false);
            assertEquals(second.code, fee.feeType.code);
        }
    }

    @Test
    public void theTripsSegmentDetailClosesWhenTheScreenIsRecreated() throws Exception {
        try (DriverSession session = new DriverSession()) {
            // An ActivityController is built here because only the controller can recreate the
            // activity; it starts from the login's intent.
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, session.login().getIntent()).setup();
            DriverSession.runLooper(20, () -> false);
            DriverState trip = new DriverState();
            // An empty segment record is enough for the dialog to open.
            trip.setSegmentRecord(new DriverState.TripRecord());
            screen.get().showDialog(SegmentDetailFragment.newInstance(trip));
            DriverSession.runLooper(3, () -> false);
            // A rotation: the system makes the dialog again, without the trip's segments.
            screen.recreate();
            DriverSession.runLooper(3, () -> false);
            // No SegmentDetailFragment may remain in the recreated activity's fragment manager.
            assertNull(screen.get().getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof SegmentDetailFragment).findFirst().orElse(null));
        }
    }
}
