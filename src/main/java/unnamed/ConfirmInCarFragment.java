/*
 * Confirmation fragment for the in-car step. On top of the base layout, it may also show the
 * destination row and the fixed price, depending on two boolean resources.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

/**
 * xác nhận trong xe
 *
 */
public class ConfirmInCarFragment extends Updater {
    /**
     * Arguments go through Updater.createArguments with this fragment's layout, so the base class
     * can read them back.
     */
    public static ConfirmInCarFragment newInstance(int id, boolean visible) {
        ConfirmInCarFragment fragment = new ConfirmInCarFragment();
        Bundle args = Updater.createArguments(R.layout.trip_confirm_layout_in_car, visible, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        // When this flag is on, the destination row is shown with the trip's destination.
        if (activity.getBooleanRes(R.bool.CAR_CONFIRM_ENABLE_TO_ADDRESS)) {
            bindToAddress(view, R.id.ConfirmFragment_to_layout);
        }
        // The price view is made visible before it is bound, because it may be hidden in the
        // layout.
        if (activity.getBooleanRes(R.bool.CAR_CONFIRM_ENABLE_PRICE)) {
            view.findViewById(R.id.ConfirmFragment_price).setVisibility(View.VISIBLE);
            bindFixedPriceLayout(R.id.ConfirmFragment_price);
        }
    }
}
