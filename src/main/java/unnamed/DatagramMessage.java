/*
 * NetworkMessage fixed to kind 1, built either from address, port, local address string and device
 * id, or from a received DatagramPacket.
 */
package unnamed;

import java.net.DatagramPacket;
import java.net.InetAddress;

public final class DatagramMessage extends NetworkMessage {
    public DatagramMessage(InetAddress address, int port, String localhostAddr, int deviceId) {
        super(address, port, 1, localhostAddr, deviceId);
    }

    DatagramMessage(DatagramPacket packet) throws NetworkException {
        super(1, packet);
    }
}
