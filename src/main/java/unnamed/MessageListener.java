package unnamed;

/**
 * Receives what the black box sends: its messages (BlackBoxFrame) and plain data.
 */
public interface MessageListener {
    <T> void onData(T data);

    void onMessage(BlackBoxFrame message);
}
