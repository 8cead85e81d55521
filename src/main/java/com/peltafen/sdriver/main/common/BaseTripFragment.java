/*
 * Base for trip screens on the map: it gets the activity's current trip and uses it to fill the
 * shared widgets, such as price rows, prompt notes, trip status and from/to address rows.
 * isAllowProcessContent calls prepareState and then stores the MainActivity and its DriverState in
 * public fields, and the bind helpers read those fields, so it must have run before they are used.
 * onPreViewReady makes the fragment the activity's back-press handler. Most bind helpers look up a
 * view by id, show or hide it depending on the trip state, and return it so callers can adjust it
 * further.
 */
package com.peltafen.sdriver.main.common;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.StringRes;

import com.peltafen.base.base.BackPressHandler;
import com.peltafen.sdriver.general.MapWidgetHandler;
import com.peltafen.sdriver.main.BaseMapFragment;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.FromAddressLayout;
import com.peltafen.widget.PriceLayout;
import com.peltafen.widget.ToAddressLayout;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.TripBooking;
import unnamed.DriverState;
import unnamed.NewTripHandler;
import unnamed.R;
import unnamed.TripInfo;
import unnamed.UiUtils;

public abstract class BaseTripFragment extends BaseMapFragment implements BackPressHandler {

    /**
     * Set in isAllowProcessContent from getActivity(), and null until then.
     */
    public MainActivity mainActivity;
    /**
     * The activity's current trip, fetched after prepareState; the bind helpers read price, role,
     * addresses and distance from it.
     */
    public DriverState tripState;

    protected boolean isTripAlertEnabled() {
        return mainActivity.getBooleanRes(R.bool.ENABLE_ALERT_USER_TRIP);
    }

    /**
     * Always hides the layout first, then shows it only when confirmPrice is true and the trip has
     * estimates enabled; for example, confirmPrice false returns it hidden without reading
     * tripState. The view must exist under mView because it is used without a null check.
     */
    protected PriceLayout bindPriceLayout(@IdRes int viewId, boolean confirmPrice) {
        PriceLayout ping = mView.findViewById(viewId);
        ping.setVisibility(View.GONE);
        if (!confirmPrice) {
            return ping;
        }

        boolean enabled = tripState.isEstimateEnabled();
        if (enabled) {
            ping.setIconWithTint(R.drawable.ic_estimation_large, R.color.marker_start);
            ping.setLabelText(R.string.widget_ping_money);
            // The price is formatted with AppUtils.formatNumber and then put into the
            // widget_ping_money_value string resource.
            String formattedValue = mainActivity.getString(R.string.widget_ping_money_value, AppUtils.formatNumber(tripState.price));
            ping.setValueText(formattedValue);
            ping.setVisibility(View.VISIBLE);
        }

        return ping;
    }

    /**
     * Returns false while no trip state is loaded, so callers can pass any id before
     * isAllowProcessContent has run.
     */
    public boolean checkTripFlag(String tripId) {
        return tripState != null && tripState.isSameTripId(tripId);
    }

    public DriverState getTripState() {
        return tripState;
    }

    /**
     * Returns null when the id is not under parentView; otherwise shows the note with the trip's
     * prompt content, or hides it when that content is null or empty.
     */
    protected ExtendedTextView bindTextView(View parentView, @IdRes int viewId) {
        ExtendedTextView note = parentView.findViewById(viewId);
        if (note == null) {
            return null;
        }

        if (!TextUtils.isEmpty(tripState.getPromptInfo().content)) {
            note.setText(tripState.getPromptInfo().content);
            UiUtils.showView(note);
        } else {
            UiUtils.hideView(note);
        }
        return note;
    }

    /**
     * Overrides must call through (CallSuper), or the back-press handler registration below is
     * skipped.
     */
    @Override
    @CallSuper
    public void onPreViewReady(View view) {
        super.onPreViewReady(view);
        // override back pressed event
        mainActivity.setBackPressHandler(this);
    }

    /**
     * Sets user trip status
     *
     * @param statusRes provided status resource
     * @param viewId    related view id
     * @return view reference
     */
    protected TextView bindTripStatus(@StringRes int statusRes, @IdRes int viewId) {
        // Returns null without touching any view when the ENABLE_ALERT_USER_TRIP resource is
        // false, and also when the id is not in mView.
        if (!isTripAlertEnabled()) {
            return null;
        }

        TextView subheaderView = mView.findViewById(viewId);
        if (subheaderView == null) {
            return null;
        }

        // Only the USER role sees the status text; any other role gets the view hidden but still
        // returned.
        if (tripState.role == TripBooking.TripRole.USER) {
            subheaderView.setVisibility(View.VISIBLE);
            subheaderView.setText(statusRes);
        } else {
            subheaderView.setVisibility(View.GONE);
        }

        return subheaderView;
    }

    /**
     * Ids that are not in mView are ignored.
     */
    protected void hideView(@IdRes int viewId) {
        View view = mView.findViewById(viewId);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Only the fixed-price calculation type makes bindPriceLayout show the estimate; any other
     * type returns the layout hidden.
     */
    protected PriceLayout bindFixedPriceLayout(@IdRes int viewId) {
        boolean fixedPrice = tripState.getCalcType() == TripBooking.CalcType.CAR_CALC_FIX_PRICE;
        return bindPriceLayout(viewId, fixedPrice);
    }

    protected void bindSalePrice(@IdRes int viewId) {
        View view = mView.findViewById(viewId);
        if (view == null) {
            return;
        }

        // The cast assumes the id points at a PriceLayout; any other view type throws
        // ClassCastException here.
        PriceLayout ping = (PriceLayout) view;
        String price = tripState.getSalePrice();
        // A null or empty sale price hides the row rather than showing a blank value.
        if (TextUtils.isEmpty(price)) {
            UiUtils.hideView(ping);
        } else {
            ping.setIconWithTint(R.drawable.ic_sale, R.color.passenger_sale_off);
            ping.setLabelText(R.string.trip_confirm_price_value);
            ping.setValueText(price);
            UiUtils.showView(ping);
        }
    }

    @Override
    public boolean isAllowProcessContent() {
        // Sets the two fields the bind helpers depend on, calling prepareState before getTrip
        // reads the trip, and always returns true.
        mainActivity = (MainActivity) getActivity();
        mainActivity.prepareState();
        tripState = mainActivity.getTrip();
        return true;
    }

    /**
     * The body is empty, so once onPreViewReady registers this fragment the handler does nothing
     * unless a subclass overrides it.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Reuses the from-address row to show the recommended distance: the location part is hidden,
     * the title is replaced and the address line holds only the formatted distance. Returns null
     * when the id is absent.
     */
    protected FromAddressLayout bindFromAddress(View parent, @IdRes int viewId) {
        FromAddressLayout fromAddress = parent.findViewById(viewId);
        if (fromAddress == null) {
            return null;
        }

        fromAddress.setLocationVisibility(View.GONE);
        fromAddress.nameText.setText(R.string.trip_confirm_recommend_distance_title);
        fromAddress.setVisibility(View.VISIBLE);

        fromAddress.getAddressView().setText(formatDistance(tripState.distance));
        return fromAddress;
    }

    /** The address rows offer directions once a map helper is there to show them. */
    protected boolean isNavigationEnabled() {
        return mapHelper != null;
    }

    /**
     * Unlike bindFromAddress, this needs the view to exist, since it is used without a null check.
     * initStartAddress gets the driver user and AppConfig's lastLatLng, and it is called before
     * tripState.fromAddress is read for the text.
     */
    protected FromAddressLayout bindFromAddressWithClick(View parent, @IdRes int viewId) {
        FromAddressLayout fromAddress = parent.findViewById(viewId);
        fromAddress.setOnClickListener(v -> {
            // mapHelper is read when the row is tapped, not when it is bound, so a helper set
            // later is still used, and a null helper makes the tap do nothing.
            MapWidgetHandler handler = mapHelper;
            if (handler != null) {
                handler.bindView(mView);
            }
        });
        tripState.initStartAddress(mainActivity, mainActivity.getDriverUser(), AppConfig.getInstance().lastLatLng);
        fromAddress.setVisibility(View.VISIBLE);
        // Combines the start address and the formatted distance through the address_distance
        // string resource.
        fromAddress.getAddressView().setText(mainActivity.getString(R.string.address_distance, tripState.fromAddress.address, formatDistance(tripState.distance)));

        // Without a map helper, the location text keeps whatever the layout already held.
        if (isNavigationEnabled()) {
            fromAddress.locationTextView.setValue(R.string.get_direction);
        }
        return fromAddress;
    }

    /**
     * The view must exist. When the trip has no destination the row is hidden, but its subheader
     * is still set on the hidden row.
     */
    protected ToAddressLayout bindToAddress(View parent, @IdRes int viewId) {
        ToAddressLayout toAddress = parent.findViewById(viewId);
        if (tripState.hasToAddress()) {
            toAddress.setVisibility(View.VISIBLE);
            toAddress.getAddressView().setText(tripState.toAddress.address);
        } else {
            toAddress.setVisibility(View.GONE);
            toAddress.setSubheader(R.string.trip_finish_to_address_subheader);
        }
        return toAddress;
    }

    /**
     * Same click and start-address setup as bindFromAddressWithClick, but the row is made visible,
     * showing only the start address, just when the trip also has a destination; otherwise its
     * visibility is left as it was.
     */
    protected FromAddressLayout bindFromAddressClickable(View parent, @IdRes int viewId) {
        FromAddressLayout fromAddress = parent.findViewById(viewId);
        fromAddress.setOnClickListener(v -> {
            MapWidgetHandler handler = mapHelper;
            if (handler != null) {
                handler.bindView(mView);
            }
        });
        tripState.initStartAddress(mainActivity, mainActivity.getDriverUser(), AppConfig.getInstance().lastLatLng);
        if (tripState.hasToAddress()) {
            fromAddress.setVisibility(View.VISIBLE);
            fromAddress.getAddressView().setText(tripState.fromAddress.address);
        }

        if (isNavigationEnabled()) {
            fromAddress.locationTextView.setValue(R.string.get_direction);
        }
        return fromAddress;
    }

    /**
     * Delegates to NewTripHandler with the activity as context, so mainActivity must already be
     * set.
     */
    protected String formatDistance(float distance) {
        return NewTripHandler.formatDistance(mainActivity, distance);
    }
}
