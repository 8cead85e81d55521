/*
 * Logs in through DriverSession and checks that the main screen does not close itself and shows
 * the trip wait screen.
 */
package com.peltafen.sdriver.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.main.wait.BaseTripWaitFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** After a good login the main screen stays open and shows the wait screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class MainScreenAfterLoginTest {

    @Test
    public void theMainScreenStaysOpenOnTheWaitScreen() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = session.login();
            // The wait gives the screen a bound of 80 to start finishing. Since it is expected to
            // stay open, the wait runs its full bound before the checks.
            DriverSession.runLooper(80, main::isFinishing);
            assertFalse("the main screen closed itself", main.isFinishing());
            assertTrue("no wait screen", main.getCurrentFragment() instanceof BaseTripWaitFragment);
            assertTrue(main.getCurrentFragment().isVisible());
        }
    }
}
