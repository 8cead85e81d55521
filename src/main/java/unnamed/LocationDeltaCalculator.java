package unnamed;

import android.location.Location;

/**
 * Adds up the distance driven between GPS fixes, for the meters that price a trip from the
 * device's position (GpsPriceCalculator while the black box sends no pulses, TwoWayFeeCalculator).
 * A fix is skipped when it comes less than 1 s after the last accepted one, is less accurate than
 * maxAccuracy (when that is set), or implies a speed at or above maxAllowVelocity.
 */
public class LocationDeltaCalculator {
    public static final int MS_PER_SECOND = 1000;

    private final SettingManager.CalcMoneyConfig config;
    private Location lastLocation;

    /** Metres from accepted fixes that the meter has not charged yet; the meter clears it. */
    public float pendingDistance;

    /** Metres from accepted fixes since the meter last applied them as speed rate. */
    public float speedSum;

    /** owner is the meter the fixes are counted for. */
    public LocationDeltaCalculator(BaseTripController owner, SettingManager.CalcMoneyConfig config) {
        this.config = config != null ? config : new SettingManager.CalcMoneyConfig();
    }

    public void clearLastLocation() {
        lastLocation = null;
    }

    /**
     * The first usable fix only becomes the baseline. For a later one, packet.distance gets the
     * metres and packet.duration the seconds since the baseline, which then moves to this fix.
     */
    public boolean processLocation(Location location, StatusPacket packet) {
        if (location == null || (config.maxAccuracy > 0 && location.getAccuracy() > config.maxAccuracy)) {
            return false;
        }
        if (lastLocation == null) {
            lastLocation = new Location(location);
            return false;
        }
        long deltaTime = location.getTime() - lastLocation.getTime();
        if (deltaTime < MS_PER_SECOND) {
            return false;
        }
        float distance = lastLocation.distanceTo(location);
        float velocity = distance / ((float) deltaTime / MS_PER_SECOND);
        if (velocity >= config.maxAllowVelocity) {
            LogUtils.logDebug("LocationDeltaCalculator distance: " + distance + "; V = " + velocity + "; maxAllowVelocity: " + config.maxAllowVelocity);
            return false;
        }
        lastLocation = new Location(location);
        packet.distance = (int) distance;
        packet.duration = FareCalculator.toSeconds(deltaTime);
        pendingDistance += distance;
        speedSum += distance;
        return true;
    }

    /**
     * Takes the device's current fix (AppConfig), for a meter that gets no location updates itself.
     */
    public void update() {
        processLocation(AppConfig.getInstance().getCurrentLocation(), new StatusPacket());
    }
}
