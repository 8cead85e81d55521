/*
 * Checks the end of a trip and the slide control used to finish it. After two meter readings on a
 * boarded trip, the Finish step must send an end record carrying the last reading, store the trip
 * as PAYMENT and show the payment screen with the fare. Separately, the slide widget's float
 * button must report opened, then closed, to its listener on two taps.
 */
package com.peltafen.sdriver.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;

import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.common.TripStatus;
import com.peltafen.widget.SlideLeftViewWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import dispatch.TripReplies;
import start.TripSteps;
import unnamed.PaymentFragmentInTaxi;
import unnamed.R;
import unnamed.RideRecord;
import unnamed.TripFinishController;
import unnamed.TripTable;

/** The driver finishes a running trip and goes on to payment. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class FinishTripTest {

    @Test
    public void finishingSendsTheEndAndShowsThePayment() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = MeterScreenTest.onBoard(session);
            // Captured before finishing, since the end reply and the trip table are looked up by
            // this id.
            String tripId = main.getTrip().tripId;
            // Two readings, 1000 m at 12000 and then 1050 m at 12500; the end record must carry
            // the second.
            TripSteps.meterReading(main, 1000, 12000, 0);
            DriverSession.runLooper(15, () -> false);
            TripSteps.meterReading(main, 1050, 12500, 1);
            DriverSession.runLooper(15, () -> false);
            new TripSteps.Finish().run(main, session.server, new Properties());

            RideRecord end = TripReplies.ends(session.server).get(tripId);
            assertTrue("no end taken: " + session.server.receivedTypes(), end != null);
            // The end record holds the last reading's price in startLng and its distance in
            // startLat.
            assertEquals(12500, end.startLng, 0);
            assertEquals(1050, end.startLat, 0);
            assertEquals(TripStatus.PAYMENT, TripTable.getTripById(main, tripId).tripStatus);
            assertTrue("no payment screen: " + main.getCurrentFragment(),
                    main.getCurrentFragment() instanceof PaymentFragmentInTaxi);
            String shown = MeterScreenTest.texts(main.getCurrentFragment().getView());
            // The payment screen shows the last reading's 12500 with a dot between the thousands.
            assertTrue(shown, shown.contains("12.500"));
        }
    }

    @Test
    public void theSlideButtonReportsOpeningThenClosing() {
        // The AppTheme wrapper gives the widget a themed context without starting an activity.
        SlideLeftViewWidget slide = new SlideLeftViewWidget(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // An empty FrameLayout serves as the view the button slides open and closed.
        slide.setSlideView(new FrameLayout(slide.getContext()));
        List<Boolean> opened = new ArrayList<>();
        slide.setOnSlideListener(new TripFinishController.SlideCallback() {
            @Override
            public void onSlide(boolean isOpened) {
                opened.add(isOpened);
            }
        });
        View button = slide.findViewById(R.id.widget_slide_left_float_action_button);
        // Two taps must toggle the state: the first reports opened (true), the second closed
        // (false), in that order.
        button.performClick();
        button.performClick();
        assertEquals(Arrays.asList(true, false), opened);
    }
}
