/*
 * Ties the activity's current trip to a lazily created TripStateHandler chosen by trip type. The
 * constructor requires activity.getTrip() to be non-null and clears the trip's handler, so the
 * first getStatus call builds a TaxiMeter for blackbox trips or a NonePriceCalc otherwise.
 * finishAndNotify hides progress, shows an optional toast and calls onComplete.
 */
package unnamed;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.common.TripStatus;

public class TripStateController extends RetryCounter {
    protected ActivityHost callback;
    protected MainActivity activity;
    protected DriverState trip;
    protected TripStatus tripPhase;

    public TripStateController(MainActivity activity, ActivityHost executor) {
        this.callback = executor;
        this.activity = activity;
        this.trip = activity.getTrip();
        this.tripPhase = trip.getTripStatus();
        trip.setDetail((TripStateHandler) null);
    }

    protected synchronized void finishAndNotify(Object notification) {
        activity.hideProgress();
        if (notification != null) {
            Toaster.show(activity, notification);
        }
        callback.onComplete();
    }

    public TripStateHandler createStateHandler() {
        return trip.isBlackBoxTrip() ? new TaxiMeter(callback) : new NonePriceCalc(callback);
    }

    protected void finishTripFlow() {
        finishAndNotify(null);
    }

    public TripStateHandler getStatus() {
        if (trip.getDetail() == null) {
            trip.setDetail(createStateHandler());
        }
        return trip.getDetail();
    }
}
