package unnamed;

/**
 * Receives the server's TCP messages that the current screen handles, and events raised about a
 * message (the int is an EventType ordinal, as MessageTimeoutManager sends TIMEOUT).
 */
public interface ServerMessageListener {

    enum EventType {
        /** No acknowledgement came for a sent message in time. */
        TIMEOUT
    }

    void onTeEvent(TcpPacket packet);

    void onIndexedTeEvent(int event, TcpPacket packet);

    /** A message from the black box; most listeners ignore it. */
    default <T> void onXcEvent(BlackBoxFrame message) {
    }
}
