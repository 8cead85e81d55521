package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The black box's recent ACK_PING status packets, newest last, for the debug screens. Only the
 * last MAX_PINGS are kept.
 */
public class BlackBoxData {
    private static final int MAX_PINGS = 100;

    public final List<StatusPacket> pingLog = new ArrayList<StatusPacket>() {
        @Override
        public synchronized boolean add(StatusPacket packet) {
            if (size() >= MAX_PINGS) {
                remove(0);
            }
            return super.add(packet);
        }
    };

    /** The newest packet, or an empty one (all flags clear) before the first ping. */
    public StatusPacket getStatus() {
        synchronized (pingLog) {
            return pingLog.isEmpty() ? new StatusPacket() : pingLog.get(pingLog.size() - 1);
        }
    }
}
