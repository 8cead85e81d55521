package unnamed;

import com.peltafen.base.search.SearchDirection;
import com.peltafen.base.search.SearchSetting;
import com.peltafen.parcelable.Address;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One address searcher: turns a typed query into an AddressGroup. search runs on a worker thread
 * (AddressSearchThread) and may block.
 */
public abstract class BaseSearchTask {
    /** The address the search starts from, used to bias the results; may be null. */
    protected Address startLocation;
    protected SearchSetting searchSetting;
    protected SearchDirection direction;

    public BaseSearchTask(Address startLocation, SearchSetting searchSetting, SearchDirection direction) {
        this.startLocation = startLocation;
        this.searchSetting = searchSetting;
        this.direction = direction;
    }

    public abstract AddressGroup search(String query);

    /**
     * GETs url and returns the body, or "" when the answer is not 200.
     */
    protected String download(String url, int timeoutMs) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            try {
                return HttpUtils.readString(in);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
