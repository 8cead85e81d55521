/*
 * Speaks text through the TTS engine that a TtsSettingController holds. The constructor may start
 * that controller at once, or initialize does it later. speak, stop and destroy each fetch the
 * engine again from the settings controller. Activity results go on to the settings controller,
 * and permission checks go through the activity.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.speech.tts.TextToSpeech;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BaseActivity;

/**
 * Reads texts aloud (trip addresses, typed notes) with the TTS engine that TtsSettingController
 * gets; speak gives false while no engine is ready.
 */
public class SpeechController implements Controller {
    private final BaseActivity activity;
    private final TtsSettingController settings;

    public SpeechController(BaseActivity activity, boolean start) {
        this.activity = activity;
        settings = new TtsSettingController(activity);
        // Passing false leaves the settings controller unstarted until initialize is called.
        if (start) {
            initialize();
        }
    }

    @Override
    public void initialize() {
        settings.start();
    }

    public boolean speak(String text) {
        TextToSpeech tts = settings.getTextToSpeech();
        // QUEUE_FLUSH cuts off any text still being spoken, and the text doubles as the utterance
        // id. Null text gives false, the same as a request the engine refuses.
        return tts != null && text != null
                && tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, text) == TextToSpeech.SUCCESS;
    }

    @Override
    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean requestPermission(String permission) {
        if (hasPermission(permission)) {
            return true;
        }
        // Uses request code 0, and the answer comes later through the activity's permission
        // callback, so false here means the request is pending, not denied.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 0);
        return false;
    }

    @Override
    public void destroy() {
        // Current speech is halted before the engine is shut down.
        stop();
        TextToSpeech tts = settings.getTextToSpeech();
        if (tts != null) {
            tts.shutdown();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        settings.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void stop() {
        TextToSpeech tts = settings.getTextToSpeech();
        if (tts != null) {
            tts.stop();
        }
    }
}
