/*
 * Builds the DRIVER_LOGOUT message from the logged-in user's data, and names ACK_LOGOUT as its
 * acknowledgment. fromTrip fills all eight indexed fields, which are written in index order.
 */
package unnamed;

import android.content.Context;

/**
 * Fields are written in FieldIndex index order, 0 to 7. Renumbering them changes the packet
 * layout.
 */
public class LogoutMessage extends BaseMessage {
    @FieldIndex(
        index = 0
    )
    public int appVersion;
    @FieldIndex(
        index = 1
    )
    public String driverId;
    @FieldIndex(
        index = 2
    )
    public String tripId;
    @FieldIndex(
        index = 3
    )
    public String plate;
    @FieldIndex(
        index = 4
    )
    public String operatorName;
    @FieldIndex(
        index = 5
    )
    public String operatorPhone;
    @FieldIndex(
        index = 6
    )
    public boolean confirmed;
    @FieldIndex(
        index = 7
    )
    public long timestamp;

    /**
     * user.operatorInfo must be non-null or this throws NullPointerException.
     */
    public static LogoutMessage fromTrip(Context context, User user) {
        LogoutMessage msg = new LogoutMessage();
        msg.appVersion = UiUtils.getVersionCode(context);
        // String.valueOf turns the id into text, so a value of 42 is sent as "42".
        msg.driverId = String.valueOf(user.operatorInfo.driverId);
        // The tripId field carries the username, not a separate trip identifier.
        msg.tripId = user.username;
        msg.plate = user.plate;
        msg.operatorName = user.operatorInfo.name;
        msg.operatorPhone = user.operatorInfo.phone;
        // Every message built by fromTrip is marked confirmed.
        msg.confirmed = true;
        // Uses the user's last update time, not the moment fromTrip is called.
        msg.timestamp = user.lastUpdateTime;
        return msg;
    }

    @Override
    public MessageType getAckType() {
        return MessageType.ACK_LOGOUT;
    }

    @Override
    public MessageType getType() {
        return MessageType.DRIVER_LOGOUT;
    }
}
