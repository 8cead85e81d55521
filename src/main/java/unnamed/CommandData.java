/*
 * Plain record of one command's fields, each tagged with a FieldIndex from 0 to 14 that fixes its
 * place in field ordering, plus bit-flag constants and a helper that tests them.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CommandData {
    /**
     * Each nonzero constant is a single bit (1, 2, 4, 8, 16), so several can be ORed into one int
     * and tested one at a time with hasFlag.
     */
    public static final int FLAG_0 = 0;
    public static final int FLAG_1 = 1;
    public static final int FLAG_2 = 2;
    public static final int FLAG_4 = 4;
    public static final int FLAG_8 = 8;
    public static final int FLAG_16 = 16;

    /**
     * Marker annotation with no members, kept only in source.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Marker2 {

    }

    @FieldIndex(index = 0)
    public byte kind;

    @FieldIndex(index = 1)
    public byte priority;

    @FieldIndex(index = 2)
    public int start;

    @FieldIndex(index = 3)
    public int end;

    @FieldIndex(index = 4)
    public String label;

    @FieldIndex(index = 5)
    public int extra;

    @FieldIndex(index = 6)
    public LatLng location;

    @FieldIndex(index = 7)
    public int flags;

    @FieldIndex(index = 8)
    public int limit;

    @FieldIndex(index = 9)
    public long timestamp;

    @FieldIndex(index = 10)
    public float sortKey;

    @FieldIndex(index = 11)
    public int comment;

    @FieldIndex(index = 12)
    public int sequence;

    @FieldIndex(index = 13)
    public int status;

    @FieldIndex(index = 14)
    public int retries;

    public static boolean hasFlag(int flagSet, int flag) {
        return BitFlags.isSet(flagSet, flag);
    }

    public static void reserve(int firstSlot, int secondSlot) {
    }

    /**
     * Tests bit 11 (0x800 = 2048) of flags: flags 0x801 gives true, 0x001 gives false.
     */
    public boolean isHidden() {
        return (flags & 0x800) > 0;
    }
}
