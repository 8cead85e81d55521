package unnamed;

/**
 * Follows the passenger trip on the trip screen: started for a trip id, paused while the driver
 * searches or answers a dialog, resumed after, suspended under an overlay, finished at the trip's
 * end and released for the trip id when the screen goes. MainActivity.getTracker() returns null
 * while no tracker is set, and every caller checks for that.
 */
public interface TripTracker {
    void start(String tripId);

    void pause();

    void resume();

    void suspend();

    void finish();

    void release(String tripId);
}
