package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps EditMoneyDialog's amount free of leading zeros, so the field shows the number that
 * submit parses.
 */
class EditMoneyInputHandler implements TextWatcher {
    final EditMoneyDialog dialog;

    EditMoneyInputHandler(EditMoneyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        while (s.length() > 1 && s.charAt(0) == '0') {
            s.delete(0, 1);
        }
    }
}
