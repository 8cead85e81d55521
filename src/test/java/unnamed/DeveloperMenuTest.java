/*
 * Drives the settings screen's developer item in a logged-in session and checks three things. The
 * password dialog opens the developer menu only for the stored developer password, and the menu
 * then stays open for the rest of the session. The far-vehicle debug screen writes its choices
 * into the config that SettingManager returns. A server address typed into the IP screen is the
 * one the next login uses. typePassword and openDeveloperMenu are package-visible helpers that
 * other tests reuse, and each needs a MainActivity already logged in through DriverSession.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.login.LoginActivity;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ImageEditTextLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dispatch.DispatchData;
import dispatch.DispatchServer;

/** The developer menu behind its password, the config values it changes and the server address it sets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class DeveloperMenuTest {

    /** Taps the toolbar's developer item on the settings screen and types the password into the dialog. */
    static void typePassword(MainActivity main, String password) throws InterruptedException {
        // The tap is followed by a looper run so that the dialog it opens is the latest one
        // ShadowDialog reports; without that run, getLatestDialog could return null or an earlier
        // dialog.
        shadowOf(main).clickMenuItem(R.id.menu_developer);
        DriverSession.runLooper(3, () -> false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.zdebug_password_input)).setText(password);
        dialog.findViewById(R.id.zdebug_password_ok).performClick();
        // A second looper run lets the password check finish, so callers can assert the toast or
        // the current screen right after this returns.
        DriverSession.runLooper(3, () -> false);
    }

    /** The right password: the one the dialog compares against. */
    static DebugFragment openDeveloperMenu(MainActivity main) throws InterruptedException {
        SettingsScreenTest.openSettings(main);
        // The expected password comes from SettingManager rather than a literal, so the helper
        // still works if the stored value changes.
        typePassword(main, SettingManager.getSettingString(SettingManager.DEVELOPER_PW_KEY));
        assertTrue("no developer menu", main.getCurrentFragment() instanceof DebugFragment);
        return (DebugFragment) main.getCurrentFragment();
    }

    @Test
    public void theDeveloperMenuOpensOnlyWithTheRightPassword() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = session.login();
            SettingsScreenTest.openSettings(main);
            String right = SettingManager.getSettingString(SettingManager.DEVELOPER_PW_KEY);
            // Appending a digit always gives a string that differs from the right password. A
            // wrong entry must show the wrong-password toast, keep the settings screen and leave
            // the debug settings locked.
            typePassword(main, right + "0");
            assertEquals(main.getString(R.string.login_wrong_password), ShadowToast.getTextOfLatestToast());
            assertTrue(main.getCurrentFragment() instanceof SettingFragment);
            assertFalse(main.getDebugSettings().isUnlocked());

            typePassword(main, right);
            assertTrue("no developer menu", main.getCurrentFragment() instanceof DebugFragment);
            // Unlocked for the session: the item opens the menu without asking again.
            SettingsScreenTest.openSettings(main);
            // The password is not typed again here, so reaching DebugFragment proves that the
            // earlier unlock lasts for the session.
            shadowOf(main).clickMenuItem(R.id.menu_developer);
            DriverSession.runLooper(3, () -> false);
            assertTrue(main.getCurrentFragment() instanceof DebugFragment);
        }
    }

    @Test
    public void aFarVehicleConfigChangedInTheMenuIsWhatSettingManagerReturns() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = session.login();
            openDeveloperMenu(main).getView().findViewById(R.id.zdebug_btn_ack).performClick();
            DriverSession.runLooper(3, () -> false);
            assertTrue(main.getCurrentFragment() instanceof AckDebugFragment);
            // The current busy flag is read first, so the toggle below is checked against it
            // rather than against a fixed default.
            boolean busy = SettingManager.getFarVehicleConfig().enableBusy;
            main.findViewById(R.id.zdebug_update_ack_status_config_far_car_client).performClick();
            main.findViewById(R.id.zdebug_update_ack_status_state_busy).performClick();
            ((TextView) main.findViewById(R.id.zdebug_update_ack_status_config_time_toward)).setText("45");
            main.findViewById(R.id.zdebug_update_ack_start).performClick();
            DriverSession.runLooper(3, () -> false);

            SettingManager.FarVehicleConfig config = SettingManager.getFarVehicleConfig();
            // The assertions show that the far-car client option gives state 2, and that the 45
            // typed as text comes back as the integer 45.
            assertEquals(2, config.state);
            assertEquals(!busy, config.enableBusy);
            assertEquals(45, config.timeTowardBusy);
        }
    }

    @Test
    public void theNextLoginGoesToTheServerAddressSetInTheDebugIpScreen() throws Exception {
        // This second dispatch server listens on free ports; only it should see the relogin after
        // the address change.
        DispatchServer other = new DispatchServer(DispatchData.sample()).start(0, 0);
        try (DriverSession session = new DriverSession()) {
            MainActivity main = session.login();
            openDeveloperMenu(main).getView().findViewById(R.id.zdebug_btn_ip).performClick();
            DriverSession.runLooper(3, () -> false);
            assertTrue(main.getCurrentFragment() instanceof DebugIpFragment);
            // The IP screen starts filled with the port of the server the session is using.
            assertEquals(String.valueOf(session.server.tcpPort()), ((TextView) main.findViewById(R.id.port_edt)).getText().toString());
            ((TextView) main.findViewById(R.id.tcp_edt)).setText("127.0.0.1");
            ((TextView) main.findViewById(R.id.port_edt)).setText(String.valueOf(other.tcpPort()));
            ((TextView) main.findViewById(R.id.http_edt)).setText(other.url());
            // Back returns to the developer menu, and the relogin asserted below shows that the
            // typed address has been taken by then.
            main.onBackPressed();
            DriverSession.runLooper(3, () -> false);
            assertTrue(main.getCurrentFragment() instanceof DebugFragment);

            // The app is closed (its link ends); the driver opens it again and logs in.
            main.finish();
            // The TCP link is ended and the test waits up to 2 s for it to stop, so late traffic
            // on the old link cannot change the count taken next.
            TcpClient.getInstance().disconnect();
            TcpClient.getInstance().join(2000);
            int before = session.server.received.size();
            Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((ImageEditTextLayout) login.findViewById(R.id.login_bsx)).getEditText().setText(session.driver.plate);
            ((ImageEditTextLayout) login.findViewById(R.id.login_user_name)).getEditText().setText(session.driver.user);
            ((ImageEditTextLayout) login.findViewById(R.id.login_password)).getEditText().setText(session.driver.password);
            login.findViewById(R.id.login_btn).performClick();
            // The driver's session is kept, so the login screen logs in again with a relogin.
            DriverSession.runLooper(50, () -> other.receivedTypes().contains(MessageType.RELOGIN));
            assertTrue(other.receivedTypes().toString(), other.receivedTypes().contains(MessageType.RELOGIN));
            // The first server's message count is unchanged, so the relogin went only to the new
            // address.
            assertEquals(before, session.server.received.size());
        } finally {
            // The second server is stopped in finally, so its ports are freed even when an
            // assertion fails.
            other.stop();
        }
    }
}
