package start;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.peltafen.sdriver.main.DriverStateStore;
import com.peltafen.sdriver.main.MainActivity;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import dispatch.DispatchData;
import dispatch.DispatchServer;
import dispatch.OfferReplies;
import unnamed.AlertMessage;
import unnamed.CommandListFragment;
import unnamed.ConfirmTripFragment;
import unnamed.R;
import unnamed.ReceivedTripFragment;

/**
 * Start steps of the wait screen and trip offers (start.OfferSteps$Ready, $Busy, $Offer, $Accept, $Refuse,
 * $AroundTrips, $Text, $Sos): the driver taps the ready/busy line (going busy asks for a reason); the stand-in offers
 * a trip, sends around trips, operator text or an SOS alert to the logged-in driver; the driver accepts (the pickup
 * screen opens) or refuses.
 */
public final class OfferSteps {

    private OfferSteps() {
    }

    static DispatchData.Driver driver(DispatchServer server, Properties input) {
        return server.data.driver(input.getProperty("user"));
    }

    /** Runs the main looper with the network threads for up to tenths/10 s or until done. */
    static void await(int tenths, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < tenths && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Taps the ready/busy line while busy (as after login): the driver gets ready once the server answers. */
    public static class Ready implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            MainActivity main = (MainActivity) screen;
            await(50, DriverStateStore::isNetworkConnected);
            ((ViewGroup) main.findViewById(R.id.status_manager_id)).getChildAt(0).performClick();
            await(50, () -> main.getDriverUser().isActive());
            System.out.println("  (driver ready: " + main.getDriverUser().isActive() + ")");
            return main;
        }
    }

    /**
     * Taps the ready/busy line while ready and picks a busy reason from the list (input busyReason, its position,
     * default 0); the driver goes busy once the server answers.
     */
    public static class Busy implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            MainActivity main = (MainActivity) screen;
            ((ViewGroup) main.findViewById(R.id.status_manager_id)).getChildAt(0).performClick();
            await(10, () -> main.getLastFragmentDialog() instanceof CommandListFragment
                    && main.getLastFragmentDialog().getDialog() != null);
            ListView reasons = main.getLastFragmentDialog().getDialog().findViewById(R.id.CommandLayoutDialog_listview);
            Shadows.shadowOf(reasons).performItemClick(Integer.parseInt(input.getProperty("busyReason", "0")));
            await(50, () -> !main.getDriverUser().isActive());
            await(50, () -> main.getString(R.string.trip_wait_state_busy).contentEquals(
                    ((TextView) ((ViewGroup) main.findViewById(R.id.status_manager_id)).getChildAt(0)).getText()));
            System.out.println("  (driver ready: " + main.getDriverUser().isActive() + ", toast: "
                    + ShadowToast.getTextOfLatestToast() + ")");
            return main;
        }
    }

    /** The stand-in offers the driver a trip (pickup place from input offerPlace, default 0); the confirm screen opens. */
    public static class Offer implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            MainActivity main = (MainActivity) screen;
            OfferReplies.Offer offer = OfferReplies.offer(server, driver(server, input),
                    Integer.parseInt(input.getProperty("offerPlace", "0")));
            await(30, () -> !(main.getCurrentFragment() instanceof com.peltafen.sdriver.main.wait.BaseTripWaitFragment));
            System.out.println("  (offer " + offer.trip.fromAddress.address + " -> " + offer.trip.toAddress.address
                    + ", screen " + main.getCurrentFragment().getClass().getSimpleName() + ")");
            return main;
        }
    }

    /** Accepts the offer on the confirm screen (its OK button while it shows) and waits for the pickup screen. */
    public static class Accept implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            MainActivity main = (MainActivity) screen;
            if (main.getCurrentFragment() instanceof ConfirmTripFragment) {
                main.findViewById(R.id.trip_confirm_ok_btn).performClick();
            }
            await(50, () -> main.getCurrentFragment() instanceof ReceivedTripFragment);
            System.out.println("  (screen " + main.getCurrentFragment().getClass().getSimpleName() + ")");
            return main;
        }
    }

    /** Refuses the offer on the confirm screen (its cancel button); the wait screen comes back. */
    public static class Refuse implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            MainActivity main = (MainActivity) screen;
            if (main.getCurrentFragment() instanceof ConfirmTripFragment) {
                main.findViewById(R.id.trip_confirm_cancel_btn).performClick();
            }
            await(30, () -> main.getCurrentFragment() instanceof com.peltafen.sdriver.main.wait.BaseTripWaitFragment);
            System.out.println("  (screen " + main.getCurrentFragment().getClass().getSimpleName() + ")");
            return main;
        }
    }

    /** The stand-in sends the trips waiting around the driver. */
    public static class AroundTrips implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            OfferReplies.aroundTrips(server, driver(server, input));
            ListView rows = screen.findViewById(R.id.TripWaitFragment_around_trip_listview);
            await(20, () -> rows != null && rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
            System.out.println("  (around-trip strip rows: " + (rows == null || rows.getAdapter() == null ? 0
                    : rows.getAdapter().getCount()) + ")");
            return screen;
        }
    }

    /** The operator sends the driver a text (input text, default a greeting). */
    public static class Text implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            OfferReplies.text(server, driver(server, input), input.getProperty("text", "Please call the office"));
            await(20, () -> false);
            return screen;
        }
    }

    /** The stand-in sends an SOS alert (input sos, default a sample text). */
    public static class Sos implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            OfferReplies.alert(server, driver(server, input), AlertMessage.AlertType.SOS,
                    input.getProperty("sos", "SOS: car 29A67890 needs help at Opera House"));
            await(20, () -> false);
            return screen;
        }
    }
}
