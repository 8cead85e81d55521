/*
 * Implements every BlackBoxConnector call as a no-op. Each query answers false, zero or
 * HW_TURN_OFF, and each send that returns a result reports false. Callers therefore behave as if
 * the box were never reachable.
 */
package unnamed;

import com.peltafen.module.blackbox.BlackboxState;

/**
 * The link MainActivity holds when no black box is set up or allowed: it stays turned off, sends
 * nothing and starts no service.
 */
public class DisabledBlackboxConnection implements BlackBoxConnector {

    @Override
    public void onSignalChanged(int signalPercent) {
    }

    @Override
    public void sendCommand(BlackBoxServiceEvent command) {
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean sendMessage(AbstractRequest request) {
        // False tells the caller that nothing was sent.
        return false;
    }

    @Override
    public long getLastAckTime() {
        // Zero, because no acknowledgement is ever recorded.
        return 0;
    }

    @Override
    public void handleResponse(AbstractRequest request) {
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public boolean sendRequest(AbstractRequest request) {
        return false;
    }

    @Override
    public void connect() {
    }

    @Override
    public boolean wasConnected() {
        return false;
    }

    @Override
    public BlackboxState getConnectionState() {
        // Reports the hardware-off state, because this link never opens.
        return BlackboxState.HW_TURN_OFF;
    }

    @Override
    public void onConnectClicked() {
    }

    @Override
    public void unregister() {
    }
}
