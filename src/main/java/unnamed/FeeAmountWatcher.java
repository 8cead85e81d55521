package unnamed;

import android.widget.EditText;

import com.peltafen.base.base.ThousandSeparatorWatcher;
import com.peltafen.widget.ImageEditTextLayout;

/**
 * Groups the fee amount by thousands and shows the clear icon only while there is text.
 */
class FeeAmountWatcher extends ThousandSeparatorWatcher {
    final AddFeeDialog dialog;
    final ImageEditTextLayout layout;

    FeeAmountWatcher(AddFeeDialog dialog, EditText editText, ImageEditTextLayout layout) {
        super(editText);
        this.dialog = dialog;
        this.layout = layout;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            layout.showValueIcon();
        } else {
            layout.hideValueIcon();
        }
    }
}
