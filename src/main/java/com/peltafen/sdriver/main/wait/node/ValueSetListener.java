/*
 * Callback that stores each API result in the binding's markers holder, ignoring the key; a null
 * result is stored as null.
 */
package com.peltafen.sdriver.main.wait.node;

import unnamed.DriverInLotSync;
import unnamed.ApiResponseCallback;

class ValueSetListener implements ApiResponseCallback {
    final NodeMapFragment.MarkerViewModel binding;

    ValueSetListener(NodeMapFragment.MarkerViewModel binding) {
        this.binding = binding;
    }

    @Override
    public <T> void onResult(int key, T value) {
        if (value == null) {
            binding.markers.setValue(null);
        } else {
            // A non-null value of any type other than MarkerListResponse makes this cast throw
            // ClassCastException.
            binding.markers.setValue((DriverInLotSync.MarkerListResponse) value);
        }
    }
}
