package unnamed;

import java.lang.annotation.Annotation;

/**
 * A nested object: its own FieldIndex fields, inline, with no count. It needs a no-arg
 * constructor to be read; an exhausted buffer reads as null.
 */
public class BeanSerializer extends FieldSerializer {
    private static final TypeSerializer FIELDS = new TypeSerializer();

    @Override
    public <T> void serialize(T obj, PacketBuffer pi, Annotation... annotations) {
        FIELDS.serialize(obj, pi);
    }

    @Override
    public Object deserialize(Class<?> fType, PacketBuffer pi, Annotation... annotations) {
        try {
            return FIELDS.populateFields(fType.newInstance(), pi);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
