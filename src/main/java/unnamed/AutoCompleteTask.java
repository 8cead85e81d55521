package unnamed;

import android.util.Log;

import com.peltafen.base.search.SearchDirection;
import com.peltafen.base.search.SearchSetting;
import com.peltafen.parcelable.Address;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gửi yêu cầu tìm kiếm mờ tới phía server để lấy gợi ý cho việc xác định từ khóa tìm kiếm của người dùng
 *
 * @see BaseSearchTask
 */
public class AutoCompleteTask extends BaseSearchTask {

    public AutoCompleteTask(Address address, SearchSetting setting, SearchDirection direction) {
        super(address, setting, direction);
    }

    /**
     * Phân tích dữ liệu gợi ý tìm kiếm JSON trả về từ phía server và tạo ra danh sách các gợi ý cho người dùng
     *
     * @param data Dữ liệu JSON
     * @return Tập hợp các gợi ý tìm kiếm (có thể rỗng)
     */
    private AddressGroup parseResults(final String data) {
        // Null or empty data gives an empty group whose detail is not set.
        AddressGroup list = new AddressGroup();
        if (data == null || data.isEmpty())
            return list;
        Log.d("AutoCompleteSearch", data);
        JSONObject object;
        try {
            object = new JSONObject(data);
            // If the "state" or "errorcode" key is missing, a JSONException is thrown and caught
            // below, so the group is returned as filled so far.
            boolean state = object.getBoolean("state");
            if (!state) {
                list.detail = GeocodeStatus.FAIL;
                // On failure, count holds the server error code, not a number of results.
                list.count = object.getInt("errorcode");
                return list;
            }
            list.detail = GeocodeStatus.OK;
            final JSONArray array = object.getJSONArray("data");
            if (array == null || array.length() == 0)
                return list;
            List<Address> results = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                try {
                    object = array.getJSONObject(i);
                    JSONArray coords = object.getJSONArray("coords");
                    // Only the first coordinate pair of each entry is used. Entries without
                    // coordinates are dropped.
                    if (coords == null || coords.length() == 0)
                        continue;
                    JSONObject center = coords.getJSONObject(0);
                    if (center == null)
                        continue;
                    LatLng location = new LatLng(center.getDouble("lat"), center.getDouble("lng"));
                    // A zero latitude or longitude is treated as no location, and the entry is
                    // skipped.
                    if (location.latitude == 0 || location.longitude == 0) {
                        continue;
                    }
                    Address item = new Address();
                    item.address = AppUtils.trimAfterThirdComma(object.getString("address"));
                    item.detail = object.getString("name");
                    item.label = object.getString("kindname");
                    item.name = object.getString("searchstr");
                    item.location = location;
                    item.type = 1;
                    results.add(item);
                } catch (JSONException e) {
                    // A malformed entry is skipped; the other suggestions are kept.
                }
            }
            list.addresses = results;
        } catch (JSONException e) {
        }
        return list;
    }

    /**
     * Thực hiện yêu cầu tìm kiếm mờ dựa vào từ khóa tìm kiếm
     *
     * @param normalizedKeys Từ khóa tìm kiếm đã được chuẩn hóa
     * @return Tập hợp các gợi ý tìm kiếm
     */
    @Override
    public AddressGroup search(final String normalizedKeys) {
        // Returns null on any failure, including ConnectionException connection errors, while an
        // empty or failed server answer still yields a group.
        try {
            final String data = postSearch(normalizedKeys);
            return parseResults(data);
        } catch (final Exception e) {
        }
        return null;
    }

    /**
     * Returns "" for non-200 responses and malformed URLs. A refused connection or a timeout
     * becomes a ConnectionException, and other IO errors propagate.
     */
    public String postSearch(final String normalizedKeys) throws IOException, JSONException, ConnectionException {
        String result = "";
        InputStream inputStream = null;
        HttpURLConnection conn = null;
        try {
            URL u;
            try {
                // Khởi tạo đối số đầu vào cho yêu cầu tìm kiếm
                final JSONObject json = new JSONObject();
                json.put("keys", normalizedKeys);
                json.put("size", searchSetting.size);
                json.put("distance", searchSetting.distance);
                // The origin is sent only for FROM searches and only when the address has a
                // non-empty location.
                if (this.direction == SearchDirection.FROM) {
                    // Chỉ định vị trí điểm xuất phát
                    if (startLocation != null && !AppUtils.isEmptyLatLng(startLocation.location)) {
                        JSONObject loc = new JSONObject();
                        loc.put("lat", startLocation.location.latitude);
                        loc.put("lng", startLocation.location.longitude);
                        json.put("location", loc);
                    }
                }
                final String data = json.toString();
                final String urlString = searchSetting.url + "/Search";
                u = new URL(urlString);
                Log.d("AutoCompleteSearch", urlString + "?" + data);
                conn = (HttpURLConnection) u.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                // Chunked mode with chunk length 0 uses the default chunk size, since no fixed
                // body length is declared.
                conn.setChunkedStreamingMode(0);
                // Thời gian chờ kết nối và đọc dữ liệu: 5 giây
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                // Thiết đặt header "keys"
                conn.setRequestProperty("keys", searchSetting.keys);
                final OutputStream out = conn.getOutputStream();
                final OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
                writer.write(data);
                writer.flush();
                writer.close();
                out.close();
                // The body must be fully written and the writer closed before the response code is
                // requested.
                conn.connect();
                // Đọc dữ liệu trả về từ phía server
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = conn.getInputStream();
                    result = HttpUtils.readString(inputStream);
                }
                if (inputStream != null)
                    inputStream.close();
            } catch (final MalformedURLException e) {
                return result;
            }
        } catch (final ConnectException e) {
            throw new ConnectionException(ErrorType.REFUSE_CONNECTION);
        } catch (final SocketTimeoutException e) {
            throw new ConnectionException(ErrorType.TIMEOUT_CONNECTION);
        } finally {
            if (conn != null) {
                // Runs on every path, including return and throw, to release the connection.
                conn.disconnect();
            }
        }
        return result;
    }
}
