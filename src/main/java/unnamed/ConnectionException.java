package unnamed;

/**
 * A failed exchange with the server or a device: request tasks retry on it, the black box thread
 * stops on it. It carries the kind of failure, or only a message.
 */
public class ConnectionException extends Exception {

    public final ErrorType type;

    public ConnectionException(ErrorType type, String message) {
        super(message);
        this.type = type;
    }

    public ConnectionException(ErrorType type) {
        this(type, type.name());
    }

    public ConnectionException(String message) {
        this(null, message);
    }
}
