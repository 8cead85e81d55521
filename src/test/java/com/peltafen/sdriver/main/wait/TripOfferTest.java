package com.peltafen.sdriver.main.wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.main.DriverStateStore;
import com.peltafen.sdriver.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dispatch.OfferReplies;
import unnamed.ConfirmTripFragment;
import unnamed.MessageType;
import unnamed.R;
import unnamed.ReceivedTripFragment;

/** Trip offers from the dispatch server on the wait screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class TripOfferTest {

    /** Taps the wait screen's ready/busy line and waits for the server's answer. */
    static void getReady(DriverSession session, MainActivity main) throws Exception {
        // The relogin on the main screen's own link is answered first (the alert bar clears).
        DriverSession.runLooper(50, DriverStateStore::isNetworkConnected);
        ((ViewGroup) main.findViewById(R.id.status_manager_id)).getChildAt(0).performClick();
        DriverSession.runLooper(50, () -> main.getDriverUser().isActive());
        assertTrue("the driver did not get ready: " + session.server.receivedTypes(), main.getDriverUser().isActive());
    }

    @Test
    public void anAcceptedOfferOpensThePickupScreen() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = session.login();
            getReady(session, main);
            OfferReplies.Offer offer = OfferReplies.offer(session.server, session.driver, 0);
            DriverSession.runLooper(50, () -> main.getCurrentFragment() instanceof ConfirmTripFragment
                    || main.getCurrentFragment() instanceof ReceivedTripFragment);
            DriverSession.runLooper(50, () -> main.getCurrentFragment() instanceof ReceivedTripFragment);
            assertTrue("the confirm was not sent", session.server.receivedTypes().contains(MessageType.CONFIRM_TRIP));
            assertEquals(Boolean.TRUE, offer.accepted);
            assertTrue("no pickup screen: " + main.getCurrentFragment(),
                    main.getCurrentFragment() instanceof ReceivedTripFragment);
            assertEquals(offer.trip.tripId, main.getTrip().tripId);
        }
    }
}
