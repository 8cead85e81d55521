/*
 * Watches system settings for changes to the music-stream volume and reports each new value to one
 * listener. A single shared instance holds at most one observer: register first unregisters the
 * previous one and then subscribes a SystemVolumeObserver to Settings.System, including its
 * descendants. That URI fires for changes to any system setting, so the observer rereads the music
 * volume and calls back only when the value differs from the last one seen.
 */
package com.peltafen.sdriver.general;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

import androidx.annotation.NonNull;

import unnamed.AppConfig;

public class VolumeObserver {

    public interface VolumeListener {
        void onVolumeChanged(int streamType, int newValue);
    }

    private static VolumeObserver instance;
    private SystemVolumeObserver streamObserver;

    private VolumeObserver() {

    }

    public static VolumeObserver getInstance() {
        if (instance == null) {
            // Double-checked creation; the lock on AppConfig.class makes sure only one thread
            // builds the first instance.
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new VolumeObserver();
                }
            }
        }
        return instance;
    }

    public void register(@NonNull Context context, @NonNull VolumeListener listener) {
        unregister(context);

        // new Handler() binds to the calling thread's Looper, so register must run on a thread
        // that has one, and callbacks arrive on that thread.
        Handler handler = new Handler();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        streamObserver = new SystemVolumeObserver(handler, audioManager, AudioManager.STREAM_MUSIC, listener);
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, streamObserver);
    }

    public void unregister(@NonNull Context context) {
        // Returns quietly when nothing is registered, so register can always call it first.
        if (streamObserver == null) return;

        context.getContentResolver().unregisterContentObserver(streamObserver);
        streamObserver = null;
    }

    private static class SystemVolumeObserver extends ContentObserver {

        private final AudioManager audioManager;
        private final int streamType;
        private final VolumeListener listener;
        private int lastVolume;

        public SystemVolumeObserver(@NonNull Handler handler, @NonNull AudioManager audioManager, int streamType,
                                    @NonNull VolumeListener listener) {
            super(handler);

            this.audioManager = audioManager;
            this.streamType = streamType;
            this.listener = listener;
            // Starting from the volume at construction means the first callback fires only after
            // an actual change.
            this.lastVolume = audioManager.getStreamVolume(streamType);
        }

        @Override
        public void onChange(boolean selfChange) {
            int volume = this.audioManager.getStreamVolume(this.streamType);

            // For example, with lastVolume 5, a read of 5 triggers no call, while a read of 8 sets
            // lastVolume to 8 and calls the listener with (STREAM_MUSIC, 8).
            if (volume != this.lastVolume) {
                this.lastVolume = volume;
                this.listener.onVolumeChanged(this.streamType, volume);
            }
        }

    }

}
