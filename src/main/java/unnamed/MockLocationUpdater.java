/*
 * Replays a list of map points as mock locations, one every three seconds, while a
 * PassengerFragment is showing. Each run removes the first point, hands it to the activity's
 * location tracker with the current time, and posts itself again on the same handler. Once the
 * fragment changes or the points run out it stops reposting, which ends the chain.
 */
package unnamed;

import android.location.Location;
import android.os.Handler;

import com.google.android.gms.maps.model.LatLng;

/**
 * Mock location update runnable
 */
class MockLocationUpdater implements Runnable {
	final LocationSimulator simulator;
    final Handler handler;

    MockLocationUpdater(LocationSimulator arg1, Handler arg2) {
        super();
        this.simulator = arg1;
        this.handler = arg2;
    }

    @Override
    public void run() {
        if (this.simulator.owner.activity.getCurrentFragment() instanceof PassengerFragment
                && this.simulator.owner.points.size() > 0) {
            LatLng nextPoint = simulator.owner.points.remove(0);

            Location mockLocation = new Location(
                    TerminalType.MOBILE.name());
            mockLocation.setLatitude(nextPoint.latitude);
            mockLocation.setLongitude(nextPoint.longitude);
            mockLocation.setTime(System.currentTimeMillis());
            mockLocation.setAccuracy(0);
            // Location speed is in metres per second, so 10 is 36 km/h.
            mockLocation.setSpeed(10); // 36kmh
            this.simulator.owner.activity.getLocationTracker().onLocationChanged(
                    mockLocation);

            this.handler.postDelayed(this, 3000l);
        }
    }
}
