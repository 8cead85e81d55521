/*
 * Shows a centred dialog where the user enters a fee amount and picks a fee type, either creating
 * a new FeeEntry or editing the one passed in. configureDialog wires up the amount field, the type
 * spinner and both buttons, and pre-fills them when an entry is being edited. confirm checks the
 * amount, rounds it down to a multiple of FEE_STEP, and hands the entry to the AddFeeFragment
 * through addFee or onFeeChanged. The spinner's types are the fragment's own fees list, held by
 * reference.
 */
package unnamed;

import android.app.Dialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.ThousandSeparatorWatcher;
import com.peltafen.widget.ImageEditTextLayout;

import java.util.List;

/**
 * Dialog them phi
 */
public class AddFeeDialog extends BaseDialog {
    /**
     * Amounts are truncated to a multiple of this value, so 12500 becomes 12000.
     */
    private static final int FEE_STEP = 1000;

    private List<StatusMessage> feeTypes;
    /**
     * Null means the dialog is adding a fee, and confirm creates the entry at that point.
     */
    private FeeEntry editingFee;
    private AddFeeFragment feeStore;
    private Spinner typeSpinner;
    private ThousandSeparatorWatcher amountInput;
    private BaseActivity activity;

    public AddFeeDialog(BaseActivity activity, AddFeeFragment provider, FeeEntry initial) {
        super(activity, R.layout.addfee_dialog_input, true, Gravity.CENTER);
        this.activity = activity;
        this.feeStore = provider;
        this.editingFee = initial;
        this.feeTypes = provider.fees;
    }

    @Override
    public void configureDialog(Dialog dialog) {
        ImageEditTextLayout input = dialog.findViewById(R.id.add_fee_input);
        // Limits the field to nine characters, which keeps an all-digit value below int's maximum
        // for parseIntSafe.
        input.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        input.hideValueIcon();
        input.getEditText().setSelectAllOnFocus(true);
        input.getEditText().selectAll();
        input.getValueIcon().setOnClickListener(v -> input.getEditText().setText(""));
        // confirm reads the raw digits back through this watcher, so configureDialog must run
        // before confirm is called.
        amountInput = new FeeAmountWatcher(this, input.getEditText(), input);
        input.addTextWatcher(amountInput);
        // The keyboard's Done key runs the same checks as the right button, and returning true
        // consumes the action.
        input.setEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                confirm();
                return true;
            }
            return false;
        });

        typeSpinner = dialog.findViewById(R.id.add_fee_type_spinner);
        dialog.findViewById(R.id.add_fee_dialog_input_btn_left).setOnClickListener(v -> dismiss());
        dialog.findViewById(R.id.add_fee_dialog_input_btn_right).setOnClickListener(v -> confirm());

        if (editingFee != null) {
            // The cast drops any fraction of the float amount, so 12000.0 is shown as "12000".
            input.setText(String.valueOf((int) editingFee.amount));
        }
        AddFeeSpinnerAdapter adapter = new AddFeeSpinnerAdapter(activity, feeTypes);
        typeSpinner.setAdapter(adapter);
        if (editingFee != null && editingFee.feeType != null) {
            // Types are reloaded each time the fee list opens, so match by code, not identity.
            for (int i = 0; i < feeTypes.size(); i++) {
                if (feeTypes.get(i).code == editingFee.feeType.code) {
                    // Only the first matching type is selected, and if no code matches the spinner
                    // keeps its default item.
                    typeSpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    public void confirm() {
        // An empty field shows a prompt and leaves the dialog open.
        if (TextUtils.isEmpty(amountInput.getUnformattedText())) {
            Toaster.show(activity, R.string.add_fee_input_dialog_confirm);
            return;
        }

        int enteredValue = AppUtils.parseIntSafe(amountInput.getUnformattedText());
        // Values below 1000 are rejected the same way, so nothing is saved.
        if (enteredValue < 1000) {
            Toaster.show(activity, R.string.add_fee_input_dialog_confirm_required);
            return;
        }
        // This only warns the user; processing continues and the value is rounded down below, so
        // 2500 is saved as 2000.
        if (enteredValue % 1000 != 0) {
            Toaster.show(activity, R.string.add_fee_multiples_1000vnd_convert);
        }

        boolean newEntry = false;
        if (editingFee == null) {
            editingFee = new FeeEntry();
            newEntry = true;
        }

        // The type is always taken from the spinner, replacing any earlier type.
        editingFee.feeType = (StatusMessage) typeSpinner.getSelectedItem();
        editingFee.amount = (enteredValue / FEE_STEP) * FEE_STEP;

        // New entries are added, while edited ones are reported as changed, using the same object
        // passed in.
        if (newEntry) {
            feeStore.addFee(editingFee);
        } else {
            feeStore.onFeeChanged(editingFee);
        }

        dismiss();
    }
}
