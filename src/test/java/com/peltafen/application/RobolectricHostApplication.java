package com.peltafen.application;

import android.os.Handler;

/**
 * Host glue for Robolectric, not part of the app: on a phone, Application.onCreate ends in
 * catchMainLoopCrashes(), which runs the main Looper.loop() itself and never returns. Under
 * Robolectric the test harness drives the main looper, and a nested loop() on its main thread
 * blocks for good. This subclass of the app's own Application keeps every other step of onCreate
 * and installs the same crash handler, leaving the looping to Robolectric, which stands in for
 * that main loop here.
 */
public class RobolectricHostApplication extends com.peltafen.driver.hy.hoangthang.Application {

    @Override
    protected void catchMainLoopCrashes() {
        Thread.setDefaultUncaughtExceptionHandler(new com.peltafen.application.Application.CrashHandler(new Handler()));
    }
}
