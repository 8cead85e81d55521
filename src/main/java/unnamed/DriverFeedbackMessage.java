/*
 * Describes a driver-feedback request sent to the DRIVER_FEEDBACKS endpoint and the binary reply
 * it expects, which is a single acknowledged flag read into FeedbackAck. FeedbackRecord and
 * Payload lay out the request's fields by FieldIndex position.
 */
package unnamed;

import java.util.List;

/**
 * The FieldIndex index sets each field's position in the packet. Reordering indexes changes the
 * wire format.
 */
public class DriverFeedbackMessage extends ServiceApiRequest {
    public static class FeedbackRecord {
        @FieldIndex(
            index = 0
        )
        public String subject;
        @FieldIndex(
            index = 1
        )
        public String body;
        @FieldIndex(
            index = 2
        )
        public String reply;
        @FieldIndex(
            index = 3
        )
        public List<Payload> attachments;
        @FieldIndex(
            index = 4
        )
        public int score;
    }

    public static class Payload {
        @FieldIndex(
            index = 0,
            length = 32
        )
        public byte[] data;

        public Payload(byte[] data) {
            this.data = data;
        }
    }

    /**
     * An inner, non-static class, so each instance belongs to an enclosing DriverFeedbackMessage.
     */
    public class FeedbackAck extends BinaryWrapper {
        @FieldIndex(
            index = 0
        )
        public boolean acknowledged;
    }

    public DriverFeedbackMessage(ApiResponseCallback callback) {
        super(callback);
        // Sets the converter field, which is not declared in this class, to a FeedbackAck bound to
        // this message.
        this.converter = new FeedbackAck();
    }

    @Override
    public ApiEndpoint getServiceInfo() {
        return ApiEndpoint.DRIVER_FEEDBACKS;
    }
}
