/*
 * Shows one trip history item in a dialog that also loads the trip's route segments to add a
 * distance and a one-way or two-way header. initContent binds the time, places and status and
 * wires the map and QR buttons. setupViews starts a TripDetailTask keyed by item.startPlace and
 * hides the payment section behind a progress bar. Every outcome of the task ends in
 * bindTripSummary, which adds the route details when segments arrived, reveals the section, hides
 * the progress bar and calls bindMoneySection. That method computes the total as the item's
 * amounts less the promotion and finishes with a PaymentStyle chosen from the service type.
 */
package com.peltafen.sdriver.history;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import androidx.core.content.ContextCompat;

import com.peltafen.sdriver.general.NavigationRouter;
import com.peltafen.sdriver.qrcode.QRCodeActivity;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.WebViewDialog;

import java.util.List;

import org.json.JSONException;

import unnamed.AppPreferences;
import unnamed.R;
import unnamed.AppUtils;
import unnamed.BaseDialogFragment;
import unnamed.SessionStore;
import unnamed.SettingManager;
import unnamed.ResultCallback;
import unnamed.DriverState;
import unnamed.TripDetailTask;
import unnamed.TripHistoryRequest;
import unnamed.UiUtils;
import unnamed.VehicleType;
import unnamed.LogUtils;

public class HistoryDetailDialogV2
        extends BaseDialogFragment {

    /**
     * Host activity; supplies strings, colours, the service type, dialog display and the QR screen
     * launch.
     */
    private HistoryActivity activity;
    /**
     * The trip being shown; item.startPlace keys both the detail request and the map URL.
     */
    private TripHistoryRequest.TripHistoryItem item;

    /**
     * Hides the payment section and header and shows the progress bar; bindTripSummary later
     * reverses both once the task reports back.
     */
    private void loadTripDetails(View rootView) {
        new TripDetailTask(new TripLoadCallback()).start(new TripDetailTask.Params(item.startPlace));

        UiUtils.hideViews(rootView.findViewById(R.id.history_payment_detail_layout),
                rootView.findViewById(R.id.history_detail_total_money_header));
        // hien thi loading tong tien va chi tiet lo trinh
        UiUtils.showView(rootView.findViewById(R.id.history_detail_progress_bar));
    }

    /**
     * Maps every task outcome to exactly one bindTripSummary call, so the progress bar gives way
     * to the payment section even when loading fails.
     */
    private class TripLoadCallback
            implements ResultCallback<TripDetailTask.Result> {
        @Override
        public void onResult(int task, TripDetailTask.Result result) {
            // Stays null unless parsing succeeds; a null result or empty JSON skips parsing
            // altogether.
            List<DriverState.TripSegment> listSegments = null;
            if (result != null && !TextUtils.isEmpty(result.json)) {
                // A JSONException is only logged; listSegments stays null and the summary binds
                // without segments.
                try {
                    listSegments = ((DriverState.TripRecord) null).parseSegments(result.json);
                } catch (JSONException e) {
                    LogUtils.logDebug("HistoryDetailDialog parseJson: " + e);
                }
                // An empty list is handled exactly like no list.
                if (listSegments != null && !listSegments.isEmpty()) {
                    bindTripSummary(rootView, listSegments);
                } else {
                    bindTripSummary(rootView, null);
                }
            } else {
                bindTripSummary(rootView, null);
            }
        }

        /**
         * A failure binds the money section the same way as a missing result, without route
         * details.
         */
        @Override
        public void onFailed(int task, Throwable e) {
            bindTripSummary(rootView, null);
        }

        /**
         * Nothing else to do, since onResult and onFailed already finish the view.
         */
        @Override
        public void onCompleted(int task) {
        }
    }

    /**
     * With segments, shows the header and distance; with null or an empty list those views are
     * left as they were, and only the section, progress bar and money are updated.
     */
    private void bindTripSummary(View rootView, List<DriverState.TripSegment> segs) {
        if (!AppUtils.isEmptyList(segs)) {
            // The distance comes from the last segment in list order, not from the largest end
            // distance.
            DriverState.TripSegment lastSeg = segs.get(segs.size() - 1);

            // Indexes segments by id; with duplicate ids the later segment wins, and only the
            // presence of id 2 is checked.
            SimpleArrayMap<Integer, DriverState.TripSegment> byId = new ArrayMap<>();
            for (DriverState.TripSegment seg : segs) {
                byId.put(seg.getSegmentId(), seg);
            }

            TextView tvHeader = rootView.findViewById(R.id.history_detail_total_money_header);
            UiUtils.showView(tvHeader);
            // Any segment with id 2 selects the two-way header; otherwise the one-way header is
            // used.
            if (byId.get(2) != null) {
                tvHeader.setText(R.string.history_money_detail_header_twoway);
            } else {
                tvHeader.setText(R.string.history_money_detail_header_oneway);
            }
            UiUtils.showView(rootView.findViewById(R.id.history_detail_distance_layout));
            // End distance divided by 1000; for example, 12500 becomes 12.5 for the distance value
            // string.
            float totalDistance = lastSeg.getEndDistance() / 1000f;
            ((ExtendedTextView) rootView.findViewById(R.id.history_detail_distance))
                    .setText(activity.getString(R.string.history_detail_distance_value,
                            AppUtils.formatNumber(totalDistance)));
        }
        //hien thi layout chua tong tien va chi tiet lo trinh
        UiUtils.showView(rootView.findViewById(R.id.history_payment_detail_layout));
        //hide loading tong tien va chi tiet lo trinh
        UiUtils.hideView(rootView.findViewById(R.id.history_detail_progress_bar));
        // Reached on every path, so the amounts are bound even when no segments arrived.
        bindMoneySection(rootView);
    }

    /**
     * The total shown is the three amount rows minus the parsed promotion, never below zero.
     */
    private void bindMoneySection(View rootView) {
        ((ExtendedTextView) rootView.findViewById(R.id.history_detail_trip_money)).setValue(
                activity.getString(R.string.history_money_detail_format, AppUtils.formatNumber(item.distance)));

        ((ExtendedTextView) rootView.findViewById(R.id.history_detail_wait_money)).setValue(
                activity.getString(R.string.history_money_detail_format, AppUtils.formatNumber(item.duration)));

        ((ExtendedTextView) rootView.findViewById(R.id.history_detail_add_money)).setValue(
                activity.getString(R.string.history_money_detail_format, AppUtils.formatNumber(item.points)));

        ExtendedTextView tvTotal = rootView.findViewById(R.id.history_detail_total_money);

        float sumPrices = item.distance + item.duration + item.points;
        // For example, 30000 + 5000 + 0 with a note of "40000" gives -5000, which is clamped to 0
        // below.
        float minusDiscount = sumPrices - AppUtils.parseFloatSafe(item.note);

        if (minusDiscount < 0) {
            minusDiscount = 0;
        }

        tvTotal.setText(activity.getString(R.string.history_money_detail_format, AppUtils.formatNumber(minusDiscount)));

        // The promotion row and divider hide when the parsed note is zero or less.
        if (AppUtils.parseFloatSafe(item.note) <= 0) {
            UiUtils.hideViews(rootView.findViewById(R.id.history_detail_promotion_money_new_layout),
                    rootView.findViewById(R.id.history_detail_promotion_money_new_divider));

        } else {
            ((ExtendedTextView) rootView.findViewById(R.id.history_detail_promotion_money_new)).setValue(
                    activity.getString(R.string.history_money_detail_format, AppUtils.formatNumber(AppUtils.parseFloatSafe(item.note))));
        }

        // Applied after the values, so the style makes the final visibility decision for the
        // section and rows.
        PaymentStyle style = createPaymentStyle();
        style.applyPaymentStyle(rootView);
    }

    /**
     * On tap, fills the history_detail_trip_url string with the server address and item.startPlace
     * and opens it in a web view dialog.
     */
    private void bindMapButton(View rootView) {
        rootView.findViewById(R.id.help_detail_trip_on_map)
                .setOnClickListener(v -> {
                    String tripUrl = activity.getString(R.string.history_detail_trip_url,
                            AppPreferences.getServerAddress(), item.startPlace);
                    activity.showDialog(WebViewDialog.newInstance(R.string.history_detail_on_map_title, tripUrl));
                });
    }

    /**
     * The button is looked up before the setting check; with ENABLE_QRCODE off it keeps its layout
     * visibility and gets no listener.
     */
    private void bindQrCodeButton(View rootView) {
        View qrButton = rootView.findViewById(R.id.history_detail_dialog_fragment_v2_qrcode);
        if (!SettingManager.getSettingBoolean("ENABLE_QRCODE")) {
            return;
        }

        qrButton.setVisibility(View.VISIBLE);
        qrButton.setOnClickListener(v -> {
            // Computed at tap time with the same formula as the total row and clamped at zero.
            float transAmount = item.distance + item.duration + item.points - AppUtils.parseFloatSafe(item.note);
            if (transAmount < 0) {
                transAmount = 0;
            }
            QRCodeActivity.QRCodeTransfers transfers = new QRCodeActivity.QRCodeTransfers();
            // The int cast drops the fraction; for example, 12345.9 becomes 12345.
            transfers.amount = (int) transAmount;
            NavigationRouter.openQRCode(activity, transfers);
        });
    }

    /**
     * Final visibility pass over the money section, run at the end of bindMoneySection.
     */
    private interface PaymentStyle {
        void applyPaymentStyle(View view);
    }

    /**
     * Used for every non-TAXI service type: shows the payment layout and header regardless of the
     * amounts.
     */
    private class DefaultPaymentStyle
            implements PaymentStyle {
        @Override
        public void applyPaymentStyle(View view) {
            UiUtils.showViews(view.findViewById(R.id.history_payment_detail_layout),
                    view.findViewById(R.id.history_detail_total_money_header));
        }
    }

    /**
     * TAXI rules: hides rows with amounts of zero or less, and the whole section when the combined
     * figure is zero or less.
     */
    private class TaxiPaymentStyle
            implements PaymentStyle {
        @Override
        public void applyPaymentStyle(View view) {
            float sumPrices = item.distance + item.duration + item.points;
            float minusDiscount = sumPrices - AppUtils.parseFloatSafe(item.note);
            if (minusDiscount < 0) {
                minusDiscount = 0;
            }
            // Adds the clamped total and the promotion to the three amounts; all zeros with a note
            // of "0" give 0 and hide the section, while a positive promotion on its own keeps it
            // shown.
            if (sumPrices + minusDiscount + AppUtils.parseFloatSafe(item.note) <= 0) {
                UiUtils.hideViews(view.findViewById(R.id.history_payment_detail_layout),
                        view.findViewById(R.id.history_detail_total_money_header));
            } else {
                UiUtils.showViews(view.findViewById(R.id.history_payment_detail_layout),
                        view.findViewById(R.id.history_detail_total_money_header));
            }

            // Rows are only hidden here, never re-shown, so a row with a positive amount keeps the
            // layout's own visibility.
            if (item.distance <= 0) {
                UiUtils.hideViews(view.findViewById(R.id.history_detail_trip_money_layout),
                        view.findViewById(R.id.history_detail_trip_money_divider));
            }

            if (item.duration <= 0) {
                UiUtils.hideViews(view.findViewById(R.id.history_detail_wait_money_layout),
                        view.findViewById(R.id.history_detail_wait_money_divider));
            }

            if (item.points <= 0) {
                UiUtils.hideViews(view.findViewById(R.id.history_detail_add_money_layout),
                        view.findViewById(R.id.history_detail_add_money_divider));
            }

            // The total row hides when the three amounts plus the clamped total come to zero or
            // less; for example, three zeros with any promotion give 0.
            if (item.distance + item.duration + item.points + minusDiscount <= 0) {
                UiUtils.hideView(view.findViewById(R.id.history_detail_total_money_layout));
            }
        }
    }

    /**
     * TAXI picks TaxiPaymentStyle and anything else DefaultPaymentStyle, with a fresh instance on
     * each call.
     */
    private PaymentStyle createPaymentStyle() {
        if (activity.getServiceType() == VehicleType.TAXI) {
            return new TaxiPaymentStyle();
        }
        return new DefaultPaymentStyle();
    }

    @Override
    protected void initContent(View rootView) {
        // Returns without binding and leaves closing to setupViews; otherwise the time below is
        // item.timestamp times 1000 minus SessionStore's delta, and the 1000L keeps that product
        // in long arithmetic.
        if (item == null) {
            return;
        }
        ((ExtendedTextView) rootView.findViewById(R.id.history_detail_time))
                .setText(AppUtils.formatDateTimeCompact(item.timestamp * 1000L - SessionStore.getDeltaTime()));
        ((ExtendedTextView) rootView.findViewById(R.id.history_detail_address_from))
                .setText(item.endPlace);

        // With no second text, the whole row is hidden rather than left blank.
        if (!TextUtils.isEmpty(item.driverName)) {
            ((ExtendedTextView) rootView.findViewById(R.id.history_detail_address_to))
                    .setText(item.driverName);
        } else {
            UiUtils.hideView(rootView.findViewById(R.id.help_detail_layout_address_to));
        }

        // A null status skips the colouring and the payment hiding and shows item.plate as the
        // status text.
        TripHistoryRequest.TripHistoryItem.TripStatus state = TripHistoryRequest.TripHistoryItem.TripStatus.fromOrdinal(item.status);

        TextView tvStatus = rootView.findViewById(R.id.history_detail_status);
        if (state != null) {
            tvStatus.setTextColor(ContextCompat.getColor(activity, state.getDetailResId()));
            // A cancelled trip shows the status's fixed label and moves item.plate into the reason
            // row, revealed only when that text is non-empty.
            if (state == TripHistoryRequest.TripHistoryItem.TripStatus.CANCEL) {
                tvStatus.setText(activity.getString(state.getLabelResId()));
                if (!TextUtils.isEmpty(item.plate)) {
                    UiUtils.showView(rootView.findViewById(R.id.history_detail_reason_contain));
                    ((ExtendedTextView) rootView.findViewById(R.id.history_detail_reason)).setText(item.plate);
                }
            } else {
                tvStatus.setText(item.plate);
            }

            //hide layout chua tong tien va chi tiet lo trinh
            if (state != TripHistoryRequest.TripHistoryItem.TripStatus.DONE) {
                // Any status other than DONE hides the payment layout and header at this point.
                UiUtils.hideViews(rootView.findViewById(R.id.history_payment_detail_layout),
                        rootView.findViewById(R.id.history_detail_total_money_header));
            }
        } else {
            tvStatus.setText(item.plate);
        }

        // The map button is wired for every status; the QR button is wired only when the setting
        // allows it.
        bindMapButton(rootView);
        bindQrCodeButton(rootView);
    }

    @Override
    public void setupViews(View view) {
        // Without an item there is nothing to load; dismissing with state loss allowed avoids an
        // exception if state was already saved.
        if (item == null) {
            dismissAllowingStateLoss();
            return;
        }
        // Starts the detail request; the money section is bound only once the request reports
        // back.
        loadTripDetails(view);
    }

    /**
     * activity and item are plain fields, not arguments. This is the only place they are set, so a
     * dialog recreated by the system has no item and closes.
     */
    public static HistoryDetailDialogV2 newInstance(HistoryActivity activity, TripHistoryRequest.TripHistoryItem item) {
        HistoryDetailDialogV2 dialog = new HistoryDetailDialogV2();
        dialog.activity = activity;
        dialog.item = item;
        // The v2 layout must contain the progress bar, distance, map button and QR button ids that
        // this class looks up.
        dialog.setArguments(BaseDialogFragment.createArgs(R.string.history_detail_fragment_title,
                R.layout.history_detail_dialog_fragment_v2, true));
        return dialog;
    }
}
