/*
 * Tests the app's TcpClient against a local DispatchServer. Each test connects through the
 * singleton with a Replies processor that records every parsed packet. send wraps a message in a
 * TcpPacket, writes it through ConnectionManager and pumps the main looper until a reply of the
 * wanted type appears, then removes that reply so a later wait cannot match it again. The tests
 * cover login with a wrong and a right password, keep-alive then a dropped link and relogin by
 * token, and logout. After each test the client is disconnected and joined before the server
 * stops.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dispatch.DispatchData;
import dispatch.DispatchServer;

/** The TCP link with the dispatch server: login, keep-alive and relogin, logout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class TcpClientTest {

    private DispatchServer server;
    /**
     * One recorder per test instance, passed to every connect, including the reconnect after a
     * drop.
     */
    private final Replies replies = new Replies();

    @Before
    public void connect() throws Exception {
        server = new DispatchServer(DispatchData.sample()).start(0, 0);
        AppPreferences.setServerConfig(new ServerAddress("127.0.0.1", server.tcpPort(), server.url()));
        // connect reports whether the link came up; false fails the test before its body runs.
        assertTrue(TcpClient.getInstance().connect(replies));
    }

    @After
    public void stop() throws InterruptedException {
        stopClient();
        server.stop();
    }

    /** A TcpClient runs once: the next connect needs the old one ended. */
    private static void stopClient() throws InterruptedException {
        TcpClient old = TcpClient.getInstance();
        // Disconnect, then wait up to 2000 ms for the client thread to end before a new one may
        // connect.
        old.disconnect();
        old.join(2000);
    }

    @Test
    public void loginGivesAValidSessionKeyOfTheCompanyAndAWrongPasswordIsRefused() throws Exception {
        // login puts the password in deviceId, so the sample server refuses secret0X and accepts
        // secret01.
        LoginResponse refused = send(login("secret0X"), MessageType.ACK_LOGIN);
        assertEquals(LoginResponse.LoginResult.WRONG_PASSWORD, refused.result);

        LoginResponse ok = send(login("secret01"), MessageType.ACK_LOGIN);
        assertEquals(LoginResponse.LoginResult.SUCCESS, ok.result);
        assertTrue(ok.isChecksumValid());
        // The login reply's userType carries the company id.
        assertEquals(server.data.company.id, ok.userType);
    }

    @Test
    public void keepAliveIsAnsweredAndAfterADropRelogingGivesANewSessionKey() throws Exception {
        LoginResponse ok = send(login("secret01"), MessageType.ACK_LOGIN);
        // The session key from the login is stored on ConnectionManager before the state update is
        // sent.
        ConnectionManager.getInstance().sessionKey = ok.sessionKey;
        assertNotNull(send(new VehicleStateUpdate(), MessageType.ACK_UPDATE_STATE));

        // After the server drops its links, the old client is stopped and a new one connects; the
        // relogin below runs over that new link.
        server.dropLinks();
        stopClient();
        assertTrue(TcpClient.getInstance().connect(replies));
        User driver = new User();
        driver.token = "no-such-token";
        // An unknown token gets a relogin reply without a session; the valid token from the login
        // gets one with a new key.
        assertFalse(((ReloginPacket) send(ReloginMessage.create(driver, null, true), MessageType.ACK_RELOGIN)).hasSession);
        driver.token = ok.token;
        ReloginPacket relogin = send(ReloginMessage.create(driver, null, true), MessageType.ACK_RELOGIN);
        assertTrue(relogin.hasSession);
        assertNotNull(relogin.sessionKey);
        // The checksum is checked against the retry count from the relogin model.
        assertTrue(relogin.checksumMatches(relogin.toReloginModel().retryCount));
    }

    @Test
    public void logoutIsAcknowledged() throws Exception {
        send(login("secret01"), MessageType.ACK_LOGIN);
        User driver = new User();
        driver.operatorInfo = new OperatorInfo();
        // The logout is built from a driver with empty operator info; the acknowledgement is a
        // Flag whose enabled field is expected true.
        Flag ack = send(LogoutMessage.fromTrip(RuntimeEnvironment.getApplication(), driver), MessageType.ACK_LOGOUT);
        assertTrue(ack.enabled);
    }

    /**
     * deviceId carries the password under test; the other two fields stay fixed for every login.
     */
    private static LoginPacket login(String password) {
        LoginPacket login = new LoginPacket();
        login.deviceName = "driver01";
        login.deviceId = password;
        login.deviceModel = "29A12345";
        return login;
    }

    /** Sends the message as LoginAckHandler.sendLoginRequest does and waits for the reply. */
    @SuppressWarnings("unchecked")
    private <T> T send(BaseMessage message, MessageType reply) throws InterruptedException {
        TcpPacket packet = new TcpPacket(message);
        // The body is set on the packet in addition to passing the message to the constructor, as
        // the app's login sender does.
        packet.setMessage(message.getBody());
        ConnectionManager.getInstance().send(packet);
        // 500 rounds of 10 ms give about five seconds before the error, which lists the message
        // types the server did receive.
        for (int i = 0; i < 500; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            for (TcpPacket got : replies.got) {
                if (got.messageType == reply) {
                    // Removing while iterating is allowed here because the copy-on-write loop
                    // works on a snapshot; the removed reply cannot answer a later send.
                    replies.got.remove(got);
                    return (T) got.getMessage();
                }
            }
        }
        throw new AssertionError("no " + reply + "; server got " + server.receivedTypes());
    }

    /** The app's message parser, keeping what it hands on. */
    static final class Replies extends BaseMessageProcessor {
        /**
         * Copy-on-write so the test thread can iterate and remove while new packets are added.
         */
        final List<TcpPacket> got = new CopyOnWriteArrayList<>();

        Replies() {
            super(null);
        }

        @Override
        public void onMessage(TcpPacket packet) {
            got.add(packet);
        }

        @Override
        protected void onFlush() {
        }

        @Override
        public void onStateChanged(NetworkInfo.State state, TcpPacket packet) {
        }

        @Override
        public boolean isConnected() {
            return true;
        }
    }
}
