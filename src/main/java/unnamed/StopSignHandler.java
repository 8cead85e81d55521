package unnamed;

/**
 * Callback that also takes StopSignType commands and reports trip state.
 */
public interface StopSignHandler extends Callback {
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
