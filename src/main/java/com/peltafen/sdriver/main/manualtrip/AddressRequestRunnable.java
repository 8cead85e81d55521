package com.peltafen.sdriver.main.manualtrip;

import unnamed.AddressRequest;
import unnamed.R;
import unnamed.AppUtils;
import unnamed.DialogHelper;

/**
 * Class thực thi server request
 * tìm địa chỉ
 */
class AddressRequestRunnable implements Runnable {

    final ManualTripFragment fragment;

    AddressRequestRunnable(ManualTripFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The runnable can fire after the fragment is detached; its views and dialog must not be
        // touched then.
        if (!fragment.isAdded()) return;

        // At most three requests are sent (counts 0, 1, 2) while the trip still has no address.
        if (!fragment.tripInput.hasAddress() && fragment.addressRequestCount < 3) {
            DialogHelper.showProgress(fragment.activity, Integer.valueOf(R.string.manual_trip_requesting_address));
            fragment.addressText.setValue(Integer.valueOf(R.string.manual_trip_requesting_address));
            // With an empty pickup the status text is shown, but no request is sent and no attempt
            // is used up.
            if (AppUtils.isEmptyLatLng(fragment.tripInput.pickup.location))
                return;
            AddressRequest request = new AddressRequest(fragment.new AddressCallback());
            // The count before incrementing is sent with the request.
            request.send(fragment.addressRequestCount++, fragment.tripInput.pickup.location);
        }
    }
}
