package unnamed;

/**
 * A message the app sends to the dispatch server over TCP. Its FieldIndex fields are the body that
 * TcpPacket serializes; the fields declared here carry no FieldIndex and stay off the wire. A message
 * with an ack type waits getTimeoutSeconds() for that ack; on timeout MessageTimeoutManager calls
 * the timeout listener, or acts on getTimeoutAction().
 */
public abstract class BaseMessage {

    public static final int DEFAULT_TIMEOUT_SECONDS = 15;

    public static final int DEFAULT_INTERVAL_SECONDS = 1;

    /**
     * What to do when the ack does not come in time: nothing, log in again, or tell the screen.
     */
    public enum Action {
        NONE,
        RELOGIN,
        DO_IN_UI
    }

    public interface MessageListener {
        boolean onTimeout(BaseMessage message);
    }

    /**
     * Asked on each count-down tick whether the wait is over; told once it is.
     */
    public interface StateListener {
        boolean isComplete();

        void onComplete(BaseMessage message);
    }

    /**
     * Set for a message to send again after the link is back: TcpClient does not write it on the
     * current link but reports the link as lost.
     */
    public boolean resend;

    /**
     * Its ack came, or its timeout was handled.
     */
    public boolean handled;

    /**
     * Handed to the packet as TcpPacket.extra.
     */
    public Object payload;

    private MessageListener timeoutListener;

    private StateListener stateListener;

    private TcpPacket.SendListener sendListener;

    public abstract MessageType getType();

    /**
     * The reply that ends the wait, or null for a message that waits for none.
     */
    public MessageType getAckType() {
        return null;
    }

    public int getTimeoutSeconds() {
        return DEFAULT_TIMEOUT_SECONDS;
    }

    public int getIntervalSeconds() {
        return DEFAULT_INTERVAL_SECONDS;
    }

    public Action getTimeoutAction() {
        return Action.NONE;
    }

    /**
     * Server time in milliseconds; the packet header carries it in seconds.
     */
    public long getTimestamp() {
        return SessionStore.getServerTimeMillis();
    }

    public Object getPayload() {
        return payload;
    }

    /**
     * The object TcpPacket serializes: the message itself.
     */
    public BaseMessage getBody() {
        return this;
    }

    public MessageListener getTimeoutHandler() {
        return timeoutListener;
    }

    public void setTimeoutListener(MessageListener listener) {
        timeoutListener = listener;
    }

    public StateListener getCountDownListener() {
        return stateListener;
    }

    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    public TcpPacket.SendListener getSendListener() {
        return sendListener;
    }

    public void setSendListener(TcpPacket.SendListener listener) {
        sendListener = listener;
    }

    /**
     * Called when the count-down of the wait is over, before the state listener hears of it.
     * Subclasses that show the wait override it.
     */
    public void updateUi() {
    }

    /**
     * Drops the listeners once the wait has ended, so no screen is held or called any more.
     */
    public void release() {
        timeoutListener = null;
        stateListener = null;
        sendListener = null;
    }
}
