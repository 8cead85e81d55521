package com.peltafen.sdriver.main.common;

/**
 * Callback for blackbox state events: the event id (24 from DriverStateStore) and the new
 * BlackboxState ordinal.
 */
public interface StateChangeListener {
    void updateBluetoothState(int eventId, int state);
}
