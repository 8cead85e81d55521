/*
 * Shared numeric constants: a buffer size and two timeouts, 10000 and 3000 milliseconds.
 */
package unnamed;

public class NetworkConstants {
    public static final int BUFFER_SIZE = 200;
    public static final int LONG_TIMEOUT_MS = 10000;
    public static final int SHORT_TIMEOUT_MS = 3000;
}
