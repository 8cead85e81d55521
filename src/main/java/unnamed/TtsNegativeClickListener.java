/*
 * Holds one GoogleTtsDialog, set at construction, and ignores which view was clicked, so the
 * dialog alone decides the outcome.
 */
package unnamed;

import android.view.View;

/**
 * Forwards every click to the dialog's onButtonClicked.
 */
class TtsNegativeClickListener implements View.OnClickListener {
    final GoogleTtsDialog dialog;

    TtsNegativeClickListener(GoogleTtsDialog googleTtsDialog) {
        dialog = googleTtsDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.onButtonClicked();
    }
}
