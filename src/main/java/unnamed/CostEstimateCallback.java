/*
 * Handles the answer to a route request for the cost estimate widget. It hides the loading
 * indicator and stops if the view is destroyed. When no route came back it resets the sub header;
 * otherwise it turns the RouteInfo into a driver-initiated estimate, stores it on the trip,
 * redraws the route and shows the price.
 */
package unnamed;

import android.view.View;

import com.peltafen.base.map.RouteInfo;

class CostEstimateCallback implements ApiResponseCallback {
    final CostEstimateView owner;

    CostEstimateCallback(CostEstimateView owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int status, Object result) {
        // Hidden before the destroyed check, so the indicator is cleared even when the view is
        // already gone.
        this.owner.loadingIndicator.hide();
        if (this.owner.isDestroyed()) return;

        this.owner.subHeader.setVisibility(View.VISIBLE);

        if (result == null) {
            this.owner.resetSubHeader(this.owner.subHeader);
            return;
        }
        // Removes any click handler the sub header had before the priced text is shown.
        this.owner.subHeader.setOnClickListener(null);
        this.owner.subHeader.setSubHeader(R.string.widget_cost_estimate_sub_header_from_driver);
        RouteInfo route = (RouteInfo) result;
        DriverState.RouteEstimate estimate = new DriverState.RouteEstimate(DriverState.Initiator.DRIVER.ordinal());
        estimate.distance = (float) route.distanceMeters;
        estimate.polyline = route.encodedPath;
        estimate.minPrice = -1.0F;
        estimate.maxPrice = estimate.computePriceFor(route.strokeWidth, 0);
        this.owner.trip.setEstimate(estimate);
        // Route points are read back from the trip only after the new estimate has been set on it.
        this.owner.routeRenderer.setRoutePoints(this.owner.trip.getRoutePoints());
        this.owner.subHeader.setSubHeader(estimate.maxPrice);
    }
}
