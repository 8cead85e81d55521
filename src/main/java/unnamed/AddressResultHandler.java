/*
 * Handles the reply to an address lookup for the trip search view, working only through the fields
 * reached by mH.view. It first hides the progress indicator. A null reply shows a "not selected"
 * message. A reply whose address text is empty shows a "could not get address" message and reposts
 * the lookup task from a shifted location. Otherwise it shows the address, centres the map, swaps
 * the marker and calls onAddressResolved.
 */
package unnamed;

import android.text.TextUtils;

import com.peltafen.parcelable.Address;
import com.google.android.gms.maps.model.LatLng;

class AddressResultHandler implements ApiResponseCallback {
  final TripSearchHolder mH;



  AddressResultHandler(TripSearchHolder tripSearchHolder) {
    mH = tripSearchHolder;
  }

  @Override
  public <T> void onResult(int reqType, T address_res) {
    mH.view.activity.hideProgress();
    if(address_res == null) {
      mH.view.addressInput.setText(Integer.valueOf(R.string.manual_trip_alert_not_selected_address));
    } else {
      mH.view.tripInfo.selectedAddress = (Address)address_res;
      if (TextUtils.isEmpty(mH.view.tripInfo.selectedAddress.address)) {
        mH.view.addressInput.setText(Integer.valueOf(R.string.manual_trip_not_get_address));
        // Nudge the location slightly north and retry the address lookup
        AppConfig.getInstance().lastLatLng = new LatLng(AppConfig.getInstance().lastLatLng.latitude + 4.999999873689376e-05, AppConfig.getInstance().lastLatLng.longitude);
        // The lookup repeats through this post each time it returns an empty address, shifting the
        // latitude further on every pass.
        mH.view.mView.post(mH.view.addressLookupTask);
      } else {
        // Drops any lookup retry still queued, so it cannot overwrite the address that was just
        // resolved.
        mH.view.mView.removeCallbacks(mH.view.addressLookupTask);
        mH.view.addressInput.setText(mH.view.tripInfo.selectedAddress.address);
        mH.view.activity.carMap.centerOn(mH.view.tripInfo.selectedAddress.location);

        // The old marker is removed first, so the map keeps one marker for the selected address.
        if (mH.view.marker != null) {
          mH.view.marker.remove();
        }
        mH.view.marker = mH.view.activity.carMap.addMarker(mH.view.tripInfo.selectedAddress.location);
        mH.view.onAddressResolved();
      }
    }
  }
}
