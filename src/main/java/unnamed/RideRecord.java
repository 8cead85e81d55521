/*
 * Trip message whose fields carry FieldIndex tags from 0 to 14, with the first field's index left
 * implicit. It reports type DONE, ack type CONFIRM_DONE and timeout action RELOGIN, and its label
 * is the tripId.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class RideRecord extends BaseMessage implements Labeled {
    @FieldIndex
    public String tripId;
    @FieldIndex(index = 1)
    public String note;
    @FieldIndex(index = 2)
    public float startLat;
    @FieldIndex(index = 3)
    public float startLng;
    @FieldIndex(index = 4)
    public String title;
    @FieldIndex(index = 5)
    public LatLng location;
    @FieldIndex(index = 6)
    public float speed;
    @FieldIndex(index = 7)
    public List<Waypoint> waypoints;
    @FieldIndex(index = 8)
    public float distance;
    @FieldIndex(index = 9)
    public float rating;
    @FieldIndex(index = 10)
    public int startCode;
    @FieldIndex(index = 11)
    public int endCode;
    @FieldIndex(index = 12)
    public int passengerCount;
    @FieldIndex(index = 13)
    public int luggageCount;
    @FieldIndex(index = 14)
    public String label;

    /**
     * Pair of an int point id and a float offset, tagged with field indexes 0 and 1.
     */
    public static class Waypoint {
        @FieldIndex
        public int pointId;
        @FieldIndex(index = 1)
        public float offset;

        public Waypoint(int pointId, float offset) {
            this.pointId = pointId;
            this.offset = offset;
        }
    }

    public RideRecord() {
    }

    /**
     * Sets note to empty and both start coordinates to 0. All other fields keep their Java
     * defaults, and waypoints stays null until setWaypoints is called.
     */
    public RideRecord(String tripId, LatLng location) {
        this.tripId = tripId;
        this.note = "";
        this.startLat = 0.0f;
        this.startLng = 0.0f;
        this.location = location;
    }

    /**
     * Always replaces the list. A null argument leaves an empty list, and each FeeEntry becomes a
     * Waypoint made from its fee type code and its amount.
     */
    public void setWaypoints(List<FeeEntry> feeDetails) {
        this.waypoints = new ArrayList<>();
        if (feeDetails != null) {
            for (FeeEntry feeEntry : feeDetails) {
                this.waypoints.add(new Waypoint(feeEntry.feeType.code, feeEntry.amount));
            }
        }
    }

    @Override
    public String getLabel() {
        return this.tripId;
    }

    @Override
    public MessageType getAckType() {
        return MessageType.CONFIRM_DONE;
    }

    @Override
    public MessageType getType() {
        return MessageType.DONE;
    }

    @Override
    public BaseMessage.Action getTimeoutAction() {
        return BaseMessage.Action.RELOGIN;
    }
}
