package unnamed;

/**
 * Black box message listener that also takes StopSignType commands and reports trip state.
 */
public interface StopSignHandler extends MessageListener {
    Object sendCommand(StopSignType action, Object value);

    boolean checkFlag(int flag);

    void reset2();

    void start();

    TripStateHandler getStatus();

    public enum StopSignType {
        NONE,
        STOP_SIGN
    }

}
