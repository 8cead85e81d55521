/*
 * Sets up the app process when Android creates it: onCreate loads fonts, preferences and logging,
 * runs the init hooks and the driver module registration in a fixed order, then builds the
 * environment. Subclasses may override the hooks, the production flag, the base URL and the
 * environment factory. Last, it installs a default uncaught-exception handler and runs the main
 * looper itself inside an endless loop. Exceptions from other threads are then posted to the main
 * thread as CrashException, thrown there, logged, and the looper restarted.
 */
package com.peltafen.application;

import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.peltafen.base.base.AppFonts;
import com.peltafen.sdriver.general.NavigationTarget;

import unnamed.AppEnvironment;
import unnamed.AppPreferences;
import unnamed.EnvironmentLoader;
import unnamed.LogUtils;
import unnamed.VehicleType;

public class Application extends MultiDexApplication {

    private static final String CRASH_TAG = "CrashCatch";
    /**
     * Set at the end of onCreate and null until then, so the init hooks see null from getEnv.
     */
    private AppEnvironment env;

    public VehicleType getAppType() {
        return VehicleType.TAXI;
    }

    public AppEnvironment getEnv() {
        return this.env;
    }

    public void initDriverModule() {
        NavigationTarget.registerActivities();
    }

    public boolean isProductionMode() {
        return false;
    }

    public String getBaseUrl() {
        return null;
    }

    protected AppEnvironment createEnvironment() {
        // With isProductionMode false, as here, this returns the default environment without
        // loading anything; only an override returning true reaches EnvironmentLoader.
        return !this.isProductionMode() ? AppEnvironment.DEFAULT : EnvironmentLoader.load(this);
    }

    public void onPreInit() {
    }

    public void onInit() {
    }

    public void onPostInit() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A builder with no detect calls yields a policy that checks nothing, and it replaces any
        // VM policy set before.
        StrictMode.setVmPolicy((new StrictMode.VmPolicy.Builder()).build());
        AppFonts.loadRobotoFont(this.getApplicationContext());
        AppPreferences.initPreferences(this.getApplicationContext());
        LogUtils.init(this.getApplicationContext());
        // Fonts, preferences and logging are ready before the hooks run, so the hooks may use
        // them.
        this.onPreInit();
        this.onInit();
        initDriverModule();
        this.onPostInit();
        this.env = this.createEnvironment();
        this.isProductionMode();
        // Must stay last: the loop inside never exits, so any step placed after it would not run.
        this.catchMainLoopCrashes();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtils.logDebug("Application : onLowMemory.");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogUtils.logDebug("Application : onTerminate.");
    }

    protected void catchMainLoopCrashes() {
        final Thread.UncaughtExceptionHandler originalHandler =
                Thread.getDefaultUncaughtExceptionHandler();
        final Thread.UncaughtExceptionHandler handler =
                new CrashHandler(new Handler());
        // Installed for every thread, it routes background crashes to the main thread through the
        // Handler made here on the calling thread's looper.
        Thread.setDefaultUncaughtExceptionHandler(handler);

        // Keeps the main looper running; crashes forwarded from other threads are logged here.
        while (true) {
            try {
                Looper.loop();
                // Reached only if the looper returns; the original handler is restored, and the
                // exception thrown next is caught below, logged, and the loop runs again.
                Thread.setDefaultUncaughtExceptionHandler(originalHandler);
                throw new RuntimeException("Main thread loop unexpectedly exited");
            } catch (final CrashException e) {
                this.logCrash(e);
            } catch (final RuntimeException e) {
                this.logCrash(e);
            } catch (final Throwable t) {
                LogUtils.logDetailed(t);
            }
        }
    }

    void logCrash(Exception exception) {
        // Log the crash here
        LogUtils.logException("", exception);
    }

    static class CrashHandler implements Thread.UncaughtExceptionHandler {
        private final Handler handler;

        CrashHandler(final Handler handler) {
            this.handler = handler;
        }

        @Override
        public void uncaughtException(final Thread thread, final Throwable ex) {
            Log.v(CRASH_TAG, "Caught the exception in the background " + thread
                    + " propagating it to the UI thread, e:", ex);

            // Runs on the crashing thread, so myTid gives that thread's id, which is carried with
            // its name into the task.
            final int threadId = android.os.Process.myTid();
            final String threadName = thread.getName();
            this.handler.post(new UiCrashTask(ex, threadId, threadName));
        }
    }

    static class CrashException extends RuntimeException {
        private static final long serialVersionUID = 1L; // Because Throwable is serializable
        final int threadId;
        final String threadName;

        CrashException(final Throwable cause, int threadId, String threadName) {
            super(cause);
            this.threadId = threadId;
            this.threadName = threadName;
        }
    }
}
