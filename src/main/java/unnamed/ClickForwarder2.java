package unnamed;

import android.view.View;

/**
 * Forwards a click to the dialog's confirm handler, passing the clicked view.
 */
class ClickForwarder2 implements View.OnClickListener {
    final PasswordDialog owner;

    ClickForwarder2(PasswordDialog outer) {
        this.owner = outer;
    }

    @Override
    public void onClick(View v) {
        owner.onConfirmClick(v);
    }
}
