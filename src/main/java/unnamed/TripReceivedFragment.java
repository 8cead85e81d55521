/*
 * Trip-received screen built on ReceivedTripFragment. It chooses the map or non-map layout, hides
 * the destination and price panels when resource flags turn them off, always hides the keep-user
 * button, and installs a TripEventHandler. Back navigation depends on the trip type: blackbox
 * trips send a START BlackboxTripMessage and show a dialog from its result, while other trips go
 * back through the presenter.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.IdRes;

import com.peltafen.sdriver.main.BaseMapFragment;
import com.peltafen.sdriver.main.common.TripStatus;
import com.peltafen.widget.PriceLayout;
import com.peltafen.widget.ToAddressLayout;

public class TripReceivedFragment extends ReceivedTripFragment {
    public static TripReceivedFragment newInstance(boolean hasPreArrived, boolean isHasMapInCar) {
        TripReceivedFragment fragment = new TripReceivedFragment();
        fragment.setArguments(createArguments(hasPreArrived, isHasMapInCar));
        return fragment;
    }

    protected static Bundle createArguments(boolean hasPreArrived, boolean isHasMapInCar) {
        // Both branches pass the GOING status and the same -1 arguments; only the layout and the
        // trailing map-in-car flag differ.
        if (isHasMapInCar)
            return BaseMapFragment.createMapArguments(TripStatus.GOING.getId(), -1, R.layout.trip_received_layout_has_map_in_car, -1, hasPreArrived, true);
        else
            return BaseMapFragment.createMapArguments(TripStatus.GOING.getId(), -1, R.layout.trip_received_layout, -1, hasPreArrived, false);
    }


    @Override
    public boolean popBackStack() {
        // Blackbox trips need a start check before leaving. Returning false when the blackbox is
        // not ready leaves back handling to the caller. A check the box did not answer in time
        // says so; any other failed check is a trip id the meter does not hold.
        if (mainActivity.getTrip().getWayType() == WayType.BLACKBOX) {
            if (mainActivity.isBlackboxConnected()) {
                // startCheckAction wraps this converter in an ActionListener. Its only work is to
                // pick the dialog message, and it always returns true.
                startCheckAction(new Converter<AbstractRequest.ResultCode, Boolean>() {
                    @Override
                    public Boolean convert(AbstractRequest.ResultCode resultCode) {
                        mainActivity.showDialogInstance(new SimpleDialog(
                                resultCode == AbstractRequest.ResultCode.TIMEOUT
                                        ? R.string.blackbox_bluetooth_connection_time_out
                                        : R.string.blackbox_wrong_book_id_when_catch_user));
                        return true;
                    }
                });
                // The press is reported as handled at once, before the blackbox answers; the
                // outcome only appears through the dialog.
                return true;
            } else {
                return false;
            }
        } else {
            // Non-blackbox trips go back through the presenter, and the press is always reported
            // as handled.
            mainActivity.getPresenter().navigateBack(true);
            return true;
        }
    }

    @Override
    public void initEventHandler() {
        busEventHandler = new TripEventHandler(mainActivity);
    }

    @Override
    protected ToAddressLayout bindToAddress(View rootView, @IdRes int layoutId) {
        ToAddressLayout toAddressLayout = super.bindToAddress(rootView, layoutId);
        // A layout missing from this view is returned as null without touching any visibility.
        if (toAddressLayout == null)
            return toAddressLayout;
        if (!mainActivity.getBooleanRes(R.bool.CAR_RECV_ENABLE_TO_ADDRESS)) {
            toAddressLayout.setVisibility(View.GONE);
        } else {
            // With the flag on, the panel is only made visible when the trip has a destination;
            // otherwise its visibility is left as the parent set it.
            if (tripState.hasToAddress())
                toAddressLayout.setVisibility(View.VISIBLE);
        }
        return toAddressLayout;
    }

    @Override
    protected PriceLayout bindFixedPriceLayout(@IdRes int layoutRes) {
        // With prices disabled, the layout is only hidden and returned, and it is null when the
        // view has none. Otherwise bindPriceLayout is told the price is fixed only for
        // CAR_CALC_FIX_PRICE trips.
        if (!mainActivity.getBooleanRes(R.bool.CAR_RECV_ENABLE_PRICE)) {
            PriceLayout priceLayout = mView.findViewById(layoutRes);
            if (priceLayout != null) priceLayout.setVisibility(View.GONE);
            return priceLayout;
        } else {
            return bindPriceLayout(layoutRes, tripState.getCalcType() == TripBooking.CalcType.CAR_CALC_FIX_PRICE);
        }

    }

    @Override
    public boolean setupKeepUserButton(View view) {
        // The keep-user button is hidden whenever it exists, and true is returned either way.
        keepUserLayout = view.findViewById(R.id.ReceivedFragment_keep_user_layout);
        if (keepUserLayout != null)
            keepUserLayout.setVisibility(View.GONE);
        return true;
    }

    private void startCheckAction(Converter<AbstractRequest.ResultCode, Boolean> callback) {
        AbstractRequest action = new BlackboxTripMessage(BlackboxTripMessage.BlackboxTripState.START);

        // The listener holds this fragment and the callback, so the check's result is handled by
        // that listener rather than returned here.
        action.setListener(new ActionListener(this, callback));
        mainActivity.forwardToApp(action);
    }
}
