/*
 * Checks that a connected box's pings bring its status into the app, and that a lost link is
 * noticed and restored. The box's pulse count is set before connecting, and the first logged
 * status is checked against it. Then the box drops the link; the test waits for the disconnected
 * state and its alert, and then for the app to connect again. screenTexts reads only the views
 * shown in the main window.
 */
package com.peltafen.sdriver.blackbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peltafen.module.blackbox.BlackboxState;
import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.BlackBoxMessageType;
import unnamed.R;
import unnamed.StatusPacket;

/** Pings keep the link and bring the box's status; a lost link shows its alert and reconnects. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class BlackBoxLinkTest {

    @Test
    public void pingsBringTheStatusAndALostLinkReconnects() throws Exception {
        try (DriverSession session = new DriverSession(); BoxRig rig = new BoxRig(session, session.driver.plate)) {
            // The first logged status must carry this count, 12700, as its odometer.
            rig.box.pulses = 12700;
            MainActivity main = rig.connected();
            DriverSession.runLooper(80, () -> !main.getBlackBoxData().pingLog.isEmpty());
            StatusPacket status = main.getBlackBoxData().pingLog.get(0);
            assertEquals(12700, status.odometer);
            // The status location must match the box's position within 1e-5.
            assertEquals(rig.box.position.latitude, status.location.latitude, 1e-5);
            assertFalse(rig.box.received(BlackBoxMessageType.PING).isEmpty());

            rig.box.dropLink();
            // Disconnection is waited for with a bound of 20, and reconnection below with 150.
            DriverSession.runLooper(20, () -> !main.isBlackboxConnected());
            assertEquals(BlackboxState.BLACKBOX_DISCONNECT, main.getBlackboxConnection().getConnectionState());
            assertTrue(screenTexts(main), screenTexts(main).contains(main.getString(R.string.blackbox_connecting_alert)));

            DriverSession.runLooper(150, main::isBlackboxConnected);
            assertTrue("not reconnected", main.isBlackboxConnected());
            // Two START_WORK frames, one per connection, show that the handshake ran again after
            // the drop.
            assertEquals(2, rig.box.received(BlackBoxMessageType.START_WORK).size());
            assertFalse(screenTexts(main).contains(main.getString(R.string.blackbox_connecting_alert)));
            assertTrue(rig.box.errors.toString(), rig.box.errors.isEmpty());
        }
    }

    /**
     * Uses collect, which skips views that are not shown, so a hidden alert does not count as
     * present.
     */
    static String screenTexts(MainActivity main) {
        StringBuilder texts = new StringBuilder();
        BoxRig.collect(main.getWindow().getDecorView(), texts);
        return texts.toString();
    }
}
