package unnamed;

import com.peltafen.module.blackbox.BlackboxState;

/**
 * Link to the blackbox device: status, listener, connection lifecycle and sending requests.
 * BlackBoxConnection is the link; the method names are the ones it implements.
 */
public interface BlackBoxConnector {

    /** Signal strength of the link, in percent. */
    void onSignalChanged(int signalPercent);

    void sendCommand(BlackBoxServiceEvent command);

    boolean isReady();

    boolean sendMessage(AbstractRequest request);

    long getLastAckTime();

    void handleResponse(AbstractRequest request);

    boolean isConnected();

    boolean sendRequest(AbstractRequest request);

    void connect();

    boolean wasConnected();

    BlackboxState getConnectionState();

    /** Asks to connect again (or reports the state when already connected). */
    void onConnectClicked();

    void unregister();

}
