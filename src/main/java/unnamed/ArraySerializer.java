/*
 * Writes an array's length and then its items by reflection, so it serves arrays of any item type,
 * primitive or object.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;

/**
 * Arrays other than byte[]: an int16 count, then the items by the serializer of the item type.
 */
public class ArraySerializer extends FieldSerializer {
    @Override
    public <T> void serialize(T obj, PacketBuffer pi, Annotation... annotations) {
        // A null array is written as length 0 with no items.
        int length = obj == null ? 0 : Array.getLength(obj);
        pi.writeShort((short) length);
        if (length == 0) return;
        ValueSerializer items = forType(obj.getClass().getComponentType());
        for (int i = 0; i < length; i++) {
            items.serialize(Array.get(obj, i), pi);
        }
    }

    @Override
    public Object deserialize(Class<?> fType, PacketBuffer pi, Annotation... annotations) {
        Class<?> itemType = fType.getComponentType();
        // A negative count gives an empty array. For example, a count of 3 for an int[] field
        // reads three ints with the int serializer.
        Object array = Array.newInstance(itemType, Math.max(pi.readShort(), 0));
        ValueSerializer items = forType(itemType);
        for (int i = 0; i < Array.getLength(array); i++) {
            Array.set(array, i, items.deserialize(itemType, pi));
        }
        return array;
    }
}
