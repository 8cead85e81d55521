/*
 * Holds one shared snapshot of the device's GPS state: the latest and the preceding location fix,
 * the provider that supplied it, the mock flag, the network type and the map marker. Callers feed
 * fixes through updateLocation or applyLocation, which copy the current fix into previousLocation
 * before overwriting it. hasMoved and checkAndNotify then compare the two fixes to decide when the
 * marker callback should run. The move counter shared by hasMoved, checkMoves and checkStableMoves
 * lets callers act only after a set number of real moves.
 */
package unnamed;

import android.annotation.TargetApi;
import android.location.Location;

import com.peltafen.base.base.SdkLevel;
import com.peltafen.base.net.NetBroadcastReceiver;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;

public class AppConfig {
    private static AppConfig instance;

    private int moveCount = 0;
    private int retryCount = 0;

    public LatLng lastLatLng = new LatLng(0, 0);
    private Location currentLocation = new Location(TerminalType.MOBILE.name());
    private Location previousLocation;
    public int providerType = TerminalType.MOBILE.ordinal();
    public NetBroadcastReceiver.NetworkType netType = NetBroadcastReceiver.NetworkType.UNKNOW;

    private AppConfig() {
    }

    /**
     * Lazily creates the single instance on first call; the second null check inside the lock
     * stops two threads that both saw null from creating two objects.
     */
    public static AppConfig getInstance() {

        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true once at least i moves have been counted by hasMoved, and resets the counter so
     * the next true needs i fresh moves.
     */
    public boolean checkMoves(int i) {
        if (moveCount >= i) {
            moveCount = 0;
            return true;
        }
        return false;
    }

    public float getAccuracy() {

        return currentLocation != null ? currentLocation.getAccuracy() : 0;
    }

    public float getSpeed() {
        return currentLocation != null ? currentLocation.getSpeed() : 0;
    }

    public long getTime() {
        return currentLocation != null ? currentLocation.getTime() : 0;
    }

    /**
     * Returns lastLatLng when it holds a valid fix, otherwise falls back to previousLocation if
     * AppUtils.isEmptyLocation rejects it, otherwise null; callers must handle null.
     */
    public LatLng getLatLng() {
        if (isLatLngInvalid()) {
            Location location = getPreviousLocation();
            if (!AppUtils.isEmptyLocation(location)) {
                return new LatLng(location.getLatitude(), location.getLongitude());
            }
        } else {
            return lastLatLng;
        }

        return null;
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public Location getPreviousLocation() {
        return previousLocation;
    }

    /**
     * Same as checkMoves(10).
     */
    public boolean checkStableMoves() {
        if (moveCount >= 10) {
            moveCount = 0;
            return true;
        }
        return false;
    }

    public static final float MIN_MOVE_DEGREES = 5.0e-5f;

    public boolean isMockLocation() {
        return isMock;
    }

    public boolean isLatLngInvalid() {
        // Only a fix with latitude and longitude both strictly positive counts as valid, so the
        // initial (0, 0) value is invalid.
        return lastLatLng == null || !(lastLatLng.latitude > 0 && lastLatLng.longitude > 0);
    }

    /** A usable fix is held. */
    public boolean isGpsReady() {
        return !isLatLngInvalid();
    }

    /**
     * True when the newest coordinates equal the previous fix exactly, which hasMoved uses to skip
     * unchanged updates.
     */
    public boolean isSameAsLast() {
        return previousLocation != null
                && lastLatLng != null
                && lastLatLng.latitude == previousLocation.getLatitude()
                && lastLatLng.longitude == previousLocation.getLongitude();
    }

    public Marker marker;

    public int state;

    /**
     * The black box odometer in pulses from the last ACK_PING, 0 while the box is not connected.
     */
    public int pulseCount;

    public void clearMarker() {
        if (marker != null) {
            marker.remove();
            marker = null;
        }

    }

    /**
     * @param provider a {@link TerminalType} ordinal
     */
    public synchronized void updateLocation(Location location, int provider) {
        applyLocation(location, provider, false);
    }


    public boolean forced;

    /**
     * Shifts the current fix into previousLocation before overwriting it, so the two always hold
     * consecutive fixes. On the first call previousLocation becomes a copy of the initial empty
     * location. lastLatLng is rebuilt on every update so getLatLng and hasMoved see the new
     * position.
     */
    public synchronized void applyLocation(Location location, int provider, boolean forced) {
        if (previousLocation == null) {
            previousLocation = new Location(currentLocation);
        } else {
            previousLocation.setLatitude(currentLocation.getLatitude());
            previousLocation.setLatitude(currentLocation.getLatitude());
            previousLocation.setLongitude(currentLocation.getLongitude());
            previousLocation.setTime(currentLocation.getTime());
            previousLocation.setAccuracy(currentLocation.getAccuracy());
            previousLocation.setSpeed(currentLocation.getSpeed());
        }
        if (currentLocation == null) {
            currentLocation = new Location(location);
        } else {
            currentLocation.set(location);
        }
        lastLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        providerType = provider;
        this.forced = forced;
        // Location.isFromMockProvider exists only from API 18, so older devices keep the previous
        // isMock value.
        if (SdkLevel.isApi18OrHigher()) {
            checkMockProvider(location);
        }
    }

    public boolean isMock;

    @TargetApi(18)
    public void checkMockProvider(Location location) {
        try {
            isMock = location.isFromMockProvider();
        } catch (NoSuchMethodError e) {
            isMock = false;
        }
    }

    /**
     * Trả về true nếu có cập nhật vị trí, false là không có
     */
    public boolean checkAndNotify(final CarMapOverlay callback, boolean positive) {
        boolean moving = hasMoved();

        if (!moving) {
            retryCount++;
            if (retryCount > 10) {
                callback.updateMarker(this, positive);
                retryCount = 0;
            }
            return false;

        } else {
            callback.updateMarker(this, positive);
            retryCount = 0;
            return true;
        }

    }

    private double latDrift, lngDrift;

    // accumulates position drift per axis until it passes MIN_MOVE_DEGREES
    public boolean hasMoved() {
        // Drift builds up across calls: with MIN_MOVE_DEGREES 5e-5 and two updates each 3e-5
        // degrees north, the first leaves latDrift at 3e-5 and returns false, and the second takes
        // it to 6e-5, counts a move, clears latDrift and returns true. Longitude drift is added
        // only when the latitude check fails.
        if (previousLocation == null || isSameAsLast()) return false;

        latDrift += Math.abs(lastLatLng.latitude - previousLocation.getLatitude());
        if (latDrift > MIN_MOVE_DEGREES) {
            moveCount++;
            latDrift = 0;
            return true;
        } else {
            lngDrift += Math.abs(lastLatLng.longitude - previousLocation.getLongitude());
            if (lngDrift > MIN_MOVE_DEGREES) {
                moveCount++;
                lngDrift = 0;
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the great-circle distance from getLatLng() to the given point, rounded to whole
     * meters; returns 0 when either point is null or the computation throws.
     */
    public double distanceTo(LatLng GPS10s) {
        double distance = 0;
        try {
            LatLng latLng = getLatLng();
            if (GPS10s == null || latLng == null) return 0;

            distance = Math.round(SphericalUtil.computeDistanceBetween(latLng, GPS10s));
        } catch (Exception e) {
            AppLog.debug("Exception getDistanceToUserAddress :" + e.toString());

        }

        return distance;
    }
}
