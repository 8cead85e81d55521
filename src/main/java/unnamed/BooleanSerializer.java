/*
 * Writes the field's value as one boolean through PacketBuffer and reads one back; the annotations
 * and field type are not used.
 */
package unnamed;

import java.lang.annotation.Annotation;

public class BooleanSerializer extends FieldSerializer {
    @Override
    public <T> void serialize(T obj, PacketBuffer pi, Annotation... annotations) {
        pi.writeBoolean((Boolean) obj);
    }

    @Override
    public Object deserialize(Class<?> fType, PacketBuffer pi, Annotation... annotations) {
        return pi.readBoolean();
    }
}
