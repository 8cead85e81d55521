/*
 * Base for TCP clients: it holds socket options set before connecting, opens the socket through a
 * replaceable factory and exposes its streams to subclasses. Each connect overload creates a new
 * socket, applies any buffer size that is not -1, optionally binds a local address, connects with
 * connectTimeout, and then calls initStreams. disconnect closes and clears all of that. Listener
 * methods and logEvent use an EventDispatcher that exists only after initHandler. Methods that
 * read or set options through socket need a prior connect.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.Charset;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;

public abstract class SocketClient {
  public static final String CRLF = "\r\n";
  /**
   * As a connect timeout or SO_TIMEOUT, 0 means wait with no limit.
   */
  private static final int NONE = 0;
  private static final SocketFactory DEFAULT_SOCKET_FACTORY = SocketFactory.getDefault();
  private static final ServerSocketFactory DEFAULT_SERVER_SOCKET_FACTORY = javax.net.ServerSocketFactory.getDefault();
  protected int connectTimeout = NONE;
  protected Socket socket = null;
  protected String host;
  protected InputStream input;
  protected OutputStream output;
  protected int defaultTimeout;
  protected int defaultPort;
  protected SocketFactory socketFactory;
  protected ServerSocketFactory serverSocketFactory;
  /**
   * Null until initHandler runs; addListener, removeListener and logEvent all dereference it.
   */
  private EventDispatcher handler;
  private Proxy proxy;
  /**
   * -1 means keep the socket's own buffer size; connect applies only other values.
   */
  private int receiveBufferSize;
  private int sendBufferSize;
  private Charset charset;

  public SocketClient() {
    this.receiveBufferSize = -1;
    this.sendBufferSize = -1;
    this.charset = Charset.defaultCharset();
    this.socket = null;
    this.host = null;
    this.input = null;
    this.output = null;
    this.defaultTimeout = NONE;
    this.defaultPort = NONE;
    this.socketFactory = DEFAULT_SOCKET_FACTORY;
    this.serverSocketFactory = DEFAULT_SERVER_SOCKET_FACTORY;
  }

  private void closeSocket(Socket socket) {
    if (socket != null) {
      try {
        socket.close();
      } catch (IOException ex) {

      }
    }
  }

  /**
   * Runs at the end of each connect, so defaultTimeout becomes the read timeout and subclasses
   * read and write through input and output; a later setDefaultTimeout does not reach an already
   * open socket.
   */
  protected void initStreams() throws IOException {
    this.socket.setSoTimeout(this.defaultTimeout);
    this.input = this.socket.getInputStream();
    this.output = this.socket.getOutputStream();
  }

  /**
   * Each close failure is swallowed so the remaining resources still get closed; afterwards
   * isConnected is false and a new connect is needed.
   */
  public void disconnect() throws IOException {
    Socket socket = this.socket;
    if (socket != null) {
      try {
        socket.close();
      } catch (IOException ex) {

      }
    }
    Closeable input = this.input;
    if (input != null) {
      try {
        input.close();
      } catch (IOException ex) {

      }
    }
    Closeable output = this.output;
    if (output != null) {
      try {
        output.close();
      } catch (IOException ex) {

      }
    }
    this.socket = null;
    host = null;
    this.input = null;
    this.output = null;
  }

  public void setReceiveBufferSize(int receiveBufferSize) {
    this.receiveBufferSize = receiveBufferSize;
  }

  public void setSendBufferSize(int sendBufferSize) {
    this.sendBufferSize = sendBufferSize;
  }

  /**
   * Unlike setDefaultTimeout, this changes the open socket at once, so it needs a connected
   * client.
   */
  public void setSocketTimeout(int socketTimeout) throws SocketException {
    this.socket.setSoTimeout(socketTimeout);
  }

  public int getConnectTimeout() {
    return this.connectTimeout;
  }

  public int getDefaultPort() {
    return this.defaultPort;
  }

  public int getDefaultTimeout() {
    return this.defaultTimeout;
  }

  public boolean getKeepAlive() throws SocketException {
    return this.socket.getKeepAlive();
  }

  public InetAddress getLocalAddress() {
    return this.socket.getLocalAddress();
  }

  public int getLocalPort() {
    return this.socket.getLocalPort();
  }

  public Proxy getProxy() {
    return this.proxy;
  }

  protected int getReceiveBufferSize() {
    return this.receiveBufferSize;
  }

  public InetAddress getRemoteAddress() {
    return this.socket.getInetAddress();
  }

  public int getRemotePort() {
    return this.socket.getPort();
  }

  protected int getSendBufferSize() {
    return this.sendBufferSize;
  }

  public ServerSocketFactory getServerSocketFactory() {
    return this.serverSocketFactory;
  }

  public int getSoLinger() throws SocketException {
    return this.socket.getSoLinger();
  }

  public int getSoTimeout() throws SocketException {
    return this.socket.getSoTimeout();
  }

  public boolean getTcpNoDelay() throws SocketException {
    return this.socket.getTcpNoDelay();
  }

  /**
   * Stricter than isConnected, because a Socket stays isConnected after close. It also checks the
   * remote address, port, closed state, both shutdown flags and that both streams can still be
   * fetched; any IOException gives false.
   */
  public boolean isAvailable() {
    if (isConnected()) {
      try {
        if (this.socket.getInetAddress() == null) {
          return false;
        }
        if (this.socket.getPort() == 0) {
          return false;
        }
        if (this.socket.getRemoteSocketAddress() == null) {
          return false;
        }
        if (this.socket.isClosed()){
          return false;
        }
        if (this.socket.isInputShutdown()) {
          return false;
        }
        if (this.socket.isOutputShutdown()) {
          return false;
        }
        this.socket.getInputStream();
        this.socket.getOutputStream();
        return true;
      } catch (IOException ioe) {
      }
    }
    return false;
  }

  /**
   * True from a successful connect until disconnect nulls the socket.
   */
  public boolean isConnected() {
    Socket socket = this.socket;
    if (socket == null) {
      return false;
    }
    return socket.isConnected();
  }

  public void setDefaultPort(int defaultPort) {
    this.defaultPort = defaultPort;
  }

  public Charset getCharset() {
    return this.charset;
  }

  @Deprecated
  public String getCharsetName() {
    return this.charset.name();
  }

  protected EventDispatcher getHandler() {
    return this.handler;
  }

  public void setTcpNoDelay(boolean tcpNoDelay) throws SocketException {
    this.socket.setTcpNoDelay(tcpNoDelay);
  }

  /**
   * host is cleared first, and only the String overloads set it again after success; if connecting
   * throws, the new unconnected socket stays in the field.
   */
  public void connect(InetAddress host, int port) throws IOException {
    this.host = null;
    this.socket = this.socketFactory.createSocket();
    // Buffer sizes are set before connecting so they take effect during the TCP handshake.
    int receiveBufferSize = this.receiveBufferSize;
    if (receiveBufferSize != -1) {
      this.socket.setReceiveBufferSize(receiveBufferSize);
    }
    int sendBufferSize = this.sendBufferSize;
    if (sendBufferSize != -1) {
      this.socket.setSendBufferSize(sendBufferSize);
    }
    // With connectTimeout 0 this blocks until success or failure; with 5000 it gives up after five
    // seconds with a SocketTimeoutException.
    this.socket.connect(new InetSocketAddress(host, port), this.connectTimeout);
    initStreams();
  }

  public void removeListener(Listener listener) {
    getHandler().removeListener(listener);
  }

  protected void initHandler() {
    this.handler = new EventDispatcher(this);
  }

  public void setDefaultTimeout(int timeout) {
    this.defaultTimeout = timeout;
  }

  /**
   * The name lookup runs first and can throw UnknownHostException before any socket is created.
   */
  public void connect(String hostname, int port) throws IOException {
    connect(InetAddress.getByName(hostname), port);
    this.host = hostname;
  }

  public void connect(InetAddress host, int port, InetAddress localAddr, int localPort) throws IOException {
    this.host = null;
    this.socket = this.socketFactory.createSocket();
    int receiveBufferSize = this.receiveBufferSize;
    if (receiveBufferSize != -1) {
      this.socket.setReceiveBufferSize(receiveBufferSize);
    }
    int sendBufferSize = this.sendBufferSize;
    if (sendBufferSize != -1) {
      this.socket.setSendBufferSize(sendBufferSize);
    }
    // Binding before connecting fixes the local address and port; local port 0 lets the system
    // choose one.
    this.socket.bind(new InetSocketAddress(localAddr, localPort));
    this.socket.connect(new InetSocketAddress(host, port), this.connectTimeout);
    initStreams();
  }

  public void connect(String hostname, int port, InetAddress localAddr, int localPort) throws IOException {
    connect(InetAddress.getByName(hostname), port, localAddr, localPort);
    this.host = hostname;
  }

  /**
   * Uses defaultPort, which stays 0 unless setDefaultPort was called.
   */
  public void connect(InetAddress host) throws IOException {
    this.host = null;
    connect(host, this.defaultPort);
  }

  public void connect(String host) throws IOException {
    connect(host, this.defaultPort);
    this.host = host;
  }

  private void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException ioe) {
      }
    }
  }

  public void setKeepAlive(boolean keepAlive) throws SocketException {
    this.socket.setKeepAlive(keepAlive);
  }

  public void setSoLinger(boolean on, int val) throws SocketException {
    this.socket.setSoLinger(on, val);
  }

  /**
   * Compares addresses only, not ports, and reads this client's socket, so it needs a prior
   * connect.
   */
  public boolean isSameHost(Socket other) {
    return other.getInetAddress().equals(this.getRemoteAddress());
  }

  /**
   * A null factory restores the default; proxy is cleared so that a plain factory replaces any
   * earlier setProxy.
   */
  public void setSocketFactory(SocketFactory factory) {
    if (factory == null) {
      this.socketFactory = DEFAULT_SOCKET_FACTORY;
    } else {
      this.socketFactory = factory;
    }
    this.proxy = null;
  }

  public void setServerSocketFactory(ServerSocketFactory factory) {
    if (factory == null) {
      this.serverSocketFactory = DEFAULT_SERVER_SOCKET_FACTORY;
    } else {
      this.serverSocketFactory = factory;
    }
  }

  public void setConnectTimeout(int connectTimeout) {
    this.connectTimeout = connectTimeout;
  }

  public void addListener(Listener listener) {
    getHandler().addListener(listener);
  }

  /**
   * Nothing is dispatched when no listener is registered; initHandler must have run first.
   */
  protected void logEvent(int action, String result) {
    if (getHandler().listenerCount() > 0) {
      getHandler().dispatchCode(action, result);
    }
  }

  /**
   * Text form of the event, with the same listener check and the same need for initHandler.
   */
  protected void logEvent(String action, String result) {
    if (getHandler().listenerCount() > 0) {
      getHandler().dispatchText(action, result);
    }
  }

  /**
   * Order matters: setSocketFactory clears proxy, so proxy is stored only after it to stay
   * recorded.
   */
  public void setProxy(Proxy proxy) {
    setSocketFactory(new ProxyCommand(proxy));
    this.proxy = proxy;
  }

  public void setCharset(Charset charset) {
    this.charset = charset;
  }
}
