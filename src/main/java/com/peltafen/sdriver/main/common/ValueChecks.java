package com.peltafen.sdriver.main.common;

/**
 * Compares a value the app has stored with the one a black-box packet reports.
 */
public final class ValueChecks {

    private ValueChecks() {
    }

    /** True when the stored value is set (above 0) and the reported value is the same. */
    public static boolean isValid(long stored, long reported) {
        return stored > 0 && stored == reported;
    }
}
