/*
 * A message carrying a named map point and its distance, typed CATCHED_USER and labelled by its
 * name. name uses the default FieldIndex, while distance and position take indices 1 and 2.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

public class MapMarker extends BaseMessage implements Labeled {

    @FieldIndex
    public String name;

    @FieldIndex(index = 1)
    public float distance;

    @FieldIndex(index = 2)
    public LatLng position;

    public MapMarker(String name, float distance, LatLng position) {
        this.name = name;
        this.distance = distance;
        this.position = position;
    }

    @Override
    public String getLabel() {
        return name;
    }

    @Override
    public MessageType getType() {
        return MessageType.CATCHED_USER;
    }
}
