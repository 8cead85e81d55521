/*
 * Deprecated IOException that wraps a cause, with or without a message of its own.
 */
package unnamed;

import java.io.IOException;

@Deprecated
public class LegacyIoException extends IOException {
    private static final long serialVersionUID = 1;

    public LegacyIoException(String msg, Throwable e) {
        super(msg, e);
    }

    public LegacyIoException(Throwable cause) {
        super(cause);
    }
}
