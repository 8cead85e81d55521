/*
 * Shows one trip history item in a dialog: its time, places and status, a breakdown of money
 * amounts and, when enabled, a QR code. initContent fills the text fields and the status, then
 * calls bindMoneyFields. bindMoneyFields fills each amount row and ends by handing the view to a
 * PaymentStyle picked from the activity's service type. setupViews separately draws the QR code
 * from item.fare. Both entry points read the activity and item fields and stop early when item is
 * null; setupViews also dismisses the dialog in that case.
 */
package com.peltafen.sdriver.history;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peltafen.sdriver.general.NavigationRouter;
import com.peltafen.sdriver.qrcode.QRCodeActivity;
import com.peltafen.widget.ExtendedTextView;

import unnamed.R;
import unnamed.AppUtils;
import unnamed.BaseDialogFragment;
import unnamed.SessionStore;
import unnamed.SettingManager;
import unnamed.TripHistoryRequest;
import unnamed.UiUtils;
import unnamed.User;
import unnamed.VehicleType;

/**
 * Trip history detail dialog. activity and item are private and set only in newInstance, so the
 * dialog has to be created through it; one recreated by the system has no item and closes.
 */
public class HistoryDetailDialog
        extends BaseDialogFragment {

    /**
     * Host activity; supplies strings, colours, the user's options, the service type and the
     * launch point for the QR screen.
     */
    private HistoryActivity activity;
    /**
     * The trip being shown; every amount and text in the dialog is read from it.
     */
    private TripHistoryRequest.TripHistoryItem item;

    @Override
    public void setupViews(View view) {
        // A null item means newInstance did not set it, as after the system rebuilds the fragment;
        // dismissing with state loss allowed avoids an exception if state was already saved.
        if (item == null) {
            dismissAllowingStateLoss();
            return;
        }
        // item.fare is also the figure the total-money row shows, so the QR code and the total
        // carry the same amount.
        setupQrCode(view, item.fare);
    }

    /**
     * Final visibility pass over the money section, run at the end of bindMoneyFields;
     * createPaymentStyle picks one implementation per service-type case.
     */
    private interface PaymentStyle {
        void applyPaymentStyle(View view);
    }

    /**
     * Used for every service type except TAXI: shows the payment layout and its header whatever
     * the amounts are.
     */
    private class DefaultPaymentStyle implements PaymentStyle {
        @Override
        public void applyPaymentStyle(View view) {
            UiUtils.showViews(view.findViewById(R.id.history_payment_detail_layout),
                    view.findViewById(R.id.history_detail_total_money_header));
        }
    }

    /**
     * TAXI rules: hides each amount row whose value is zero or less, and the whole section when
     * the amounts add up to zero or less.
     */
    private class TaxiPaymentStyle implements PaymentStyle {
        @Override
        public void applyPaymentStyle(View view) {
            // The subtotal leaves out both the promotion parsed from item.note and item.seats.
            float subtotal = item.distance + item.duration + item.points + item.fare;

            // Adds the parsed promotion and item.seats to the subtotal; for example, all amounts 0
            // and a note of "0" give 0, so the layout and header are hidden, while any positive
            // sum shows them.
            if (AppUtils.parseFloatSafe(item.note) + subtotal + item.seats <= 0) {
                UiUtils.hideViews(view.findViewById(R.id.history_payment_detail_layout),
                        view.findViewById(R.id.history_detail_total_money_header));
            } else {
                UiUtils.showViews(view.findViewById(R.id.history_payment_detail_layout),
                        view.findViewById(R.id.history_detail_total_money_header));
            }

            // Rows are only hidden here, never re-shown, so a row with a positive amount keeps
            // whatever visibility the layout gave it.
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

            // Only the manual-money view is hidden; unlike the other rows, it has no separate
            // divider.
            if (item.seats <= 0) {
                UiUtils.hideViews(view.findViewById(R.id.history_detail_manual_money));
            }

            // This is the subtotal plus seats but without the promotion, so the total row hides
            // while the section stays visible when only the promotion is positive.
            if (item.distance + item.duration + item.points + item.fare + item.seats <= 0.0F) {
                UiUtils.hideView(view.findViewById(R.id.history_detail_total_money_layout));
            }
        }
    }

    /**
     * Draws a QR code into the logo image only when the ENABLE_QRCODE setting is on and the user's
     * options carry a non-empty vtpCode; otherwise the logo is left as the layout defines it.
     */
    private void setupQrCode(View rootView, int transAmount) {
        if (!SettingManager.getSettingBoolean("ENABLE_QRCODE")) {
            return;
        }
        ImageView iconLogo = rootView.findViewById(R.id.history_detail_icon_logo);
        QRCodeActivity.QRCodeTransferRequest qrdata = new QRCodeActivity.QRCodeTransferRequest();

        // A null options object is treated the same as a missing code: no QR code and no click
        // listener.
        User.UserOptions userOptions = activity.user.parseOptions();
        if (userOptions != null) {
            String vtpCode = userOptions.vtpCode;
            if (vtpCode != null && !vtpCode.isEmpty()) {
                qrdata.customerMobile = userOptions.vtpCode;
                qrdata.transAmount = transAmount;
                // Full-width, wrap-height params with centre gravity override the logo's own
                // layout sizing so the code image fits the row.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                iconLogo.setLayoutParams(params);

                // Rendered at 480 by 480 from qrdata, which carries both the vtpCode and the
                // amount.
                UiUtils.showQrCode(qrdata, iconLogo, 480, 480);
                // A tap opens the QR screen with a new transfer object holding only the amount;
                // the vtpCode is not passed along.
                iconLogo.setOnClickListener(v -> {
                    QRCodeActivity.QRCodeTransfers qrCodeTransfers = new QRCodeActivity.QRCodeTransfers();
                    qrCodeTransfers.amount = transAmount;
                    NavigationRouter.openQRCode(activity, qrCodeTransfers);
                });
            }
        }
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

        // When fromOrdinal gives null, the else branch skips the colouring and the payment hiding
        // and just shows item.plate as the status.
        TripHistoryRequest.TripHistoryItem.TripStatus state = TripHistoryRequest.TripHistoryItem.TripStatus.fromOrdinal(item.status);
        TextView tvStatus = rootView.findViewById(R.id.history_detail_status);
        if (state != null) {
            tvStatus.setTextColor(ContextCompat.getColor(activity, state.getDetailResId()));
            // A cancelled trip shows the status's fixed label and moves item.plate into the reason
            // row, which is revealed only when that text is non-empty.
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
                // Any status other than DONE hides the payment layout and header at this point,
                // before bindMoneyFields runs.
                UiUtils.hideViews(rootView.findViewById(R.id.history_payment_detail_layout),
                        rootView.findViewById(R.id.history_detail_total_money_header));
            }
        } else {
            tvStatus.setText(item.plate);
        }
        // Reached for every status, including a null one.
        bindMoneyFields(rootView);
    }


    /**
     * Fills each amount row with the shared money format; the promotion amount comes from parsing
     * item.note as a float.
     */
    private void bindMoneyFields(View view) {
        ((ExtendedTextView) view.findViewById(R.id.history_detail_trip_money)).setValue(
                activity.getString(R.string.history_money_detail_format, AppUtils.formatNumber(item.distance)));

        ((ExtendedTextView) view.findViewById(R.id.history_detail_wait_money)).setValue(
                activity.getString(R.string.history_money_detail_format, AppUtils.formatNumber(item.duration)));

        ((ExtendedTextView) view.findViewById(R.id.history_detail_add_money)).setValue(
                activity.getString(R.string.history_money_detail_format, AppUtils.formatNumber(item.points)));
        ExtendedTextView tvManual = view.findViewById(R.id.history_detail_manual_money);
        // The manual-money row depends only on the ENABLE_EDIT_PAYMENT_MONEY boolean resource
        // here; TaxiPaymentStyle may still hide it afterwards when seats is zero or less.
        if (activity.getBooleanRes(R.bool.ENABLE_EDIT_PAYMENT_MONEY)) {
            tvManual.setValue(activity.getString(R.string.history_money_detail_manual_money, AppUtils.formatNumber(item.seats)));
            UiUtils.showView(tvManual);
        } else {
            UiUtils.hideView(tvManual);
        }

        ((ExtendedTextView) view.findViewById(R.id.history_detail_total_money)).setText(
                activity.getString(R.string.history_money_detail_format, AppUtils.formatNumber(item.fare)));

        // A promotion of zero or less hides its row and divider; item.note is parsed once for this
        // check and again for the text.
        if (AppUtils.parseFloatSafe(item.note) <= 0) {
            UiUtils.hideViews(view.findViewById(R.id.history_detail_promotion_money_new_layout),
                    view.findViewById(R.id.history_detail_promotion_money_new_divider));
        } else {
            ((ExtendedTextView) view.findViewById(R.id.history_detail_promotion_money_new)).setValue(
                    activity.getString(R.string.history_money_detail_format, AppUtils.formatNumber(AppUtils.parseFloatSafe(item.note))));
        }

        // Runs last, so its visibility choices are made after all values are set.
        PaymentStyle style = createPaymentStyle();
        style.applyPaymentStyle(view);
    }

    /**
     * TAXI gets TaxiPaymentStyle and every other service type gets DefaultPaymentStyle; each call
     * makes a new instance.
     */
    private PaymentStyle createPaymentStyle() {
        if (activity.getServiceType() == VehicleType.TAXI) {
            return new TaxiPaymentStyle();
        }
        return new DefaultPaymentStyle();
    }

    public static HistoryDetailDialog newInstance(HistoryActivity activity, TripHistoryRequest.TripHistoryItem item) {
        HistoryDetailDialog dialog = new HistoryDetailDialog();
        dialog.activity = activity;
        dialog.item = item;
        // The arguments hold only the title and layout ids plus a flag; the trip itself is not
        // stored in them.
        dialog.setArguments(BaseDialogFragment.createArgs(R.string.history_detail_fragment_title,
                R.layout.history_detail_dialog_fragment, true));
        return dialog;
    }
}
