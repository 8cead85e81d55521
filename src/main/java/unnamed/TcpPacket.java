package unnamed;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class TcpPacket {

    public static final int HEADER_LENGTH = 5;

    public static final int KEY_LENGTH = 4;

    public static final int TIME_LENGTH = 8;

    public static final int VERSION_LENGTH = 2;

    public static final int LENGTH_FIELD_SIZE = 4;

    public static final int TYPE_LENGTH = 1;

    /**
     * 5 + 4 + 8 + 2 = 19 bytes in front of the length field.
     */
    public static final int FIXED_PART_LENGTH = HEADER_LENGTH + KEY_LENGTH + TIME_LENGTH + VERSION_LENGTH;

    /**
     * 19 + 4 length bytes + 1 checksum byte = 24, the smallest frame isValid accepts.
     */
    public static final int MIN_PACKET_LENGTH = FIXED_PART_LENGTH + LENGTH_FIELD_SIZE + TYPE_LENGTH;

    public static final byte[] MARKER = {0x24, 0x44, 0x41, 0x54, 0x41};

    /**
     * One shared array. prepare() assigns it as the key of every outgoing packet, so writing into
     * such a key changes it for all packets.
     */
    public static final byte[] EMPTY_KEY = new byte[KEY_LENGTH];

    // 4 byte khoá nếu không có thì là rỗng

    public byte[] key;

    // Thời gian tính bằng miligiây, khi truyền đi đổi sang giây

    public long timestamp = -1;

    public MessageType messageType = MessageType.UNKNOW;

    public int dataLength;

    public boolean resend = false;

    private byte[] encryptedData, decryptedData;

    // Dữ liệu tuỳ ý đi kèm gói tin

    public Object extra;

    private SendListener listener;

    private Object message;


    public TcpPacket() {
    }

    /**
     * Phân tích dữ liệu thành gói tin
     *
     * @return Gói tin phân tích được
     * @throws IOException Nếu lỗi khi đọc hoặc giải mã dữ liệu
     */
    public synchronized static TcpPacket fromBytes(byte[] data) throws IOException {
        // read() returns null for null data or for a type with no response class. This method
        // still returns the packet, with the fields parsed before the stop and no message.
        TcpPacket packet2 = new TcpPacket();
        packet2.read(data);
        return packet2;
    }

    protected synchronized static long now() {
        return SessionStore.getServerTimeMillis();
    }

    /**
     * Tách các gói tin theo marker
     *
     * @return Danh sách dữ liệu được chia thành từng frame biểu diễn từng marker gói tin
     */
    public synchronized static CopyOnWriteArrayList<byte[]> splitFrames(byte[] data) {
        // Each frame runs from one marker up to the next; the last frame runs to the end of data.
        // Bytes before the first marker are dropped. Example: markers at 0 and 30 in 50 bytes give
        // frames of 30 and 20 bytes.
        CopyOnWriteArrayList<byte[]> packets = new CopyOnWriteArrayList<>();
        int firstIndex, packetLength;
        int startIndex = 0, endIndex;
        while (true) {
            firstIndex = indexOfMarker(data, startIndex);
            if (firstIndex == -1) {
                break;
            }
            // Vì có dấu $DATA ở đầu và cuối gói tin tin hoặc không có gì
            endIndex = indexOfMarker(data, firstIndex + HEADER_LENGTH);
            startIndex = endIndex;
            // Dừng vòng lặp nếu như chỉ còn một phần
            if (endIndex == -1) {
                int remainLength = data.length - firstIndex;
                byte[] bytes = new byte[remainLength];
                System.arraycopy(data, firstIndex, bytes, 0, remainLength);
                packets.add(bytes);
                break;
            }
            if (firstIndex >= 0 && endIndex > 0) {
                // Lưu lại data từ vị trí đầu tiên
                packetLength = endIndex - firstIndex;
                byte[] bytes = new byte[packetLength];
                System.arraycopy(data, firstIndex, bytes, 0, packetLength);
                packets.add(bytes);
            }
            if (endIndex < firstIndex) {
                break;
            }
        }
        return packets;
    }

    private byte[] getEmptyKey() {
        return EMPTY_KEY;
    }

    /**
     * SESSION_KEY types mix in the connection session key as well as the packet key. Other types
     * use the packet key alone.
     */
    protected byte[] decrypt(byte[] bytes) throws IOException {

        if (messageType.getSession() == KeyMode.SESSION_KEY) {
            return ByteMixer.encodeBytesWithKeys(key, bytes, getSessionKey());
        }

        return ByteMixer.encodeBytes(key, bytes);
    }

    protected byte[] encrypt(byte[] bytes) throws IOException {
        if (messageType.getSession() == KeyMode.SESSION_KEY) {
            return ByteMixer.decodeBytesWithKeys(bytes, getSessionKey(), key);
        }
        return ByteMixer.decodeBytes(bytes, key);
    }

    /**
     * Throws instead of returning null, so reading or sending a session-key packet fails until a
     * session key exists.
     */
    protected byte[] getSessionKey() throws IOException {
        byte[] sessionKey = ConnectionManager.getInstance().getSessionKey();
        if (sessionKey == null) {
            throw new IOException("Lỗi reset mất sessionkey khi gửi bản tin, yêu cầu relogin lại để có sesionkey");
        }
        return sessionKey;
    }

    /**
     * Đọc dữ liệu của một gói tin
     * <p>Định dạng dữ liệu</p>
     * <ul>
     * <li>Marker gói tin 5 byte</li>
     * <li>key 4 byte</li>
     * <li>timestamp 8 byte, tính bằng giây</li>
     * <li>Loại tin 2 byte</li>
     * <li>Độ dài dữ liệu 4 byte</li>
     * <li>Dữ liệu đã mã hoá</li>
     * <li>Checksum 1 byte cuối: tổng các byte phía trước lấy theo 0xFF</li>
     * </ul>
     * <p>Do đó ít nhất cần 5+4+8+2+4+1 =24 byte</p>
     *
     * @return Gói tin, hoặc null nếu dữ liệu null hoặc không có lớp nhận dữ liệu của loại tin
     * @throws IOException Nếu lỗi khi đọc hoặc giải mã dữ liệu
     */
    public synchronized TcpPacket read(byte[] items) throws IOException {

        if (items == null) {
            return null;
        }

        // read() does not check the checksum; isValid does that on the raw bytes.
        PacketBuffer buffer = PacketBuffer.wrap(items);
        buffer.skip(HEADER_LENGTH);
        key = buffer.readBytes(KEY_LENGTH);

        // Wire seconds become milliseconds, e.g. 12 becomes 12000.
        timestamp = buffer.readLong() * 1000L;
        messageType = MessageType.fromId(buffer.readShort());

        if (messageType == MessageType.NEW_TRIP) {
            LogUtils.logBytes(items);
        }

        // Returns before the length field is read. key, timestamp and messageType are already set
        // here, but the data fields keep their previous values.
        if (messageType.getResponseClass() == null) { // Không tìm thấy lớp nhận dữ liệu
            AppLog.debug("Thiếu lớp nhận lưu dữ liệu trả về của loại message: " + messageType);
            return null;
        }

        dataLength = buffer.readInt();
        // At most items.length - 23 bytes are allowed, 23 being marker, key, time, type and length
        // fields.
        if (dataLength < 0 || dataLength > items.length - (FIXED_PART_LENGTH + LENGTH_FIELD_SIZE)) {
            throw new IOException("Độ dài dữ liệu không hợp lệ: " + dataLength);
        }
        if (dataLength != 0) {
            encryptedData = buffer.readBytes(dataLength);
            decryptedData = decrypt(encryptedData);
            message = Serializer.deserialize(messageType.getResponseClass(), decryptedData);
        }
        return this;
    }

    public synchronized byte[] serialize() throws IOException {
        prepare();

        // prepare() sets dataLength to the whole frame size, which is used as the capacity here:
        // 10 encrypted bytes give 24 + 10 = 34.
        PacketBuffer buffer = PacketBuffer.allocate(dataLength);
        buffer.writeBytes(MARKER);
        buffer.writeBytes(key);
        // Thời gian gửi đi tính bằng giây
        buffer.writeLong(timestamp / 1000);
        buffer.writeShort((short) messageType.getId());
        if (encryptedData != null) {
            buffer.writeInt(encryptedData.length);
            buffer.writeBytes(encryptedData);
        } else {
            buffer.writeInt(0);
        }

        // checksum() leaves out the last array element. That element is the still-empty checksum
        // slot when the array is exactly dataLength long.
        buffer.writeByte((byte) checksum(buffer.getArray()));
        buffer.normalizeBytes();
        return buffer.toTrimmedArray();
    }

    /**
     * Kiểm tra xem dữ liệu lưu trên bản tin có hợp lệ hay không qua việc kiểm tra checksum tính toán của nó ở cuối gói tin
     *
     * @param rawData Dữ liệu thô cần kiểm tra có hợp lệ hay không
     * @return true nếu checksum tính toán khớp với checksum trong gói tin
     */
    public boolean isValid(byte[] rawData) {
        if (rawData == null || rawData.length < MIN_PACKET_LENGTH) {
            return false;
        }
        // A signed byte sum masked to 0xFF has the same low eight bits as an unsigned sum.
        // Example: 0x80 and 0x90 sum to -240, and -240 & 0xFF is 16, the same as 272 & 0xFF.
        int storedChecksum = rawData[rawData.length - 1] & 0xFF;
        int sum = 0;
        for (int i = 0; i < rawData.length - 1; i++) {
            sum += rawData[i];
        }
        return (sum & 0xFF) == storedChecksum;
    }

    /**
     * byteData must not be null. Arrays of five bytes or fewer always give -1, even one holding
     * exactly the marker.
     */
    public static synchronized int indexOfMarker(byte[] byteData, int startPos) {
        if (5 > byteData.length - 1) {
            return -1;
        }
        for (int i = startPos; i < byteData.length; i++) {
            boolean flag = false;
            if (MARKER[0] == (byteData[i] & 0xFF)) {
                // Nếu còn thừa đủ với kích thước thì mới nằm trong
                if ((byteData.length - i) >= (5)) {
                    flag = true;
                    for (int j = 1; j < 5; j++) {
                        if (!((byteData[i + j] & 0xFF) == MARKER[j])) {
                            flag = false;
                            break;
                        }
                    }
                }
            }
            if (flag) {
                return i;
            }
        }
        return -1;
    }

    public byte[] getEncryptedData() {
        return encryptedData;
    }

    public byte[] getDecryptedData() {
        return decryptedData;
    }

    /**
     * A BaseMessage hands on its send listener, which hears whether the packet went out.
     */
    public TcpPacket(Object message) {
        this.message = message;
        if (message instanceof BaseMessage) {
            listener = ((BaseMessage) message).getSendListener();
        }
    }

    /**
     * Returns 0 for null. The last element is left out because it is the checksum slot.
     */
    public int checksum(byte[] data) {
        int sum = 0;
        if (data != null) {
            for (int i = 0; i < data.length - 1; i++) {
                sum += data[i];
            }
        }
        return sum & 0xFF;
    }

    public void setMessage(Object data) {
        message = data;
    }

    public SendListener getListener() {
        return listener;
    }

    public Object getMessage() {
        return message;
    }

    public void setListener(SendListener listener) {
        this.listener = listener;
    }

    public void setPayload(Object payload) {
        extra = payload;
    }


    /**
     * message must be a BaseMessage or the cast throws. key and messageType are set before
     * encrypt(), because it uses key and picks the key mode from messageType.
     */
    protected void prepare() throws IOException {
        key = getEmptyKey();
        BaseMessage baseMessage = (BaseMessage) message;
        messageType = baseMessage.getType();
        byte[] serialize = Serializer.serialize(baseMessage);
        decryptedData = serialize;
        resend = baseMessage.resend;
        encryptedData = encrypt(decryptedData);
        dataLength = HEADER_LENGTH + KEY_LENGTH + TIME_LENGTH + VERSION_LENGTH + LENGTH_FIELD_SIZE + TYPE_LENGTH;
        if (encryptedData != null) {
            dataLength += encryptedData.length;
        }
        timestamp = baseMessage.getTimestamp();

    }

    public enum SendResult {

        NONE, SENT_SUCCESS, SENT_FAIL, SENT_INVALID_DATA;

        /**
         * Any ordinal outside the enum maps to NONE.
         */
        public static SendResult fromOrdinal(int ordinal) {
            if (ordinal < 0 || ordinal >= values().length) {
                ordinal = 0;
            }
            return values()[ordinal];
        }
    }

    public interface SendListener {

        boolean onSendResult(SendResult result, TcpPacket message);
    }

}
