/*
 * Copies an object's fields to and from an Android Parcel by reflection, walking the field list
 * from Serializer.getFields for the instance's class. Values are written one after another with no
 * type tags or names, so readFields decodes correctly only when it sees the same fields in the
 * same order as writeFields did.
 */
package unnamed;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;

public class ParcelHelper {

    public static <T> void writeFields(T instance, Parcel dest, int flags) {
        try {
            for (Field field : Serializer.getFields(instance.getClass())) {
                Class c = field.getType();
                field.setAccessible(true);
                Object value = field.get(instance);
                // isAssignableFrom on a primitive class matches only that exact primitive, so
                // boxed fields such as Boolean or Integer and any type not listed are skipped, on
                // both the write and the read side.
                if (c.isAssignableFrom(boolean.class)) {
                    dest.writeByte((byte) ((Boolean) value ? 1 : 0));
                } else if (c.isAssignableFrom(byte.class)) {
                    dest.writeByte((Byte) value);
                } else if (c.isAssignableFrom(short.class)) {
                    // A short travels as a full int and readFields narrows it back, so the value
                    // round-trips unchanged.
                    dest.writeInt((Short) value);
                } else if (c.isAssignableFrom(int.class)) {
                    dest.writeInt((Integer) value);
                } else if (c.isAssignableFrom(long.class)) {
                    dest.writeLong((Long) value);
                } else if (c.isAssignableFrom(float.class)) {
                    dest.writeFloat((Float) value);
                } else if (c.isAssignableFrom(double.class)) {
                    dest.writeDouble((Double) value);
                } else if (c.isAssignableFrom(String.class)) {
                    // Null strings are written as empty, so they read back as "" rather than null;
                    // a null LatLng likewise comes back as (0, 0).
                    dest.writeString(value != null ? value.toString() : "");
                } else if (c.isAssignableFrom(LatLng.class)) {
                    dest.writeParcelable(value != null ? (LatLng) value : new LatLng(0, 0), flags);
                } else if (c.isEnum()) {
                    dest.writeSerializable((Enum) value);
                }
            }
        } catch (Exception e) {
            LogUtils.logException("", e);
        }
    }

    /**
     * Same as writeFields with flags 0, which is passed on to LatLng's writeParcelable.
     */
    public static <T> void writeFieldsDefault(T instance, Parcel dest) {
        writeFields(instance, dest, 0);
    }

    public static <T> void readFields(Parcel source, T instance) {
        try {
            for (Field field : Serializer.getFields(instance.getClass())) {
                Class c = field.getType();
                if (c.isAssignableFrom(boolean.class)) {
                    field.setBoolean(instance, source.readByte() > 0);
                } else if (c.isAssignableFrom(byte.class)) {
                    field.setByte(instance, source.readByte());
                } else if (c.isAssignableFrom(short.class)) {
                    field.setShort(instance, (short) source.readInt());
                } else if (c.isAssignableFrom(int.class)) {
                    field.setInt(instance, source.readInt());
                } else if (c.isAssignableFrom(long.class)) {
                    field.setLong(instance, source.readLong());
                } else if (c.isAssignableFrom(float.class)) {
                    field.setFloat(instance, source.readFloat());
                } else if (c.isAssignableFrom(double.class)) {
                    field.setDouble(instance, source.readDouble());
                } else if (c.isAssignableFrom(String.class)) {
                    field.set(instance, source.readString());
                } else if (c.isAssignableFrom(LatLng.class)) {
                    field.set(instance, source.readParcelable(LatLng.class.getClassLoader()));
                } else if (c.isEnum()) {
                    field.set(instance, source.readSerializable());
                }
            }
        } catch (Exception e) {
            LogUtils.logException("", e);
        }
    }
}
