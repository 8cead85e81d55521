/*
 * Writes a field as a short to the PacketBuffer by casting the object to Short, and reads one
 * back; annotations are ignored.
 */
package unnamed;

import java.lang.annotation.Annotation;

public class ShortSerializer extends FieldSerializer {
    @Override
    public <T> void serialize(T obj, PacketBuffer pi, Annotation... annotations) {
        pi.writeShort((Short) obj);
    }

    @Override
    public Object deserialize(Class<?> fType, PacketBuffer pi, Annotation... annotations) {
        return pi.readShort();
    }
}
