package unnamed;

/**
 * Outcome of an app download (ApiRequestTask): on success the saved file's path in message,
 * otherwise the server's message; status CANCEL when the driver cancelled it.
 */
public class ApiResult {
    public enum Status {
        CANCEL
    }

    public boolean success;
    public String message;
    public Status status;
}
