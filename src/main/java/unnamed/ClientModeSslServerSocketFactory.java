/*
 * Wraps an SSLContext's server socket factory so that each server socket it creates is put into
 * client mode before it is returned. Each createServerSocket overload calls the context's factory
 * with the same arguments and then passes the result through configureServerSocket.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public class ClientModeSslServerSocketFactory extends ServerSocketFactory {
    private final SSLContext sslContext;

    public ClientModeSslServerSocketFactory(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    // Accepted connections perform the TLS handshake in client mode.
    public ServerSocket configureServerSocket(ServerSocket socket) {
        ((SSLServerSocket) socket).setUseClientMode(true);
        // The cast requires a socket from an SSL factory; a plain ServerSocket passed in here
        // throws ClassCastException.
        return socket;
    }

    @Override
    public ServerSocket createServerSocket() throws IOException {
        // The unbound overload leaves binding to the caller, but client mode is already set before
        // any accept.
        return configureServerSocket(sslContext.getServerSocketFactory().createServerSocket());
    }

    @Override
    public ServerSocket createServerSocket(int port) throws IOException {
        return configureServerSocket(sslContext.getServerSocketFactory().createServerSocket(port));
    }

    @Override
    public ServerSocket createServerSocket(int port, int backlog) throws IOException {
        return configureServerSocket(sslContext.getServerSocketFactory().createServerSocket(port, backlog));
    }

    @Override
    public ServerSocket createServerSocket(int port, int backlog, InetAddress ifAddress) throws IOException {
        return configureServerSocket(sslContext.getServerSocketFactory().createServerSocket(port, backlog, ifAddress));
    }
}
