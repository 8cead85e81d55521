package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Base of the serializers of single values. A field whose FieldIndex names a reader method
 * (MethodRef) is read by that method of the parent, which takes the PacketBuffer.
 */
public abstract class FieldSerializer extends ValueSerializer {

    @Override
    public Object deserializeField(Field field, PacketBuffer buffer, Object parent) {
        FieldIndex index = field.getAnnotation(FieldIndex.class);
        if (index == null || index.method().value().isEmpty()) {
            return super.deserializeField(field, buffer, parent);
        }
        try {
            Method reader = parent.getClass().getDeclaredMethod(index.method().value(), PacketBuffer.class);
            reader.setAccessible(true);
            return reader.invoke(parent, buffer);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
