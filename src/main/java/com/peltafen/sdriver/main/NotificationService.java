/*
 * Keeps the app running as a foreground service with an ongoing high-priority notification, id
 * 2012, on a single channel. onStartCommand enters the foreground state unless that notification
 * is already showing, and asks to be restarted if killed. Destroying the service or removing its
 * task drops the notification and saves the stop time. AlertController compares that time with
 * timeReady to decide whether to restore its saved state.
 */
package com.peltafen.sdriver.main;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.peltafen.base.base.SdkLevel;

import unnamed.AppPreferences;
import unnamed.R;
import unnamed.LogUtils;

public class NotificationService extends Service {
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// Started, not bound: no binder is offered.
		return null;
	}

	@RequiresApi(Build.VERSION_CODES.O)
	private NotificationChannel createNotificationChannel() {
		NotificationChannel channel;
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		String channelName = getString(R.string.app_name);
		String description = getString(R.string.app_running, channelName);
		channel = new NotificationChannel("com.peltafen.sdriver.channel_01", channelName, NotificationManager.IMPORTANCE_HIGH);
		channel.setDescription(description);
		channel.setShowBadge(false);
		channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

		if (notificationManager != null) {
			notificationManager.createNotificationChannel(channel);
		}
		return channel;
	}

	private Notification buildNotification() {
		// Below API 26 the same id string is passed, and NotificationCompat ignores it there.
		String id = SdkLevel.isAtLeastO() ? createNotificationChannel().getId() : "com.peltafen.sdriver.channel_01";
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, id)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.app_running, getString(R.string.app_name)))
				.setOngoing(true)
				.setSmallIcon(R.drawable.ic_car)
				.setWhen(System.currentTimeMillis());
		int sdkInt = Build.VERSION.SDK_INT;
		// The priority takes effect below API 26, where there is no channel importance.
		notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
		return notificationBuilder.build();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passing true removes the notification along with the foreground state.
		stopForeground(true);
		LogUtils.logDebug("NotificationService onDestroy service ---------------------");
		AppPreferences.setDriverStopAppTime(System.currentTimeMillis());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// Skips startForeground when notification 2012 is already active, as on a repeated start
		// command.
		if (!isNotificationActive(2012)) {
			startForeground(2012, buildNotification());
		}
		// START_STICKY asks the system to recreate the service after killing it.
		return START_STICKY;
	}

	/**
	 * Khi xoá App ở recent app
	 *
	 * @param rootIntent original root Intent that was used to launch
	 *                   the task that is being removed.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		stopForeground(true);
		LogUtils.logDebug("NotificationService onTaskRemoved $$$$$$$$$$$$$$$$$$$$$$$$$$$$");
		AppPreferences.setDriverStopAppTime(System.currentTimeMillis());
	}

	/**
	 * Kiểm tra notification foreground có đang tồn tại hay không
	 *
	 * @param id notification id
	 * @return true nếu đang tồn tại
	 */
	public boolean isNotificationActive(int id) {
		NotificationManager mNotificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		StatusBarNotification[] notifications = null;
		if (mNotificationManager == null) {
			return false;
		}
		// getActiveNotifications needs API 23; below that this returns false, so onStartCommand
		// always calls startForeground.
		if (SdkLevel.isAtLeastM()) {
			notifications = mNotificationManager.getActiveNotifications();
			for (StatusBarNotification notification : notifications) {
				if (notification.getId() == id) {
					return true;
				}
			}
		}
		return false;
	}
}
