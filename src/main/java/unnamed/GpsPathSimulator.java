package unnamed;

import android.location.Location;
import android.os.Handler;

import com.google.android.gms.maps.model.LatLng;

/**
 * Drives the created debug trip along DebugManualTripFragment's route points: each point becomes
 * a mobile location fix while the passenger screen is shown, one every 3 seconds.
 */
class GpsPathSimulator implements Runnable {
    final DebugManualTripFragment owner;
    final Handler handler;

    GpsPathSimulator(DebugManualTripFragment owner, Handler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (owner.points.isEmpty()) {
            return;
        }
        // Until the trip screen is shown the point is kept, so the path starts with its first point.
        if (owner.activity.getCurrentFragment() instanceof PassengerFragment
                && owner.activity.getLocationTracker() != null) {
            LatLng next = owner.points.remove(0);
            Location location = new Location(TerminalType.MOBILE.name());
            location.setLatitude(next.latitude);
            location.setLongitude(next.longitude);
            location.setTime(System.currentTimeMillis());
            location.setAccuracy(0);
            location.setSpeed(10);
            owner.activity.getLocationTracker().onLocationChanged(location);
        }
        handler.postDelayed(this, 3000L);
    }
}
