package com.peltafen.sdriver.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.peltafen.sdriver.getstart.ScreenLoadActivity;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ImageEditTextLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import dispatch.DispatchData;
import dispatch.DispatchServer;
import unnamed.AppPreferences;
import unnamed.CompanyDao;
import unnamed.LanguageLocale;
import unnamed.OperatorInfo;
import unnamed.R;
import unnamed.ServerAddress;

/** A registered driver logs in against the dispatch stand-in; the login checks refuse bad input. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class LoginTest {

    /**
     * The application context, used for system services, settings and string lookups.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new server for each test, started in the setup and stopped after the test.
     */
    private DispatchServer server;
    private Activity login;

    /** A phone that passes the login checks: overlay and DND access, high-accuracy location, a registered company. */
    @Before
    public void registeredDeviceBehindTheChecks() throws Exception {
        // The sample data holds the drivers and company the tests log in with.
        server = new DispatchServer(DispatchData.sample()).start(0, 0);
        // The app's server config takes the server's TCP port and URL, so the login talks to this
        // server.
        AppPreferences.setServerConfig(new ServerAddress("127.0.0.1", server.tcpPort(), server.url()));
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        OperatorInfo company = new OperatorInfo();
        // The saved company copies the server's company id and name.
        company.id = server.data.company.id;
        company.name = server.data.company.name;
        CompanyDao.saveCompany(context, company);
        AppPreferences.setDeviceRegistered(true);
        ScreenLoadActivity.launched = true;
        // The login screen is built last, after every check it makes has been set up to pass.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Fills plate, user and password in that order, then clicks login, which runs the checks.
     */
    private void loginWith(String plate, String user, String password) {
        ((ImageEditTextLayout) login.findViewById(R.id.login_bsx)).getEditText().setText(plate);
        ((ImageEditTextLayout) login.findViewById(R.id.login_user_name)).getEditText().setText(user);
        ((ImageEditTextLayout) login.findViewById(R.id.login_password)).getEditText().setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    /** Runs the main looper until the server's reply has been handled or 10 s have passed. */
    private void awaitReply(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Sleeps 100 ms and then idles the main looper, at most 100 times (about 10 s), stopping
        // as soon as the condition holds. On timeout it returns silently and the caller's
        // assertion fails.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void goodCredentialsOpenTheMainScreen() throws Exception {
        DispatchData.Driver driver = server.data.drivers.get(0);
        loginWith(driver.plate, driver.user, driver.password);
        // peekNextStartedActivity does not consume the intent, so getNextStartedActivity below
        // still returns it.
        awaitReply(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull("no screen started after login", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anEmptyFieldIsRefusedWithTheAppsMessage() {
        // The password is left empty. The refusal comes from the app's own check, so one idle is
        // enough and no server wait is needed.
        loginWith("29A12345", "driver01", "");
        ShadowLooper.idleMainLooper();
        assertEquals(context.getString(R.string.login_alert_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheAppsMessage() throws Exception {
        loginWith("29A12345", "driver01", "wrong");
        // Waits for a dialog that has the alert text view, because another dialog may be the
        // latest before the refusal arrives.
        awaitReply(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.alert_textview) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no refusal shown", dialog);
        assertEquals(context.getString(R.string.login_wrong_password),
                ((TextView) dialog.findViewById(R.id.alert_textview)).getText().toString());
    }

    @Test
    public void theLanguageTheDriverChoseIsUsedWhenTheAppStartsAgain() {
        // The locale is saved before a new login screen is built, so the new screen must start in
        // English.
        AppPreferences.setLocale(LanguageLocale.LOCALE_ENGLISH);
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("en", again.getResources().getConfiguration().locale.getLanguage());
    }
}
