package com.peltafen.sdriver.main.common;

import unnamed.BitFlags;

/**
 * Flags of a trip's event mask (DriverState) set by the driver's own actions. MANUAL_TRIP_CREATE
 * marks a trip the driver created by hand; its bit is the one after DriverSetting's.
 */
public enum TripFlag implements BitFlags.BitFlag {
    MANUAL_TRIP_CREATE(1 << 16);

    private final int value;

    TripFlag(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public int getMask() {
        return value;
    }
}
