package unnamed;

import java.lang.annotation.Annotation;

/**
 * Latitude and longitude, each a float32; null is written as 0, 0.
 */
public class LatLngSerializer extends FieldSerializer {
    @Override
    public <T> void serialize(T obj, PacketBuffer pi, Annotation... annotations) {
        pi.writeLatLng(obj);
    }

    @Override
    public Object deserialize(Class<?> fType, PacketBuffer pi, Annotation... annotations) {
        return pi.readLatLng();
    }
}
