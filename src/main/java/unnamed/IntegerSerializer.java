/*
 * Serializes Integer fields: the boxed value goes out through PacketBuffer.writeInt and comes back
 * from readInt, autoboxed.
 */
package unnamed;

import java.lang.annotation.Annotation;

public class IntegerSerializer extends FieldSerializer {
    @Override
    public <T> void serialize(T obj, PacketBuffer pi, Annotation... annotations) {
        pi.writeInt((Integer) obj);
    }

    @Override
    public Object deserialize(Class<?> fType, PacketBuffer pi, Annotation... annotations) {
        return pi.readInt();
    }
}
