/*
 * Checks the framed TCP messages both ways. A captured ACK_RELOGIN frame is parsed through
 * TcpPacket into a ReloginPacket and then a ReloginModel. A LoginPacket is framed, its header is
 * walked field by field, and its scrambled body is restored with the frame's own key. The
 * Serializer's byte layout for a LoginResponse is compared byte by byte. The tests share no state;
 * each builds its own packets.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peltafen.parcelable.ReloginModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The TCP wire format: framing, body scrambling and the FieldIndex serializer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WireFormatTest {

    /** An ACK_RELOGIN frame as a server sent it (the one DebugIpFragment parses). */
    private static final byte[] ACK_RELOGIN = {
            36, 68, 65, 84, 65, 89, 30, 69, 24, 124, 107, 20, 94, 0, 0, 0, 0, -118, 10, -10,
            0, 0, 0, 46, 1, 54, 85, 103, 3, 22, 83, 118, 114, 28, 83, 86, 97, 14, 74, 110,
            40, 112, 51, 71, 61, 15, 81, 103, 44, 54, 126, 114, 12, 114, 113, 43, 23, 116, 112, 90,
            55, 2, 87, 83, 22, 28, 78, 87, 17, 28, 108, 121, 31, 7, 79, 89, 49, 29, 64, 80,
            29, 16, 111, 53, 19, 49, 89, 113, 26, 44, 108, 38, 40, 53, 51, 85, 12, 118, 125, 77,
            22, 42, 126, 104, 53, 7, 47, 44, 63, 0, 123, 90, 35, 13, 118, 116, 48, 29, 76, 122,
            106, 16, 96, 84, 40, 15, 85, 122, 46, 35, 40, 44, 35, 49, 78, 104, 8, 11, 33, 71,
            12, 46, 80, 30, -55, 68, 59, 125, 33, 127, 97, 32, 32, 127, 105, 124, 121, 39, 116, 116,
            40, 39, 59, 104, 42, 120, 58, 113, 53, 123, 56, 35, 41, 51, 104, 35, 32, 38, 96, 114,
            42, 127, 89, 97, 24, 30, 118, -74, 24, 30, 89, 69, 24, 30, 89, 69, 24, 30, 89, 69,
            24, 30, 59, 125, 33, 127, 97, 32, 32, 127, 105, 124, 121, 39, 116, 116, 40, 39, 59, 104,
            42, 120, 58, 113, 53, 123, 56, 35, 41, 51, 104, 35, 32, 38, 96, 114, 42, 127, 89, 97,
            29, 30, 89, 70, -21, 43, 61, 63, 115, 109, 114, 11, 105, 85, 56, 17, 90, 49, 41, 29,
            45, 44, 107, 118, 84, 70, 8, 52, 73, -50
    };

    @Test
    public void aCapturedReloginAckIsReadIntoItsModel() throws Exception {
        TcpPacket packet = TcpPacket.fromBytes(ACK_RELOGIN);
        assertEquals(MessageType.ACK_RELOGIN, packet.messageType);
        ReloginPacket ack = (ReloginPacket) packet.getMessage();
        assertTrue(ack.hasSession);
        assertEquals(144, ack.sessionKey.length);

        ReloginModel model = ack.toReloginModel();
        assertTrue(ack.checksumMatches(model.retryCount));
        assertEquals(5, model.flag);
        assertEquals("a27988f1-1fae-4cf2-b901-9a90a8e8a98b", model.message);
        // In this capture the model's token is the same text as its message.
        assertEquals(model.message, model.token);
    }

    @Test
    public void aLoginComesOutOfItsFrameAsSent() throws Exception {
        LoginPacket login = new LoginPacket();
        login.protocolVersion = 3;
        login.deviceName = "Pixel";
        login.rememberMe = true;
        login.timestamp = 1700000000L;
        login.flags = 7;
        login.token = "tokén";

        byte[] frame = new TcpPacket(login).serialize();
        assertTrue(new TcpPacket().isValid(frame));
        PacketBuffer header = PacketBuffer.wrap(frame);
        // The frame is read in order: a header of HEADER_LENGTH bytes, a key of KEY_LENGTH bytes,
        // a long that is not checked, the message id as a short, then the body as an int length
        // followed by that many bytes.
        header.skip(TcpPacket.HEADER_LENGTH);
        byte[] key = header.readBytes(TcpPacket.KEY_LENGTH);
        header.readLong();
        assertEquals(MessageType.DRIVER_LOGIN.getId(), header.readShort());
        byte[] body = header.readBytes(header.readInt());
        // After the body, exactly one byte of the frame is left unread.
        assertEquals(frame.length - 1, header.getPosition());

        // What the server does to read it: undo the scrambling with the frame's key.
        LoginPacket read = Serializer.deserialize(LoginPacket.class, ByteMixer.encodeBytes(key, body));
        assertEquals(3, read.protocolVersion);
        assertEquals("Pixel", read.deviceName);
        assertTrue(read.rememberMe);
        assertEquals(1700000000L, read.timestamp);
        assertEquals(7, read.flags);
        assertEquals("tokén", read.token);
        // sessionKey was never set, yet it comes back as an empty string rather than null.
        assertEquals("", read.sessionKey);
    }

    @Test
    public void anEnumMarkedSigned8TakesOneByte() {
        LoginResponse response = new LoginResponse();
        response.result = LoginResponse.LoginResult.SUCCESS;
        response.username = "ab";
        response.sessionKey = new byte[]{9, 8};

        byte[] bytes = Serializer.serialize(response);
        // Only the first 9 bytes are compared. The enum marked signed 8 is the single byte 1 for
        // SUCCESS. Then comes username as a two-byte length 2, 0 and the bytes a, b, then
        // sessionKey as 2, 0 and its bytes 9, 8; lengths come low byte first.
        assertArrayEquals(new byte[]{1, 2, 0, 'a', 'b', 2, 0, 9, 8}, java.util.Arrays.copyOf(bytes, 9));
        LoginResponse read = Serializer.deserialize(LoginResponse.class, bytes);
        assertEquals(LoginResponse.LoginResult.SUCCESS, read.result);
        assertArrayEquals(new byte[]{9, 8}, read.sessionKey);
    }
}
