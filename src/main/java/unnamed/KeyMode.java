package unnamed;

/**
 * Which key scrambles a TCP message body (see TcpPacket.encrypt/decrypt): the packet key with the
 * session key from the login ack, or the packet key alone.
 */
public enum KeyMode {
    SESSION_KEY,
    NOT_SESSION_KEY
}
