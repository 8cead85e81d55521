package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * MISS_TRIP: the driver did not find the passenger of the trip; bookId names the booking, and
 * finishBook asks the server to close it. Answered by ACK_MISS_TRIP (SimpleResponse).
 */
public class MissTripMessage extends BaseMessage implements Labeled {
    @FieldIndex(index = 0)
    public String tripId;

    @FieldIndex(index = 1)
    public String bookId;

    @FieldIndex(index = 2)
    public LatLng location;

    @FieldIndex(index = 3)
    public boolean finishBook;

    public MissTripMessage(String tripId, LatLng location) {
        this.tripId = tripId;
        this.location = location;
    }

    @Override
    public String getLabel() {
        return tripId;
    }

    @Override
    public MessageType getType() {
        return MessageType.MISS_TRIP;
    }

    @Override
    public MessageType getAckType() {
        return MessageType.ACK_MISS_TRIP;
    }
}
