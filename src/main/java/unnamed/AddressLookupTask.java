package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * Asks the server for the address at one point for DebugManualTripFragment; the answer comes back
 * through the fragment's onResult.
 */
class AddressLookupTask implements Runnable {
    final DebugManualTripFragment owner;
    final LatLng latLng;

    AddressLookupTask(DebugManualTripFragment owner, LatLng latLng) {
        this.owner = owner;
        this.latLng = latLng;
    }

    @Override
    public void run() {
        // The fragment may be gone, or no point known yet; then nothing is asked.
        if (!owner.isAdded() || AppUtils.isEmptyLatLng(latLng)) {
            return;
        }
        DialogHelper.showProgress(owner.activity, Integer.valueOf(R.string.manual_trip_requesting_address));
        // The count before incrementing is sent with the request.
        new AddressRequestCommand(owner).requestAddress(owner.attempts++, latLng);
    }
}
