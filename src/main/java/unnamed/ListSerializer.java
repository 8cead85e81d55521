/*
 * Writing picks each item's serializer from the item's runtime class, so subclasses of the
 * declared item type are written by their own serializer. Reading goes through deserializeField,
 * which takes the item type from the field's generic declaration and creates the list to fill;
 * plain deserialize refuses because a bare Class carries no item type.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * An int16 count, then the items, each written by the serializer of its own type. Reading needs
 * the item type, so lists are read as fields declared List&lt;Item&gt; (or a subclass of it).
 */
public class ListSerializer extends FieldSerializer {
    @Override
    public <T> void serialize(T obj, PacketBuffer pi, Annotation... annotations) {
        List<?> list = (List<?>) obj;
        // The count is cast to short; a null list writes count 0, so it reads back as an empty
        // list, not null.
        pi.writeShort((short) (list == null ? 0 : list.size()));
        if (list == null) return;
        for (Object item : list) {
            forType(item.getClass()).serialize(item, pi);
        }
    }

    @Override
    public Object deserialize(Class<?> fType, PacketBuffer pi, Annotation... annotations) {
        throw new IllegalArgumentException("List needs its item type: " + fType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object deserializeField(Field field, PacketBuffer pi, Object parent) {
        Class<?> itemType = itemType(field.getGenericType());
        Class<?> listType = field.getType();
        try {
            // An interface or abstract field type such as List gets an ArrayList; a concrete type
            // is created through its public no-argument constructor.
            List<Object> list = listType.isInterface() || Modifier.isAbstract(listType.getModifiers())
                    ? new ArrayList<>() : (List<Object>) listType.newInstance();
            ValueSerializer items = forType(itemType);
            // The count is read back as a signed short; zero or a negative count leaves the list
            // empty.
            for (int count = pi.readShort(); count > 0; count--) {
                list.add(items.deserialize(itemType, pi));
            }
            return list;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Class<?> itemType(Type type) {
        // Climbs the superclasses until one is parameterized, so a field typed as a class that
        // extends ArrayList<Foo> still yields Foo.
        while (!(type instanceof ParameterizedType)) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        Type item = ((ParameterizedType) type).getActualTypeArguments()[0];
        // A nested generic item type, e.g. List<List<X>>, yields the raw List class.
        if (item instanceof ParameterizedType) item = ((ParameterizedType) item).getRawType();
        return (Class<?>) item;
    }
}
