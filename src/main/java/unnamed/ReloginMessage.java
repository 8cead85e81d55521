package unnamed;

import com.peltafen.sdriver.main.common.TripStatus;

/**
 * RELOGIN: logs in again on a new link with the token of the login, telling the server the current
 * trip and its state. Answered by ACK_RELOGIN (ReloginPacket); on timeout it is sent again, up to
 * three times (MessageTimeoutManager).
 */
public class ReloginMessage extends BaseMessage {
    @FieldIndex(index = 0)
    public String token;

    @FieldIndex(index = 1)
    public String tripId;

    @FieldIndex(index = 2)
    public byte tripState;

    @FieldIndex(index = 3)
    public int retryCount;

    /**
     * The app holds no session key, so the server sends a new one.
     */
    @FieldIndex(index = 4)
    public boolean isGuid;

    public static ReloginMessage create(User driver, DriverState trip, boolean isGuid) {
        ReloginMessage message = new ReloginMessage();
        message.token = driver.token;
        message.isGuid = isGuid;
        if (trip != null) {
            message.tripId = trip.tripId;
            message.tripState = (byte) trip.tripStatus.getId();
        } else {
            message.tripState = (byte) TripStatus.WAITING.getId();
        }
        return message;
    }

    @Override
    public MessageType getType() {
        return MessageType.RELOGIN;
    }

    @Override
    public MessageType getAckType() {
        return MessageType.ACK_RELOGIN;
    }

    @Override
    public Action getTimeoutAction() {
        return Action.RELOGIN;
    }
}
