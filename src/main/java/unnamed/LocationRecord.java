/*
 * Record of a map position with title, timestamp, address and note, tagged with field indexes 0
 * through 4.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

public class LocationRecord {
    @FieldIndex (index = 0)
    public LatLng location;
    @FieldIndex (index = 1)
    public String title;
    @FieldIndex (index = 2)
    public long timestamp;
    @FieldIndex (index = 3)
    public String address;
    @FieldIndex (index = 4)
    public String note;
}
