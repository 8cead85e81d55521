/*
 * Writes a SparseArray as an int16 count followed by each int key and its value. Each value is
 * encoded by the serializer that forType picks for that value's own class. Reading back needs the
 * field's declared value type, so decoding goes through deserializeField, and plain deserialize
 * throws.
 */
package unnamed;

import android.util.SparseArray;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;

/**
 * An int16 count, then int32 key and value pairs. Read as fields declared SparseArray&lt;Value&gt;.
 */
public class SparseArraySerializer extends FieldSerializer {
    @Override
    public <T> void serialize(T obj, PacketBuffer pi, Annotation... annotations) {
        SparseArray<?> array = (SparseArray<?>) obj;
        // A null array is written as count 0, so it reads back as an empty array rather than null.
        int size = array == null ? 0 : array.size();
        pi.writeShort((short) size);
        for (int i = 0; i < size; i++) {
            pi.writeInt(array.keyAt(i));
            Object value = array.valueAt(i);
            forType(value.getClass()).serialize(value, pi);
        }
    }

    @Override
    public Object deserialize(Class<?> fType, PacketBuffer pi, Annotation... annotations) {
        throw new IllegalArgumentException("SparseArray needs its value type");
    }

    @Override
    public Object deserializeField(Field field, PacketBuffer pi, Object parent) {
        // Takes the first type argument, e.g. Integer for a field declared SparseArray<Integer>; a
        // raw SparseArray field fails the ParameterizedType cast.
        Class<?> valueType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
        ValueSerializer values = forType(valueType);
        SparseArray<Object> array = new SparseArray<>();
        // Reads count key and value pairs; a count of zero or below gives an empty array.
        for (int count = pi.readShort(); count > 0; count--) {
            int key = pi.readInt();
            array.put(key, values.deserialize(valueType, pi));
        }
        return array;
    }
}
