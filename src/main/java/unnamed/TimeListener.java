/*
 * Callback interface that receives a long current-time value through onTimeUpdate.
 */
package unnamed;

public interface TimeListener {
    void onTimeUpdate(long currentTime);
}
