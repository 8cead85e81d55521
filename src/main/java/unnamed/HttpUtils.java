package unnamed;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

/**
 * HTTP calls to the server's API: the request's body is sent as text, its headers (the Param
 * header carries the Base64 request) as given, and the reply is read as text.
 */
public final class HttpUtils {

    private HttpUtils() {
    }

    public static String postRequest(RequestBuilder request) throws IOException, ConnectionException {
        return execute(request);
    }

    public static String getRequest(RequestBuilder request) throws IOException, ConnectionException {
        return execute(request);
    }

    /**
     * The reply text of a 200 answer, "" for any other status. A refused or timed-out connection
     * throws ConnectionException, which the callers retry.
     */
    private static String execute(RequestBuilder request) throws IOException, ConnectionException {
        HttpURLConnection conn = null;
        try {
            conn = openConnection(request);
            prepareConnection(conn, request);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            return readString(conn.getInputStream());
        } catch (ConnectException e) {
            throw new ConnectionException(ErrorType.REFUSE_CONNECTION);
        } catch (SocketTimeoutException e) {
            throw new ConnectionException(ErrorType.TIMEOUT_CONNECTION);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    public static HttpURLConnection openConnection(RequestBuilder request) throws IOException {
        return (HttpURLConnection) new URL(request.getUrl()).openConnection();
    }

    /**
     * Sets method, timeouts and headers, and writes the body of a POST.
     */
    public static void prepareConnection(HttpURLConnection conn, RequestBuilder request) throws IOException {
        conn.setRequestMethod(request.getMethod().name());
        conn.setConnectTimeout(request.getTimeout());
        conn.setReadTimeout(request.getTimeout());
        conn.setUseCaches(false);
        if (request.getHeaders() != null) {
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                // A header value cannot hold line breaks: the Base64.DEFAULT lines of an unencrypted
                // Param (ServiceRequestTask.encode) are joined; Base64 readers skip them anyway.
                conn.setRequestProperty(header.getKey(), header.getValue().replace("\n", ""));
            }
        }
        String body = request.getBody();
        if (request.getMethod() == RequestBuilder.HttpMethod.POST && body != null) {
            conn.setRequestProperty("Content-Type", request.getBodyType() == RequestBuilder.BodyType.JSON
                    ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8");
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes(PacketBuffer.charset()));
            out.close();
        }
    }

    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) != -1; ) {
            bytes.write(chunk, 0, n);
        }
        in.close();
        return new String(bytes.toByteArray(), PacketBuffer.charset());
    }

    /**
     * Base64 on one line, with no line breaks, so that it fits an HTTP header.
     */
    public static String toBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] fromBase64(String text) {
        return Base64.decode(text.trim(), Base64.NO_WRAP);
    }
}
