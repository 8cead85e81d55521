/*
 * Listener for trip updates, given as id, state and time, and for received status packets.
 */
package unnamed;

import java.util.EventListener;

public interface VehicleEventListener extends EventListener {
    void onTripUpdate(long tripId, int state, long time);

    void onPingReceived(StatusPacket event);
}
