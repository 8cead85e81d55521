/*
 * Holds shared location state in public fields of one lazily created instance, which reset
 * discards.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LocationTracker3 {

    /**
     * Source retention means the compiler discards this annotation.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Marker2 {
    }

    /**
     * Matches the default of status, so a new instance starts as STATE_IDLE.
     */
    public static final int STATE_IDLE = 0;
    private static LocationTracker3 instance;

    public int status;

    public long lastUpdate;

    public LatLng location;

    public int mode;

    public int accuracy;

    public long timestamp;

    private LocationTracker3() {
    }

    public static LocationTracker3 getInstance() {
        if (instance == null) {
            // The second null test stops two threads that both passed the first test from each
            // creating an instance.
            synchronized (LocationTracker3.class) {
                if (instance == null) {
                    instance = new LocationTracker3();
                }
            }
        }
        return instance;
    }

    public static void reset() {
        // The next getInstance call builds a fresh instance with default fields, while callers
        // holding the old one keep its state.
        instance = null;
    }

}
