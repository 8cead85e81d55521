package unnamed;

/**
 * INVOKE_RELOGIN: the server asks the app to log in again; the message has no body.
 */
public class ReloginRequest {
}
