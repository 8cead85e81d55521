/*
 * Tracks whether the vehicle is far from the position the server last reported, publishes that as
 * a shared far-vehicle status, and runs a wait countdown that moves the driver into a persisted
 * busy state. The constructor picks one of four handlers from config.state. handleRequest passes
 * each location command to that handler, and the handler may reach setStatus through applyStatus.
 * statusOrdinal is static, so every instance shares one status. waitStartedAt lives on the tracker
 * and is read by WaitTimer, so a wait resumed after the screen is rebuilt keeps its original start
 * time until reset() clears it.
 */
package com.peltafen.sdriver.main.common;

import android.os.CountDownTimer;

import com.peltafen.sdriver.main.DriverStateStore;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.MainActivityHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import unnamed.AppConfig;
import unnamed.AppPreferences;
import unnamed.R;
import unnamed.AppUtils;
import unnamed.BitFlags;
import unnamed.CommandData;
import unnamed.LocationTracker3;
import unnamed.MiscUtil;
import unnamed.TcpPacket;
import unnamed.SettingManager;
import com.google.maps.android.SphericalUtil;

public class VehicleProximityTracker {

    /**
     * Keeps busyState in step with the persisted far-client busy state, using 3 for busy and 0 for
     * idle. startWait must run before any path that uses callback.
     */
    public class WaitTimer {
        private TripStatusCountdownTimer countdown;
        WaitCallback callback;
        private int busyState = AppPreferences.getFarClientBusyState();

        WaitTimer() {
        }

        final void setBusy() {
            // Nothing happens, not even onFinished, while isWaiting() is true. The state is
            // written to preferences only when it actually changes.
            if (isWaiting()) {
                return;
            }
            callback.onFinished();
            if (busyState != 3) {
                busyState = 3;
                AppPreferences.setFarClientBusyState(busyState);
            }
            MiscUtil.logBuilderInt(MiscUtil.newBuilder("setBusy busyState======"), busyState);
        }

        // True when the current screen is not the waiting screen
        final boolean isWaiting() {
            return activity.getCurrentFragment().getControllerId() != TripStatus.WAITING.getId();
        }

        public void startWait(WaitCallback callback) {
            this.callback = callback;
            // A busy state already restored from preferences skips the countdown entirely.
            if (busyState == 3) {
                setBusy();
                return;
            }
            int i = config.timeTowardBusy;
            if (i > 0) {
                // timeTowardBusy is in seconds. For example, with 60 s configured and a wait
                // started 45 s ago, elapsed is 45000 and a 15000 ms countdown is started. A start
                // 70 s ago goes straight to busy.
                long busyDelay = i * 1000;
                if (activity.getProximityTracker().getWaitStartedAt() > 0) {
                    long elapsed = System.currentTimeMillis() - activity.getProximityTracker().getWaitStartedAt();
                    if (elapsed >= busyDelay) {
                        setBusy();
                        return;
                    } else {
                        startCountdown(busyDelay - elapsed);
                        return;
                    }
                }
                activity.getProximityTracker().setWaitStartedAt(System.currentTimeMillis());
                startCountdown(busyDelay);
                return;
            }
            // A timeTowardBusy of zero or less means no countdown: busy is applied at once.
            setBusy();
        }

        /**
         * Safe to call with no timer running. Clearing the field lets a later startCountdown tell
         * that nothing is pending.
         */
        public void cancelTimer() {
            CountDownTimer countDownTimer = this.countdown;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            this.countdown = null;
        }

        private void startCountdown(long millis) {
            // Any running countdown is cancelled first, so at most one countdown is ever live. The
            // message shows whole seconds, truncated: 14999 ms shows as 14.
            cancelTimer();
            String string = activity.getString(R.string.trip_wait_timer_far_car, Long.valueOf(millis / 1000));
            callback.onMessage(string);
            this.countdown = new TripCountdownTimer(this, TripStatus.WAITING.getId(), millis, 1000);
            this.countdown.start();
        }

        /**
         * Only the persisted state is reset. Any running countdown is left alone, which is why
         * reset() cancels the timer before calling this.
         */
        public void setIdle() {
            if (busyState != 0) {
                busyState = 0;
                AppPreferences.setFarClientBusyState(busyState);
            }
        }

        private void notifyCallback(Object obj) {
            this.callback.onMessage(obj);
        }
    }

    /**
     * Applies the server-supplied priority from each command as the status, unchanged, with no
     * distance check of its own.
     */
    private class PassThroughHandler extends BaseHandler {
        private PassThroughHandler() {
        }

        @Override
        public void onLocation(CommandData commandData) {
            applyStatus(commandData.priority);
        }
    }

    /**
     * Compares positions at most once per 3000 ms of tracker time, and holds back a far result
     * until it has repeated. Other results, such as missing data or stale time, count as not far.
     */
    private class ClientDistanceHandler extends BaseHandler {
        private long lastCheckTime;
        private final int retryLimit = 3;
        private CheckResult2 lastResult = CheckResult2.NONE;
        private int farCount;

        @Override
        public void onLocation(CommandData commandData) {
            // A lastCheckTime of 0 means no check has run yet, so the first command is always
            // checked.
            if (this.lastCheckTime == 0 || LocationTracker3.getInstance().timestamp - this.lastCheckTime >= 3000) {
                this.lastCheckTime = LocationTracker3.getInstance().timestamp;
                // The incoming flag is tested with BitFlags.isSet(extra, 8). It is compared with
                // the local result to decide whether an alert is sent.
                boolean alertFlag = BitFlags.isSet(commandData.extra, 8);
                if (activity.isFarCheckSuspended()) {
                    // While checks are suspended, a NONE alert with distance 0 is sent only if the
                    // incoming flag is set. No status is applied.
                    if (alertFlag) {
                        MainActivityHelper.sendFarVehicleAlert(activity, CheckResult2.NONE.ordinal(), 0, config);
                    }
                    return;
                }
                lastResult = checkLocation();
                // A result during the startup grace period is ignored completely: farCount and the
                // status stay as they are.
                if (lastResult == CheckResult2.NO_VEHICLE_LOCATION_START_FIRST_APP) {
                    return;
                }
                boolean isFar = lastResult == CheckResult2.FAR_VEHICLE_BY_CLIENT;
                // A far result is only reported after several far checks in a row
                if (isFar) {
                    // The first three far results in a row are swallowed and the fourth is
                    // applied. After that, farCount stays at 3, so further far results apply at
                    // once until a non-far result resets it.
                    if (farCount < 3) {
                        farCount++;
                        return;
                    }
                } else {
                    farCount = 0;
                }
                applyStatus((isFar ? DriverStateStore.FarVehicleAlert.FAR_VEHICLE_BY_CLIENT : DriverStateStore.FarVehicleAlert.NONE).ordinal());
                if (!AppUtils.xnor(alertFlag, isFar)) {
                    // The alert carries lastResult's ordinal and farVehicleDistance. checkLocation
                    // leaves that distance at 0 unless the result is FAR_VEHICLE_BY_CLIENT.
                    MainActivityHelper.sendFarVehicleAlert(activity, this.lastResult.ordinal(), (float) farVehicleDistance, config);
                }
            }
        }
    }

    /**
     * Used when config.state is not 1, 2 or 3. Each location command forces the NONE status.
     * Subclasses inherit applyStatus, so dispatchStatus still works in every mode.
     */
    private class BaseHandler {
        private BaseHandler() {
        }

        public void onLocation(CommandData commandData) {
            applyStatus(CheckResult2.NONE.ordinal());
        }

        public void applyStatus(int status) {
            setStatus(status);
        }

        public void onEvent(TcpPacket packet2) {

        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusDef {
    }

    public interface WaitCallback {
        void onFinished();

        void onTick(long millis);

        void onMessage(Object msg);
    }
    /**
     * Ordinals of these values are sent in far-vehicle alerts, so reordering them changes what is
     * reported.
     */
    private enum CheckResult2 {
        NONE,
        NO_VEHICLE_LOCATION,
        NO_BB_SERVER_LOCATION,
        FAR_VEHICLE_BY_CLIENT,
        NO_BB_SERVER_TIME,
        NO_VEHICLE_LOCATION_START_FIRST_APP
    }
    /**
     * Same values as the literals 3 and 0 that WaitTimer stores as its busy state.
     */
    public static final int STATE_BUSY = 3;
    public static final int STATE_IDLE = 0;
    /**
     * Holds -1 until a tracker is constructed, and hasStatus reports true for that value.
     */
    private static int statusOrdinal = -1;
    /**
     * Largest allowed gap between the tracker's timestamp and its lastUpdate, from config.lostTime
     * in seconds. For example, 30 becomes 30000 ms.
     */
    private final long timeWindowMillis;
    protected MainActivity activity;
    private BaseHandler handler;
    private WaitTimer waitTimer;
    private final int maxStartAttempts = 3;
    private int startAttempts = 0;
    private SettingManager.FarVehicleConfig config;
    private long waitStartedAt;
    public double farVehicleDistance;

    public VehicleProximityTracker(MainActivity mainActivity) {
        this.activity = mainActivity;
        this.config = SettingManager.getFarVehicleConfig();
        // The persisted busy state is restored only if the app stopped less than timeReady seconds
        // ago. For example, with timeReady 120 and a stop 90 s ago it is kept. Otherwise it is
        // cleared to 0 and the status starts at NONE.
        if (System.currentTimeMillis() - AppPreferences.getDriverStopAppTime() < ((long) (this.config.timeReady * 1000))) {
            statusOrdinal = AppPreferences.getFarClientBusyState();
        } else {
            AppPreferences.setFarClientBusyState(0);
            statusOrdinal = DriverStateStore.FarVehicleAlert.NONE.ordinal();
        }
        if (this.config.state == 1) {
            this.handler = new PassThroughHandler();
        } else if (this.config.state == 2) {
            this.handler = new ClientDistanceHandler();
        } else if (this.config.state == 3) {
            this.handler = new DisabledHandler();
        } else {
            this.handler = new BaseHandler();
        }
        this.timeWindowMillis = this.config.lostTime * 1000;
        this.waitTimer = new WaitTimer();
    }

    public static boolean hasStatus() {
        return statusOrdinal != DriverStateStore.FarVehicleAlert.NONE.ordinal();
    }

    // Compares the vehicle's own position with the one last reported by the server
    private CheckResult2 checkLocation() {
        boolean slowMoving = true;
        this.farVehicleDistance = 0;
        // While startAttempts is at most 3, a missing position on either side returns the startup
        // result and increments the counter, so a fresh tracker gets four such results before the
        // specific ones below.
        if (this.startAttempts <= 3 && (AppUtils.isEmptyLatLng(AppConfig.getInstance().lastLatLng) || AppUtils.isEmptyLatLng(LocationTracker3.getInstance().location))) {
            this.startAttempts++;
            return CheckResult2.NO_VEHICLE_LOCATION_START_FIRST_APP;
        }
        // Passing the gate pins the counter at 3. A later missing position therefore gets one more
        // startup result before the specific no-location results.
        this.startAttempts = 3;
        if (AppUtils.isEmptyLatLng(AppConfig.getInstance().lastLatLng)) {
            return CheckResult2.NO_VEHICLE_LOCATION;
        }
        if (AppUtils.isEmptyLatLng(LocationTracker3.getInstance().location)) {
            return CheckResult2.NO_BB_SERVER_LOCATION;
        }
        // For example, with a 30000 ms window, a gap of 31000 ms between timestamp and lastUpdate
        // is stale. A lastUpdate of 0 means no server fix has been received.
        if (LocationTracker3.getInstance().lastUpdate == 0 || Math.abs(LocationTracker3.getInstance().timestamp - LocationTracker3.getInstance().lastUpdate) > this.timeWindowMillis) {
            return CheckResult2.NO_BB_SERVER_TIME;
        }
        double distance = SphericalUtil.computeDistanceBetween(LocationTracker3.getInstance().location, AppConfig.getInstance().lastLatLng);
        // A tracker status above vSlowMove counts as moving, and moving uses the larger-or-smaller
        // maxMoveDistance threshold in place of maxStopDistance.
        if (LocationTracker3.getInstance().status > this.config.vSlowMove) {
            slowMoving = false;
        }
        // The result is NONE when the distance is within the threshold for the current motion. For
        // example, with maxStopDistance 200, a slow vehicle 250 m away is far, and 250 is stored
        // as farVehicleDistance.
        if ((!slowMoving || distance <= this.config.maxStopDistance) && (slowMoving || distance <= this.config.maxMoveDistance)) {
            return CheckResult2.NONE;
        }
        this.farVehicleDistance = distance;
        return CheckResult2.FAR_VEHICLE_BY_CLIENT;
    }

    public SettingManager.FarVehicleConfig getConfig() {
        return this.config;
    }

    public WaitTimer getWaitTimer() {
        return this.waitTimer;
    }

    public long getWaitStartedAt() {
        return this.waitStartedAt;
    }

    /**
     * Listeners get event 26 only when the value changes. Repeating the same status is silent.
     */
    private synchronized void setStatus(int status) {
        if (statusOrdinal == status) {
            return;
        }
        statusOrdinal = status;
        this.activity.onEvent2(26, Integer.valueOf(status));
    }

    /**
     * Goes through the handler's applyStatus, so a status can be set even when DisabledHandler
     * ignores location commands.
     */
    public synchronized void dispatchStatus(int status) {
        this.handler.applyStatus(status);
    }

    public void dispatchEvent(TcpPacket packet2) {
        this.handler.onEvent(packet2);
    }

    /**
     * Clearing waitStartedAt makes the next startWait begin a full-length countdown. The timer is
     * then cancelled and the busy state persisted as idle.
     */
    public void reset() {
        setWaitStartedAt(0);
        if (this.waitTimer != null) {
            this.waitTimer.cancelTimer();
            this.waitTimer.setIdle();
        }
    }

    public static int getStatus() {
        return statusOrdinal;
    }

    public void handleRequest(TcpPacket packet) {
        // The packet's message must be a CommandData, or the cast throws ClassCastException.
        this.handler.onLocation((CommandData) packet.getMessage());
    }

    /**
     * Used when config.state is 3. Location commands change nothing, and the status moves only
     * through dispatchStatus.
     */
    private class DisabledHandler extends BaseHandler {
        private DisabledHandler() {
        }

        @Override
        public void onLocation(CommandData commandData) {
        }
    }

    public void setWaitStartedAt(long waitStartedAt) {
        this.waitStartedAt = waitStartedAt;
    }
}
