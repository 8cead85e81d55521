/*
 * Runs one geocoding lookup as an AsyncTask: execute(key) reaches doInBackground, which calls
 * sendRequest to POST the key as JSON and then parseResponse to turn the reply into an
 * AddressGroup. onPostExecute hands that group to the callback, or null when anything thrown in
 * doInBackground escapes those two methods. The shared config is read only in sendRequest, for the
 * base URL and a request header value.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Log;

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
 * Posts one search key to the Add2Geo endpoint off the main thread and passes the parsed
 * AddressGroup to the callback on the main thread.
 */
public class GeocodeTask extends AsyncTask<String, Void, AddressGroup> {
    /**
     * Receives the result on the main thread and must accept null.
     */
    private ValueConsumer<AddressGroup> callback;
    /**
     * Public and read each time sendRequest runs, for the base URL and the value of the "keys"
     * header.
     */
    public SearchSetting config;


    public GeocodeTask(SearchSetting config, ValueConsumer<AddressGroup> callback)
    {
        this.config = config;
        this.callback = callback;
    }

    /**
     * A null or empty body gives a result with default state and no items. A malformed body stops
     * parsing, marks the result as FAIL and keeps the other fields set before the failure.
     */
    private AddressGroup parseResponse(String jsonString)
    {
        AddressGroup result = new AddressGroup();
        if(jsonString == null || jsonString.isEmpty())
            return result;
        Log.d("BinhAnhAdd2Geo", jsonString);
        try {
            JSONObject obj = new JSONObject(jsonString);
            if(!obj.getBoolean("state"))
            {
                result.detail = GeocodeStatus.FAIL;
                // On failure count holds the server's error code rather than a number of items.
                result.count = obj.getInt("errorcode");
            }
            else
            {
                result.detail = GeocodeStatus.OK;
                // getJSONArray throws when "data" is absent, so a true state with no data ends in
                // the catch block as FAIL.
                JSONArray ar = obj.getJSONArray("data");
                if (ar != null && ar.length() > 0)
                {
                    List<Address> items = new ArrayList<>();
                    for(int i = 0; i < ar.length(); i++)
                    {
                        JSONObject addObj = ar.getJSONObject(i);
                        JSONArray arCoords = addObj.getJSONArray("coords");
                        if (arCoords != null && arCoords.length() > 0) {
                            // Only the first coordinate pair of each entry is used.
                            JSONObject coords = arCoords.getJSONObject(0);
                            if (coords != null) {
                                LatLng latLng = new LatLng(coords.getDouble("lat"), coords.getDouble("lng"));
                                // Entries with either coordinate exactly 0 are skipped; for
                                // example lat 21.0 with lng 0.0 is dropped.
                                if (latLng.latitude != 0 && latLng.longitude != 0) {
                                    Address add = new Address();
                                    add.address = AppUtils.trimAfterThirdComma(addObj.getString("address"));
                                    add.detail = addObj.getString("name");
                                    add.label = addObj.getString("kindname");
                                    add.name = addObj.getString("searchstr");
                                    add.location = latLng;
                                    add.type = 1;
                                    items.add(add);
                                }
                            }
                        }
                    }
                    // Set whenever "data" is non-empty, even if every entry was dropped, which
                    // leaves an empty list. An empty "data" leaves addresses untouched.
                    result.addresses = items;
                }
            }
        } catch (JSONException e) {
            // A missing key in any entry lands here as well; items gathered so far are lost
            // because addresses is assigned only after the loop finishes.
            AppLog.error("", e);
            result.detail = GeocodeStatus.FAIL;
        }
        return result;
    }

    @Override
    protected AddressGroup doInBackground(String... params) {
        try {
            // Only the first argument is used; calling execute with none throws inside the try and
            // yields null.
            String res = sendRequest(params[0]);
            return parseResponse(res);
        }
        catch (Exception ex)
        {
            AppLog.error("", ex);
        }
        return null;
    }

    @Override
    protected void onPostExecute(AddressGroup result) {
        // Runs on the main thread after doInBackground, passing its value straight through.
        callback.accept(result);
    }


    /**
     * Returns the response body for HTTP 200 and an empty string for any other status or a
     * malformed URL; refused connections and timeouts become ConnectionException, and other I/O
     * errors propagate.
     */
    public String sendRequest(final String searchKey) throws IOException, JSONException, ConnectionException {
        String s = "";
        InputStream inputStream = null;
        OutputStream outputStream = null;
        HttpURLConnection urlConnection = null;
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("keys", searchKey);
            // For the key abc the body is {"keys":"abc"}.
            String data = jSONObject.toString();

            String fullUrl = config.url + "/Add2Geo";
            URL url = new URL(fullUrl);
            Log.d("BinhAnhAdd2Geo", fullUrl + "?" + data);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            // A chunk length of 0 asks HttpURLConnection for its default chunk size, so no
            // Content-Length is needed.
            urlConnection.setChunkedStreamingMode(0);
            // Connecting and reading each give up after 5000 ms, which surfaces as the
            // SocketTimeoutException handled below.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            // This header carries config.keys and is separate from the body field of the same
            // name, which carries the search key.
            urlConnection.setRequestProperty("keys", config.keys);


            outputStream = urlConnection.getOutputStream();
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
            outputStreamWriter.write(data);
            outputStreamWriter.flush();
            // The body is written and closed before the response is read; getOutputStream has
            // already opened the connection, so connect() below adds nothing.
            outputStreamWriter.close();
            outputStream.close();

            urlConnection.connect();
            if (urlConnection.getResponseCode() == 200) {
                inputStream = urlConnection.getInputStream();
                s = HttpUtils.readString(inputStream);
            }
            if (inputStream != null) {
                inputStream.close();
            }
            return s;
        } catch (MalformedURLException e) {

        } catch (ConnectException e) {
            throw new ConnectionException(ErrorType.REFUSE_CONNECTION);
        } catch (SocketTimeoutException e) {
            throw new ConnectionException(ErrorType.TIMEOUT_CONNECTION);
        } finally {
            // Disconnect runs on every path, including the mapped exceptions.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        // Reached only after a swallowed MalformedURLException, so it returns the empty string.
        return s;
    }

}
