/*
 * Holds a map position, tagged as field index 0, and a timestamp.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

public class LocationInfo {
    @FieldIndex(index = 0)
    public LatLng position;
    public long timestamp;
}
