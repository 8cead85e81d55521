package unnamed;

/**
 * Acknowledgement of a blackbox trip. A status of zero means it is not set.
 */
public class Packet implements Typed {

    @LogField
    public BlackboxTrip.BlackboxTripState header;

    @LogField(index = 1)
    public short status;

    @LogField(index = 2)
    public int sequence;

    @LogField(index = 3)
    public int count;

    public boolean isStatusSet() {
        return status != 0;
    }

    @Override
    public BbMessageType getType() {
        return BbMessageType.ACK_BLACKBOX_TRIP;
    }
}
