package start;

import android.app.Activity;
import android.widget.ListView;

import com.peltafen.sdriver.main.MainActivity;

import java.util.Properties;

import dispatch.DispatchServer;
import unnamed.CommandListFragment;
import unnamed.ConfirmCallback;
import unnamed.BlackBoxFrame;
import unnamed.BlackBoxMessageType;
import unnamed.PassengerFragment;
import unnamed.PaymentFragmentInTaxi;
import unnamed.R;
import unnamed.ReceivedTripFragment;
import unnamed.StatusPacket;
import unnamed.TripData;

/**
 * Carrying the passenger, after {@code start.OfferSteps$Accept}: on board, the taxi meter's readings, finish and
 * payment, or cancelling at the pickup.
 */
public final class TripSteps {

    /** The taxi meter's number for the trip it runs (StatusPacket.speed carries it). */
    public static final short METER_TRIP = 77;

    private TripSteps() {
    }

    /**
     * One reading of the taxi meter, as the black box link hands it to the screen shown (an ACK_PING status):
     * running (mode 1), the meter's trip number, metres driven, price and minutes waited.
     */
    public static void meterReading(MainActivity main, int metres, int price, int waitMinutes) {
        StatusPacket reading = new StatusPacket();
        reading.flags = 1;
        reading.speed = METER_TRIP;
        reading.altitude = metres;
        reading.accuracy = price;
        reading.heading = waitMinutes;
        BlackBoxFrame<StatusPacket> message = new BlackBoxFrame<>();
        message.type = BlackBoxMessageType.ACK_PING;
        message.payload = reading;
        main.getCurrentFragment().onXcEvent(message);
    }

    /** The passenger gets in: "met the passenger" on the pickup screen opens the meter screen. */
    public static class Board implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            MainActivity main = (MainActivity) screen;
            if (main.getCurrentFragment() instanceof ReceivedTripFragment) {
                main.findViewById(R.id.trip_confirm_gapkhach_btn).performClick();
            }
            OfferSteps.await(30, () -> main.getCurrentFragment() instanceof PassengerFragment
                    && main.getCurrentFragment().isResumed());
            System.out.println("  (screen " + main.getCurrentFragment().getClass().getSimpleName() + ")");
            return main;
        }
    }

    /** The taxi meter runs: a reading every 1.5 s (the meter refuses closer ones or faster than 40 m/s), 50 m apart. */
    public static class Meter implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            MainActivity main = (MainActivity) screen;
            int readings = Integer.parseInt(input.getProperty("meterReadings", "4"));
            for (int i = 1; i <= readings; i++) {
                meterReading(main, 1000 + 50 * i, 12000 + 500 * i, i / 2);
                OfferSteps.await(15, () -> false);
            }
            System.out.println("  (" + readings + " meter readings)");
            return main;
        }
    }

    /**
     * The driver finishes the trip: the finish button unlocks 5 s (MIN_FINISH_ABLE_TIME) after the meter screen
     * opened; the passenger pays cash in the wallet choice; the server's answer opens the payment screen.
     */
    public static class Finish implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            MainActivity main = (MainActivity) screen;
            OfferSteps.await(55, () -> false);
            main.findViewById(R.id.trip_finish_btn).performClick();
            payCash(main);
            System.out.println("  (screen " + main.getCurrentFragment().getClass().getSimpleName() + ")");
            return main;
        }
    }

    /** In the wallet choice that the trip's end opens, the passenger pays cash; the server's answer opens the payment screen. */
    public static void payCash(MainActivity main) throws InterruptedException {
        OfferSteps.await(30, () -> main.getLastFragmentDialog() instanceof ConfirmCallback
                && main.getLastFragmentDialog().getView() != null);
        ListView wallets = main.getLastFragmentDialog().getView().findViewById(R.id.ConfirmCallback_wallet_list);
        int cash = 0;
        while (!main.getString(R.string.payment_money_name).equals(wallets.getItemAtPosition(cash))) {
            cash++;
        }
        wallets.performItemClick(wallets.getChildAt(cash), cash, cash);
        OfferSteps.await(100, () -> main.getCurrentFragment() instanceof PaymentFragmentInTaxi
                && main.getCurrentFragment().isResumed());
    }

    /**
     * On the way to the pickup the driver cancels: the cancel button, then a reason from the synced list (input
     * cancelReason, default the first); the operator's confirmation brings the wait screen back.
     */
    public static class Cancel implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            MainActivity main = (MainActivity) screen;
            main.findViewById(R.id.driver_cancel_btn).performClick();
            OfferSteps.await(30, () -> main.getLastFragmentDialog() instanceof CommandListFragment
                    && main.getLastFragmentDialog().getView() != null);
            ListView reasons = main.getLastFragmentDialog().getView().findViewById(R.id.CommandLayoutDialog_listview);
            int chosen = Integer.parseInt(input.getProperty("cancelReason", "0"));
            System.out.println("  (reason " + ((TripData) reasons.getItemAtPosition(chosen)).passengerName + ")");
            reasons.performItemClick(null, chosen, chosen);
            OfferSteps.await(50, () -> main.getTrip() == null || main.getTrip().tripId == null);
            OfferSteps.await(10, () -> false);
            System.out.println("  (screen " + main.getCurrentFragment().getClass().getSimpleName() + ")");
            return main;
        }
    }
}
