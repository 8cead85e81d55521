/*
 * Drives the app's start screen by screen under Robolectric. The launcher activity must start the
 * splash; the splash is then built from that intent, and the main looper is run for 3 s so its
 * delayed start fires. The intent it starts is checked, and the two tests differ only in the
 * device-registered flag in AppPreferences.
 */
package com.peltafen.sdriver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.peltafen.sdriver.getstart.LoadAppActivity;
import com.peltafen.sdriver.getstart.ScreenLoadActivity;
import com.peltafen.sdriver.login.LoginActivity;
import com.peltafen.sdriver.register.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;


import unnamed.AppPreferences;

/** The app starts from its launcher through the splash screen to registration or login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class StartChainTest {

    /**
     * Runs before each test, so the start screens find these four permissions already held.
     */
    @Before
    public void grantStartPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
    }

    /** Launches the app as a phone would and returns the screen the splash opens after its delay. */
    private Intent screenAfterSplash() {
        Activity launcher = Robolectric.buildActivity(LoadAppActivity.class).setup().get();
        Intent splash = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ScreenLoadActivity.class.getName(), splash.getComponent().getClassName());
        Activity screenLoad = Robolectric.buildActivity(ScreenLoadActivity.class, splash).setup().get();
        // 3 s covers the splash's delay; if it waited longer, no intent would have been started
        // and the caller's getComponent() would throw on null.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return shadowOf(screenLoad).getNextStartedActivity();
    }

    @Test
    public void firstStartOnAnUnregisteredDeviceOpensRegistration() {
        // No registered flag is set, relying on a new application whose cached preferences
        // RobolectricHostApplication cleared.
        Intent next = screenAfterSplash();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        // setup() only shows that the opened screen can be created and resumed from that intent;
        // there is no further assertion.
        Robolectric.buildActivity(RegisterActivity.class, next).setup();
    }

    @Test
    public void aRegisteredDeviceReachesTheLoginScreen() {
        AppPreferences.setDeviceRegistered(true);
        Intent next = screenAfterSplash();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class, next).setup();
    }
}
