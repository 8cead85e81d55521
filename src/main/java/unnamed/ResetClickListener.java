package unnamed;

import android.view.View;

/**
 * The value icon of EditMoneyDialog's field: clears the amount.
 */
class ResetClickListener implements View.OnClickListener {
    final EditMoneyDialog dialog;

    ResetClickListener(EditMoneyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.editText.clearText();
    }
}
