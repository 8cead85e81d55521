/*
 * Holds a byte payload with its MIME type, name, optional chunk list and optional start/end range,
 * plus mutable extras: a bit length, minimum and maximum sizes and a caller-defined tag. The final
 * fields are set once in the six-argument constructor. The four-argument constructor delegates to
 * it with -1 for both offsets, so hasRange is false for such payloads.
 */
package unnamed;

import java.util.List;

public final class EventPayload {
    private final String name;
    private final String mimeType;
    private final List<byte[]> chunks;
    private final byte[] data;
    private final int startOffset;
    private final int endOffset;
    private int bitLength;

    private Integer minSize;
    private Integer maxSize;

    private Object tag;

    public EventPayload(byte[] data, String mimeType, List<byte[]> chunks, String name) {
        this(data, mimeType, chunks, name, -1, -1);
    }

    public void setBitLength(int bitLength) {
        this.bitLength = bitLength;
    }

    public String getName() {
        return name;
    }

    public Integer getMaxSize() {
        return maxSize;
    }

    public Integer getMinSize() {
        return minSize;
    }

    public int getBitLength() {
        return bitLength;
    }

    public Object getTag() {
        return tag;
    }

    public byte[] getData() {
        return data;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public String getMimeType() {
        return mimeType;
    }

    public boolean hasRange() {
        return startOffset >= 0 && endOffset >= 0;
    }

    /**
     * The offsets are passed end first, then start. bitLength starts at eight bits per data byte,
     * or 0 for null data, until setBitLength changes it. The array and the list are stored by
     * reference.
     */
    public EventPayload(byte[] data, String mimeType, List<byte[]> chunks, String name, int endOffset, int startOffset) {
        this.data = data;
        this.bitLength = this.data == null ? 0 : data.length * 8;
        this.mimeType = mimeType;
        this.chunks = chunks;
        this.name = name;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    public List<byte[]> getChunks() {
        return chunks;
    }

    public void setMinSize(Integer minSize) {
        this.minSize = minSize;
    }

    public void setMaxSize(Integer maxSize) {
        this.maxSize = maxSize;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
