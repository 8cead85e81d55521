package unnamed;

/**
 * ACK_RESET_SOURCE: the server took the RESET_SOURCE request.
 */
public class AckResetSource extends Flag {
}
