package unnamed;

/**
 * One black box frame: HEADER (5 bytes), time in milliseconds (int64 LE), type id (int32 LE),
 * payload length (int32 LE, at offset 17), payload, checksum (the low byte of the sum of all bytes
 * before it). A frame is 22 + length bytes, as AbstractBlackBoxService and StreamParser read it.
 * The payload holds the content's FieldIndex fields; an incoming payload is read into the
 * payload class of its BlackBoxMessageType.
 */
public class BlackBoxFrame<T> {

    public static final byte[] HEADER = {'$', 'B', 'B', 'O', 'X'};

    private static final TypeSerializer SERIALIZER = new TypeSerializer();

    public BlackBoxMessageType type = BlackBoxMessageType.UNKNOW;
    public T payload;
    public long timestamp = System.currentTimeMillis();

    public static BlackBoxFrame<Object> parse(byte[] data) {
        PacketBuffer buffer = PacketBuffer.wrap(data);
        buffer.skip(HEADER.length);
        BlackBoxFrame<Object> message = new BlackBoxFrame<>();
        message.timestamp = buffer.readLong();
        message.type = BlackBoxMessageType.fromCode(buffer.readInt());
        int length = buffer.readInt();
        Class<?> payloadClass = message.type.getPayloadClass();
        if (payloadClass != null && length > 0) {
            message.payload = SERIALIZER.deserializeBytes(payloadClass, buffer.readBytes(length));
        }
        return message;
    }

    public byte[] toBytes() {
        byte[] content = payload == null ? new byte[0] : SERIALIZER.serializeToBytes(payload);
        timestamp = System.currentTimeMillis();
        PacketBuffer buffer = PacketBuffer.allocate(HEADER.length + 17 + content.length);
        buffer.writeBytes(HEADER);
        buffer.writeLong(timestamp);
        buffer.writeInt(type.getId());
        buffer.writeInt(content.length);
        buffer.writeBytes(content);
        buffer.writeChecksum();
        return buffer.getArray();
    }

    /**
     * Sets the payload and, for a typed content such as a request, the frame type.
     */
    public void setContent(T content) {
        payload = content;
        if (content instanceof Typed) {
            type = ((Typed) content).getType();
        }
    }

    public BlackBoxMessageType getType() {
        return type;
    }

    public T getPayload() {
        return payload;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getName() {
        return type.name();
    }
}
