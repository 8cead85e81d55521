package com.peltafen.sdriver.main.common;

import unnamed.BitFlags;

/**
 * One-bit flags of a trip's event mask (DriverState). The first two share their bits with
 * DriverState.TripEvent, so the blackbox and auto-create flags read the same under both names.
 */
public enum DriverSetting implements BitFlags.BitFlag {
    TURN_OFF_BLACKBOX(1),
    AUTO_CREATE_TRIP(2),
    MANUAL_TRIP_SUCCESS(1 << 2),
    DRIVER_STEP_PAYING(1 << 3),
    CAR_FINISH_TRIP_FROM_BLACKBOX(1 << 4),
    OPERATOR_CONFIRM_BACK_WAY(1 << 5),
    SENT_CAUGHT_USER(1 << 6),
    DO_MISS_TRIP(1 << 7),
    USER_MISS_CAR(1 << 8),
    ASK_PHONE(1 << 9),
    ENABLE_CALL_BTN(1 << 10),
    ENABLE_SHOW_PHONE_VIP_USER(1 << 11),
    ENABLE_KEEP_USER(1 << 12),
    ENABLE_CALC_WAIT_TIME_GPS(1 << 13),
    NOTICE_DRIVER_GONE(1 << 14),
    SLOW_CATCHED_WARNING(1 << 15);

    private final int value;

    DriverSetting(int value) {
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
