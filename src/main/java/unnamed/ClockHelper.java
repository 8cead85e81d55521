package unnamed;

/**
 * Reads the taxi-meter clock value that AlertController stores (event 29): 2 while the clock is
 * not connected, 0 once it is.
 */
public final class ClockHelper {
    private ClockHelper() {
    }

    public static boolean isClockConnected(int status) {
        return status != 2;
    }
}
