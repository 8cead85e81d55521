/*
 * Checks the connection between the app and a black box that BoxRig sets up for a given plate.
 * BoxRig saves the company's code and the chosen box, logs in, restarts the main screen and starts
 * the black box service, and connected() then waits for the handshake. Two tests expect the
 * connection to succeed and check the START_WORK frame the box received, the stored state and the
 * status icon. The third gives the box another plate and expects the app to turn it off with a
 * warning.
 */
package com.peltafen.sdriver.blackbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

import com.peltafen.module.blackbox.BlackboxState;
import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.main.DriverStateStore;
import com.peltafen.sdriver.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.BlackBoxMessageType;
import unnamed.R;
import unnamed.StartCommand;

/** The START_WORK handshake with the box, with the vehicle's plate and with another, and the status icon. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class BlackBoxConnectTest {

    @Test
    public void theHandshakePassesWithTheVehiclesPlate() throws Exception {
        // The box is given the logged-in driver's own plate, which is the case the handshake must
        // accept.
        try (DriverSession session = new DriverSession(); BoxRig rig = new BoxRig(session, session.driver.plate)) {
            MainActivity main = rig.connected();
            // The first START_WORK frame the box received must carry XN07, the company code that
            // BoxRig saved before installing the box.
            StartCommand start = (StartCommand) rig.box.received(BlackBoxMessageType.START_WORK).get(0).payload;
            assertEquals(BoxRig.XN_CODE, start.xnCode);
            assertTrue("not connected", main.isBlackboxConnected());
            // DriverStateStore keeps the state as the enum's ordinal, so the comparison is against
            // BLACKBOX_CONNECTED.ordinal().
            assertEquals(BlackboxState.BLACKBOX_CONNECTED.ordinal(), DriverStateStore.getBlackboxState());
            assertIcon(main, R.color.menu_blackbox_active);
            // The box's errors list must be empty; its contents form the failure message.
            assertTrue(rig.box.errors.toString(), rig.box.errors.isEmpty());
        }
    }

    @Test
    public void anNrfBoxConnectsOverTheUartService() throws Exception {
        // The third argument replaces the default name BB_1234_07_0, so only the last underscore
        // part differs. BoxRig saves NRF or BGM as the module type depending on the box's uart
        // flag.
        try (DriverSession session = new DriverSession();
             BoxRig rig = new BoxRig(session, session.driver.plate, "BB_1234_07_1")) {
            MainActivity main = rig.connected();
            assertTrue("not connected over UART", main.isBlackboxConnected());
            // Exactly one START_WORK is expected, because the handshake runs once per connection.
            assertEquals(1, rig.box.received(BlackBoxMessageType.START_WORK).size());
            assertTrue(rig.box.errors.toString(), rig.box.errors.isEmpty());
        }
    }

    @Test
    public void aBoxSetForAnotherPlateIsTurnedOff() throws Exception {
        // The box is set for 29A67890, a plate that is not the driver's.
        try (DriverSession session = new DriverSession(); BoxRig rig = new BoxRig(session, "29A67890")) {
            // connected() is not used here because it waits for a connection this box must never
            // get. The steps are called one by one, and the wait is on HW_TURN_OFF instead.
            MainActivity main = rig.chooseAndLogin();
            rig.startService();
            DriverSession.runLooper(120, () -> main.getBlackboxConnection().getConnectionState() == BlackboxState.HW_TURN_OFF);
            assertEquals(BlackboxState.HW_TURN_OFF, main.getBlackboxConnection().getConnectionState());
            // The expected text is the wrong-plate string filled with the driver's plate first and
            // the box's plate second. The joined dialog texts also serve as the failure message.
            assertTrue(BoxRig.dialogTexts(), BoxRig.dialogTexts().contains(
                    main.getString(R.string.blackbox_bluetooth_wrong_vehicle_plate, session.driver.plate, "29A67890")));
            assertIcon(main, R.color.menu_blackbox_inactive);
        }
    }

    /**
     * Reads the options menu through Robolectric's shadow of the activity. The icon must be
     * visible and tinted with the given color in SRC_ATOP mode, and the filters are compared as
     * PorterDuffColorFilters by color and mode.
     */
    static void assertIcon(MainActivity main, int color) {
        MenuItem item = org.robolectric.Shadows.shadowOf(main).getOptionsMenu().findItem(R.id.menu_bb_status);
        assertTrue("the black box icon is hidden", item.isVisible());
        assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(main, color), PorterDuff.Mode.SRC_ATOP),
                item.getIcon().getColorFilter());
    }
}
