/*
 * Keeps the owner's edit layout icon in step with the field: onTextChanged runs after every edit,
 * typed or set in code, and decides from the new length alone.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows InputPanel's clear icon only while the field has text.
 */
class InputTextWatcher implements TextWatcher {
    final InputPanel owner;

    InputTextWatcher(InputPanel owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Checking the length rather than the edit means clearing the whole field at once also
        // hides the icon.
        if (s.length() > 0) {
            owner.editLayout.showValueIcon();
        } else {
            owner.editLayout.hideValueIcon();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
