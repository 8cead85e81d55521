/*
 * Static helpers for packing and unpacking values in byte arrays: little-endian ints, shorts,
 * longs, floats and doubles, raw strings, sub-ranges, a one-byte additive checksum and a C-style
 * array listing. Callers choose the offsets, and the methods read or write in place without
 * resizing any array.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteUtils {
   /**
    * Adds every byte except the last, which is the checksum's own slot, as signed values and keeps
    * the low 8 bits. For example, {0xF0, 0x20, any} gives -16 + 32 = 16, i.e. 0x10, the same as an
    * unsigned sum mod 256. A null packet yields 0.
    */
   public static byte checksum(byte[] packet){
        int sum = 0;
        if(packet!=null){
            for(int i=0;i<packet.length-1;i++){ // -1: do not count checksum byte.
                sum += packet[i];
            }
        }

        return (byte) (sum & 0xFF);
    }

    public static void copyInto(byte[] dest, byte[] src, int srcStartBit) {
        System.arraycopy(src, 0, dest, srcStartBit, src.length);
        int length = src.length;
    }

    public static String readString(byte[] buffer, int offset, int length) {
        byte[] temp = new byte[length];
        System.arraycopy(buffer, offset, temp, 0, length);
        // Both this and writeString use the platform default charset, so text round-trips only
        // when the same charset is in effect on both sides.
        return new String(temp);
    }

    /**
     * The byte at offset is least significant: {0x01, 0x02, 0x00, 0x00} reads as 0x0201 = 513.
     */
    public static int readIntLE(byte[] buffer, int offset) {
        int res = 0;
        for (int i = 3; i > -1; i--){
            res += (buffer[offset + i] & 0xff) << (i * 8);
        }
        return res;
    }

    public static long readLongLE(byte[] buffer, int offset) {
        // The high four bytes (p1) and the low four bytes (p2) are assembled separately and then
        // combined as (p1 << 32) + p2.
        long p1 = 0;
        for (int i = 7; i > 3; i--){
            p1 += ((buffer[offset + i] & 0xff) << ((i - 4) * 8));
        }
        long p2 = 0;
        for (int i = 3; i > -1; i--){
            p2 += ((long) (buffer[offset + i] & 0xff)) << (i * 8);
        }
        return (p1 << 32) + p2;
    }

    public static short readShortLE(byte[] buffer, int offset) {
        // Masking with 0xff00 drops the sign-extended bits of the high byte before the low byte is
        // ORed in; for example, {0x34, 0x12} gives 0x1234.
        int res = (buffer[offset + 1] << 8) & 0xff00;
        return (short) ((buffer[offset] & 0xff) | res);
    }

    public static void writeIntLE(byte[] buffer, int value, int offset) {
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) ((value >> (i * 8)) & 0xff);
        }
    }

    public static byte[] copyRange(byte[] bytes, int offset, int length) {
        // Only an overlong length is checked here; for example, a 10-byte array with offset 4
        // allows a length of at most 6.
        if (length > bytes.length - offset) {
            throw new IndexOutOfBoundsException();
        }
        byte[] result = new byte[length];
        System.arraycopy(bytes, offset, result, 0, length);
        return result;
    }

    /**
     * Each byte is printed as its unsigned value 0–255, and the last element is followed by " };".
     */
    public static String toCArrayString(byte[] bytes) {
        String res = MiscUtil.newBuilderPair("", "{").append(bytes[0] & 0xff).toString();
        for (int i = 1; i < bytes.length - 1; i++) {
            res = MiscUtil.newBuilderPair(res, ", ").append(bytes[i] & 0xff).toString();
        }
        return MiscUtil.appendIntString(MiscUtil.newBuilderPair(res, ", "), bytes[bytes.length - 1] & 0xff, " };");
    }

    public static void writeShortLE(byte[] buffer, short value, int offset) {
        buffer[offset] = (byte) (value & 0xFF);
        buffer[offset + 1] = (byte) ((value & 0xFF00) >> 8);
    }

    public static void writeLongLE(byte[] buffer, long value, int offset) {
        for (int i = 7; i >= 0; i--) {
            buffer[offset + i] = (byte) ((value >> (i * 8)) & 0xff);
        }
    }

    public static void writeString(byte[] buffer, String value, int offset) {
        System.arraycopy(value.getBytes(), 0, buffer, offset, value.getBytes().length);
    }

    /**
     * Unlike writeIntLE, the offset comes before the value here and in writeDoubleLE.
     */
    public static void writeFloatLE(byte[] buffer, int offset, float value){
        byte[] floatBytes = new byte[4];
        ByteBuffer bb = ByteBuffer.wrap(floatBytes);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.asFloatBuffer().put(value);
        System.arraycopy(floatBytes, 0, buffer, offset, floatBytes.length);
    }

    public static void writeDoubleLE(byte[] buffer, int offset, double value){
        byte[] doubleBytes = new byte[8];
        ByteBuffer bb = ByteBuffer.wrap(doubleBytes);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.asDoubleBuffer().put(value);
        System.arraycopy(doubleBytes, 0, buffer, offset, doubleBytes.length);
    }

    public static double readDoubleLE(byte[] buffer, int offset){
        ByteBuffer bb = ByteBuffer.wrap(buffer, offset, 8);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getDouble();
    }

    public static float readFloatLE(byte[] buffer, int offset){
        ByteBuffer bb = ByteBuffer.wrap(buffer, offset, 4);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getFloat();
    }
}
