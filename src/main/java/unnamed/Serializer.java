package unnamed;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The binary body of the server's TCP messages and HTTP calls: the FieldIndex fields in index
 * order, no names or tags, little-endian (see PacketBuffer and the serializers in
 * TypeSerializerMap).
 */
public final class Serializer {

    private static final TypeSerializer TYPES = new TypeSerializer();

    /**
     * The server version from the login; fields with a higher FieldIndex.serverVersion are left out.
     */
    private static volatile int version;

    private Serializer() {
    }

    public static void setVersion(int serverVersion) {
        version = serverVersion;
    }

    public static int getVersion() {
        return version;
    }

    public static byte[] serialize(Object value) {
        return TYPES.serializeToBytes(value);
    }

    /**
     * A new instance of type read from data; type needs a no-arg constructor. Empty data throws.
     */
    @SuppressWarnings("unchecked")
    public static <T> T deserialize(Class<T> type, byte[] data) {
        return (T) TYPES.deserializeBytes(type, data);
    }

    /**
     * Fills target's fields from data; returns target, or null if data was empty or unreadable.
     */
    @SuppressWarnings("unchecked")
    public static <T> T deserialize(T target, byte[] data) {
        return (T) TYPES.populateFields(target, PacketBuffer.wrap(data));
    }

    /**
     * Reads one value of type from the reader's position on.
     */
    @SuppressWarnings("unchecked")
    public static <T> T read(Class<T> type, PacketBuffer reader) {
        return (T) TYPES.forType(type).deserialize(type, reader);
    }

    public static List<Field> getFields(Class<?> type) {
        return TYPES.getFields(type);
    }

    /**
     * Reads the value of one field of target from the buffer and sets it, as reading the whole
     * object would.
     */
    public static void setField(Field field, Object target, PacketBuffer buffer, FieldIndex index)
            throws IllegalAccessException {
        Class<?> type = field.getType().isEnum() ? Enum.class : field.getType();
        Object value = TYPES.forType(type).deserializeField(field, buffer, target);
        if (value != null) {
            field.setAccessible(true);
            field.set(target, value);
        }
    }
}
