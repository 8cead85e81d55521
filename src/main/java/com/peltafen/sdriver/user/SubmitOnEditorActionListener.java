/*
 * Editor-action listener for the last password field: Done calls the fragment's submit() and
 * reports the action handled, while any other action returns false so default handling continues.
 */
package com.peltafen.sdriver.user;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SubmitOnEditorActionListener implements TextView.OnEditorActionListener {
    final ChangePasswordFragment fragment;

    SubmitOnEditorActionListener(ChangePasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            fragment.submit(); return true; }

        return false;
    }
}
