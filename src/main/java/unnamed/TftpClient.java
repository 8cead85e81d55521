/*
 * Sends and receives TFTP packets over the socket from TftpBase in two styles. sendWithBuffer and
 * receiveReusing use buffers that allocateBuffers creates and releaseBuffers drops. sendRaw and
 * receiveNew build a datagram per call. drainSocket discards any datagrams already queued on the
 * socket.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.SocketException;

public class TftpClient extends TftpBase {
    private DatagramPacket sendPacket;

    byte[] sendBuffer;

    private byte[] receiveBuffer;

    private DatagramPacket receivePacket;

    /**
     * 516 bytes fits a 4-byte TFTP header plus a 512-byte data block.
     */
    static final int MAX_PACKET_SIZE = 516;

    public static final int DEFAULT_PORT = 69;

    public static final int MODE_NETASCII = 0;

    public static final int MODE_OCTET = 0;

    public static final int MODE_MAIL = 1;

    public static final int PACKET_READ = 1;

    public static final int PACKET_WRITE = 1;

    public static final int DEFAULT_TIMEOUT = 5000;

    public TftpClient() {
        setDefaultTimeout(DEFAULT_TIMEOUT);
        receiveBuffer = null;
        receivePacket = null;
    }

    public static final String getErrorMessage(int code) {
        // A code outside the MESSAGES array throws ArrayIndexOutOfBoundsException.
        return NetworkMessage.MESSAGES[code];
    }

    public final void sendWithBuffer(TftpPacket packet) throws IOException {
        socket.send(packet.toDatagram(sendPacket, sendBuffer));
    }

    public final void sendRaw(TftpPacket packet) throws IOException {
        DatagramPacket datagram = packet.newDatagram();
        socket.send(datagram);
    }

    public final void allocateBuffers() {
        receiveBuffer = new byte[MAX_PACKET_SIZE];
        receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
        sendBuffer = new byte[MAX_PACKET_SIZE];
        sendPacket = new DatagramPacket(sendBuffer, sendBuffer.length);
    }

    public final TftpPacket receiveReusing() throws IOException, NetworkException {
        // Data and length are reset before each receive because a receive shrinks the packet's
        // length to the last datagram. A null receivePacket, before allocateBuffers or after
        // releaseBuffers, throws NullPointerException.
        receivePacket.setData(receiveBuffer);
        receivePacket.setLength(receiveBuffer.length);
        socket.receive(receivePacket);
        return TftpPacket.fromDatagram(receivePacket);
    }

    public final void drainSocket() throws IOException {
        DatagramPacket datagram = new DatagramPacket(new byte[MAX_PACKET_SIZE], MAX_PACKET_SIZE);
        int originalTimeout = getSoTimeout();
        // A 1 ms timeout makes each receive return or time out almost at once, so the loop reads
        // until the queue is empty.
        setSoTimeout(1);
        try {
            while (true) {
                socket.receive(datagram);
            }
        } catch (SocketException | InterruptedIOException e) {
            setSoTimeout(originalTimeout);
        }
    }

    public final void releaseBuffers() {
        receiveBuffer = null;
        receivePacket = null;
        sendBuffer = null;
        sendPacket = null;
    }

    public final TftpPacket receiveNew() throws IOException, NetworkException {
        byte[] buffer = new byte[MAX_PACKET_SIZE];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        socket.receive(packet);
        return TftpPacket.fromDatagram(packet);
    }
}
