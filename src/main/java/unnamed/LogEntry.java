package unnamed;

import androidx.collection.ArrayMap;

import com.google.android.gms.maps.model.LatLng;

/**
 * One line of a recorded position log, as LogFileFragment.parseLine reads it; the test runners
 * replay these entries.
 */
public class LogEntry {
    public LatLng location;
    /** The vehicle state bits of the line and each VehicleStateFlag read out of them. */
    public int stateBits;
    public ArrayMap<VehicleStateUpdate.VehicleStateFlag, Integer> stateFlags;
    public String dateTimeText;
    public long timeMillis;
    public float speed;
    public float accuracy;
    public int direction;
    public float pulseSpeed;
    public float distance;
    public int pulseCount;
    public int driverState;
    public int signalLevel;
    public int bbId;
    public String info;
}
