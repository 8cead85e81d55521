/*
 * Holds the settings of one HTTP request. Setters that return the builder can be chained, while
 * setUrl, setTimeout and setHeaders return nothing.
 */
package unnamed;

import java.util.HashMap;

public class RequestBuilder {
    private HashMap<String, String> headers;
    private BodyType bodyType;
    private int timeout;
    private boolean retryOnFail;
    private int retryCount;
    private HttpMethod method;
    private String body;
    private String url;
    public Object tag;

    /**
     * Defaults are a timeout of 10000, a text body and POST. Retry is off with a count of 0, and
     * headers stay null until they are set or added.
     */
    public RequestBuilder() {
        timeout = 10000;
        bodyType = BodyType.TEXT;
        method = HttpMethod.POST;
    }

    public RequestBuilder setBody(String text) {
        body = text;
        return this;
    }

    public void setUrl(String address) {
        url = address;
    }

    /**
     * Returns null when no header was ever set or added.
     */
    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getUrl() {
        return url;
    }

    public boolean isRetryOnFail() {
        return retryOnFail;
    }

    /**
     * Stores the given map itself, so later addHeader calls write into the caller's map.
     */
    public void setHeaders(HashMap<String, String> map) {
        headers = map;
    }

    public String getBody() {
        return body;
    }

    /**
     * Creates the map on first use; a repeated name replaces the earlier value.
     */
    public RequestBuilder addHeader(String name, String value) {
        if (headers == null) {
            headers = new HashMap<>(1);
        }
        headers.put(name, value);
        return this;
    }

    public void setTimeout(int millis) {
        timeout = millis;
    }

    public BodyType getBodyType() {
        return bodyType;
    }

    public RequestBuilder setBodyType(BodyType type) {
        bodyType = type;
        return this;
    }

    public RequestBuilder setMethod(HttpMethod requestMethod) {
        method = requestMethod;
        return this;
    }

    public RequestBuilder setRetryOnFail(boolean enabled) {
        retryOnFail = enabled;
        return this;
    }

    public RequestBuilder setRetryCount(int count) {
        retryCount = count;
        return this;
    }

    public enum BodyType {
        TEXT,
        JSON
    }

    /**
     * Has one constant; getMimeType returns the same string as the public field.
     */
    public enum ContentType {
        Octet("application/octet-stream");

        public String mimeType;

        public String getMimeType() {
            return mimeType;
        }

        private ContentType(String type) {
            mimeType = type;
        }
    }

    public enum HttpMethod {
        GET,
        POST
    }
}
