package com.peltafen.sdriver.general;

import unnamed.TripRequest;

/**
 * Implemented by components that can report the current TripRequest.TripState.
 */
public interface BindingProvider {

    TripRequest.TripState getBinding();

}
