package unnamed;

/**
 * Each field carries a distinct PacketField index from 0 to 13; give a new field an unused index.
 */
public class LoginPacket extends BaseMessage {
    @PacketField(index = 0)
    public int protocolVersion;
    @PacketField(index = 1)
    public String deviceName;
    @PacketField(index = 2)
    public String deviceId;
    @PacketField(index = 3)
    public String deviceModel;
    @PacketField(index = 4)
    public String appVersion;
    @PacketField(index = 5)
    public String osVersion;
    @PacketField(index = 6)
    public boolean rememberMe;
    @PacketField(index = 7)
    public int retryCount;
    @PacketField(index = 8)
    public int timeoutSeconds;
    @PacketField(index = 9)
    public long timestamp;
    @PacketField(index = 10)
    public byte flags;
    @PacketField(index = 11)
    public String token;
    @PacketField(index = 12)
    public String sessionKey;
    @PacketField(index = 13)
    public int status;

    /**
     * These types are fixed: every instance reports ACK_LOGIN and DRIVER_LOGIN, whatever its field
     * values.
     */
    @Override
    public MessageType getAckType() {
        return MessageType.ACK_LOGIN;
    }

    @Override
    public MessageType getLoginType() {
        return MessageType.DRIVER_LOGIN;
    }
}
