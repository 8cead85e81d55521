/*
 * Writes a long to the buffer and reads one back; serialize casts obj to Long, so other types
 * fail.
 */
package unnamed;

import java.lang.annotation.Annotation;

public class LongSerializer extends FieldSerializer {
    @Override
    public <T> void serialize(T obj, PacketBuffer pi, Annotation... annotations) {
        pi.writeLong((Long) obj);
    }

    @Override
    public Object deserialize(Class<?> fType, PacketBuffer pi, Annotation... annotations) {
        return pi.readLong();
    }
}
