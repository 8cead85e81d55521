/*
 * Writes a Float value through the buffer's writeFloat and reads one back with readFloat; fType
 * and the annotations are unused.
 */
package unnamed;

import java.lang.annotation.Annotation;

public class FloatSerializer extends FieldSerializer {
    @Override
    public <T> void serialize(T obj, PacketBuffer pi, Annotation... annotations) {
        pi.writeFloat((Float) obj);
    }

    @Override
    public Object deserialize(Class<?> fType, PacketBuffer pi, Annotation... annotations) {
        return pi.readFloat();
    }
}
