/*
 * Spinner listener used on a debug manual-trip screen. Each selection resets the owner's trip to
 * auto pricing with price 0, then switches by the trip's way type: GPS trips restart the idle
 * timer and schedule a MockLocationUpdater, and FIX trips get a fixed price.
 */
package unnamed;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

class LocationSimulator implements AdapterView.OnItemSelectedListener {
    final DebugManualTripFragment owner;

    LocationSimulator(DebugManualTripFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // The reset happens before the branch, so way types other than GPS and FIX end up with
        // auto pricing at price 0.
        owner.trip.price = 0;
        owner.trip.setConfig(TripBooking.ConfigKey.CAR_CALC_TYPE, TripBooking.CalcType.CAR_CALC_AUTO_PRICE.ordinal());

        if (owner.trip.getWayType() == WayType.GPS) {
            owner.activity.getLocationTracker().resetIdleTimer();
            Handler handler = new Handler();
            // The Handler is bound to the calling thread's looper; the updater runs 3000 ms later
            // and receives the handler.
            handler.postDelayed(new MockLocationUpdater(this, handler), 3000);
        } else if (owner.trip.getWayType() == WayType.FIX) {
            owner.trip.price = 64000;
            owner.trip.setConfig(TripBooking.ConfigKey.CAR_CALC_TYPE, TripBooking.CalcType.CAR_CALC_FIX_PRICE.ordinal());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
