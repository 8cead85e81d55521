/*
 * Driver command message with a code, a payload, optional extra info and a location, ordered by
 * FieldIndex and acknowledged by ACK_DRIVER_CMD; it also holds two nested JSON shapes, a command
 * sync status and a location summary.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class DriverCommandMessage extends BaseMessage {

    @FieldIndex
    public int commandCode;

    @FieldIndex(index = 1)
    public String payload;

    /**
     * The constructor does not set this, so it stays null unless it is assigned later.
     */
    @FieldIndex(index = 2)
    public String extraInfo;

    @FieldIndex(index = 3)
    public LatLng location;

    public DriverCommandMessage(int commandCode, String payload, LatLng location) {
        this.commandCode = commandCode;
        this.payload = payload;
        this.location = location;
    }

    @Override
    public MessageType getAckType() {
        return MessageType.ACK_DRIVER_CMD;
    }

    @Override
    public MessageType getType() {
        return MessageType.DRIVER_CMD;
    }

    public static class CommandSyncStatus {
        @SerializedName("syncIDCommand")
        public int syncId;
        @SerializedName("busyReason")
        public String busyReason;
        @SerializedName("isReadyWork")
        public boolean readyForWork;

        public CommandSyncStatus(int syncId, String busyReason, boolean readyForWork) {
            this.syncId = syncId;
            this.busyReason = busyReason;
            this.readyForWork = readyForWork;
        }
    }

    public static class DriverLocationInfo {
        @SerializedName("isBle")
        public boolean bleEnabled = false;
        @SerializedName("rd")
        public int routeDistance = 0;
        @SerializedName("ep")
        public int elapsedTime = 0;
        @SerializedName("cl")
        public String coordinates = "";

        public void setCoordinates(LatLng location) {
            if (location == null) return;

            // Writes "latitude,longitude"; for example, 10.5 and 106.7 give "10.5,106.7". A null
            // location leaves the previous value, which is "" by default.
            coordinates = location.latitude + "," + location.longitude;
        }
    }

}
