/*
 * Encoder that answers a packet headed by tag 0x18 and value 1 with a new packet of tag 0x18,
 * value 0 and the stored text.
 */
package unnamed;

public class TextPayload extends BaseEncoder {
    protected static final int TAG_HEADER = 0x18;
    protected static final int FLAG_SET = 1;
    protected static final int FLAG_CLEAR = 0;
    private final String text;

    public TextPayload(String text, boolean requireRead, boolean featureFlag, boolean enableFlag, boolean overrideFlag) {
        super(24, requireRead, featureFlag, enableFlag, overrideFlag);
        this.text = text;
    }

    public TextPayload(String text) {
        super(24, false, false, false, false);
        this.text = text;
    }

    @Override
    public int[] encode(int[] packet, int len) {
        // A null packet or text, len below 2, or any other header yields null.
        if (packet != null && len > 1 && text != null) {
            if (packet[0] == TAG_HEADER && packet[1] == FLAG_SET) {
                int[] result = new int[text.length() + 2];
                result[0] = TAG_HEADER;
                result[1] = FLAG_CLEAR;
                for (int i = 0; i < text.length(); i++) {
                    // Each UTF-16 char becomes one int, so text "ab" gives {24, 0, 97, 98}.
                    result[i + 2] = text.charAt(i);
                }
                return result;
            }
            return null;
        }
        return null;
    }
}
