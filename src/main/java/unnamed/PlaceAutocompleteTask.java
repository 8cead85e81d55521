/*
 * Looks up place predictions for a typed query. search builds an autocomplete request URL from the
 * search settings and start location, downloads it, and parses the JSON into an AddressGroup of
 * addresses keyed by place id.
 */
package unnamed;

import com.peltafen.base.search.SearchDirection;
import com.peltafen.base.search.SearchSetting;
import com.peltafen.parcelable.Address;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceAutocompleteTask  extends BaseSearchTask {
	private static final String AUTOCOMPLETE_URL = "https://maps.googleapis.com/maps/api/place/autocomplete/json";
	public PlaceAutocompleteTask(Address startLocation, SearchSetting searchSetting, SearchDirection direction) {
		super(startLocation, searchSetting, direction);
	}

	private String buildUrl(String query) {
		// Runs of whitespace collapse to one encoded space, so "Ha  Noi" becomes "Ha%20Noi"; other
		// reserved characters are percent-encoded as well.
		query = Uri.encode(query.replaceAll("\\s+", " "));

		// The API key follows "?key=", then the language and input parameters carry the encoded
		// query. Results are limited to country vn, with searchSetting.distance as the radius.
		StringBuilder builder =  MiscUtil.newBuilderPair(AUTOCOMPLETE_URL, "?key=");
		MiscUtil.appendFour(builder, searchSetting.keygg, "&language=vi", "&input=", query);
		builder.append("&components=country:vn") ;
		builder.append("&radius=");
		builder.append( searchSetting.distance);

		Address startLocation = this.startLocation;
		// A location bias is appended only for a start location with non-empty coordinates, giving
		// for example "&location=21.03,105.85".
		if(startLocation != null && !AppUtils.isEmptyLatLng(startLocation.location)){
			builder.append("&location=");
			builder.append(this.startLocation.location.latitude);
			builder.append(",");
			builder.append(this.startLocation.location.longitude);
		}

		return builder.toString();

	}


	private AddressGroup parseResponse(String data) {
		AddressGroup result = new AddressGroup();
		if(data != null && !data.isEmpty()){
			try{
				JSONObject rootJson = new JSONObject(data);
				// The status is stored before predictions are read, so a reply without a
				// predictions array still reports its status while addresses stay unset.
				result.detail = GeocodeStatus.parse( rootJson.getString("status"));
				JSONArray predictionArr = rootJson.getJSONArray("predictions");
				if(predictionArr != null && predictionArr.length() > 0){
					List<Address> addresses = new ArrayList<Address>();
					for(int i = 0; i < predictionArr.length(); i++){
						JSONObject predictionJson =  predictionArr.getJSONObject(i);
						Address address = new Address();
						// Each prediction's place_id goes into name, and its description, trimmed
						// by trimAfterThirdComma, goes into address.
						address.name = predictionJson.getString("place_id");
						address.address = AppUtils.trimAfterThirdComma(predictionJson.getString("description"));
						address.type = 0;
						addresses.add(address);
					}
					result.addresses = addresses;
				}
			}catch(JSONException e){
				// Unparseable data leaves the result partially filled
			}
		}
		return result;

	}

	@Override
	public AddressGroup search(String address) {
		AddressGroup androidDevResponse = null;

		try {
			String rawData = download(buildUrl(address), 6000);

			androidDevResponse = parseResponse(rawData);

		} catch (Exception e) {
			// Any failure yields no result
		}
		// Null means building the URL, downloading or parsing threw; empty or null data instead
		// yields an empty AddressGroup.
		return androidDevResponse;

	}



}
