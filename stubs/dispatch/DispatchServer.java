package dispatch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ByteMixer;
import unnamed.KeyMode;
import unnamed.MessageType;
import unnamed.TcpPacket;
import unnamed.RequestTask;
import unnamed.Serializer;

/**
 * Stand-in for the dispatch server (not a dispatch system): a small server on 127.0.0.1 that
 * speaks the app's TCP framing ($DATA frames, ByteMixer bodies, FieldIndex serialization) and
 * its HTTP API (POST /api, endpoint name as body, Base64 request in the Param header), with
 * replies built from its own small data ({@link DispatchData}). Tests and the start command run
 * it and point the app at it through the app's server setting.
 */
public class DispatchServer {

    /** Builds the reply to one HTTP call from its decoded Param bytes; null answers empty. */
    public interface ApiHandler {
        Object handle(byte[] param) throws Exception;
    }

    /** Answers one TCP message; it may send replies through the link. */
    public interface TcpHandler {
        void handle(Link link, byte[] body) throws Exception;
    }

    public final DispatchData data;
    /** Every TCP message type received, in order, with its decoded body. */
    public final List<Received> received = new CopyOnWriteArrayList<>();
    /** Message types the stand-in receives and leaves unanswered (a missed ack). */
    public final java.util.Set<MessageType> unanswered = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** Every HTTP endpoint called, in order. */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    /** Files served by GET /files/<name> (advert videos, avatars), name to bytes. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, ApiHandler> apiHandlers = new HashMap<>();
    private final Map<MessageType, TcpHandler> tcpHandlers = new HashMap<>();
    /** Other HTTP services the stand-in plays (for example the address search), by path. */
    private final Map<String, HttpHandler> httpServices = new HashMap<>();
    private final List<Link> links = new CopyOnWriteArrayList<>();
    private ServerSocket tcp;
    private HttpServer http;

    public DispatchServer(DispatchData data) {
        this.data = data;
        DispatchReplies.install(this);
    }

    /** Starts the stand-in alone: java dispatch.DispatchServer [tcpPort [httpPort]] (5700, 5708). */
    public static void main(String[] args) throws IOException {
        int tcpPort = args.length > 0 ? Integer.parseInt(args[0]) : 5700;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 5708;
        DispatchServer server = new DispatchServer(DispatchData.sample()).start(tcpPort, httpPort);
        System.out.println("dispatch stand-in: TCP 127.0.0.1:" + server.tcpPort() + ", HTTP " + server.url());
    }

    public void onApi(String endpoint, ApiHandler handler) {
        apiHandlers.put(endpoint, handler);
    }

    public void onTcp(MessageType type, TcpHandler handler) {
        tcpHandlers.put(type, handler);
    }

    /** Serves another HTTP service under path (set before start). */
    public void onHttp(String path, HttpHandler handler) {
        httpServices.put(path, handler);
    }

    /** Starts both servers on 127.0.0.1; port 0 picks free ports. */
    public DispatchServer start(int tcpPort, int httpPort) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        tcp = new ServerSocket(tcpPort, 10, loopback);
        Thread acceptor = new Thread(this::acceptLoop, "dispatch-tcp");
        acceptor.setDaemon(true);
        acceptor.start();
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 10);
        http.createContext("/api", this::serveApi);
        http.createContext("/files/", this::serveFile);
        for (Map.Entry<String, HttpHandler> service : httpServices.entrySet()) {
            http.createContext(service.getKey(), service.getValue());
        }
        http.start();
        return this;
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        for (Link link : links) {
            link.close();
        }
        try {
            tcp.close();
        } catch (IOException ignored) {
        }
        http.stop(0);
    }

    /** Drops every open TCP link, as a lost network would. */
    public void dropLinks() {
        for (Link link : links) {
            link.close();
        }
    }

    /** The newest open TCP link the driver is logged in on, or null. */
    public Link linkOf(DispatchData.Driver driver) {
        Link found = null;
        for (Link link : links) {
            if (link.driver == driver) {
                found = link;
            }
        }
        return found;
    }

    /** The open TCP links, one per connected app. */
    public List<Link> links() {
        return links;
    }

    public List<MessageType> receivedTypes() {
        List<MessageType> types = new ArrayList<>();
        for (Received r : received) {
            types.add(r.type);
        }
        return types;
    }

    private void acceptLoop() {
        while (!tcp.isClosed()) {
            try {
                Link link = new Link(tcp.accept());
                links.add(link);
                Thread reader = new Thread(link::readLoop, "dispatch-link");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serveApi(HttpExchange exchange) throws IOException {
        String endpoint = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        calls.add(endpoint);
        String param = exchange.getRequestHeaders().getFirst(RequestTask.PARAM_KEY);
        byte[] reply = new byte[0];
        int status = 200;
        ApiHandler handler = apiHandlers.get(endpoint);
        try {
            byte[] request = param == null || param.isEmpty() ? new byte[0] : Base64.getMimeDecoder().decode(param);
            Object answer = handler == null ? null : handler.handle(request);
            if (answer != null) {
                byte[] body = answer instanceof byte[] ? (byte[]) answer : Serializer.serialize(answer);
                reply = Base64.getEncoder().encodeToString(body).getBytes(StandardCharsets.US_ASCII);
            }
        } catch (Exception e) {
            status = 500;
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        if (reply.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        }
        exchange.close();
    }

    /** GET /files/<name>: the file's bytes, or 404 when the stand-in has no such file. */
    private void serveFile(HttpExchange exchange) throws IOException {
        byte[] file = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
        exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
        if (file != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file);
            }
        }
        exchange.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** One message the server got. */
    public static final class Received {
        public final MessageType type;
        public final byte[] body;

        Received(MessageType type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** One driver's TCP connection. */
    public final class Link {
        private final Socket socket;
        /** The session key handed out at login; session-key messages are mixed with it. */
        public byte[] sessionKey;
        public DispatchData.Driver driver;

        Link(Socket socket) {
            this.socket = socket;
        }

        void readLoop() {
            try {
                InputStream in = socket.getInputStream();
                while (true) {
                    byte[] header = readFully(in, TcpPacket.FIXED_PART_LENGTH + TcpPacket.LENGTH_FIELD_SIZE);
                    ByteBuffer head = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                    for (int i = 0; i < TcpPacket.MARKER.length; i++) {
                        if (header[i] != TcpPacket.MARKER[i]) {
                            throw new IOException("bad marker");
                        }
                    }
                    byte[] key = new byte[TcpPacket.KEY_LENGTH];
                    head.position(TcpPacket.HEADER_LENGTH);
                    head.get(key);
                    head.getLong();
                    MessageType type = MessageType.fromId(head.getShort() & 0xFFFF);
                    int length = head.getInt();
                    byte[] payload = readFully(in, length);
                    byte checksum = readFully(in, 1)[0];
                    int sum = 0;
                    for (byte b : header) {
                        sum += b;
                    }
                    for (byte b : payload) {
                        sum += b;
                    }
                    if ((byte) sum != checksum) {
                        throw new IOException("bad checksum");
                    }
                    byte[] body = type.getSession() == KeyMode.SESSION_KEY
                            ? ByteMixer.encodeBytesWithKeys(key, payload, sessionKey)
                            : ByteMixer.encodeBytes(key, payload);
                    received.add(new Received(type, body));
                    TcpHandler handler = tcpHandlers.get(type);
                    if (handler != null && !unanswered.contains(type)) {
                        handler.handle(this, body);
                    }
                }
            } catch (Exception e) {
                close();
            }
        }

        /** Sends one framed message with an all-zero packet key. */
        public synchronized void send(MessageType type, Object message) throws IOException {
            byte[] key = TcpPacket.EMPTY_KEY;
            byte[] plain = Serializer.serialize(message);
            byte[] payload = type.getSession() == KeyMode.SESSION_KEY
                    ? ByteMixer.decodeBytesWithKeys(plain, sessionKey, key)
                    : ByteMixer.decodeBytes(plain, key);
            if (payload == null) {
                // A message with no fields (REQUEST_SEND_LOG) goes out with an empty body.
                payload = new byte[0];
            }
            ByteBuffer frame = ByteBuffer.allocate(TcpPacket.FIXED_PART_LENGTH + TcpPacket.LENGTH_FIELD_SIZE
                    + payload.length + 1).order(ByteOrder.LITTLE_ENDIAN);
            frame.put(TcpPacket.MARKER).put(key).putLong(System.currentTimeMillis() / 1000)
                    .putShort((short) type.getId()).putInt(payload.length).put(payload);
            int sum = 0;
            for (int i = 0; i < frame.position(); i++) {
                sum += frame.get(i);
            }
            frame.put((byte) sum);
            OutputStream out = socket.getOutputStream();
            out.write(frame.array());
            out.flush();
        }

        public void close() {
            links.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        private byte[] readFully(InputStream in, int n) throws IOException {
            byte[] bytes = new byte[n];
            int read = 0;
            while (read < n) {
                int r = in.read(bytes, read, n - read);
                if (r < 0) {
                    throw new IOException("closed");
                }
                read += r;
            }
            return bytes;
        }
    }
}
