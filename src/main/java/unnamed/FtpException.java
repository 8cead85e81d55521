/*
 * IOException subtype for FTP failures, with either no message or a plain message.
 */
package unnamed;

import java.io.IOException;

public class FtpException extends IOException {
    private static final long serialVersionUID = 6006765264250543945L;

    public FtpException() {
    }

    public FtpException(String message) {
        super(message);
    }
}
