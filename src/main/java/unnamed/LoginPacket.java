/*
 * Defines the driver login message, whose public fields carry device, app and session details in
 * FieldIndex order, and names ACK_LOGIN as the type of its acknowledgement.
 */
package unnamed;

/**
 * Each field carries a distinct FieldIndex index from 0 to 13; give a new field an unused index.
 */
public class LoginPacket extends BaseMessage {
    @FieldIndex(index = 0)
    public int protocolVersion;
    @FieldIndex(index = 1)
    public String deviceName;
    @FieldIndex(index = 2)
    public String deviceId;
    @FieldIndex(index = 3)
    public String deviceModel;
    @FieldIndex(index = 4)
    public String appVersion;
    @FieldIndex(index = 5)
    public String osVersion;
    @FieldIndex(index = 6)
    public boolean rememberMe;
    @FieldIndex(index = 7)
    public int retryCount;
    @FieldIndex(index = 8)
    public int timeoutSeconds;
    @FieldIndex(index = 9)
    public long timestamp;
    /**
     * A single byte, so at most eight bit flags fit here.
     */
    @FieldIndex(index = 10)
    public byte flags;
    @FieldIndex(index = 11)
    public String token;
    @FieldIndex(index = 12)
    public String sessionKey;
    @FieldIndex(index = 13)
    public int status;

    @Override
    public MessageType getAckType() {
        return MessageType.ACK_LOGIN;
    }

    @Override
    public MessageType getType() {
        // DRIVER_LOGIN is the type this packet goes out as, while getAckType gives the reply type
        // expected for it.
        return MessageType.DRIVER_LOGIN;
    }
}
