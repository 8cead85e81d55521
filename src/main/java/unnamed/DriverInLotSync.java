/*
 * Asks the server for driver positions in the parking lot with a given code, and passes the
 * decoded list to the callback. requestDriversInLot sends a LotCodeRequest through startTask.
 * onResponse deserializes the reply into a MarkerListResponse, and getServiceInfo names the
 * DRIVER_IN_LOT endpoint.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Đẩy code lấy list vị trí driver trong bãi
 */
public class DriverInLotSync extends ServiceApiRequest {

    public DriverInLotSync(ApiResponseCallback callback) {
        super(callback);
    }

    public void requestDriversInLot(@NonNull String lotCode) {
        startTask(new LotCodeRequest(lotCode), 1);
    }

    @Override
    public void onResponse(byte[] responseData) {
        MarkerListResponse response = null;
        if (responseData != null) {
            response = Serializer.deserialize(new MarkerListResponse(), responseData);
        }
        // The result is always reported with id 0, and it is null when no bytes arrived.
        listener.onResult(0, response);
    }

    @Override
    public NamedItem getServiceInfo() {
        return ApiEndpoint.DRIVER_IN_LOT;
    }

    public static class LotCodeRequest {
        @FieldIndex
        public String code;

        public LotCodeRequest(String code) {
            this.code = code;
        }
    }

    public static class MarkerListResponse {
        @FieldIndex
        public SerializableList<LotMarker> items;
    }

    public static class LotMarker {
        @FieldIndex
        public String name;
        /**
         * The FieldIndex values set the serialized order (order, slots, position), which differs
         * from the order the fields are declared in.
         */
        @FieldIndex(index = 3)
        public LatLng position;
        @FieldIndex(index = 2)
        public int slots;
        @FieldIndex(index = 1)
        public int order = -1;
        // danh dau cho xe la xe trong bai
        public Marker marker;

        /**
         * Does nothing when no marker has been placed yet.
         */
        public void removeMarker() {
            if (marker != null) {
                marker.remove();
            }
        }
    }
}
