/*
 * Writes any Map as a count followed by its pairs. Reading builds an ArrayMap, with the key and
 * value types taken from the field's generic declaration. The plain deserialize has no such types
 * and throws, so maps can be read back only as fields.
 */
package unnamed;

import androidx.collection.ArrayMap;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * An int16 count, then key and value pairs, each by the serializer of its type. Read as fields
 * declared ArrayMap&lt;Key, Value&gt;.
 */
public class ArrayMapSerializer extends FieldSerializer {
    @Override
    public <T> void serialize(T obj, PacketBuffer pi, Annotation... annotations) {
        Map<?, ?> map = (Map<?, ?>) obj;
        // A null map is written as count 0, so it reads back as an empty map, not null. A size
        // above 32767 keeps only its low 16 bits.
        pi.writeShort((short) (map == null ? 0 : map.size()));
        if (map == null) return;
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // The serializer is chosen by the runtime class of each key and value, so mixed types
            // in one map are each written by their own serializer.
            forType(entry.getKey().getClass()).serialize(entry.getKey(), pi);
            forType(entry.getValue().getClass()).serialize(entry.getValue(), pi);
        }
    }

    @Override
    public Object deserialize(Class<?> fType, PacketBuffer pi, Annotation... annotations) {
        throw new IllegalArgumentException("ArrayMap needs its key and value types");
    }

    @Override
    public Object deserializeField(Field field, PacketBuffer pi, Object parent) {
        Type[] types = ((ParameterizedType) field.getGenericType()).getActualTypeArguments();
        Class<?> keyType = (Class<?>) types[0];
        Class<?> valueType = (Class<?>) types[1];
        ArrayMap<Object, Object> map = new ArrayMap<>();
        // A negative count reads as no entries.
        for (int count = pi.readShort(); count > 0; count--) {
            Object key = forType(keyType).deserialize(keyType, pi);
            map.put(key, forType(valueType).deserialize(valueType, pi));
        }
        return map;
    }
}
