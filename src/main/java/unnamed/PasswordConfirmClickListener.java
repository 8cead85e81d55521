/*
 * Forwards each click, with its view, to the dialog's onConfirmClick.
 */
package unnamed;

import android.view.View;

class PasswordConfirmClickListener implements View.OnClickListener {
    final PasswordDialog owner;

    PasswordConfirmClickListener(PasswordDialog outer) {
        this.owner = outer;
    }

    @Override
    public void onClick(View v) {
        owner.onConfirmClick(v);
    }
}
