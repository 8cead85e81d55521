/*
 * Growable byte buffer used to encode and decode little-endian packets, with one cursor shared by
 * reads and writes. Each fixed-size value moves the cursor by its width. writeObjectString and
 * writeObjectBytes add a two-byte length prefix, which readString and readSizedBytes read back;
 * writeString writes the raw bytes only. ensureCapacity runs before each access and grows the
 * array instead of throwing. The checksum byte is summed over the whole array, not only up to the
 * cursor.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.nio.charset.Charset;

public class PacketBuffer {

    private static final String CHARSET_NAME = "UTF-8";

    private static final int BUFFER_CHUNK_SIZE = 1024; // 1KB

    private byte[] buffer;
    /**
     * Index of the next byte to read or write. It can pass the array length, because skip and
     * setPosition do no bounds checks.
     */
    private int position;

    private PacketBuffer(byte[] buffer, int position) {
        this.buffer = buffer;
        this.position = position;
    }

    /*
     * Static factory methods
     */
    public static PacketBuffer wrap(byte[] buffer) {
        try {
            return new PacketBuffer(buffer, 0);
        } catch (IllegalArgumentException e) {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * A negative size becomes an empty array, which the first write then grows.
     */
    public static PacketBuffer allocate(int initialSize) {
        if (initialSize < 0) {
            initialSize = 0;
        }
        return new PacketBuffer(new byte[initialSize], 0);
    }

    public static PacketBuffer allocateDefault() {
        return allocate(BUFFER_CHUNK_SIZE);
    }

    public static Charset charset() {
        return Charset.forName(CHARSET_NAME);
    }



    public void setArray(byte[] buffer) {
        this.buffer = buffer;
        this.position = 0;
    }

    public byte[] getArray() {
        return buffer;
    }

    /**
     * Grows the array so that needed bytes fit from position. Growth is 1024 bytes, or exactly
     * needed when needed is 1024 or more. For example, position 1000, length 1010 and needed 20
     * give a new length of 2024. All bytes of the old array are copied.
     */
    private void ensureCapacity(int needed) {
        if (buffer == null) {
            throw new NullPointerException();
        } else if (position < 0 || needed <= 0) {
            throw new IndexOutOfBoundsException();
        }

        if (position + needed > buffer.length) {
            int capacity = BUFFER_CHUNK_SIZE;
            if (needed >= capacity) {
                capacity = needed; // take only the needed allocation size
            }
            byte[] tmp = new byte[position + capacity];
            System.arraycopy(buffer, 0, tmp, 0, buffer.length); // copy the existing bytes
            buffer = tmp;
        }
    }

    public byte[] toTrimmedArray() {
        // When the array is exactly full, the same array is returned rather than a copy. Otherwise
        // the first position bytes are copied, for example 5 bytes out of 1024.
        if (buffer.length == position) {
            // do not trim
            return buffer;
        }

        byte[] res = new byte[position];
        System.arraycopy(buffer, 0, res, 0, position);
        return res;
    }

    /*
     * Raw buffer read methods *********************************************************************
     */

    public byte[] readBytes(int len) {
        // A zero or negative length returns null without moving the cursor; readStringOfLength
        // turns that null into an empty string.
        if (len <= 0) {
            return null;
        }

        // When fewer than len bytes remain, ensureCapacity grows the array with zero bytes, so the
        // bytes past the old end read as 0.
        ensureCapacity(len);

        byte[] out = new byte[len];
        System.arraycopy(buffer, position, out, 0, len);
        skip(len);
        return out;
    }

    public byte[] readRemaining() {
        return readBytes(buffer.length - position);
    }

    public byte readByte() {
        ensureCapacity(1);

        byte out = buffer[position];
        skip(1);
        return out;
    }

    public boolean readBoolean() {
        return readByte() > 0;
    }

    public int readInt() {
        ensureCapacity(4);

        int out = 0;
        // Byte i holds bits 8*i and up, so the stored order is little-endian: the bytes 04 03 02
        // 01 read back as 0x01020304.
        for (int i = 3; i > -1; i--) {
            out += (buffer[position + i] & 0xFF) << (8 * i);
        }
        skip(4);
        return out;
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public long readLong() {
        ensureCapacity(8);

        long lo = 0, hi = 0;
        for (int i = 3; i > -1; i--) {
            lo += (long) (buffer[position + i] & 0xFF) << (8 * i); // lowest order bits
        }
        for (int i = 7; i > 3; i--) {
            hi += (buffer[position + i] & 0xFF) << (8 * (i - 4)); // highest order bits
        }
        skip(8);
        // The eight bytes are read as two little-endian halves, with bytes 0 to 3 low and bytes 4
        // to 7 high, the same order writeLong uses.
        return lo + (hi << 32); // put it together
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    public short readShort() {
        ensureCapacity(2);

        // Also little-endian: byte 0 is the low half. The mask on byte 1 stops its sign bits from
        // spreading into the low half.
        short out = (short) ((buffer[position + 0] & 0xFF) | (buffer[position + 1] << 8 & 0xFF00));
        skip(2);
        return out;
    }

    public <T> byte[] readSizedBytes() {
        // Reads the two-byte length written by writeObjectBytes, then that many raw bytes; a zero
        // length gives null.
        short len = readShort();
        return readBytes(len);
    }

    public String readString() {
        // Counterpart of writeObjectString: a two-byte length, then that many UTF-8 bytes.
        short len = readShort();
        return readStringOfLength(len);
    }

    public String readStringOfLength(int len) {
        if (len == 0) {
            return "";
        }

        byte[] b = readBytes(len);
        return b == null ? "" : new String(b, charset());
    }

    public EncodedDateTime readAddress() {
        return new EncodedDateTime(readBytes(6));
    }

    public LatLng readLatLng() {
        // Arguments are evaluated left to right, so latitude is read before longitude, the order
        // writeLatLng uses.
        return new LatLng(readFloat(), readFloat());
    }

    /*
     * Raw buffer write methods ********************************************************************
     */

    public void writeBytes(byte[] data) {
        if (data == null || data.length == 0) {
            // ignore empty array
            return;
        }
        int len = data.length;
        ensureCapacity(len);

        System.arraycopy(data, 0, buffer, position, len);
        skip(len);
    }

    public void writePartialBytes(byte[] data, int len) {
        // Nothing is written when len is larger than the data; otherwise only the first len bytes
        // are copied.
        if (data == null || data.length == 0 || data.length < len) {
            // ignore empty array
            return;
        }
        ensureCapacity(len);

        System.arraycopy(data, 0, buffer, position, len);
        skip(len);
    }

    public void writeByte(byte v) {
        ensureCapacity(1);

        buffer[position] = v;
        skip(1);
    }

    public void writeBoolean(boolean v) {
        writeByte((byte) (v ? 1 : 0));
    }

    public void writeInt(int v) {
        ensureCapacity(4);

        for (int i = 3; i >= 0; i--) {
            buffer[position + i] = (byte) ((v >> (8 * i)) & 0xFF);
        }
        skip(4);
    }

    public void writeFloat(float v) {
        writeInt(Float.floatToIntBits(v));
    }

    public void writeLong(long v) {
        ensureCapacity(8);

        for (int i = 7; i >= 0; i--) {
            buffer[position + i] = (byte) ((v >> (8 * i)) & 0xFF);
        }
        skip(8);
    }

    public void writeDouble(double v) {
        writeLong(Double.doubleToLongBits(v));
    }

    public void writeShort(short v) {
        ensureCapacity(2);

        buffer[position + 0] = (byte) (v & 0xFF);
        buffer[position + 1] = (byte) ((v >> 8) & 0xFF);
        skip(2);
    }

    public <T> void writeObjectBytes(T v) {
        // Null or any value that is not a byte array is written as a zero length, so the reader
        // still finds a prefix.
        if (v == null || !(v instanceof byte[])) {
            writeShort((short) 0);
            return;
        }

        byte[] data = (byte[]) v;
        writeShort((short) data.length);
        writeBytes(data);
    }

    public <T> void writeObjectString(T v) {
        if (v == null || !(v instanceof String)) {
            writeShort((short) 0);
            return;
        }

        // The prefix holds the UTF-8 byte count, not the character count, because multibyte
        // characters take more than one byte.
        byte[] b = ((String) v).getBytes(charset());
        writeShort((short) b.length);
        writeBytes(b);
    }

    public void writeString(String v) {
        // No length prefix is written, so readString cannot read this back; the reader must
        // already know the length, as readStringOfLength does.
        if (v == null || v.isEmpty()) {
            return;
        }
        writeBytes(v.getBytes(charset()));
    }

    public <T> void writeAddress(T v) {
        if (v == null || !(v instanceof EncodedDateTime)) {
            // A missing or wrong-typed value still takes six zero bytes, so the fields after it
            // keep their offsets.
            byte[] addr = new byte[6];
            writeBytes(addr);
            return;
        }

        byte addr[] = ((EncodedDateTime) v).getBytes();
        writeBytes(addr);
    }

    public <T> void writeLatLng(T v) {
        // Coordinates are narrowed to float, 4 bytes each, and a missing value is written as 0, 0.
        LatLng latlng = (v == null || !(v instanceof LatLng)) ? new LatLng(0, 0) : ((LatLng) v);
        writeFloat((float) latlng.latitude);
        writeFloat((float) latlng.longitude);
    }

    /*
     * Utility methods *****************************************************************************
     */

    public boolean isExhausted() {
        return buffer == null || buffer.length <= position;
    }

    public void skip(int len) {
        position += len;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int capacity() {
        return buffer.length;
    }

    @Override
    public String toString() {
        String out = MiscUtil.newBuilderPair("", "{")
                .toString();

        for (int i = 0; i < buffer.length; i++) {
            out = MiscUtil.newBuilderPair(out, i == 0 ? "" : ", ")
                    .append(buffer[i] & 0xFF)
                    .toString();
        }
        return out + " };";
    }

    public void normalizeBytes() {
        // normalize all values to unsigned bytes
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = (byte) (buffer[i] & 0xFF);
        }
    }

    public boolean verifyChecksum() {
        // The last array slot is taken as the checksum, wherever the cursor is. Summing signed
        // bytes gives the same low eight bits as unsigned ones: bytes 0x10, 0x20 and 0x30 followed
        // by a last byte of 0x60 pass.
        int checksum = buffer[buffer.length - 1] & 0xFF; // last byte is the checksum
        boolean valid = false;
        int sum = 0;

        // checksum = sum over all bytes, except last byte, ensure the hex value is only byte sized
        for (int i = 0; i < buffer.length - 1; i++) {
            sum += buffer[i];
        }
        sum = sum & 0xFF; // now our summed up byte value

        valid = (checksum == sum);
        return valid;
    }

    public void writeChecksum() {
        writeByte((byte) computeChecksum());
    }

    public int computeChecksum() {
        int sum = 0;

        // sum over all bytes but the last byte
        if (buffer != null) {
            // Sums every array slot except the last, whatever the cursor. Unwritten capacity holds
            // zeros and adds nothing, and & 0xFF keeps the low eight bits.
            for (int i = 0; i < buffer.length - 1; i++) {
                sum += buffer[i];
            }
        }
        return sum & 0xFF;
    }
}
