package unnamed;

import com.peltafen.module.blackbox.BlackboxState;

/**
 * Link to the blackbox device: status, listener, connection lifecycle and sending requests.
 */
public interface BlackboxConnection {

    void setStatus(int status);

    void setListener(Message2 listener);

    boolean isReady();

    boolean sendMessage(AbstractRequest request);

    long getLastActiveTime();

    void sendPacket(AbstractRequest request);

    boolean isConnected();

    boolean sendCommand(AbstractRequest request);

    void connect();

    boolean isEnabled();

    BlackboxState getType();

    void disconnect();

    void release();

}
