package com.peltafen.application;

import android.os.Handler;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Host glue for Robolectric, not part of the app: on a phone, Application.onCreate ends in
 * catchMainLoopCrashes(), which runs the main Looper.loop() itself and never returns. Under
 * Robolectric the test harness drives the main looper, and a nested loop() on its main thread
 * blocks for good. This subclass of the app's own Application keeps every other step of onCreate
 * and installs the same crash handler, leaving the looping to Robolectric, which stands in for
 * that main loop here.
 *
 * A phone starts each run in a new process; Robolectric starts each test with a new application in
 * the same JVM. So that a test starts as a new process would, onCreate first forgets the app's static
 * caches that hold the previous application's database, preferences, parsed settings and
 * the singletons bound to its context.
 */
public class RobolectricHostApplication extends com.peltafen.driver.hy.hoangthang.Application {

    private static final String[][] STATIC_CACHES = {
            {"unnamed.DriverDatabaseHelper", "instance"}, {"unnamed.AppPreferences", "prefs"},
            {"unnamed.AppPreferences", "cachedServerConfig"}, {"unnamed.AppPrefs", "prefs"},
            {"com.peltafen.module.blackbox.BlackBoxPrefs", "prefs"},
            {"com.peltafen.sdriver.article.ArticleReadStore", "prefs"}, {"unnamed.AppConfig", "instance"},
            {"com.peltafen.sdriver.main.SessionManager", "instance"},
            {"unnamed.SettingManager", "settingMap"}, {"unnamed.SettingManager", "configCache"},
            {"unnamed.LocationTracker2", "instance"}, {"unnamed.LocationTracker3", "instance"},
            {"unnamed.SosHandler", "instance"}, {"unnamed.TrafficJamHandler", "instance"},
            {"unnamed.PublicMessageHandler", "instance"}, {"unnamed.GuestBookButton", "instance"},
            {"com.peltafen.sdriver.general.VolumeObserver", "instance"},
            {"com.peltafen.module.blackbox.BlackBoxIoThread", "instance"}};

    @Override
    public void onCreate() {
        try {
            for (String[] cache : STATIC_CACHES) {
                Field field = Class.forName(cache[0]).getDeclaredField(cache[1]);
                field.setAccessible(true);
                if (Map.class.isAssignableFrom(field.getType())) {
                    ((Map<?, ?>) field.get(null)).clear();
                } else {
                    field.set(null, null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    @Override
    protected void catchMainLoopCrashes() {
        Thread.setDefaultUncaughtExceptionHandler(new com.peltafen.application.Application.CrashHandler(new Handler()));
    }
}
