package com.peltafen.sdriver.blackbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.manualtrip.ManualTripFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import unnamed.Message3;
import unnamed.MessageType2;
import unnamed.TripStateConfirmCommand;

/**
 * Job 4: the box's trip events are confirmed to it with their state, and the meter running (a moving status with
 * the box's trip id) starts the trip in the app from the wait screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class BlackBoxTripTest {

    @Test
    public void theMetersTripIsConfirmedAndStartedInTheApp() throws Exception {
        try (DriverSession session = new DriverSession(); BoxRig rig = new BoxRig(session, session.driver.plate)) {
            MainActivity main = rig.connected();
            rig.box.sendTripState(1, 0, 0, (short) 501);
            DriverSession.runLooper(80, () -> main.getCurrentFragment() instanceof ManualTripFragment);
            assertTrue("no trip screen: " + main.getCurrentFragment(), main.getCurrentFragment() instanceof ManualTripFragment);
            ManualTripFragment.ManualTripInput input = main.getCurrentFragment().getArguments().getParcelable("ManualTripInput");
            assertEquals(501, input.bookId);

            rig.box.sendTripState(3, 25400, 600, (short) 501);
            DriverSession.runLooper(30, () -> rig.box.received(MessageType2.CONFIRM_EVENT_TRIP).size() > 1);
            List<Message3<Object>> confirms = rig.box.received(MessageType2.CONFIRM_EVENT_TRIP);
            assertEquals(1, ((TripStateConfirmCommand) confirms.get(0).payload).stateCode);
            assertEquals(3, ((TripStateConfirmCommand) confirms.get(1).payload).stateCode);
            assertTrue(rig.box.errors.toString(), rig.box.errors.isEmpty());
        }
    }
}
