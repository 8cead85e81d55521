/*
 * Toggles the clear icon of the dialog's editText after each change to the text; the other two
 * callbacks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows EditMoneyDialog's clear icon only while the field has text.
 */
class EditMoneyTextWatcher implements TextWatcher {
    final EditMoneyDialog dialog;

    EditMoneyTextWatcher(EditMoneyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only the length is tested, so a field holding only spaces still shows the icon.
        if (s.length() > 0) {
            dialog.editText.showValueIcon();
        } else {
            dialog.editText.hideValueIcon();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
