package com.peltafen.sdriver;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.peltafen.sdriver.getstart.ScreenLoadActivity;
import com.peltafen.sdriver.login.LoginActivity;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ImageEditTextLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.function.BooleanSupplier;

import dispatch.DispatchData;
import dispatch.DispatchServer;
import unnamed.AppPreferences;
import unnamed.CompanyDao;
import unnamed.OperatorInfo;
import unnamed.R;
import unnamed.ServerAddress;

/**
 * Test helper: a registered phone, the dispatch stand-in on 127.0.0.1, and the driver logged in through the
 * login screen as a user does, up to the main screen. {@link #close()} ends the receiver thread and the stand-in.
 */
public class DriverSession implements AutoCloseable {

    public final Context context = RuntimeEnvironment.getApplication();
    public final DispatchServer server;
    public final DispatchData.Driver driver;
    public MainActivity main;

    public DriverSession() throws Exception {
        server = new DispatchServer(DispatchData.sample()).start(0, 0);
        driver = server.data.drivers.get(0);
        AppPreferences.setServerConfig(new ServerAddress("127.0.0.1", server.tcpPort(), server.url()));
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        OperatorInfo company = new OperatorInfo();
        company.id = server.data.company.id;
        company.name = server.data.company.name;
        CompanyDao.saveCompany(context, company);
        AppPreferences.setDeviceRegistered(true);
        ScreenLoadActivity.launched = true;
    }

    /** Logs in with the sample driver and opens the main screen that the login screen starts. */
    public MainActivity login() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login screen syncs the reference data on start; the vehicle types are what the main screen needs.
        runLooper(50, () -> !unnamed.VehicleTypeDao.getAll(login).isEmpty());
        ((ImageEditTextLayout) login.findViewById(R.id.login_bsx)).getEditText().setText(driver.plate);
        ((ImageEditTextLayout) login.findViewById(R.id.login_user_name)).getEditText().setText(driver.user);
        ((ImageEditTextLayout) login.findViewById(R.id.login_password)).getEditText().setText(driver.password);
        login.findViewById(R.id.login_btn).performClick();
        runLooper(100, () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull("no screen started after login", next);
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The main screen logs in again over its own link: the driver is online once that is answered.
        runLooper(50, com.peltafen.sdriver.main.DriverStateStore::isNetworkConnected);
        return main;
    }

    /** Runs the main looper, with the network threads, for up to tenths/10 s or until done. */
    public static void runLooper(int tenths, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < tenths && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    @Override
    public void close() throws Exception {
        // The main screen's receiver thread still runs: end it so the next test can connect.
        unnamed.TcpClient client = unnamed.TcpClient.getInstance();
        client.disconnect();
        client.join(2000);
        server.stop();
        // The launch flag outlives the test's application: a later test starts as a new launch.
        ScreenLoadActivity.launched = false;
    }
}
