package com.peltafen.sdriver.main.manualtrip;

import unnamed.AddressRequestCommand;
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

        // At most three requests are sent (counts 0, 1, 2) while the start point still has no
        // street address (hasFromAddress only checks its location).
        if (fragment.tempTrip.fromAddress.isAddressEmpty() && fragment.locationAttempts < 3) {
            DialogHelper.showProgress(fragment.activity, Integer.valueOf(R.string.manual_trip_requesting_address));
            fragment.fromAddressLayout.setAddressText(R.string.manual_trip_requesting_address);
            // With an empty pickup the status text is shown, but no request is sent and no attempt
            // is used up.
            if (AppUtils.isEmptyLatLng(fragment.tempTrip.fromAddress.location))
                return;
            AddressRequestCommand request = new AddressRequestCommand(fragment.new AddressSearchCallback());
            // The count before incrementing is sent with the request.
            request.requestAddress(fragment.locationAttempts++, fragment.tempTrip.fromAddress.location);
        }
    }
}
