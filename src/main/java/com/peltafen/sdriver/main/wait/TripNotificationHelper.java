/*
 * Posts and cancels the app's trip notification, always under the fixed id 2013, so posting
 * replaces any earlier one and cancelTripNotification clears it. showTripNotification reads a
 * NotificationParams holder and falls back to the app name and the new-trip text when title or
 * text is null. It builds a high-priority, auto-cancelling notification that opens the main
 * activity when tapped. On Android O and later it first registers a high-importance channel. Older
 * versions get the same channel id string, which NotificationCompat ignores there.
 */
package com.peltafen.sdriver.main.wait;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.SdkLevel;
import com.peltafen.sdriver.general.NavigationTarget;

import unnamed.R;

public class TripNotificationHelper {

    /**
     * Phương thức hỗ trợ hiển thị notification
     * (mặc định: thông báo có chuyến mới)
     */
    public static void showTripNotification(@NonNull NotificationParams params) {
        BaseActivity activity      = params.getActivity();
        NotificationManagerCompat manager = NotificationManagerCompat.from(activity);

        manager.cancel(2013);

        int notifyColor = ContextCompat.getColor(activity, R.drawable.toolbar_header_color);
        Intent intent = new Intent(activity, NavigationTarget.MAIN.getActivityClass());
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent,
        // updated in place. The intent only names the main activity class.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Registering a channel whose id already exists does not fail, so the channel is created
        // again on every post and its id is used for the builder.
        String channelId = SdkLevel.isAtLeastO() ? createNotificationChannel(activity).getId() : "com.peltafen.sdriver.group";

        String contentTitle = params.getTitle() != null ? params.getTitle() : activity.getString(R.string.app_name);
        String contentText = params.getText() != null ? params.getText() : activity.getString(R.string.new_trip_notification);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, channelId);

        builder.setContentTitle(contentTitle)
                .setContentText(contentText)
                .setOngoing(false)
                .setSmallIcon(params.getIconRes())
                .setContentIntent(pendingIntent)
                .setColor(notifyColor)
                .setAutoCancel(true)
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis());

        // Priority governs how the notification is shown only below O; from O on, the channel's
        // importance is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        Notification notification = builder.build();
        manager.notify(2013, notification);
    }

    /**
     * Builds the channel with the app name, the new-trip description, no badge and public
     * lock-screen visibility. If the system service is null the channel is not registered, but it
     * is still returned so its id can be read.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private static NotificationChannel createNotificationChannel(BaseActivity activity) {
        NotificationManager notificationManager =
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        int    notifyColor = ContextCompat.getColor(activity, R.drawable.toolbar_header_color);
        String channelName = activity.getString(R.string.app_name);
        String description = activity.getString(R.string.new_trip_notification);

        NotificationChannel notificationChannel = new NotificationChannel(
                "com.peltafen.sdriver.group", channelName, NotificationManager.IMPORTANCE_HIGH);

        notificationChannel.setDescription(description);
        notificationChannel.setShowBadge(false);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        }

        return notificationChannel;
    }

    public static void cancelTripNotification(BaseActivity activity) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(activity);
        manager.cancel(2013);
    }

    /**
     * Setters return this so calls can chain. Title and text start null, which selects the
     * defaults in showTripNotification, and the icon defaults to ic_person.
     */
    public static class NotificationParams {

        private BaseActivity activity;
        private String title;
        private String text;

        @DrawableRes
        private int iconRes = R.drawable.ic_person;

        public NotificationParams(BaseActivity activity) {
            this.activity = activity;
        }

        public BaseActivity getActivity() {
            return activity;
        }

        public NotificationParams setActivity(BaseActivity activity) {
            this.activity = activity;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public NotificationParams setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getText() {
            return text;
        }

        public NotificationParams setText(String text) {
            this.text = text;
            return this;
        }

        public @DrawableRes int getIconRes() {
            return iconRes;
        }

        public NotificationParams setIconRes(@DrawableRes int iconRes) {
            this.iconRes = iconRes;
            return this;
        }
    }
}
