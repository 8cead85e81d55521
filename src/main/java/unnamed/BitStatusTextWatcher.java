package unnamed;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.peltafen.base.base.BaseFragment;
import com.peltafen.widget.ImageEditTextLayout;

/**
 * Watches the bit-status field of the debug screens: its clear icon shows while the field has
 * text and hides when it is empty.
 */
class BitStatusTextWatcher implements TextWatcher {
    final BaseFragment fragment;

    BitStatusTextWatcher(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        ImageEditTextLayout layout = fragment.findViewById2(R.id.BitStatusFragment_edt);
        if (TextUtils.isEmpty(editable)) {
            layout.hideValueIcon();
        } else {
            layout.showValueIcon();
        }
    }
}
