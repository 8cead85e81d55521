/*
 * Plays a short beep from a raw resource and can also vibrate, for an Activity. updateState
 * decides whether the beep plays, from the beep flag and the ringer mode. The MediaPlayer is built
 * only there, lazily, the first time a beep is allowed. playBeepOrVibrate, close, updateState and
 * onError are synchronized because they read or replace the shared player.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

/**
 * Manages beeps and vibrations for an {@link Activity}.
 */
public final class BeepManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, Closeable {

    private static final String TAG = "ks";

    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION_MS = 200L;

    private final Activity activity;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean beepEnabled = true;
    private boolean vibrateEnabled = false;

    public boolean isBeepEnabled() {
        return beepEnabled;
    }

    public boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    public BeepManager(Activity activity) {
        this.activity = activity;
        this.mediaPlayer = null;
        updateState();
    }

    public synchronized void playBeepOrVibrate() {
        // Both checks are needed: after close or a failed build, playBeep can be true while the
        // player is null.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrateEnabled) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION_MS);
        }
    }

    @Override
    public synchronized void close() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public synchronized void updateState() {
        playBeep = shouldPlayBeep(beepEnabled, activity);
        if (playBeep && mediaPlayer == null) {
            // play on the music stream
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = buildMediaPlayer(activity);
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Rewinding on completion leaves the prepared player ready, so the next start plays the
        // beep from the beginning.
        player.seekTo(0);
    }

    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            // the media server died, so finish
            activity.finish();
        } else {
            // possibly media player error, so release and recreate
            mp.release();
            // The field is cleared first because updateState only builds a new player when the
            // field is null.
            mediaPlayer = null;
            updateState();
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    public void setBeepEnabled(boolean enabled) {
        // This has no effect until updateState runs again, because playBeep is only recomputed
        // there. The vibrate flag, by contrast, is read on each call.
        beepEnabled = enabled;
    }

    public void setVibrateEnabled(boolean enabled) {
        vibrateEnabled = enabled;
    }

    private static boolean shouldPlayBeep(boolean beepEnabled, Context activity) {
        boolean shouldPlayBeep = beepEnabled;
        if (shouldPlayBeep) {
            // See if sound settings overrides this
            AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            // Any ringer mode other than normal suppresses the beep, even when it is enabled.
            if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                shouldPlayBeep = false;
            }
        }
        return shouldPlayBeep;
    }

    private MediaPlayer buildMediaPlayer(Context activity) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // When the beep has finished playing, rewind to queue up another one.
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            AssetFileDescriptor file = activity.getResources().openRawResourceFd(ZxingResources.raw.zxing_beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            } finally {
                // The descriptor is closed right after setDataSource, whether or not that call
                // succeeds.
                file.close();
            }
            mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
            mediaPlayer.prepare();
            return mediaPlayer;
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            // On an IOException the half-built player is released and null is returned, so beeps
            // stay silent until a later updateState builds one.
            mediaPlayer.release();
            return null;
        }
    }

}
