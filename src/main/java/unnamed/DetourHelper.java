package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.peltafen.parcelable.Address;

/**
 * The passenger's destination changed to a point on the map: asks the server for the address at
 * that point and hands it to the trip screen (null when there is none, and the screen falls back
 * to the route's end).
 */
public class DetourHelper implements ApiResponseCallback {
    private final PassengerFragment fragment;

    public DetourHelper(PassengerFragment fragment) {
        this.fragment = fragment;
    }

    public void showDetour(LatLng location) {
        DialogHelper.showProgress(fragment.mainActivity, Integer.valueOf(R.string.address_loadding));
        new AddressRequestCommand(this).requestAddress(0, location);
    }

    @Override
    public <T> void onResult(int requestCode, T data) {
        fragment.mainActivity.runOnUiThread(() -> fragment.applyToAddress((Address) data));
    }
}
