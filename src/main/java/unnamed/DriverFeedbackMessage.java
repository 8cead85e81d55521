package unnamed;

import java.util.List;

/**
 * The PacketField index sets each field's position in the packet. Reordering indexes changes the
 * wire format.
 */
public class DriverFeedbackMessage extends ApiRequest2 {
    public static class FeedbackRecord {
        @PacketField(
            index = 0
        )
        public String subject;
        @PacketField(
            index = 1
        )
        public String body;
        @PacketField(
            index = 2
        )
        public String reply;
        @PacketField(
            index = 3
        )
        public List<Payload> attachments;
        @PacketField(
            index = 4
        )
        public int score;
    }

    public static class Payload {
        /**
         * Length 32 fixes the size of this field in the packet.
         */
        @PacketField(
            index = 0,
            length = 32
        )
        public byte[] data;

        public Payload(byte[] data) {
            this.data = data;
        }
    }

    /**
     * Inner, non-static class, so it needs an enclosing DriverFeedbackMessage instance.
     */
    public class FeedbackAck extends BinaryWrapper {
        @PacketField(
            index = 0
        )
        public boolean acknowledged;
    }

    public DriverFeedbackMessage(ResultCallback4 callback) {
        super(callback);
        this.converter = new FeedbackAck();
    }

    @Override
    public ApiEndpoint getServiceInfo() {
        return ApiEndpoint.DRIVER_FEEDBACKS;
    }
}
