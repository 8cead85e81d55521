/*
 * Turns successive location fixes into filtered distance steps, or measures wall-clock time
 * between calls. Each mode clears the other's state, so switching modes restarts tracking.
 * computeDistance returns -1 for a rejected fix, 0 for the first fix, and meters otherwise.
 */
package unnamed;

import android.location.Location;

public class LocationTracker {
    /**
     * Both bounds are compared against the difference between fix timestamps, in milliseconds.
     */
    public static final float MIN_DELTA_MS = 1000;
    public static final float MAX_DELTA_MS = 120000;
    private Location lastLocation;
    private long lastTimeMillis = 0;

    private boolean isLocationValid(Location location, SettingManager.CalcMoneyConfig cfg) {
        if(AppUtils.isEmptyLocation(location)) {
            return false;
        }

        // A negative accuracy skips the accuracy limit.
        if(location.getAccuracy() < 0) {
            return true;
        }

        // A maxAccuracy of zero or less turns the limit off.
        return location.getAccuracy() <= cfg.maxAccuracy || cfg.maxAccuracy <= 0;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void clearLastLocation() {
        lastLocation = null;
    }

    public float computeDistance(Location loc, SettingManager.CalcMoneyConfig calcMoneyConfig) {

        /* Xóa biến Time khi tính toán theo location */
        lastTimeMillis = 0;

        if(calcMoneyConfig == null) {
            calcMoneyConfig = new SettingManager.CalcMoneyConfig();
        }

        if(!isLocationValid(loc, calcMoneyConfig)) {
            return -1;
        }

        if (lastLocation == null) {
            // Copies the fix, so later setter calls on lastLocation leave the caller's object
            // unchanged.
            lastLocation = new Location(loc);
            return 0;
        }

        long deltaTime = loc.getTime() - lastLocation.getTime();

        String logDebug;

        if (deltaTime < MIN_DELTA_MS) {
            logDebug = "distanceTo location Thời gian nhỏ hơn 1s: " + deltaTime;
            LogUtils.logDebug(logDebug);
            return -1;
        }

        if (deltaTime > MAX_DELTA_MS) {
            logDebug = "CalcByLocation thời gian vượt quá 2p deltaTime: " + deltaTime;
            LogUtils.logDebug(logDebug);

            // After a gap of more than two minutes, the fix becomes the new baseline but adds no
            // distance.
            updateLastLocation(loc);
            return -1;
        }

        float distance = loc.distanceTo(lastLocation);

        // A zero distance is rejected and keeps the old baseline.
        if(distance == 0) {
            return -1;
        }
        // Velocity is in meters per second: 50 m over 2000 ms gives 25. A velocity at or above
        // maxAllowVelocity is rejected without moving the baseline.
        float velocity = (distance * 1000) / deltaTime;
        if (velocity >= calcMoneyConfig.maxAllowVelocity) {
            logDebug = "CalcByLocation distance: " + distance + "; deltaTime: " + deltaTime + "; V = " + velocity;
            LogUtils.logDebug(logDebug);
            return -1;
        }

        updateLastLocationWithSpeed(loc, velocity);
        return distance;
    }

    /**
     * Tinh khoang thoi gian tu lan goi truoc
     *
     * @return khoang thoi gian
     */
    public long getElapsedTime() {
        lastLocation = null;

        if (lastTimeMillis == 0) {
            lastTimeMillis = System.currentTimeMillis();
            return 0;
        }

        long now = System.currentTimeMillis();

        long deltaTime = now - lastTimeMillis;

        // This makes lastTimeMillis equal to now, so each call returns the time since the previous
        // call.
        lastTimeMillis += deltaTime;


        return deltaTime;
    }

    private void updateLastLocationWithSpeed(Location location, float velocity) {
        lastLocation.setLatitude(location.getLatitude());
        lastLocation.setLongitude(location.getLongitude());
        lastLocation.setTime(location.getTime());
        lastLocation.setSpeed(velocity);
        lastLocation.setAccuracy(location.getAccuracy());
    }

    private void updateLastLocation(Location location) {
        // Keeps the fix's own reported speed instead of a computed velocity.
        updateLastLocationWithSpeed(location, location.getSpeed());
    }
}
