package unnamed;

/**
 * Holds the active TcpManager, which TcpClient's loop sends through and reads from, and the
 * session key of the login, which SESSION_KEY messages are scrambled with.
 */
public class ConnectionManager {

    private static final ConnectionManager instance = new ConnectionManager();

    private static volatile TcpManager manager = new TcpManager();

    /**
     * Set from the login or relogin ack; null before the first login.
     */
    public volatile byte[] sessionKey;

    /**
     * Server the active link was opened to, for the log.
     */
    public volatile ServerAddress connectionInfo;

    public static ConnectionManager getInstance() {
        return instance;
    }

    public static TcpManager getManager() {
        return manager;
    }

    public static void setActiveConnection(TcpManager tcpManager) {
        manager = tcpManager;
    }

    public byte[] getSessionKey() {
        return sessionKey;
    }

    /**
     * Queues the packet; TcpClient's loop sends it.
     */
    public void send(TcpPacket packet) {
        manager.enqueue(packet);
    }

    public int getTcpId() {
        return manager.getId();
    }

    public void disconnect() {
        manager.disconnect();
    }
}
