package unnamed;

/**
 * Reads the taxi-meter clock's state flags: 1 = trips may not be taken without the clock,
 * 2 = the clock must be connected. No flag set means the clock is ready.
 */
public final class ClockStatus {
    private ClockStatus() {
    }

    public static boolean isReady(int flags) {
        return flags == 0;
    }
}
