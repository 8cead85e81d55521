/*
 * Lets the keyboard's Done action confirm the password dialog just like its confirm button.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorActionAdapter implements TextView.OnEditorActionListener {
    final PasswordDialog owner;

    EditorActionAdapter(PasswordDialog owner) {
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            owner.onConfirmClick(view);
            // Returning true marks the action as handled. Any other action returns false and keeps
            // its default behaviour.
            return true;
        }
        return false;
    }
}
