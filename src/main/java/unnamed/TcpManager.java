/*
 * Owns one TCP socket to a server. connect resolves the host and tries up to three times, send and
 * sendMessage write raw bytes or serialized packets, and disconnect closes the streams and socket.
 * Incoming packets wait in a FIFO queue filled by enqueue and drained by takeMessage, and the
 * queue is cleared when connecting and disconnecting so stale packets are dropped. Queue, stream
 * and connection-state methods are synchronized on the instance, and a write failure marks the
 * connection lost.
 */
package unnamed;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public class TcpManager {
    private static final String TAG = "TCPManager";
    public DataInputStream in;
    private boolean connected;
    private Socket mSocket;
    private Vector<TcpPacket> mQueue;
    private OutputStream out;
    private int id;
    public byte[] data;
    /**
     * Shared across instances so each manager gets a distinct id, starting at 1, which prefixes
     * its log lines.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(0);

    public TcpManager() {
        this(null);
    }

    public TcpManager(byte[] data) {
        mQueue = new Vector<>();
        connected = false;
        id = idCounter.incrementAndGet();
        this.data = data;
    }

    /**
     * Gửi dữ liệu
     *
     * @param s mảng byte cần gửi
     * @return false nếu mảng gửi bị null
     */
    public synchronized boolean send(byte[] s) throws IOException {
        // A missing stream means no connection and throws, while a null array only returns false.
        OutputStream out = this.out;
        if (out == null) {
            throw new IOException("Lỗi mất kết nối với server mRequest = null");
        }
        if (s == null) {
            logError("sendMessage: Mảng byte[] gửi bị null");
            return false;
        }
        try {
            out.write(s);
            out.flush();
            return true;
        } catch (IOException e) {
            // Marked lost before rethrowing so isConnected reflects the failure.
            connected = false;
            throw e;
        }
    }


    /**
     * Like send but returns the failure instead of throwing: null on success, an IOException when
     * unconnected or on a write failure, and an IllegalArgumentException for a null packet.
     */
    public synchronized Exception sendMessage(TcpPacket packet) {
        if (out == null) {
            return new IOException("Lỗi mất kết nối với server mRequest = null");
        }
        if (packet == null) {
            return new IllegalArgumentException("Dữ liệu đầu vào khi gửi bị null");
        }
        try {
            out.write(packet.serialize());
            out.flush();
            return null;
        } catch (IOException e) {
            connected = false;
            logError("sendMessage lỗi khi gửi message = " + packet.messageType);
            return e;
        }
    }

    public synchronized TcpPacket takeMessage() {
        if (!isQueueEmpty()) {
            // Removing from the front yields packets in arrival order.
            return mQueue.remove(0);
        }
        return null;
    }

    public synchronized void closeConnection() {
        disconnect();
    }

    public synchronized void clearQueue() {
        mQueue.clear();
    }

    public int getId() {
        return id;
    }

    public byte[] getData(){
        return data;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized boolean isQueueEmpty() {
        return mQueue.isEmpty();
    }

    /**
     * Up to three attempts 200 ms apart. The local flag shadows the field, which connectSocket
     * sets, and an interrupt during the pause is logged while the loop continues.
     */
    public synchronized boolean connect(String host, int port) {
        clearQueue();
        boolean connected = false;
        for (int i = 0; i < 3; i++) {
            if (connected = connectSocket(host, port)) {
                break;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException ignored) {
                logError("reconnect", ignored);
            }
        }
        return connected;
    }

    /**
     * Closes output, input and socket in that order, nulling each; an exception from any close is
     * logged and skips the remaining steps.
     */
    public synchronized void disconnect() {
        connected = false;
        try {
            if (out != null) {
                out.close();
                out = null;
            }
            if (in != null) {

                in.close();
                in = null;
            }
            if (mSocket != null) {
                mSocket.close();
                mSocket = null;
            }
            clearQueue();
        } catch (Exception e) {
            logError("Lỗi xảy ra khi disconnect với server...", e);
        }
    }

    public synchronized int getAvailable() {
        try {
            // Returns 0 when not connected, when there is no stream, or if available fails.
            if (in != null && isConnected())
                return in.available();
        } catch (IOException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return 0;
    }

    public synchronized void enqueue(TcpPacket message) {
        mQueue.add(message);
    }


    private void logError(String message, Exception... t) {
        StringBuilder builder = MiscUtil.newBuilder("[TCPManager-");
        builder.append(id);
        builder.append("]");
        builder.append(message);
        // Only the first exception passed is logged; with none, the message goes to the debug log.
        if (t != null && t.length > 0) {
            LogUtils.logException(builder.toString(), t[0]);
        } else {
            LogUtils.logDebug(builder.toString());
        }
    }

    private synchronized boolean connectSocket(String host, int port) {
        connected = false;
        try {
            String ip = InetAddress.getByName(host).getHostAddress();
            InetSocketAddress serverAddress = new InetSocketAddress(ip, port);
            mSocket = new Socket();
            // The connection attempt times out after 10000 ms, and keep-alive is then enabled.
            mSocket.connect(serverAddress, 10000); //CONNECTION_TIMEOUT
            mSocket.setKeepAlive(true);
            out = mSocket.getOutputStream();
            in = new DataInputStream(mSocket.getInputStream());
            connected = mSocket.isConnected();
            clearQueue();
        } catch (Exception e) {
            // Any failure, including host resolution, tears down partial state so the streams are
            // null again and false is returned.
            closeConnection();
            logError("run: kết nối không thành công: IP: " + host + "; Port: " + port);
        }
        return connected;

    }

    public void setData(byte[] bytes) {
        data = bytes;
    }
}
