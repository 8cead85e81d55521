package unnamed;

import android.content.Context;

/**
 * Fields are written in PacketField index order, 0 to 7. Renumbering them changes the packet
 * layout.
 */
public class LogoutMessage extends BaseMessage {
    @PacketField(
        index = 0
    )
    public int appVersion;
    @PacketField(
        index = 1
    )
    public String driverId;
    @PacketField(
        index = 2
    )
    public String tripId;
    @PacketField(
        index = 3
    )
    public String plate;
    @PacketField(
        index = 4
    )
    public String operatorName;
    @PacketField(
        index = 5
    )
    public String operatorPhone;
    @PacketField(
        index = 6
    )
    public boolean confirmed;
    @PacketField(
        index = 7
    )
    public long timestamp;

    /**
     * user.operator must be non-null or this throws NullPointerException.
     */
    public static LogoutMessage fromTrip(Context context, User user) {
        LogoutMessage msg = new LogoutMessage();
        msg.appVersion = UiUtils.getVersionCode(context);
        msg.driverId = user.driverId;
        msg.tripId = user.tripId;
        msg.plate = user.plate;
        msg.operatorName = user.operator.name;
        msg.operatorPhone = user.operator.phone;
        // Always sent as confirmed.
        msg.confirmed = true;
        // Uses the user's stored timestamp, not the current time.
        msg.timestamp = user.timestamp;
        return msg;
    }

    @Override
    public MessageType getAckType() {
        return MessageType.ACK_LOGOUT;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.DRIVER_LOGOUT;
    }
}
