package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Writes one kind of value to a PacketBuffer and reads it back. forType picks the serializer for a
 * type; getFields lists the FieldIndex fields of a class, inherited ones included, in index order.
 */
public abstract class ValueSerializer {

    private static final class Registry {
        static final TypeSerializerMap SERIALIZERS = new TypeSerializerMap();
    }

    public abstract <T> void serialize(T value, PacketBuffer buffer, Annotation... annotations);

    public abstract Object deserialize(Class<?> type, PacketBuffer buffer, Annotation... annotations);

    /**
     * Reads the value of one field of parent; null leaves the field as it is.
     */
    public Object deserializeField(Field field, PacketBuffer buffer, Object parent) {
        return deserialize(field.getType(), buffer, field.getAnnotations());
    }

    /**
     * The serializer registered for the type; else the one for enums, arrays, lists, or nested
     * objects (their own FieldIndex fields, inline).
     */
    public ValueSerializer forType(Class<?> type) {
        ValueSerializer serializer = Registry.SERIALIZERS.get(type);
        if (serializer != null) return serializer;
        if (Enum.class.isAssignableFrom(type)) return Registry.SERIALIZERS.get(Enum.class);
        if (type.isArray()) return Registry.SERIALIZERS.get(ArrayType.class);
        if (List.class.isAssignableFrom(type)) return Registry.SERIALIZERS.get(List.class);
        return Registry.SERIALIZERS.get(BeanType.class);
    }

    /**
     * Fields of a newer server version than Serializer.getVersion() are left out.
     */
    public List<Field> getFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                FieldIndex index = field.getAnnotation(FieldIndex.class);
                if (index != null && !Modifier.isStatic(field.getModifiers())
                        && index.serverVersion() <= Serializer.getVersion()) {
                    fields.add(field);
                }
            }
        }
        Collections.sort(fields, new PropertyIndexComparator(type));
        return fields;
    }

    protected static <A extends Annotation> A find(Class<A> type, Annotation... annotations) {
        if (annotations != null) {
            for (Annotation annotation : annotations) {
                if (type.isInstance(annotation)) return type.cast(annotation);
            }
        }
        return null;
    }
}
