package unnamed;

/**
 * Reads the wait-screen flags for the alert bar.
 */
public final class AlertHelper {
    private AlertHelper() {
    }

    /**
     * True when the wait screen has neither trip mode (4 or 32), as for a driver who may not take
     * trips: only the network alert is kept then.
     */
    public static boolean isNetworkOnly(int waitFlags) {
        return !BitFlags.isSet(waitFlags, 4) && !BitFlags.isSet(waitFlags, 32);
    }
}
