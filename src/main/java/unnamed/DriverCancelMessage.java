/*
 * Message sent when a driver cancels, serialized by FieldIndex position and acknowledged with
 * ACK_DRIVER_CANCEL; a timeout leads to the RELOGIN action.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

public class DriverCancelMessage extends BaseMessage implements Labeled {
    @FieldIndex
    public String tripId;

    @FieldIndex(index = 1)
    public int code;

    @FieldIndex(index = 2)
    public String reason;

    @FieldIndex(index = 3)
    public LatLng location;

    @FieldIndex(index = 4)
    public int status;

    /**
     * Fills code from the trip's tripId and reason from its passengerName; status stays 0.
     */
    public DriverCancelMessage(String tripId, TripData trip, LatLng location) {
        this.tripId = tripId;
        this.code = trip.tripId;
        this.reason = trip.passengerName;
        this.location = location;
    }

    @Override
    public String getLabel() {
        return tripId;
    }

    /**
     * Here code carries the distance, while reason stays null and status stays 0.
     */
    public DriverCancelMessage(String requestID, int distance, LatLng currentLatLng) {
        this.tripId = requestID;
        this.code = distance;
        this.location = currentLatLng;
    }

    @Override
    public MessageType getAckType() {
        return MessageType.ACK_DRIVER_CANCEL;
    }

    @Override
    public MessageType getType() {
        return MessageType.DRIVER_CANCEL;
    }

    @Override
    public Action getTimeoutAction() {
        return Action.RELOGIN;
    }
}
