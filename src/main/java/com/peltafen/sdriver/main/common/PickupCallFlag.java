package com.peltafen.sdriver.main.common;

import unnamed.BitFlags;

/**
 * Flags of a trip's status mask (DriverState.putBoolean) for what the driver did on the way to
 * the pickup. The bit comes after those of DriverSetting and TripFlag.
 */
public enum PickupCallFlag implements BitFlags.BitFlag {
    /** The driver called the guest while going to the pickup. */
    GOING_CALL_GUEST(1 << 17);

    private final int value;

    PickupCallFlag(int value) {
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
