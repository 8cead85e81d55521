/*
 * Writes a Double value through the buffer's writeDouble and reads one back with readDouble; fType
 * and the annotations are unused.
 */
package unnamed;

import java.lang.annotation.Annotation;

public class DoubleSerializer extends FieldSerializer {
    @Override
    public <T> void serialize(T obj, PacketBuffer pi, Annotation... annotations) {
        pi.writeDouble((Double) obj);
    }

    @Override
    public Object deserialize(Class<?> fType, PacketBuffer pi, Annotation... annotations) {
        return pi.readDouble();
    }
}
