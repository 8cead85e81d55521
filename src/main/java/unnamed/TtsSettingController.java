package unnamed;

import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.peltafen.base.base.BaseActivity;

/**
 * Gets a Vietnamese TTS engine through GoogleTtsDialog (ParentScreen hears the result) and keeps
 * it in textToSpeech. The host forwards its activity results to onActivityResult.
 */
public class TtsSettingController {
    final BaseActivity activity;
    final GoogleTtsDialog controller;
    TextToSpeech textToSpeech;

    public TtsSettingController(BaseActivity activity) {
        this.activity = activity;
        this.controller = new GoogleTtsDialog(activity);
        this.controller.listener = new ParentScreen(this);
    }

    public boolean start() {
        return controller.checkTtsPackage();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        controller.onActivityResult(requestCode, resultCode, data);
    }

    public TextToSpeech getTextToSpeech() {
        return textToSpeech;
    }
}
