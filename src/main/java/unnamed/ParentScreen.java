package unnamed;

import android.speech.tts.TextToSpeech;

/**
 * TTS language callback for a settings controller. A ready engine is stored on the outer
 * controller, and an unsupported language shows an alert dialog whose click is passed to a
 * ForwardingClickListener.
 */
class ParentScreen implements GoogleTtsDialog.TtsCallback {
    final TtsSettingController outer;

    ParentScreen(TtsSettingController outer) {
        this.outer = outer;
    }


    @Override
    public boolean onLanguageReady(TextToSpeech engine) {
        // The engine is saved on the controller so later speech calls can use it.
        outer.textToSpeech = engine;
        return false;
    }

    @Override
    public boolean onLanguageUnavailable(TextToSpeech engine) {
        new SimpleDialog.Builder().setContent(R.string.setting_not_support_language_alert).setOnClickListener(new ForwardingClickListener(this)).show(outer.activity);
        return true;
    }
}
