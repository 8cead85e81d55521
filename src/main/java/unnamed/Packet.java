/*
 * Acknowledges a blackbox trip with ACK_BLACKBOX_TRIP as its type; its fields are ordered by
 * FieldIndex.
 */
package unnamed;

public class Packet implements Typed {

    @FieldIndex
    public BlackboxTripMessage.BlackboxTripState header;

    @FieldIndex(index = 1)
    public short status;

    @FieldIndex(index = 2)
    public int sequence;

    @FieldIndex(index = 3)
    public int count;

    /**
     * Any non-zero status, such as 1 or -1, counts as set.
     */
    public boolean isStatusSet() {
        return status != 0;
    }

    @Override
    public BlackBoxMessageType getType() {
        return BlackBoxMessageType.ACK_BLACKBOX_TRIP;
    }
}
