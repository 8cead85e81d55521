/*
 * Static helpers for the music-stream volume and the Do Not Disturb state. handleVolumeInApp
 * either saves the current volume and raises the stream to its maximum, or registers
 * VolumeObserver so that BaseActivity.streamVolume follows user changes; restoreVolume later
 * writes the saved value back. The DND helpers check notification policy access and open the
 * system settings screens. Most methods catch exceptions, log them and return a fixed fallback
 * value.
 */
package com.peltafen.sdriver.general;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.SdkLevel;

import unnamed.LogUtils;
import unnamed.MiscUtil;
import unnamed.SettingManager;

public class VolumeUtils {

    /**
     * True only on Android Go devices whose LIST_VEHICLE_PLATE_ANDROID_GO setting contains the
     * plate as a substring, compared in upper case. For example, the setting "51a-123,30b-456"
     * with the plate "30B-456" gives true, while an empty plate or an empty setting gives false.
     */
    public static boolean isVehiclePlateAllowed(String plateNo) {
        if (!TextUtils.isEmpty(plateNo)) {
            if (SdkLevel.isAndroidGo()) {
                String visibleVolume = SettingManager.getSettingString("LIST_VEHICLE_PLATE_ANDROID_GO");
                if (!TextUtils.isEmpty(visibleVolume)) {
                    final String normalizeVisibleVolume = visibleVolume.toUpperCase();
                    if (normalizeVisibleVolume.contains(plateNo.toUpperCase())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static int getMaxVolume(Context context) {
        try {
            final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            }
        } catch (Exception ex) {
            MiscUtil.logException(ex, MiscUtil.newBuilder("setSoundVolume Lỗi khi chỉnh âm lượng max: "));
        }

        // Returns 0 when no AudioManager is available or the call fails, which is not a real
        // stream maximum.
        return 0;
    }

    /**
     * Reports true below API 24, when no NotificationManager is available and after an exception;
     * otherwise it returns whether notification policy access is granted.
     */
    public static boolean isDndPolicyGranted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return true;
        }

        try {
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);

            return notificationManager == null || notificationManager.isNotificationPolicyAccessGranted();
        } catch (Exception ex) {
            MiscUtil.logException(ex, MiscUtil.newBuilder("Lỗi khi chỉnh chế độ không làm phiền: "));
        }

        return true;
    }

    /**
     * Writes the saved streamVolume back to the music stream with no UI flags, and skips the write
     * entirely when isDndPolicyGranted is false.
     */
    public static void restoreVolume(BaseActivity activity) {
        if (!isDndPolicyGranted(activity)) {
            return;
        }

        try {
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, activity.streamVolume, 0);
            }
        } catch (Exception ex) {
            LogUtils.logException("Lỗi khi reset volume", ex);
        }
    }

    /**
     * Stops the shared observer, so streamVolume no longer follows the user's volume changes.
     */
    public static void releaseVolumeObserver(BaseActivity activity) {
        VolumeObserver.getInstance().unregister(activity);
    }

    /**
     * The settings screen's result returns with request code 173; openSoundSettings below uses
     * 172.
     */
    public static void requestDndAccessFromUi(BaseActivity activity) {
        requestDndAccess(activity, 173);
    }

    public static void openSoundSettings(BaseActivity activity) {
        activity.startActivityForResult(new Intent(Settings.ACTION_SOUND_SETTINGS),
                172);
    }

    /**
     * Any filter other than INTERRUPTION_FILTER_ALL counts as enabled, for example PRIORITY,
     * ALARMS or NONE; below API 23 the result is always false.
     */
    public static boolean isDndEnabled(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        NotificationManager notificationManager = (NotificationManager)
                activity.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            int current = notificationManager.getCurrentInterruptionFilter();
            return current != NotificationManager.INTERRUPTION_FILTER_ALL;
        }

        return false;
    }

    /**
     * Sets the interruption filter to INTERRUPTION_FILTER_ALL when it is not already set, which
     * lets every notification through. Returns true below API 24, when no manager is available,
     * when no change is needed and after a change; returns false without policy access or after an
     * exception.
     */
    public static boolean enableDnd(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return true;
        }

        try {
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                int granted = notificationManager.getCurrentInterruptionFilter();
                if (granted != NotificationManager.INTERRUPTION_FILTER_ALL) {
                    if (notificationManager.isNotificationPolicyAccessGranted()) {
                        notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
                    } else {
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception ex) {
            MiscUtil.logException(ex, MiscUtil.newBuilder("Lỗi khi chỉnh chế độ không làm phiền: "));
        }

        return false;
    }

    /**
     * Below API 23 nothing opens, so no result arrives for requestCode.
     */
    public static void requestDndAccess(BaseActivity activity, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        Intent i = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
        activity.startActivityForResult(i, requestCode);
    }

    public static void handleVolumeInApp(BaseActivity activity, boolean restore) {
        try {
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

            if (audioManager == null) {
                return;
            }

            // Removing the observer before raising the volume keeps the jump to maximum from being
            // written into streamVolume, so the saved value stays the user's own.
            if (restore) {
                VolumeObserver.getInstance().unregister(activity);
                activity.setStreamVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

                // For example, with a maximum of 15 and a saved value of 7 the stream is set to
                // 15; with a saved value of 15 it is left alone.
                if (activity.streamVolume < maxVolume) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
                }
            } else {
                // Replaces any earlier observer, and from then on every volume change the user
                // makes updates streamVolume.
                VolumeObserver.getInstance().register(activity, new ActivityVolumeListener(activity));
            }
        } catch (Exception ex) {
            MiscUtil.logException(ex, MiscUtil.newBuilder("handleVolumeInApp Chưa có quyền để thiết lập âm thanh lớn nhất: "));
        }
    }

    /**
     * The threshold is max / 2 with integer division: for a maximum of 15 the threshold is 7, so 6
     * is low and 7 is not. A maximum of 1 gives a threshold of 0, so nothing counts as low, and a
     * missing AudioManager or an exception gives false.
     */
    public static boolean isLowVolume(BaseActivity activity) {
        try {
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

            if (audioManager != null) {
                final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                final int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                // Nếu âm lượng hiện tại dưới một nửa âm lượng tối đa
                return currentVolume < (maxVolume / 2);
            }
        } catch (Exception ex) {
            MiscUtil.logException(ex, MiscUtil.newBuilder("checkLowSound Lỗi khi chỉnh âm lượng max: "));
        }

        return false;
    }

}
