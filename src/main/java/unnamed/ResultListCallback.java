/*
 * Handles the vehicle-list response for a debug fragment. A failed request, or a missing or empty
 * list, shows a toast and leaves the fragment through onBackPressed. A non-empty list is shown in
 * the ListView through the fragment's VehicleAdapter. onCompleted dismisses the activity's
 * dialogs.
 */
package unnamed;

import android.widget.ListView;

import java.util.List;

class ResultListCallback extends BaseCallback<GetAllVehiclesRequest.VehicleListResponse> {
    final ListView listView;
    final DebugVehicleOnlineFragment owner;

    ResultListCallback(DebugVehicleOnlineFragment owner, ListView listView) {
        this.owner = owner;
        this.listView = listView;
    }

    @Override
    public void onCompleted(int requestCode) {
        owner.activity33.dismissAllDialogs();
    }

    @Override
    public void onResult(int requestCode, GetAllVehiclesRequest.VehicleListResponse rawResponse) {
        List<GetAllVehiclesRequest.VehicleInfo> info = rawResponse.vehicles;
        // A null or empty list is handled exactly like a failed request, so an empty list is never
        // shown.
        if (info == null || info.size() == 0) {
            Toaster.show(owner.activity33, "Không lấy được dữ liệu");
            owner.onBackPressed();
            return;
        }
        // VehicleAdapter is an inner class, so it is created on the owning fragment.
        DebugVehicleOnlineFragment.VehicleAdapter adapter = owner.new VehicleAdapter(owner.activity33, rawResponse.vehicles);
        listView.setAdapter(adapter);
    }

    @Override
    public void onFailed(int requestCode, Throwable th) {
        Toaster.show(owner.activity33, "Không lấy được dữ liệu");
        owner.onBackPressed();
    }

}
