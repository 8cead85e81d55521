/*
 * Drives a logged-in driver through the ready, offer and accept steps against the session's
 * server, then checks two things on the way to the pickup. Cancelling with reason input "1" must
 * send a cancel message for the trip and leave the app waiting with no trip. An OPERATOR_CATCHED
 * message for the current trip must raise a DuplicateButtonDialog. Each test closes its
 * DriverSession through try-with-resources, even when an assertion fails.
 */
package com.peltafen.sdriver.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import unnamed.DuplicateButtonDialog;
import unnamed.MessageType;
import unnamed.OperatorCatched;
import unnamed.ReceivedTripFragment;
import start.OfferSteps;
import start.TripSteps;
import unnamed.DriverCancelMessage;

/** On the way to the pickup the driver cancels with a reason and waits for trips again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class CancelPickupTest {

    @Test
    public void cancellingSendsTheReasonAndReturnsToWaiting() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = session.login();
            Properties input = new Properties();
            input.setProperty("user", session.driver.user);
            // Reason input "1" must reach the server as code 202 with the text "Car broke down",
            // as asserted below.
            input.setProperty("cancelReason", "1");
            new OfferSteps.Ready().run(main, session.server, input);
            new OfferSteps.Offer().run(main, session.server, input);
            new OfferSteps.Accept().run(main, session.server, input);
            // The id is read before cancelling because the trip is cleared afterwards, as the
            // assertNull below checks.
            String tripId = main.getTrip().tripId;
            new TripSteps.Cancel().run(main, session.server, input);

            // Cancels taken by the server are looked up by trip id; null means none arrived, and
            // the failure message lists the types the server did receive.
            DriverCancelMessage cancel = TripReplies.cancels(session.server).get(tripId);
            assertTrue("no cancel taken: " + session.server.receivedTypes(), cancel != null);
            assertEquals(202, cancel.code);
            assertEquals("Car broke down", cancel.reason);
            assertNull(main.getTrip());
            assertTrue(main.isStatus(TripStatus.WAITING));
        }
    }

    @Test
    public void theOperatorsPickupIsShownToTheDriver() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = session.login();
            Properties input = new Properties();
            input.setProperty("user", session.driver.user);
            new OfferSteps.Ready().run(main, session.server, input);
            new OfferSteps.Offer().run(main, session.server, input);
            new OfferSteps.Accept().run(main, session.server, input);
            assertTrue("no pickup screen: " + main.getCurrentFragment(), main.getCurrentFragment() instanceof ReceivedTripFragment);
            OperatorCatched catched = new OperatorCatched();
            // The message names the accepted trip through its label.
            catched.label = main.getTrip().tripId;
            session.server.linkOf(session.driver).send(MessageType.OPERATOR_CATCHED, catched);
            // The check is repeated in the assertion below so that a failure reports the dialog
            // actually on top.
            DriverSession.runLooper(50, () -> main.getTopDialog() instanceof DuplicateButtonDialog && main.getTopDialog().isShowing());
            assertTrue("no pickup alert: " + main.getTopDialog(), main.getTopDialog() instanceof DuplicateButtonDialog && main.getTopDialog().isShowing());
        }
    }
}
