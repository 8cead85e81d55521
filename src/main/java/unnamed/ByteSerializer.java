/*
 * Writes the field's value as a single byte through PacketBuffer and reads one back; the
 * annotations and field type are not used.
 */
package unnamed;

import java.lang.annotation.Annotation;

public class ByteSerializer extends FieldSerializer {
    @Override
    public <T> void serialize(T obj, PacketBuffer pi, Annotation... annotations) {
        pi.writeByte((Byte) obj);
    }

    @Override
    public Object deserialize(Class<?> fType, PacketBuffer pi, Annotation... annotations) {
        return pi.readByte();
    }
}
