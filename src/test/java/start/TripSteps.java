package start;

import android.app.Activity;
import android.view.View;

import com.peltafen.sdriver.main.MainActivity;

import java.util.Properties;

import dispatch.DispatchServer;
import unnamed.Message3;
import unnamed.MessageType2;
import unnamed.PassengerFragment;
import unnamed.R;
import unnamed.ReceivedTripFragment;
import unnamed.StatusPacket;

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
        Message3<StatusPacket> message = new Message3<>();
        message.type = MessageType2.ACK_PING;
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

    /** The taxi meter runs: a reading every 1.5 s (the meter refuses closer ones), 300 m apart, 2 000 dearer. */
    public static class Meter implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            MainActivity main = (MainActivity) screen;
            int readings = Integer.parseInt(input.getProperty("meterReadings", "4"));
            for (int i = 1; i <= readings; i++) {
                meterReading(main, 300 * i, 12000 + 2000 * i, i / 2);
                OfferSteps.await(15, () -> false);
            }
            View box = main.findViewById(R.id.SaleValueLayout_label);
            System.out.println("  (meter " + (box == null ? "-" : ((android.widget.TextView) box).getText()) + ")");
            return main;
        }
    }
}
