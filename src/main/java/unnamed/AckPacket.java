package unnamed;

import java.net.DatagramPacket;
import java.net.InetAddress;

/**
 * TFTP acknowledgement packet.
 *
 *
 *
 *      2 bytes     2 bytes
 *     ---------------------
 *    | 04    |   Block # |
 *     ---------------------
 *
 */
public final class AckPacket extends TftpPacket {

    /**
     * Only the low 16 bits reach the wire. For example, 65537 is sent as block 1.
     */
    int blockNumber;

    public AckPacket(InetAddress destination, int port, int blockNumber) {
        super(4, destination, port);
        this.blockNumber = blockNumber;
    }

	@Override DatagramPacket fillPacket(DatagramPacket datagram, byte[] buffer) {
    	
        // The opcode takes two bytes, big-endian. The type fits in the low byte, so the high byte
        // is always zero.
        buffer[0] = 0;
        buffer[1] = (byte)type;
        // Big-endian block number. For example, 300 (0x012C) gives bytes 0x01 and 0x2C.
        buffer[2] = (byte)((blockNumber & 0xffff) >> 8);
        buffer[3] = (byte)((blockNumber & 0xff));


        datagram.setAddress(address);
        datagram.setPort(port);
        datagram.setData(buffer);
        // The length is fixed at 4 even when the reused buffer is larger, so later bytes are not
        // sent.
        datagram.setLength(4);
    	
    	return datagram;
   }

    public void setBlockNumber(int blockNumber) {
        this.blockNumber = blockNumber;
    }

    @Override
    public DatagramPacket toDatagram() {
        final byte[] data = new byte[4];
        
        data[0] = 0;
        data[1] = (byte)type;
        data[2] = (byte)((blockNumber & 0xffff) >> 8);
        data[3] = (byte)((blockNumber & 0xff));
        
        return new DatagramPacket(data, data.length, this.address, this.port);
    }

    public int getBlockNumber() {
        return blockNumber;
    }
    
    /**
     * Construct an instance wrapping the given datagram packet. The given
     * packet must be a valid ack, or the constructor throws.
     *
     * @param datagram
     *            the datagram packet to wrap.
     * @throws NetworkException
     *             if the given packet is invalid.
     */
    AckPacket(DatagramPacket datagram) throws NetworkException {
        super(4, datagram.getAddress(), datagram
                .getPort());
        final byte[] datagramData = datagram.getData();
        
        // Rejects the datagram when its opcode low byte differs from this packet's type.
        if (this.getType() != datagramData[1]) {
            throw new NetworkException("TFTP operator code does not match type.");
        }
        // Recombines the two bytes unsigned, so the result ranges from 0 to 65535.
        this.blockNumber = (((datagramData[2] & 0xff) << 8) |
                (datagramData[3] & 0xff));
    }
}
