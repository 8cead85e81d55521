/*
 * Sends one client-mode NTP request over the inherited socket, opening the socket first if needed.
 * It then blocks for a single reply and wraps it with the local receive time in milliseconds. The
 * version written into requests defaults to 3 and can be changed before a query; queryDefault
 * targets port 123.
 */
package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

/**
 * NTP client that sends a request to a time server and returns its reply.
 */
public final class NtpClient extends TftpBase {
    public static final int NTP_PORT = 123;

    private int version = 3;

    public NtpResult query(InetAddress address, int port) throws IOException {
        if (!isOpen()) open();

        NtpPacket packet = new NtpPacket();
        packet.setMode(3);
        packet.setVersion(version);

        DatagramPacket request = packet.getDatagramPacket();
        request.setAddress(address);
        request.setPort(port);
        NtpPacket response = new NtpPacket();
        DatagramPacket responsePacket = response.getDatagramPacket();
        packet.setTransmitTime(NtpTimestamp.now());
        socket.send(request);
        // Blocks until a datagram arrives, or until the socket's timeout fires if one is set.
        socket.receive(responsePacket);
        final long responseTicks = System.currentTimeMillis();
        return new NtpResult(response, responseTicks, null, false);
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return this.version;
    }

    public NtpResult queryDefault(InetAddress address) throws IOException { return query(address, NTP_PORT); }
}
