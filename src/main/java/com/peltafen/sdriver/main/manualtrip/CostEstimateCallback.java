/*
 * Turns the route lookup started by requestCostEstimate into a price on the fragment's cost
 * widget, its stored estimate and its drawn route. A null result or a non-positive strokeWidth
 * falls back to bindCostEstimate, which shows an error and makes a tap on the widget retry.
 */
package com.peltafen.sdriver.main.manualtrip;

import android.view.View;

import com.peltafen.base.map.RouteInfo;

import unnamed.DriverState;
import unnamed.R;
import unnamed.ApiResponseCallback;

class CostEstimateCallback implements ApiResponseCallback {

	final ManualTripFragment fragment;

	CostEstimateCallback(ManualTripFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResult(int resultCode, Object result) {
		fragment.activity.hideProgress();
		// Stops before the widget is touched while isChildAttached reports true.
		if (fragment.isChildAttached())
			return;
		fragment.costEstimate.setVisibility(View.VISIBLE);
		if (result == null) {
			fragment.bindCostEstimate(fragment.costEstimate);
			return;
		}
		// Removes any tap-to-retry listener that an earlier failure set through bindCostEstimate.
		fragment.costEstimate.setOnClickListener(null);
		fragment.costEstimate.setHeader(R.string.widget_cost_estimate_sub_header_from_driver);
		RouteInfo route = (RouteInfo) result;
		if (route.strokeWidth <= 0) {
			fragment.bindCostEstimate(fragment.costEstimate);
			return;
		}
		DriverState.RouteEstimate estimate =
				new DriverState.RouteEstimate(DriverState.Initiator.DRIVER.ordinal());
		estimate.distance = (float) route.distanceMeters;
		estimate.polyline = route.encodedPath;
		// Only the upper price is computed: strokeWidth scaled by the configured percentFactor.
		// minPrice is fixed at -1.
		estimate.minPrice = -1;
		estimate.maxPrice = estimate.computePriceFor(route.strokeWidth,
				fragment.appConfig.percentFactor);
		fragment.tempTrip.setEstimate(estimate);
		fragment.routeDrawer.showPolyline(fragment.tempTrip.getRoutePoints());
		fragment.costEstimate.setValue(estimate.maxPrice);
	}
}
