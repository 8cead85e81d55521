package unnamed;

/**
 * REQUEST_SEND_LOG: the server asks for the app's log files (DataExportThread); the message has no
 * body.
 */
public class CommandPacket {
}
