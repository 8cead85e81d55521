package com.peltafen.sdriver.blackbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import dispatch.TripReplies;
import start.BlackBoxSteps;
import unnamed.BlackBoxFrame;
import unnamed.BlackBoxMessageType;
import unnamed.PaymentFragmentInTaxi;
import unnamed.RideRecord;
import unnamed.TripStateConfirmCommand;

/**
 * The box's trip events are confirmed to it with their state; the meter switched on makes the trip in the
 * app, the distance the box counts from its pulses (25400 at factor 2540: 10 km) and its fare reach the meter
 * screen, and the meter switched off ends the trip: paid cash, the end reported to the server with the box's
 * distance, fare and minutes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class BlackBoxTripTest {

    @Test
    public void theMetersTripRunsInTheAppFromOnToPayment() throws Exception {
        try (DriverSession session = new DriverSession(); BoxRig rig = new BoxRig(session, session.driver.plate)) {
            MainActivity main = rig.connected();
            BlackBoxSteps.trip(main, rig.box);

            assertTrue("no payment screen: " + main.getCurrentFragment(), main.getCurrentFragment() instanceof PaymentFragmentInTaxi);
            RideRecord end = TripReplies.ends(session.server).get(main.getTrip().tripId);
            assertTrue("no end taken: " + session.server.receivedTypes(), end != null);
            assertEquals(501, end.startCode);
            assertEquals(10000, end.startLat, 0);
            assertEquals(147000, end.startLng, 0);
            assertEquals(600, end.distance, 0);
            List<BlackBoxFrame<Object>> confirms = rig.box.received(BlackBoxMessageType.CONFIRM_EVENT_TRIP);
            assertEquals(3, confirms.size());
            assertEquals(4, ((TripStateConfirmCommand) confirms.get(1).payload).stateCode);
            assertEquals(3, ((TripStateConfirmCommand) confirms.get(2).payload).stateCode);
            assertTrue(rig.box.errors.toString(), rig.box.errors.isEmpty());
        }
    }
}
