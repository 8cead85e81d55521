/*
 * Shows a centred dialog for entering an amount of up to nine characters. The field is prefilled
 * from the limit in the activity's trip state when that state exists. The right button passes the
 * parsed integer to the consumer given at construction and closes the dialog; the left button just
 * closes it.
 */
package unnamed;

import android.app.Dialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ImageEditTextLayout;

public class EditMoneyDialog extends BaseDialog {
    ImageEditTextLayout editText;
    private ValueConsumer<Integer> callback6;
    private DriverState wallet;

    public EditMoneyDialog(MainActivity activity, ValueConsumer<Integer> callback) {
        super(activity, R.layout.payment_edit_money_dialog, true, Gravity.CENTER);
        this.callback6 = callback;
        this.wallet = activity.getTrip();
    }

    @Override
    public void configureDialog(Dialog dialog) {
        this.editText = (ImageEditTextLayout) dialog.findViewById(R.id.payment_edit_money_edittext);
        // Caps input at nine characters; nine digits, at most 999,999,999, still fit in an int.
        this.editText.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        this.editText.hideValueIcon();
        this.editText.getEditText().setSelectAllOnFocus(true);
        this.editText.getEditText().selectAll();
        // The field is prefilled and the value icon shown only when both the state and its detail
        // are non-null; otherwise the field starts empty.
        if (this.wallet != null && this.wallet.getDetail() != null) {
            this.editText.setText(String.valueOf(this.wallet.getDetail().getLimit()));
            this.editText.showValueIcon();
        }

        this.editText.getValueIcon().setOnClickListener(new ResetClickListener(this));
        this.editText.addTextWatcher(new EditMoneyTextWatcher(this));
        this.editText.addTextWatcher(new EditMoneyInputHandler(this));
        ((Button) dialog.findViewById(R.id.payment_edit_money_btn_left)).setOnClickListener(view -> dismiss());
        ((Button) dialog.findViewById(R.id.payment_edit_money_btn_right)).setOnClickListener(view -> submit());
    }

    public void submit() {
        // An empty field shows a required-amount toast and keeps the dialog open, and the consumer
        // is not called.
        if (TextUtils.isEmpty(this.editText.getText())) {
            Toaster.show(this.activity, Integer.valueOf(R.string.PaymentDialog_required_money));
        } else {
            this.callback6.accept(AppUtils.parseIntSafe(this.editText.getText()));
            this.dismiss();
        }
    }
}
