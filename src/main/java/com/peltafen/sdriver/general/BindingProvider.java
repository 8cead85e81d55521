package com.peltafen.sdriver.general;

import unnamed.ConfirmTripPacket;

/**
 * Implemented by components that can report the current ConfirmTripPacket.Reason.
 */
public interface BindingProvider {

    ConfirmTripPacket.Reason getBinding();

}
