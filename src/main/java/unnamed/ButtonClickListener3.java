package unnamed;

import android.view.View;

/**
 * Forwards every click to the dialog's onButtonClicked.
 */
class ButtonClickListener3 implements View.OnClickListener {
    final GoogleTtsDialog dialog;

    ButtonClickListener3(GoogleTtsDialog googleTtsDialog) {
        dialog = googleTtsDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.onButtonClicked();
    }
}
