package unnamed;

/**
 * Told the taxi-meter clock's state flags (ClockStatus) when they change.
 */
public interface ClockStateListener {
    void onClockStateChanged(int flags);
}
