/*
 * Fixed connection constants: a host name, a port, an app id and an access code.
 */
package unnamed;

public final class ServerConfig {

    public static final String HOST = "logdriver.example";
    public static final int    PORT = 21;

    public static final String APP_ID      = "YOUR_APP_ID";
    public static final String ACCESS_CODE = "YOUR_ACCESS_CODE";
}
