/*
 * Plays alert sounds and vibration patterns and posts the app's notifications, all through static
 * state shared by every caller: one MediaPlayer, one Handler for timed stops, one Vibrator and one
 * pending stop listener. Each play method goes through startPlayer, which first runs stopAlert to
 * release the current sound, drop every pending callback and fire the old stop listener, so only
 * one alert sounds at a time. Timed alerts post a delayed task that later stops sound and
 * vibration. Every notification uses the same id, so a new one replaces the last.
 */
package com.peltafen.base.base;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;

import androidx.annotation.RawRes;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import unnamed.R;
import unnamed.MiscUtil;
import unnamed.LogUtils;

public class AlertPlayer {

    /**
     * Shared by every notification this class shows, so showing one replaces another, and either
     * clear method removes whichever is current.
     */
    public static final int NOTIFICATION_ID = 1755;
    private static final float DEFAULT_VOLUME = 0.5f;
    /**
     * Null when nothing is playing: set by startPlayer, cleared by stopAlert and handleError.
     */
    static MediaPlayer player;
    /**
     * Made with no Looper argument, so it posts to the looper of the thread that first loads this
     * class, and timed stops run there.
     */
    private static Handler handler = new Handler();
    private static Vibrator vibrator;
    /**
     * Set by playAlert and called once by the next stopAlert, which then clears it.
     */
    private static StopListener stopListener;

    /** Creates the alerts' channel from Android O on, where a notification without one is not shown. */
    private static String notificationChannel(Context context) {
        // Android keeps one channel per id, so calling this before each notification does not
        // duplicate it; below O the builder ignores the returned id.
        String channelId = "com.peltafen.sdriver.alert";
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (SdkLevel.isAtLeastO() && manager != null) {
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        return channelId;
    }

    public static void showNotification(Context context, String title, String body,
                                        PendingIntent contentIntent) {
        AlertPlayer.clearNotification(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationChannel(context));
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setAutoCancel(true);
        builder.setContentIntent(contentIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(NOTIFICATION_ID, builder.build());
        }
    }

    public static void showTickerNotification(Context context, String title, String body,
                                              PendingIntent contentIntent) {
        // No cancel runs first and auto-cancel is not set, so this replaces the shared-id
        // notification in place, and it stays after a tap.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationChannel(context));
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setTicker(title);
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setContentIntent(contentIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(NOTIFICATION_ID, builder.build());
        }
    }

    public static void showDisconnectAlert(final BaseActivity context) {
        AlertPlayer.startPlayer(context, R.raw.disconnect_net, false, null);
        // Stops the sound after 2000 ms, unless another alert starts first and drops this task.
        handler.postDelayed(() -> AlertPlayer.stopAlert(context, true), 2000);
    }

    public static void showDisconnectAlertWithVibration(final BaseActivity context) {
        AlertPlayer.startPlayer(context, R.raw.disconnect_net, false, null);
        // Pattern {0, 4000} means no delay, then 4000 ms of vibration, played once; the stop
        // posted below runs at 5000 ms.
        AlertPlayer.vibrate(context, new long[]{0, 4000});
        handler.postDelayed(() -> {
            AlertPlayer.stopAlert(context, true);
            AlertPlayer.stopVibrator();
        }, 5000);
    }

    public static void dismissAlert(BaseActivity context) {
        // Stops sound, pending timers and vibration, then removes the notification too.
        AlertPlayer.stopAlert(context, true);
        AlertPlayer.stopVibrator();
        AlertPlayer.clearNotification(context);
    }

    private static void silenceAlert(Context context) {
        AlertPlayer.stopAlert(context, true);
    }

    private static void stopVibrator() {
        // Also drops every pending timed stop, since they all share the one handler.
        AlertPlayer.clearPendingCallbacks();
        if (AlertPlayer.vibrator != null) {
            AlertPlayer.vibrator.cancel();
        }
    }

    public static void clearNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    public static void showRingingNotification(Context context, String ticker, String title,
                                               String msg,
                                               PendingIntent fullScreenPendingIntent, boolean ongoing, boolean autoCancel) {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationChannel(context));
        // Vibration {500, 2000, 1000, 2000, 1000} waits 500 ms, vibrates 2 s, pauses 1 s, vibrates
        // 2 s and pauses 1 s; the sound is the default notification tone.
        builder.setTicker(ticker)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setColor(ContextCompat.getColor(context, R.color.toolbar_header_color))
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg))
                .setContentText(msg)
                .setAutoCancel(autoCancel)
                .setContentIntent(fullScreenPendingIntent)
                .setVibrate(new long[]{500, 2000, 1000, 2000, 1000})
                .setSound(soundUri, AudioManager.STREAM_NOTIFICATION);
        builder.setOngoing(ongoing);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
            manager.notify(NOTIFICATION_ID, builder.build());
        }
    }

    private static void clearPendingCallbacks() {
        if (handler == null) {
            handler = new Handler();
        }
        // A null token removes every callback and message on this handler, so any timed stop
        // already scheduled is dropped.
        handler.removeCallbacksAndMessages(null);
    }

    public static void clearNotificationById(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    public static void playWithVibration(final BaseActivity context,
                                         final int duration,
                                         long[] vibration) {
        // Loops the bundled ringtone; with a duration of 0 or less it loops until dismissed or
        // until another alert starts.
        AlertPlayer.playDefaultRingtone(context, true);
        if (vibration != null) {
            AlertPlayer.vibrate(context, vibration);
        }
        if (duration <= 0) {
            return;
        }
        handler.postDelayed(() -> {
            AlertPlayer.stopAlert(context, true);
            AlertPlayer.stopVibrator();
        }, 1000 * duration);
    }

    public static void playAlert(final BaseActivity context, AlertOptions options) {
        if (options == null) {
            return;
        }
        // Without a duration there is no timed stop, so looping is forced off and the sound plays
        // once; this writes to the caller's options object.
        if (options.durationSeconds <= 0) {
            options.looping = false;
        }
        AlertPlayer.startPlayer(context, options.soundRes, options.looping, options.completionListener);
        if (options.vibratePattern != null) {
            AlertPlayer.vibrate(context, options.vibratePattern);
        }
        if (options.durationSeconds > 0) {
            handler.postDelayed(() -> {
                AlertPlayer.stopAlert(context, true);
                AlertPlayer.stopVibrator();
            }, 1000 * options.durationSeconds);
        }
        // Set after startPlayer, whose stopAlert would otherwise fire and clear the new listener
        // at once; the previous listener is the one fired there.
        AlertPlayer.stopListener = options.stopListener;
    }

    public static void playRawWithVibration(final BaseActivity context,
                                            @RawRes int res,
                                            final int duration,
                                            long[] vibration,
                                            MediaPlayer.OnCompletionListener listener) {
        // Plays once; a zero or negative duration leaves the sound to end by itself and lets
        // vibration run to the end of its pattern.
        AlertPlayer.startPlayer(context, res, false, listener);
        if (vibration != null) {
            AlertPlayer.vibrate(context, vibration);
        }
        if (duration <= 0) {
            return;
        }
        handler.postDelayed(() -> {
            AlertPlayer.stopAlert(context, true);
            AlertPlayer.stopVibrator();
        }, 1000 * duration);
    }

    public static void playRawForSeconds(final BaseActivity context, @RawRes int id, final int duration) {
        // Loops until the timer fires; with duration 0 the stop is posted with no delay and runs
        // on the handler's next turn.
        AlertPlayer.startPlayer(context, id, true, null);
        handler.postDelayed(() -> {
            AlertPlayer.stopAlert(context, true);
            AlertPlayer.stopVibrator();
        }, 1000 * duration);
    }

    private static void playRaw(BaseActivity context, @RawRes int resId, boolean looping) {
        AlertPlayer.startPlayer(context, resId, looping, null);
    }

    private static void startPlayer(BaseActivity context, @RawRes int resId,
                                    boolean looping, MediaPlayer.OnCompletionListener completionListener) {
        // Releases any current player, clears pending timers and fires the previous stop listener
        // before the new sound starts.
        AlertPlayer.stopAlert(context, false);
        try {
            // MediaPlayer.create returns null when the resource cannot be prepared; the next call
            // then throws, the catch below logs it, and player stays null.
            AlertPlayer.player = MediaPlayer.create(context, resId);
            AlertPlayer.player.setLooping(looping);
            // Returning true marks the error handled, so the completion listener is not called;
            // the player is released and its reference cleared.
            AlertPlayer.player.setOnErrorListener(MediaErrorListener.INSTANCE);
            if (completionListener != null) {
                AlertPlayer.player.setOnCompletionListener(completionListener);
            }
            AlertPlayer.player.start();
        } catch (Exception e) {
            MiscUtil.logException(e, MiscUtil.newBuilder("Lỗi khi phát âm thanh: "));
        }
    }

    private static void playDefaultRingtone(BaseActivity context, boolean looping) {
        AlertPlayer.startPlayer(context, R.raw.staxi_ringtone, looping, null);
    }

    public static boolean isPlaying() {
        // False after stopAlert or handleError, since both clear player.
        return AlertPlayer.player != null && AlertPlayer.player.isPlaying();
    }

    private static void vibrate(Context context, long[] pattern) {
        // Cancels any vibration already running and, through clearPendingCallbacks, every pending
        // timed stop.
        AlertPlayer.stopVibrator();
        if (AlertPlayer.vibrator == null) {
            AlertPlayer.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (pattern != null && AlertPlayer.vibrator != null) {
            // Repeat index -1 plays the pattern once; entries alternate off and on durations in
            // milliseconds, starting with a delay.
            AlertPlayer.vibrator.vibrate(pattern, -1);
        }
    }

    private static void stopAlert(Context context, boolean stopVibrate) {
        try {
            AlertPlayer.clearPendingCallbacks();
            // Called before the player is released, then cleared so it fires only once.
            if (AlertPlayer.stopListener != null) {
                AlertPlayer.stopListener.onStop();
                AlertPlayer.stopListener = null;
            }
            if (player != null) {
                // Released and nulled so isPlaying turns false and the next startPlayer makes a
                // new player.
                AlertPlayer.player.stop();
                AlertPlayer.player.release();
                AlertPlayer.player = null;

            }
        } catch (IllegalStateException e) {
            LogUtils.logException("", e);
        }
    }

    public interface StopListener {
        void onStop();
    }

    /**
     * Builder-style settings for playAlert; the defaults are the bundled ringtone, no duration, no
     * vibration and no looping. setCompletionListener returns nothing, so it cannot be chained.
     */
    public static class AlertOptions {

        @RawRes
        private int soundRes = R.raw.staxi_ringtone;
        /**
         * Seconds; 0 or less means no timed stop and forces looping off in playAlert.
         */
        private int durationSeconds;
        private long[] vibratePattern;
        private boolean looping;
        private MediaPlayer.OnCompletionListener completionListener;
        private StopListener stopListener;

        public AlertOptions() {
        }

        public AlertOptions setDurationSeconds(int durationSeconds) {
            this.durationSeconds = durationSeconds;
            return this;
        }

        public AlertOptions setVibratePattern(long[] vibratePattern) {
            this.vibratePattern = vibratePattern;
            return this;
        }

        public AlertOptions setLooping(boolean looping) {
            this.looping = looping;
            return this;
        }

        public AlertOptions setSoundRes(int soundRes) {
            this.soundRes = soundRes;
            return this;
        }

        public void setCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
            this.completionListener = completionListener;
        }

        public AlertOptions setStopListener(StopListener stopListener) {
            this.stopListener = stopListener;
            return this;
        }

        public void play(BaseActivity activity) {
            AlertPlayer.playAlert(activity, this);
        }
    }

    /**
     * Called with the failing player: it is released and the shared reference cleared, so no later
     * stop touches a released player.
     */
    static void handleError(MediaPlayer mp, int what, int extra) {
        LogUtils.logDebug("Lỗi khi phát media: what=" + what + "; extra=" + extra);
        mp.release();
        AlertPlayer.player = null;
    }
}
