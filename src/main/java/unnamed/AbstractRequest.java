/*
 * Base for requests: each reports the fixed code 1234, no response type and a 2000 timeout unless
 * a subclass overrides them, and holds one ConnectionListener. Through the listener, the caller
 * decides whether to retry or close, and it receives replies or errors tagged with a ResultCode.
 */
package unnamed;

import android.content.Context;

public abstract class AbstractRequest implements Requestable {

    public boolean connected;
    public int counter = 0;
    private ConnectionListener listener;
    private static final int DEFAULT_TIMEOUT = 2000;

    @Override
    public int getCode() {
        return 1234;
    }

    public BlackBoxMessageType getResponse() {
        return null;
    }

    public int getTimeout() {
        return DEFAULT_TIMEOUT;
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    public ConnectionListener getListener() {
        return listener;
    }

    public enum ResultCode {
        NONE,
        TIMEOUT,
        INVALIDE
    }

    public interface ConnectionListener {
        boolean shouldRetry(Context context);

        boolean shouldClose(Context context);

        void onReply(Context context, BlackBoxFrame msg);

        void onError(Context cur, ResultCode res, BlackBoxMessageType req);

    }
}
