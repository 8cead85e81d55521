package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

/**
 * Data and headers returned from a network request.
 */
public class NetworkResponse {

	/**
	 * Null gives null and an empty list gives an immutable empty map. Names match ignoring case,
	 * so "ETag" then "etag" leave one entry holding the later value.
	 */
	private static Map<String, String> toHeaderMap(List<HttpHeader> headerList) {
		if (headerList == null) return null;
		if (headerList.isEmpty()) return Collections.emptyMap();
		
		// Ignore case when comparing header keys
		Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		for (HttpHeader header : headerList) {
			headers.put(header.getName(), header.getValue());
		}
		return headers;
	}
	public NetworkResponse(int statusCode, byte[] data, boolean notModified, long networkTimeMs,
			List<HttpHeader> headers) {
		// The map is built from the list; the list itself is kept as well.
		this(statusCode, data, toHeaderMap(headers), headers, notModified, networkTimeMs);
	}

	/**
	 * The list follows the map's iteration order.
	 */
	private static List<HttpHeader> toHeaderList(Map<String, String> headerMap) {
		if (headerMap == null) return null;
		if (headerMap.isEmpty()) return Collections.emptyList();
		
		List<HttpHeader> headerList = new ArrayList<HttpHeader>(headerMap.size());
		for (Entry<String, String> entry : headerMap.entrySet()) {
			headerList.add(new HttpHeader(entry.getKey(), entry.getValue()));
		}
		return headerList;
	}
	
    /**
     * Creates a new network response.
     * @param statusCode the HTTP status code
     * @param data Response body
     * @param headerMap Headers returned with this response, as a map
     * @param headerList Headers returned with this response, or null for none
     * @param notModified Whether the response was not modified
     * @param networkTimeMs Network time of the request
     */
    private NetworkResponse(int statusCode, byte[] data, Map<String, String> headerMap,
            List<HttpHeader> headerList, boolean notModified, long networkTimeMs) {
        this.statusCode = statusCode;
        this.body = data;
        // The map is stored as passed, neither copied nor wrapped.
        this.headers = headerMap;
        // A null list stays null; otherwise a read-only view is kept, so later changes by the
        // caller to that list still show through.
        if (headerList == null) {
            this.headerList = null;
        } else {
            this.headerList = Collections.unmodifiableList(headerList);
        }
        this.notModified = notModified;
        this.networkTimeMs = networkTimeMs;
    }

    @Deprecated
    public NetworkResponse(
            int statusCode,
            byte[] data,
            Map<String, String> headers,
            boolean notModified,
            long networkTimeMs) {
        this(statusCode, data, headers, toHeaderList(headers), notModified, networkTimeMs);
    }

    /**
     * Creates a new network response.
     * @param statusCode the HTTP status code
     * @param data Response body
     * @param headers Headers returned with this response
     * @param notModified Whether the response was not modified
     */
    @Deprecated
    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers,
            boolean notModified) {
        // Network time defaults to 0.
        this(statusCode, data, headers, notModified, 0);
    }

    /**
     * Creates a new network response.
     * @param body Response body
     */
    public NetworkResponse(byte[] body) {
        // Status 200 with an empty header list, so headers becomes an empty map rather than null.
        this(200, body, false, 0, Collections.<HttpHeader>emptyList());
    }

    /**
     * Creates a new network response.
     * @param data Response body
     * @param headers Headers returned with this response, or null for none
     */
    @Deprecated
    public NetworkResponse(byte[] data, Map<String, String> headers) {
        // Null headers here leave both headers and headerList null.
        this(200, data, headers, false, 0);
    }

    /** The HTTP status code. */
    public final int statusCode;

    /** Raw data from this response. */
    public final byte[] body;

    /** Response headers map. */
    public final Map<String, String> headers;

    /** Response headers list. */
    public final List<HttpHeader> headerList;

    /** Whether the response was not modified. */
    public final boolean notModified;

    /** Network time of the request. */
    public final long networkTimeMs;
}
