package com.peltafen.sdriver.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.common.TripStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Properties;

import dispatch.TripReplies;
import start.TripSteps;
import unnamed.PaymentFragmentInTaxi;
import unnamed.RideRecord;
import unnamed.TripTable;

/** The driver finishes a running trip and goes on to payment. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class FinishTripTest {

    @Test
    public void finishingSendsTheEndAndShowsThePayment() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = MeterScreenTest.onBoard(session);
            String tripId = main.getTrip().tripId;
            TripSteps.meterReading(main, 1000, 12000, 0);
            DriverSession.runLooper(15, () -> false);
            TripSteps.meterReading(main, 1050, 12500, 1);
            DriverSession.runLooper(15, () -> false);
            new TripSteps.Finish().run(main, session.server, new Properties());

            RideRecord end = TripReplies.ends(session.server).get(tripId);
            assertTrue("no end taken: " + session.server.receivedTypes(), end != null);
            assertEquals(12500, end.startLng, 0);
            assertEquals(1050, end.startLat, 0);
            assertEquals(TripStatus.PAYMENT, TripTable.getTripById(main, tripId).tripStatus);
            assertTrue("no payment screen: " + main.getCurrentFragment(),
                    main.getCurrentFragment() instanceof PaymentFragmentInTaxi);
            String shown = MeterScreenTest.texts(main.getCurrentFragment().getView());
            assertTrue(shown, shown.contains("12.500"));
        }
    }
}
