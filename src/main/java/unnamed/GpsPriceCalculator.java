/*
 * Prices a trip from GPS data using two distance sources: status packets fed through a
 * SignalProcessor, and raw locations fed through a LocationDeltaCalculator. Whichever path runs
 * pushes the other source's accumulated speed into the speed rate and clears that source's last
 * reference point, so neither later measures from a stale point. While the packet signal is live,
 * location updates are ignored.
 */
package unnamed;

import android.location.Location;

public class GpsPriceCalculator extends PriceCalculator {
	private LocationDeltaCalculator locationDelta;
    private SignalProcessor gpsCounter;

	public GpsPriceCalculator(Prioritized prioritized) {
		super(prioritized);
		locationDelta = new LocationDeltaCalculator(this, getSettings());
		// A stored distance above zero seeds the packet counter with that odometer and timestamp,
		// so counting resumes from there; otherwise the counter starts with no prior sample.
		StatusPacket lastSample = null;
		
		if (getDistance() > 0) {
			lastSample = new StatusPacket();
			lastSample.odometer = getDistance();
			lastSample.timeMillis = getTimestamp();
        }
		
		gpsCounter = new SignalProcessor(this, lastSample);
	}

	@Override
	public boolean isActive() {
		return true;
    }

	@Override
    public boolean matches(Object sensor) {
		context.refresh();
		return true;
    }

	@Override
	public WayType getType() {
		return WayType.BB_GPS_MB;
    }

	@Override
    public boolean accepts(StatusPacket m) {
		super.accepts(m);

        float speedDelta = locationDelta.speedSum;
		if (speedDelta > 0) {
			setSpeedRate(speedDelta);
            locationDelta.speedSum = 0;
        }
		
		locationDelta.clearLastLocation();
		
		boolean accepted = gpsCounter.processSignal(m);
		
		if (accepted) {
			setTimeSpan(m.timeMillis);
			setDistance(m.odometer);
			updateTracking(m);
        }

		return accepted;
    }

	@Override
    public Object execute(TripStateHandler.TripAction action, Object... param) {
		// A stop action returns the packet counter's reset result; every other action goes to the
		// calculator field.
		if (action == TripStateHandler.TripAction.STOP_SIGN) {
			return gpsCounter.reset();
        }
		return calculator.execute(action, param);
    }

	@Override
    public boolean isNearLocation(Location location) {
		
		if (gpsCounter.hasSignal()) {
			return false;
        }
		
		if (gpsCounter.getSpeedSum() > 0) {
			setSpeedRate(gpsCounter.getSpeedSum());
            gpsCounter.setSpeedSum(0);
        }

        gpsCounter.clearLastSignal();
		
		StatusPacket m = new StatusPacket();
		m.odometer = getDistance();
		boolean nearLocation = locationDelta.processLocation(location, m);
		
		if (nearLocation) {
			updateTracking(m, true);
        }
		
		return nearLocation;
    }
}
