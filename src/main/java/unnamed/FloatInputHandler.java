package unnamed;

/**
 * Waits for the black box's clock to start (the first moving status packet) and hands the
 * distance that packet reports to the callback. Once the callback returns true, later packets are
 * ignored.
 */
public class FloatInputHandler {

    public interface ValueCallback {
        boolean onValue(Float value);
    }

    private final ValueCallback callback;
    private boolean done;

    public FloatInputHandler(ValueCallback callback) {
        this.callback = callback;
    }

    public synchronized void handle(BlackBoxFrame message) {
        StatusPacket packet = (StatusPacket) message.payload;
        if (done || !packet.isMoving()) {
            return;
        }
        done = callback.onValue((float) packet.distance);
    }
}
