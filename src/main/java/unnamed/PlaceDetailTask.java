/*
 * Runs an HTTP GET to the Places Details endpoint off the main thread and parses the JSON reply
 * into an Address. onPostExecute then hands the result to the callback on the main thread.
 */
package unnamed;

import android.os.AsyncTask;

import com.peltafen.parcelable.Address;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Resolves a Google place id (an autocomplete prediction) to an address with its position. The
 * callback gets null when the place cannot be read.
 */
public class PlaceDetailTask extends AsyncTask<String, Void, Address> {
    private static final String DETAILS_URL = "https://maps.googleapis.com/maps/api/place/details/json";
    private final String key;
    private final ValueConsumer<Address> callback;

    public PlaceDetailTask(String key, ValueConsumer<Address> callback) {
        this.key = key;
        this.callback = callback;
    }

    @Override
    protected Address doInBackground(String... placeIds) {
        try {
            // Only the first place id is used, and the reply is requested in Vietnamese.
            String url = DETAILS_URL + "?key=" + key + "&language=vi&placeid=" + placeIds[0];
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Six-second connect and read limits bound how long the task can hang; a timeout lands
            // in the catch and yields null.
            conn.setConnectTimeout(6000);
            conn.setReadTimeout(6000);
            InputStream in = conn.getInputStream();
            JSONObject root;
            // The finally closes the stream even when the body is not valid JSON.
            try {
                root = new JSONObject(HttpUtils.readString(in));
            } finally {
                in.close();
            }
            // getJSONObject throws when result, geometry or location is missing, which also ends
            // in null; name and formatted_address use opt and fall back to empty strings.
            JSONObject result = root.getJSONObject("result");
            JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
            Address address = new Address();
            address.location = new LatLng(location.getDouble("lat"), location.getDouble("lng"));
            address.name = result.optString("name");
            address.detail = address.name;
            address.address = AppUtils.trimAfterThirdComma(result.optString("formatted_address"));
            return address;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Address address) {
        callback.accept(address);
    }
}
