/*
 * Status carrying a code and a message in FieldIndex order 0 and 1.
 */
package unnamed;

public class StatusMessage {
    public static final int STATUS_OK = 0;

    @FieldIndex
    public int code;

    @FieldIndex(index = 1)
    public String message;

    /**
     * Always uses STATUS_OK, so it suits success results only.
     */
    public static StatusMessage ofMessage(String msg) {
        StatusMessage message = new StatusMessage();
        message.code = STATUS_OK;
        message.message = msg;
        return message;
    }
}
