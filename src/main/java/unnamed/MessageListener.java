package unnamed;

/**
 * Receives what the black box sends: its messages (Message3) and plain data.
 */
public interface MessageListener {
    <T> void onData(T data);

    void onMessage(Message3 message);
}
