/*
 * Asks the address service for the street address at a map point and passes the result, with the
 * caller's request id, to the callback. requestAddress saves the point and the id, packs the point
 * and starts the task. onResponse builds an Address from the reply together with the saved point
 * and id, so a second request made before the reply overwrites the values that reply carries.
 */
package unnamed;

import com.peltafen.parcelable.Address;
import com.google.android.gms.maps.model.LatLng;

public class AddressRequestCommand extends ServiceApiRequest {
	private LatLng location;
	private ApiResponseCallback callback;
	private int requestId;

	public AddressRequestCommand(ApiResponseCallback callback) {
		this.callback = callback;
	}

	public void requestAddress(int requestId, LatLng location) {
		this.location = location;
		this.requestId = requestId;
		// The latitude and then the longitude are each cast to a 4-byte float, which fills exactly
		// the 8 bytes.
		PacketBuffer bb = PacketBuffer.allocate(8);
		bb.writeFloat((float) location.latitude);
		bb.writeFloat((float) location.longitude);
		super.startTask(bb.toTrimmedArray(), 1);
	}

	@Override
	public ApiEndpoint getServiceInfo() {
		return ApiEndpoint.GET_ADDRESS;
	}


	@Override
	public void onResponse(byte[] data) {
		// A null reply still reaches the callback, with a null address.
		Address address = null;
		if (data != null) {
			AddressResponse addressResp = Serializer.deserialize(AddressResponse.class, data);
			address = new Address();
			address.address =AppUtils.trimAfterThirdComma(addressResp.getAddress());
			address.location = location;
			// The screens show an address by its name; a looked-up point is named by its street.
			address.name = address.address;
		}
		callback.onResult(requestId, address);
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}
}
