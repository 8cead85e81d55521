package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Parser cho raw byte stream, tìm packet bằng pattern (delimiter),
 * hỗ trợ validate checksum và gọi callback cho packet hợp lệ / không hợp lệ.
 */
public abstract class StreamParser {

    /** Byte pattern phân tách packet */
    private final byte[] pattern;

    /** Độ dài pattern */
    private final int patternLength;

    /** Buffer lưu trữ byte chưa parse */
    protected byte[] buffer;

    /**
     * @param pattern byte pattern để dò packet (delimiter)
     */
    public StreamParser(byte[] pattern) {
        this.pattern = pattern;
        this.patternLength = pattern.length;
    }

    /* -----------------------------------------------------------
     * PHẦN KHAI BÁO CÁC HÀM TRỪU TƯỢNG ĐỂ CLASS CON IMPLEMENT
     * ----------------------------------------------------------- */

    /**
     * Trả về độ dài header tối thiểu cần có trước khi parse packet.
     */
    public abstract int getHeaderLength();

    /**
     * Dựa vào phần đầu dữ liệu (header) để tính độ dài packet;
     * giá trị này được cộng với header length khi kiểm tra packet đủ dài.
     *
     * @param beginPacket đoạn dữ liệu bắt đầu của packet
     */
    public abstract int getPacketLength(byte[] beginPacket);

    /**
     * Parse packet hợp lệ.
     *
     * @param packetData dữ liệu của packet
     */
    public abstract Object parsePacket(byte[] packetData);

    /**
     * Xử lý packet sai checksum.
     *
     * @param packetData dữ liệu được cho là packet nhưng không hợp lệ
     */
    public abstract void onInvalidPacket(byte[] packetData);

    /* -----------------------------------------------------------
     * SEARCH PATTERN
     * ----------------------------------------------------------- */

    /**
     * Tìm vị trí xuất hiện pattern trong buffer
     *
     * @param buffer    mảng dữ liệu cần kiểm tra
     * @param fromIndex vị trí bắt đầu tìm
     * @return index đầu tiên nếu tìm thấy, -1 nếu không có
     */
    public synchronized int indexOfPattern(byte[] buffer, int fromIndex) {

        // The buffer must be at least one byte longer than the pattern. With a 2-byte pattern, a
        // buffer of 2 bytes never matches but one of 3 can.
        if (patternLength > buffer.length - 1) return -1;

        for (int i = fromIndex; i < buffer.length; i++) {

            // The length check keeps the inner loop inside the buffer.
            if ((pattern[0] & 0xFF) == (buffer[i] & 0xFF) && buffer.length - i >= patternLength) {
                boolean isEquals = true;
                for (int j = 1; j < patternLength; j++) {
                    if ((buffer[i + j] & 0xFF) == (pattern[j] & 0xFF)) {
                        continue;
                    }
                    isEquals = false;
                    break;
                }
                if (isEquals) {
                    return i;
                }
            }
        }
        return -1;
    }

    /* -----------------------------------------------------------
     * BUFFER
     * ----------------------------------------------------------- */

    /**
     * Thêm packet mới vào buffer hiện tại
     */
    protected void appendBuffer(byte[] newData) {
        if (buffer == null || buffer.length == 0) {
            // The first chunk is adopted as is, not copied. Later chunks are concatenated into a
            // new array.
            buffer = newData;
            return;
        }

        byte[] combined = new byte[buffer.length + newData.length];
        System.arraycopy(buffer, 0, combined, 0, buffer.length);
        System.arraycopy(newData, 0, combined, buffer.length, newData.length);

        buffer = combined;
    }

    /* -----------------------------------------------------------
     * CHECKSUM
     * ----------------------------------------------------------- */

    /**
     * Kiểm tra checksum của packet.
     * <p>
     * Quy ước của dự án:
     * <ul>
     *     <li>Dữ liệu từ index 0 đến {@code lastIndex - 1} được cộng lại.</li>
     *     <li>Byte cuối cùng là checksum.</li>
     *     <li>Checksum hợp lệ nếu: {@code sum(data[0..n-2]) % 256 == checksum}.</li>
     * </ul>
     *
     * <p>Đồng thời, packet phải đủ độ dài theo header:
     * <ul>
     *     <li>{@code data.length >= getHeaderLength()}</li>
     *     <li>{@code data.length >= getPacketLength(data) + getHeaderLength()}</li>
     * </ul>
     * Nếu không đủ, trả về false; {@link #onInvalidPacket(byte[])} chỉ được gọi
     * khi sai checksum.
     */
    public boolean isChecksumValid(byte[] data) {
        if (data == null) {
            return false;
        }

        int headerLen = getHeaderLength();

        // A packet that is too short returns false without calling onInvalidPacket.
        if (data.length < headerLen) return false;

        int packetLen = getPacketLength(data);

        if (data.length < packetLen + headerLen) return false;

        int total = 0;
        int lastIndex = data.length - 1;

        // LẤY byte cuối AS UNSIGNED
        int checksumInPacket = (data[lastIndex] & 0xFF);

        // Cộng dồn từng byte (ở dạng unsigned 0-255)
        for (int i = 0; i < lastIndex; i++) {
            // Example: data {0x10, 0x20, 0xF0, 0x20}. Sum of the first three is 288, and 288 &
            // 0xFF = 32 = 0x20, which matches the last byte, so the packet is valid.
            total += (data[i] & 0xFF);
        }

        // Kiểm tra checksum
        int c = total & 0xFF;

        boolean isValid = (checksumInPacket == c);
        if (!isValid) {
            onInvalidPacket(data);
        }
        return isValid;
    }

    /* -----------------------------------------------------------
     * PUBLIC FEED FUNCTION
     * ----------------------------------------------------------- */

    /**
     * Đưa dữ liệu nhận được vào parser và xử lý.
     * <p>
     * Sau khi tách được các packet:
     * <ul>
     *     <li>Gọi {@link #isChecksumValid(byte[])} để xác thực.</li>
     *     <li>Nếu OK: gọi {@link #parsePacket(byte[])}.</li>
     *     <li>Nếu KO: packet cuối cùng không hợp lệ được giữ lại trong buffer.</li>
     * </ul>
     */
    public synchronized void feed(byte[] data) {
        if (null == data || data.length == 0) return;

        this.appendBuffer(data);

        // Bytes before the first pattern do not appear in any packet, so they are gone once buffer
        // is reassigned below.
        CopyOnWriteArrayList<byte[]> packets = splitPackets(this.buffer);

        // Không tìm thấy pattern → giữ nguyên buffer
        if (packets == null) return;

        // Phần dữ liệu chưa xử lý được, giữ lại cho lần sau
        byte[] remainingByte = null;

        for (int i = 0; i < packets.size(); i++) {
            byte[] data2 = packets.get(i);

            if (isChecksumValid(data2)) {
                // The returned object is not used here.
                this.parsePacket(data2);
            } else {
                // Packet còn dư ở cuối (không đủ để là 1 packet hoàn chỉnh)
                // Hoặc packet sai checksum → giữ lại để xử lý sau.
                remainingByte = data2;
            }
        }

        // Only the last failing packet survives; earlier failing ones are dropped. If every packet
        // passes, buffer becomes null.
        this.buffer = remainingByte;
    }

    /* -----------------------------------------------------------
     * SPLIT PACKET
     * ----------------------------------------------------------- */

    /**
     * Tách packet từ buffer theo pattern.
     * Nếu không tìm thấy pattern, return null.
     */
    public synchronized CopyOnWriteArrayList<byte[]> splitPackets(
            byte[] data) {

        // Each packet runs from a pattern up to the next pattern; the last one runs to the end of
        // data. Example: pattern {0x24,0x24}, data {0x01,0x24,0x24,0x05,0x24,0x24,0x07} gives
        // {0x24,0x24,0x05} and {0x24,0x24,0x07}.
        int pos = 0;
        CopyOnWriteArrayList<byte[]> packets = null;

        while (true) {

            int startIndex = indexOfPattern(data, pos);
            if (startIndex < 0) {
                break;
            }

            if (packets == null) {
                packets = new CopyOnWriteArrayList<>();
            }

            pos = startIndex + patternLength;
            int nextDataIndex = indexOfPattern(data, pos);

            if (nextDataIndex == -1) {
                // Đây là dòng còn dư ở đuôi buffer
                byte[] remainingBuffer = new byte[data.length - startIndex];
                System.arraycopy(data, startIndex, remainingBuffer, 0, remainingBuffer.length);

                packets.add(remainingBuffer);
                break;
            } else if (nextDataIndex > 0) {

                byte[] packetBuffer = new byte[nextDataIndex - startIndex];
                System.arraycopy(data, startIndex, packetBuffer, 0, packetBuffer.length);
                packets.add(packetBuffer);

                if (nextDataIndex < startIndex) {
                    break;
                }
            }
        }

        return packets;
    }

    /**
     * Xoá buffer
     */
    public void clearBuffer() {
        buffer = null;
    }
}
