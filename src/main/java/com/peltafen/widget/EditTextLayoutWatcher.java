package com.peltafen.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Default watcher of ImageEditTextLayout.setupInput: the value icon shows while the field has text
 * and hides when it is empty.
 */
class EditTextLayoutWatcher implements TextWatcher {
    final ImageEditTextLayout layout;

    EditTextLayoutWatcher(ImageEditTextLayout layout) {
        this.layout = layout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (TextUtils.isEmpty(editable)) {
            layout.hideValueIcon();
        } else {
            layout.showValueIcon();
        }
    }
}
