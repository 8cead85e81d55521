package unnamed;

/**
 * The dispatch server: TCP host and port, and the HTTP base URL in address. Kept in the
 * preferences as JSON (AppPreferences.setServerConfig).
 */
public class ServerAddress {

    public String host;
    public int port;
    public String address;

    public ServerAddress(String host, int port, String address) {
        this.host = host;
        this.port = port;
        this.address = address;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
