/*
 * Item-click handler for the vehicle list: it shows a progress dialog, then requests a route
 * between two fixed points using the clicked vehicle's type and the driver's operator id. The
 * result goes to a PriceDisplayCallback that receives this listener and the vehicle.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.google.android.gms.maps.model.LatLng;

class PriceEstimateItemClickListener implements AdapterView.OnItemClickListener {
	final VehicleListFragment owner;
	final SettingManager.EstimateCostConfig session;
	PriceEstimateItemClickListener(VehicleListFragment owner, SettingManager.EstimateCostConfig session) {
		super();
		this.owner = owner;
		this.session = session;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast means the adapter must hold VehicleInfo items.
		final VehicleInfo vehicle = (VehicleInfo) parent.getItemAtPosition(position);
		// Both points are constants, so every click estimates the same route and only the vehicle
		// type changes.
		final LatLng begin = new LatLng(20.973970, 105.840824);
		final LatLng end = new LatLng(21.034211, 105.797343);
		// The progress text lists both coordinate pairs.
		final String message = MiscUtil.newBuilder("Đang ước lượng giá theo loại xe từ [")
								.append(begin.latitude).append(", ").append(begin.longitude)
								.append("] đến [")
								.append(end.latitude).append(", ").append(end.longitude).append("]")
								.toString();
		DialogHelper.showProgress(owner.activity, message);
		RouteRequest rocket = new RouteRequest();
		// Only the vehicle type comes from the clicked item (field 3 of the request); field 2 is the
		// driver's company, as in the other route requests.
		rocket.setStartPoint(begin).setEndPoint(end).setTimeout(vehicle.vehicleType)
				.setMaxResults(owner.activity.getDriverUser().operatorInfo.id)
				.setRouteOption(RouteRequest.RouteOption.BOTH_ESTIMATE_DIRECTION.ordinal());
		// The callback keeps the clicked vehicle so the result can be matched to it.
		ShortestRouteTask task = new ShortestRouteTask(new PriceDisplayCallback(this, vehicle));
		task.request(rocket);
	}
}
