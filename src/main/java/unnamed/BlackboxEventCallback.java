package unnamed;

/**
 * Receives the black box's messages (a trip event or the periodic status packet) and the
 * guest-state updates that a payment-screen controller reports.
 */
public interface BlackboxEventCallback {
    <T> void onUpdate(T param);

    void onEvent(BlackBoxFrame message);
}
