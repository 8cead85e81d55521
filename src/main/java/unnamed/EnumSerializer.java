/*
 * Maps an enum value to its ordinal and back. Both serialize and deserialize get the width from
 * sizeOf on the enum type, so a non-null value is read back at the width it was written with.
 */
package unnamed;

import android.renderscript.Element;

import java.lang.annotation.Annotation;

/**
 * The ordinal in 1, 2 or 4 bytes, as the enum's DataTypeAnnotation says (2 without one). A null
 * value is written as 0 in 2 bytes; an ordinal out of range reads as null.
 */
public class EnumSerializer extends FieldSerializer {
    @Override
    public <T> void serialize(T obj, PacketBuffer pi, Annotation... annotations) {
        Enum<?> value = (Enum<?>) obj;
        write(pi, value == null ? 2 : sizeOf(value.getDeclaringClass()), value == null ? 0 : value.ordinal());
    }

    @Override
    public Object deserialize(Class<?> fType, PacketBuffer pi, Annotation... annotations) {
        int size = sizeOf(fType);
        // The 1- and 2-byte reads are masked to unsigned, so ordinal 200 stored in one byte reads
        // back as 200, not -56.
        int ordinal = size == 1 ? pi.readByte() & 0xFF : size == 4 ? pi.readInt() : pi.readShort() & 0xFFFF;
        Object[] values = fType.getEnumConstants();
        return ordinal < values.length ? values[ordinal] : null;
    }

    private static void write(PacketBuffer pi, int size, int ordinal) {
        // The casts keep only the low 8 or 16 bits of the ordinal.
        if (size == 1) pi.writeByte((byte) ordinal);
        else if (size == 4) pi.writeInt(ordinal);
        else pi.writeShort((short) ordinal);
    }

    private static int sizeOf(Class<?> enumType) {
        DataTypeAnnotation type = enumType.getAnnotation(DataTypeAnnotation.class);
        Element.DataType length = type == null ? Element.DataType.SIGNED_16 : type.length();
        // Any DataType not listed below, SIGNED_16 included, maps to 2 bytes.
        switch (length) {
            case SIGNED_8:
            case UNSIGNED_8:
            case BOOLEAN:
                return 1;
            case SIGNED_32:
            case UNSIGNED_32:
                return 4;
            default:
                return 2;
        }
    }
}
