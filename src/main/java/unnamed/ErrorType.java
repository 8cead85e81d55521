package unnamed;

/**
 * Why a request to the server failed, carried by ConnectionException.
 */
public enum ErrorType {
    NO_RESULT_ERROR,
    REFUSE_CONNECTION,
    TIMEOUT_CONNECTION,
    INVOKE_RELOGIN
}
