/*
 * Decides, per integer key, whether an event may pass, keeping one mutable Timestamp per key in a
 * concurrent map. The first call for a key always passes and registers the key. Keys that return
 * the same getKey share one entry across both methods.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public class RateLimiter {

    public static class Timestamp {
        private long lastSeen;

        public Timestamp(long time) {
            this.lastSeen = time;
        }
    }

    public interface RateLimitKey {
        int getKey();

        long getWindowMillis();
    }

    private final ConcurrentHashMap<Integer, Timestamp> timestamps =
            new ConcurrentHashMap<>();

    public Timestamp register(RateLimitKey key, Timestamp ts) {
        this.timestamps.put(key.getKey(), ts);
        return ts;
    }

    /**
     * interval is treated as a clock reading. With a 1000 ms window and a last value of 5000, a
     * call at 5800 is refused, while a call at 6001 passes and becomes the new last value.
     */
    public boolean allowIfExpired(RateLimitKey key, long interval) {
        final Timestamp ts = this.timestamps.get(key.getKey());
        if (ts == null) {
            register(key, new Timestamp(interval));
            return true;
        }

        if (interval - ts.lastSeen > key.getWindowMillis()) {
            ts.lastSeen = interval;
            return true;
        }

        return false;
    }

    /**
     * interval is added to a running sum instead. With a 1000 ms window, calls of 300, 400 and 400
     * return true (300 stored), false (700), then true, because 1100 exceeds the window, and the
     * sum resets to 0.
     */
    public boolean allowCumulative(RateLimitKey key, long interval) {
        final Timestamp ts = this.timestamps.get(key.getKey());
        if (ts == null) {
            register(key, new Timestamp(interval));
            return true;
        }

        ts.lastSeen += interval;
        if (ts.lastSeen > key.getWindowMillis()) {
            ts.lastSeen = 0;
            return true;
        }

        return false;
    }

    public void reset() {
        this.timestamps.clear();
    }
}
