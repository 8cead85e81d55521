/*
 * Drives a logged-in main screen through DriverSession under Robolectric and checks how it behaves
 * as host: the connection icon in the options menu, the two-step exit on back, the foreground
 * NotificationService, dropping the phone-call listener on destroy, and an alert notification's
 * channel. Each session test opens a DriverSession in try-with-resources, so the session is closed
 * even when an assertion fails, and logs in to get the MainActivity. Replies from the session's
 * server arrive on other threads, so the tests alternate real sleeps with advancing the main
 * looper's clock. networkIcon reads the menu icon by resource id, and awaitIcon polls it.
 */
package com.peltafen.sdriver.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.MenuItem;

import androidx.test.platform.app.InstrumentationRegistry;

import com.peltafen.base.base.AlertPlayer;
import com.peltafen.sdriver.DriverSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import unnamed.MessageType;
import unnamed.R;

/** The main screen as host: the network icon, leaving with back, the foreground notification. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class MainScreenHostTest {

    @Test
    public void theNetworkIconFollowsADroppedAndRestoredLink() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = session.login();
            // Waits for the first connected icon after login. If the loop runs out first, the
            // assert on the next line fails the test.
            DriverSession.runLooper(40, () -> networkIcon(main) == R.drawable.ic_connect);
            assertEquals(R.drawable.ic_connect, networkIcon(main));
            // Cutting the server's links must switch the icon to the disabled one. The test never
            // restores the links, so the second wait only passes if the app reconnects by itself.
            session.server.dropLinks();
            awaitIcon(main, R.drawable.ic_connect_disable);
            assertEquals(R.drawable.ic_connect_disable, networkIcon(main));
            awaitIcon(main, R.drawable.ic_connect);
            assertEquals(R.drawable.ic_connect, networkIcon(main));
        }
    }

    @Test
    public void backTwiceSendsLogoutAndClosesTheScreen() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = session.login();
            // Back is pressed only once the link is up, so the logout message has a connection to
            // go out on.
            awaitIcon(main, R.drawable.ic_connect);
            main.onBackPressed();
            // A condition that is never true runs all five steps, which gives the toast time to be
            // posted.
            DriverSession.runLooper(5, () -> false);
            // The first back only warns with a toast, and the screen must stay open.
            assertEquals(main.getString(R.string.exit_app_alert_when_back), ShadowToast.getTextOfLatestToast());
            assertFalse(main.isFinishing());
            main.onBackPressed();
            // The second back, within the warning's time, sends DRIVER_LOGOUT and finishes the
            // screen. The loop stops as soon as isFinishing turns true.
            DriverSession.runLooper(50, main::isFinishing);
            assertTrue(session.server.receivedTypes().contains(MessageType.DRIVER_LOGOUT));
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void theForegroundServiceShowsItsNotification() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = session.login();
            Intent service = null;
            // Drains the application's queue of started services and keeps the last intent aimed
            // at NotificationService. Other services in the queue are skipped.
            for (Intent started; (started = shadowOf(main.getApplication()).getNextStartedService()) != null; ) {
                if (started.getComponent().getClassName().equals(NotificationService.class.getName())) {
                    service = started;
                }
            }
            assertNotNull("the main screen started no NotificationService", service);
            // Robolectric records the start; the system would then run the service.
            NotificationService running = Robolectric.buildService(NotificationService.class, service).create().startCommand(0, 1).get();
            Notification shown = shadowOf(running).getLastForegroundNotification();
            // The service must post under exactly this id, with the running text built from the
            // app name.
            assertEquals(2012, shadowOf(running).getLastForegroundNotificationId());
            assertEquals(main.getString(R.string.app_running, main.getString(R.string.app_name)), shadowOf(shown).getContentText());
            // The same notification object must also be listed by the notification manager, not
            // only recorded as the foreground one.
            assertTrue(shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().contains(shown));
        }
    }

    @Test
    public void aClosedMainScreenNoLongerFollowsPhoneCalls() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = session.login();
            // Destroys the activity through the instrumentation so that its onDestroy runs, and
            // then the phone rings.
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
            shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
            ShadowLooper.idleMainLooper();
            // If the listener still reports idle, it stopped receiving call state changes once the
            // screen was destroyed.
            assertEquals(TelephonyManager.CALL_STATE_IDLE, main.phoneListener.getCallState());
        }
    }

    @Test
    public void anAlertNotificationIsPostedOnAChannel() {
        Context context = RuntimeEnvironment.getApplication();
        // The last argument is null. The notification is found below by
        // AlertPlayer.NOTIFICATION_ID.
        AlertPlayer.showNotification(context, "Taxi Driver", "New trip", null);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(AlertPlayer.NOTIFICATION_ID);
        // From Android 8 on, a notification needs an existing channel, so the channel id it
        // carries must resolve in the manager.
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));
    }

    /** The keep-alive runs on the receiver thread's own 200 ms clock: both clocks move for up to 30 s. */
    static void awaitIcon(MainActivity main, int icon) throws InterruptedException {
        // Checks before each step, so it returns at once if the icon is already shown. It never
        // fails on its own and leaves that to the caller's assert; 300 steps of 100 ms make the 30
        // s.
        for (int i = 0; i < 300 && networkIcon(main) != icon; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    static int networkIcon(MainActivity main) {
        // Needs the options menu to exist already. The icon is identified by the drawable resource
        // it was created from.
        MenuItem item = shadowOf(main).getOptionsMenu().findItem(R.id.menu_connect);
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }
}
