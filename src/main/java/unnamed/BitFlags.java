package unnamed;

/**
 * Reads and writes flags packed into an int. A flag is a run of bits: an offset and a width, or
 * the mask that covers them.
 */
public final class BitFlags {

    /**
     * A flag declares either its offset and width or its mask; the other pair follows from it.
     */
    public interface BitFlag {
        default int getBitOffset() {
            return Integer.numberOfTrailingZeros(getMask());
        }

        default int getBitWidth() {
            return Integer.bitCount(getMask());
        }

        default int getMask() {
            return ((1 << getBitWidth()) - 1) << getBitOffset();
        }

        /** The flag's bits in place, for a test with isSet. */
        default int getValue() {
            return getMask();
        }
    }

    private BitFlags() {
    }

    /** The value held in the flag's bits, shifted down. */
    public static int getValue(BitFlag flag, int bits) {
        return (bits & flag.getMask()) >>> flag.getBitOffset();
    }

    /** bits with the flag's bits replaced by value; the other bits are kept. */
    public static int setValue(BitFlag flag, int bits, int value) {
        return (bits & ~flag.getMask()) | ((value << flag.getBitOffset()) & flag.getMask());
    }

    public static int setValue(BitFlag flag, int bits, boolean on) {
        return setValue(flag, bits, on ? 1 : 0);
    }

    /** True when every bit of mask is set in bits. */
    public static boolean isSet(int bits, int mask) {
        return (bits & mask) == mask;
    }
}
