package unnamed;

import android.view.View;

/**
 * The install button of GoogleTtsDialog: opens the store page of the TTS engine and closes the
 * dialog.
 */
class TtsPositiveClickListener implements View.OnClickListener {
    final GoogleTtsDialog dialog;

    TtsPositiveClickListener(GoogleTtsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        UiUtils.openMarketDetails(view.getContext(), dialog.ttsPackageName);
        dialog.dismiss();
    }
}
