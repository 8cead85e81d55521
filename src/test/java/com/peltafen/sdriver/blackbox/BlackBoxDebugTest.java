/*
 * Drives the main screen's debug menu after a box connects and checks what each debug screen
 * lists. The box's status flags are set before connecting so its pings carry them, and the test
 * waits for a ping before opening any screen. Each screen is reached by showing the debug menu
 * again and clicking its button through open(), and rows() reads the texts of the open screen's
 * list. The message screen must show an event sent while it is open, and the status bits screen
 * must decode the flags.
 */
package com.peltafen.sdriver.blackbox;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AckDebugFragment;
import unnamed.BitStatusFragment;
import unnamed.BlackBoxStatusBitsFragment;
import unnamed.VehicleStateBitsFragment;
import unnamed.BlackBoxMessageFragment;
import unnamed.DebugFragment;
import unnamed.BlackBoxMessageType;
import unnamed.R;

/** The debug screens show the box's last messages and decode its status bits. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class BlackBoxDebugTest {

    @Test
    public void theDebugScreensShowTheBoxMessagesAndStatusBits() throws Exception {
        try (DriverSession session = new DriverSession(); BoxRig rig = new BoxRig(session, session.driver.plate)) {
            // This sets bits 0 and 20 (1 | 1 << 20 = 1048577). Below, ON_CLOCK and CAUGHT_USER
            // must read true, and STOP_CLOCK and CONNECT_CLOCK must read false.
            rig.box.statusFlags = 1 | 1 << 20;
            MainActivity main = rig.connected();
            // Waiting for the first logged ping makes sure a status with these flags has reached
            // the app before the bit screens read it.
            DriverSession.runLooper(80, () -> !main.getBlackBoxData().pingLog.isEmpty());

            // open() clicks a button on the current fragment, so the debug menu is shown again
            // before every open.
            main.showFragmentDefault(DebugFragment.newInstance());
            open(main, R.id.zdebug_btn_bb_messages, BlackBoxMessageFragment.class);
            // The event is sent after the message screen is open, so the list has to pick it up as
            // it arrives. The box must also get a CONFIRM_EVENT back.
            rig.box.sendEventInfo("T1", "D01", "card");
            DriverSession.runLooper(30, () -> rows(main).contains("EVENT_INFO{")
                    && !rig.box.received(BlackBoxMessageType.CONFIRM_EVENT).isEmpty());
            assertTrue(rows(main), rows(main).contains("EVENT_INFO{") && rows(main).contains("D01"));
            assertFalse(rig.box.received(BlackBoxMessageType.CONFIRM_EVENT).isEmpty());

            main.showFragmentDefault(DebugFragment.newInstance());
            open(main, R.id.zdebug_btn_bit_status2, BlackBoxStatusBitsFragment.class);
            String bits = rows(main);
            // rows() ends each text with a newline, so a bit name followed by its value reads as
            // NAME\nvalue.
            assertTrue(bits, bits.contains("ON_CLOCK\ntrue") && bits.contains("CAUGHT_USER\ntrue")
                    && bits.contains("STOP_CLOCK\nfalse") && bits.contains("CONNECT_CLOCK\nfalse"));

            main.showFragmentDefault(DebugFragment.newInstance());
            // The remaining three screens are only checked to open; at the end, the box's errors
            // list must be empty.
            open(main, R.id.zdebug_btn_bit_status, BitStatusFragment.class);
            main.showFragmentDefault(DebugFragment.newInstance());
            open(main, R.id.zdebug_btn_bit_status3, VehicleStateBitsFragment.class);
            main.showFragmentDefault(DebugFragment.newInstance());
            open(main, R.id.zdebug_btn_ack, AckDebugFragment.class);
            assertTrue(rig.box.errors.toString(), rig.box.errors.isEmpty());
        }
    }

    /**
     * Idles the main looper before the click so the current fragment's view is in place, and after
     * it so the transaction the click starts has finished. The failure message names the fragment
     * actually shown.
     */
    static void open(MainActivity main, int button, Class<?> screen) {
        ShadowLooper.idleMainLooper();
        main.getCurrentFragment().getView().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("not on " + screen.getSimpleName() + ": " + main.getCurrentFragment(), screen.isInstance(main.getCurrentFragment()));
    }

    /** The texts of the current screen's list rows. */
    static String rows(MainActivity main) {
        // Rows come from the adapter with no recycled view and are never attached to a window.
        // collectAll is used because collect would skip them as not shown.
        ListView list = main.getCurrentFragment().getView().findViewById(R.id.lst_value);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            BoxRig.collectAll(row, texts);
        }
        return texts.toString();
    }
}
