/*
 * Converts objects to and from PacketBuffer contents by walking the fields returned by getFields
 * and handing each one to the serializer that forType picks for its type, with every enum field
 * routed through the Enum serializer. Writing fills null fields of concrete types with fresh
 * instances first. Reading creates the object with its no-argument constructor and then populates
 * its fields in the same walk. Byte-array helpers wrap or produce a PacketBuffer around these two
 * paths.
 */
package unnamed;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

public class TypeSerializer extends ValueSerializer {
    @Override
    public <T> void serialize(T serialized, PacketBuffer buffer, Annotation... annotations) {

        if (serialized == null) throw new IllegalArgumentException("serialized value is null");
        if (buffer == null) buffer = PacketBuffer.allocateDefault();
        try {
            List<Field> fields = getFields(serialized.getClass());
            for (Field field : fields) {
                // setAccessible lets private fields be read, and each field's annotations are
                // passed on to the chosen serializer.
                field.setAccessible(true);
                Object value = field.get(serialized);
                Class<?> type = field.getType();
                // Missing concrete values are written as default instances
                if (value == null && !type.isInterface() && !Modifier.isAbstract(type.getModifiers()) && !type.isEnum()) {
                    // LatLng gets an explicit (0, 0) value; other types need a no-argument
                    // constructor, so a null Integer field, which has none, fails here and
                    // surfaces as the IllegalArgumentException below.
                    if (type.equals(LatLng.class)) value = new LatLng(0, 0);
                    else value = type.newInstance();
                }
                // The declared field type picks the path, so an enum field uses the shared Enum
                // serializer rather than one for its own class.
                if (type.isEnum()) forType(Enum.class).serialize(value, buffer, field.getAnnotations());
                else {
                    forType(type).serialize(value, buffer, field.getAnnotations());
                }
            }
        } catch (Exception ex) {
            // Any failure is logged and rethrown, since the buffer may be left partly written.
            Log.d("TypeSerializer", "", ex);
            throw new IllegalArgumentException("serialization failed: " + serialized.getClass().getName(), ex);
        }
    }

    public Object populateFields(Object parent, PacketBuffer buffer, Annotation... annotations) {
        Object value;
        try {
            // A null or exhausted buffer yields null here, whereas deserialize throws for the same
            // case.
            if (buffer == null || buffer.isExhausted()) {
                Log.d("TypeSerializer", "deserialize Buffer is empty: " + parent.getClass().getName());
                return null;
            }
            List<Field> fields = getFields(parent.getClass());
            for (Field field : fields) {
                field.setAccessible(true);
                if (field.getType().isEnum()) value = forType(Enum.class).deserializeField(field, buffer, parent);
                else {
                    value = forType(field.getType()).deserializeField(field, buffer, parent);
                }
                // A null result leaves the field as the constructor set it instead of overwriting
                // it.
                if (value != null) field.set(parent, value);
            }
            return parent;
        } catch (Exception ex) {
            // Any failure discards the partly filled object: the exception is logged and null is
            // returned rather than thrown.
            Log.d("TypeSerializer", "", ex);
        }
        return null;
    }

    public <T> void serializeWith(T serialized, PacketBuffer buffer) {
        forType(serialized.getClass()).serialize(serialized, buffer);
    }

    public <T> byte[] serializeToBytes(T serialized) {
        if (serialized == null) throw new IllegalArgumentException("serialized value is null");
        PacketBuffer buffer = PacketBuffer.allocateDefault();
        Class<?> type = serialized.getClass();
        // Strings go directly to their type's serializer; other objects are written field by field
        // through serialize.
        if (type.isPrimitive() || type == String.class) {
            serializeWith(serialized, buffer);
        }else {
            serialize(serialized, buffer);
        }
        return buffer.toTrimmedArray();
    }

    @Override
    public Object deserialize(Class<?> parentClass, PacketBuffer buffer, Annotation... annotations) {
        if (buffer == null || buffer.isExhausted()) {
            throw new IllegalArgumentException(MiscUtil.concatObject("deserialized Buffer is empty: ", parentClass));
        }
        try {
            // Needs an accessible no-argument constructor; if creation or population throws, the
            // exception is logged and null is returned.
            Object parent = parentClass.newInstance();
            return populateFields(parent, buffer, annotations);
        } catch (Exception ex) {
            Log.d("TypeSerializer", "", ex);
        }
        return null;
    }

    public Object deserializeBytes(@NonNull Class<?> c, @NonNull byte[] buffer, Annotation... annotations) {
        // Wraps the array in a PacketBuffer and reads it through deserialize.
        return deserialize(c, PacketBuffer.wrap(buffer));
    }
}
