/*
 * Drives the logged-in app through trip offers, an operator text and an SOS alert that the test's
 * dispatch server pushes through OfferReplies, all under Robolectric. Each test opens a
 * DriverSession in try-with-resources and logs in to get the MainActivity. Where a test needs a
 * ready driver, getReady runs before the server sends anything. The Offer that OfferReplies
 * returns records the app's answer in accepted and reason, and the tests read it after stepping
 * the looper until a screen or an answer appears. shows is a recursive text search that
 * WaitScreenTest also uses.
 */
package com.peltafen.sdriver.main.wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.main.DriverStateStore;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.notify.NotifyCommandLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import dispatch.OfferReplies;
import unnamed.AlertMessage;
import unnamed.ConfirmTripFragment;
import unnamed.ConfirmTripPacket;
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
        // Clicking the first child of the status container sends the ready request, and isActive
        // turns true only once the server's reply is handled, so the looper is stepped until then.
        DriverSession.runLooper(50, () -> main.getDriverUser().isActive());
        // The condition is asserted again because runLooper can return with it still false, and
        // the message lists the types the server received to show how far the exchange got.
        assertTrue("the driver did not get ready: " + session.server.receivedTypes(), main.getDriverUser().isActive());
    }

    /**
     * An offer to a ready driver passes through the confirm screen; accepting it sends
     * CONFIRM_TRIP and switches to the pickup screen for that same trip.
     */
    @Test
    public void anAcceptedOfferOpensThePickupScreen() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = session.login();
            getReady(session, main);
            OfferReplies.Offer offer = OfferReplies.offer(session.server, session.driver, 0);
            // The first wait accepts either screen, since the confirm screen can already have
            // given way to the pickup screen when it is checked; the second wait then holds out
            // for the pickup screen itself.
            DriverSession.runLooper(50, () -> main.getCurrentFragment() instanceof ConfirmTripFragment
                    || main.getCurrentFragment() instanceof ReceivedTripFragment);
            DriverSession.runLooper(50, () -> main.getCurrentFragment() instanceof ReceivedTripFragment);
            assertTrue("the confirm was not sent", session.server.receivedTypes().contains(MessageType.CONFIRM_TRIP));
            // accepted is a Boolean, so null still means no answer; TRUE means the app replied
            // with an acceptance.
            assertEquals(Boolean.TRUE, offer.accepted);
            assertTrue("no pickup screen: " + main.getCurrentFragment(),
                    main.getCurrentFragment() instanceof ReceivedTripFragment);
            // The trip the main screen now holds must be the offered one, matched by tripId.
            assertEquals(offer.trip.tripId, main.getTrip().tripId);
        }
    }

    /**
     * Without getReady the driver stays busy after login, so the app must refuse on its own with
     * reason BUSY and never leave the wait screen.
     */
    @Test
    public void aBusyDriverRefusesTheOfferAsBusy() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = session.login();
            DriverSession.runLooper(50, DriverStateStore::isNetworkConnected);
            // After login the driver is busy until the ready/busy line is tapped.
            OfferReplies.Offer offer = OfferReplies.offer(session.server, session.driver, 1);
            // This waits for any answer at all, and the asserts then check which answer it was.
            DriverSession.runLooper(50, () -> offer.accepted != null);
            assertEquals(Boolean.FALSE, offer.accepted);
            assertEquals(ConfirmTripPacket.Reason.BUSY, offer.reason);
            assertTrue(main.getCurrentFragment() instanceof BaseTripWaitFragment);
        }
    }

    /**
     * Declining on the confirm screen sends a refusal with reason NONE, unlike the automatic BUSY
     * refusal, and the wait screen returns.
     */
    @Test
    public void aDeclinedOfferIsRefusedAndTheWaitScreenComesBack() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = session.login();
            getReady(session, main);
            OfferReplies.Offer offer = OfferReplies.offer(session.server, session.driver, 2);
            DriverSession.runLooper(50, () -> main.getCurrentFragment() instanceof ConfirmTripFragment);
            main.findViewById(R.id.trip_confirm_cancel_btn).performClick();
            DriverSession.runLooper(50, () -> offer.accepted == Boolean.FALSE);
            assertEquals(Boolean.FALSE, offer.accepted);
            assertEquals(ConfirmTripPacket.Reason.NONE, offer.reason);
            // The always-false condition makes this a plain run of the looper, which gives the
            // confirm screen time to be replaced before the wait fragment is checked.
            DriverSession.runLooper(20, () -> false);
            assertTrue(main.getCurrentFragment() instanceof BaseTripWaitFragment);
        }
    }

    /**
     * The operator's text must appear in the notification list, and an SOS alert must open a
     * dialog showing its message.
     */
    @Test
    public void operatorTextAndSosAlertShow() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = session.login();
            DriverSession.runLooper(50, DriverStateStore::isNetworkConnected);
            // The text goes to the notification list that the toolbar's badge opens (beside the login's notices).
            NotifyCommandLayout list = main.findViewById(R.id.view_notification);
            // The login's own notices are already in the list, so growth is measured from this
            // count rather than from zero.
            int before = list.getItemCount();
            OfferReplies.text(session.server, session.driver, "Please call the office");
            DriverSession.runLooper(30, () -> list.getItemCount() > before);
            // Every row is scanned, so the check does not depend on where the new text lands among
            // the existing notices.
            boolean shown = false;
            for (int i = 0; i < list.getItemCount(); i++) {
                shown |= "Please call the office".equals(list.getAdapter().getItem(i).text);
            }
            assertTrue("the operator's text is not listed", shown);
            OfferReplies.alert(session.server, session.driver, AlertMessage.AlertType.SOS, "SOS at Opera House");
            // The latest dialog is null until a dialog has been shown, hence the null check before
            // its window is read.
            DriverSession.runLooper(30, () -> ShadowDialog.getLatestDialog() != null
                    && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "SOS at Opera House"));
            assertTrue("no SOS dialog", ShadowDialog.getLatestDialog() != null
                    && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "SOS at Opera House"));
        }
    }

    /**
     * Depth-first search for a TextView whose text equals text, where contentEquals compares a
     * styled CharSequence by its characters; unlike Drawer.collect, it ignores visibility, so
     * hidden views count too.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            // Children are tried in order, and the first hit ends the search.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        // Reached for a leaf that is not a matching TextView, or for a group with no matching
        // descendant.
        return false;
    }
}
