/*
 * Handles the result of a text-to-speech language check for a settings item. When the language is
 * ready, it shows a three-button dialog: dismiss, call the owner's toggleTts on the item with
 * true, or open the TTS settings. When the language is unavailable, it shows a toast and opens the
 * TTS settings straight away.
 */
package unnamed;

import android.speech.tts.TextToSpeech;
import android.view.View;

import com.peltafen.widget.SettingItemView;

class LanguageCheckCallback implements GoogleTtsDialog.TtsCallback {

    final SettingFragment owner;
    final SettingItemView view;

    LanguageCheckCallback(SettingFragment settingFragment, SettingItemView tts) {
        this.owner = settingFragment;
        this.view = tts;
    }

    @Override
    public boolean onLanguageReady(TextToSpeech speech) {
        ThreeButtonDialog dialog = new ThreeButtonDialog(this.owner.mainActivity, Integer.valueOf(R.string.setting_choice_app_alert), Integer.valueOf(R.string.btn_dismiss), Integer.valueOf(R.string.btn_ok), Integer.valueOf(R.string.btn_setting));
        dialog.setLeftListener((View.OnClickListener) view -> this.owner.mainActivity.dismissTopDialog());
        SettingItemView itemView = this.view;
        dialog.setCenterListener((View.OnClickListener) view -> this.owner.toggleTts(itemView, true));
        dialog.setRightListener(view -> this.owner.ttsDialog.openTtsSettings());
        this.owner.mainActivity.showDialogInstance(dialog);
        // Returns false here and true in the unavailable path; what each value changes is up to
        // the caller.
        return false;
    }

    @Override
    public boolean onLanguageUnavailable(TextToSpeech speech) {
        Toaster.show(this.owner.mainActivity, Integer.valueOf(R.string.setting_not_support_language_alert));
        this.owner.ttsDialog.openTtsSettings();
        return true;
    }
}
