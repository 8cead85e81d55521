package unnamed;

/**
 * Whether the screen is kept on while the app is in front. Stored by its ordinal in AppPreferences.
 */
public enum KeepScreenMode {
    SCREEN_ON,
    SCREEN_OFF;

    /** An ordinal outside the constants gives SCREEN_ON, the stored default. */
    public static KeepScreenMode fromOrdinal(int ordinal) {
        KeepScreenMode[] modes = values();
        return ordinal >= 0 && ordinal < modes.length ? modes[ordinal] : SCREEN_ON;
    }
}
