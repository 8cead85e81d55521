/*
 * Drives the manual trip screen of MainActivity through Step classes, each taking the current
 * activity, the dispatch server and the input properties, and returning the activity for the next
 * step. Fix feeds a GPS position, and Open shows ManualTripFragment and waits for its start
 * address. SearchTo and SearchFrom share search, which types a query into one address field, picks
 * a named result and waits for a price estimate. Start taps create and prints the toast, the
 * message types the server received and the saved trip. search and Start cast getCurrentFragment
 * to ManualTripFragment, so that fragment must be on screen, as Open leaves it.
 */
package start;

import android.app.Activity;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.manualtrip.ManualTripFragment;
import com.peltafen.sdriver.main.manualtrip.ManualTripTest;

import org.robolectric.shadows.ShadowToast;

import java.util.Properties;

import dispatch.DispatchServer;
import unnamed.DriverState;
import unnamed.R;
import unnamed.TripTable;

/**
 * Steps of a trip the driver makes himself, for the start command's {@code steps}:
 * {@code start.ManualTripSteps$Fix} (a GPS fix at input {@code fix=lat,lng}), {@code $Open} (the drawer's
 * manual trip entry), {@code $SearchTo} / {@code $SearchFrom} (search input {@code to} / {@code from}, pick
 * the result named {@code toPlace} / {@code fromPlace}), {@code $Start} (the start button).
 */
public final class ManualTripSteps {

    private ManualTripSteps() {
    }

    public static class Fix implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            // The input is split on the comma only, so "21.5,105.9" gives 21.5 and 105.9; a value
            // with no comma fails at fix[1] with ArrayIndexOutOfBoundsException.
            String[] fix = input.getProperty("fix", "21.0246,105.8413").split(",");
            ManualTripTest.fix(screen, Double.parseDouble(fix[0]), Double.parseDouble(fix[1]));
            return screen;
        }
    }

    public static class Open implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            ManualTripFragment trip = ManualTripTest.open((MainActivity) screen);
            // Waits until the fragment has built its working trip and filled its start address;
            // the print below dereferences tempTrip and fromAddress, so it relies on this
            // condition having come true.
            ManualTripTest.run(30, () -> trip.tempTrip != null && !trip.tempTrip.fromAddress.isAddressEmpty());
            System.out.println("  start point: " + trip.tempTrip.fromAddress.location + " " + trip.tempTrip.fromAddress.name);
            return screen;
        }
    }

    public static class SearchTo implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            return search(screen, R.id.ManualTripFragment_to_layout, input.getProperty("to", "hospital"),
                    input.getProperty("toPlace", "Bach Mai Hospital"));
        }
    }

    public static class SearchFrom implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            return search(screen, R.id.ManualTripFragment_from_address_layout, input.getProperty("from", "station"),
                    input.getProperty("fromPlace", "Central Station"));
        }
    }

    /**
     * Shared by SearchTo and SearchFrom: field is the layout id of the address box to search in,
     * query the typed text and place the result name to pick.
     */
    static Activity search(Activity screen, int field, String query, String place) throws Exception {
        MainActivity main = (MainActivity) screen;
        // Casting getCurrentFragment throws ClassCastException unless ManualTripFragment is the
        // current screen.
        ManualTripFragment trip = (ManualTripFragment) main.getCurrentFragment();
        ManualTripTest.searchAndPick(main, trip.getView().findViewById(field), query, place);
        // A route with both ends asks for the estimate.
        ManualTripTest.run(30, () -> trip.tempTrip.getEstimate() != null);
        System.out.println("  start: " + trip.tempTrip.fromAddress.name + " " + trip.tempTrip.fromAddress.location);
        // toAddress is still null when only the start has been searched, so the destination line
        // is skipped.
        if (trip.tempTrip.toAddress != null) {
            System.out.println("  destination: " + trip.tempTrip.toAddress.name + " " + trip.tempTrip.toAddress.location);
        }
        System.out.println("  " + ManualTripTest.pins(trip));
        // Checked again so a trip with no estimate prints no estimate line instead of throwing.
        if (trip.tempTrip.getEstimate() != null) {
            System.out.println("  estimate: " + trip.tempTrip.getEstimate().distance + " m, "
                    + trip.tempTrip.getEstimate().maxPrice + " VND");
        }
        return screen;
    }

    public static class Start implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            MainActivity main = (MainActivity) screen;
            ManualTripFragment trip = (ManualTripFragment) main.getCurrentFragment();
            // trip was taken before the click, so it still gives the tempTrip and its tripId after
            // the screen moves on.
            trip.getView().findViewById(R.id.ManualTripFragment_create_btn).performClick();
            // Leaving ManualTripFragment is the sign that creation went through; the prints below
            // then show the outcome.
            ManualTripTest.run(50, () -> !(main.getCurrentFragment() instanceof ManualTripFragment));
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            System.out.println("  server got: " + server.receivedTypes());
            // Looks the trip up by the id of the fragment's working trip; a null result prints
            // "none".
            DriverState saved = TripTable.getTripById(main, trip.tempTrip.tripId);
            System.out.println("  saved trip: " + (saved == null ? "none" : saved.tripId + " from " + saved.fromAddress.location));
            System.out.println("  screen: " + main.getCurrentFragment().getClass().getSimpleName());
            return screen;
        }
    }
}
