/*
 * Handles the server's NEW_TRIP message on the driver's main screen. canAcceptTrip can refuse the
 * offer first, either by sending a rejection when the required blackbox link is down or by asking
 * the driver to restart on an invalid session. An accepted offer becomes a DriverState stored on
 * the activity, and a system notification may be shown. After a delay of 0 or 1 second, a looping
 * ringtone with vibration plays and the trip fragment opens for the trip's timeout. The single
 * Handler field is reused, so a newer offer cancels any start still pending from an earlier one.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;

import androidx.annotation.RawRes;

import com.peltafen.base.base.AlertPlayer;
import com.peltafen.base.base.BaseActivity;
import com.peltafen.sdriver.general.VolumeUtils;
import com.peltafen.sdriver.login.LeaveAccountType;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.wait.TripNotificationHelper;

public class NewTripHandler {
    protected MainActivity activity;
    /**
     * Created lazily on the first offer; Handler() binds to the calling thread's Looper, so that
     * first call must run on a thread that has one.
     */
    protected Handler handler;

    public NewTripHandler(MainActivity activity) {
        this.activity = activity;
    }

    @MessageHandler(index = 2602, message = MessageType.NEW_TRIP)
    public void onNewTripMessage(TcpPacket packet) {
        final TripBooking callback = (TripBooking) packet.getMessage();
        // A refused offer stops here, before any UI change or trip state is created.
        if (!canAcceptTrip(callback)) return;
        activity.hideProgress();
        activity.dismissAllDialogs();
        activity.detectScreenSize();

        // Uses the driver's lastUpdateTime as the callback time; createTripRecord also installs
        // the trip on the activity.
        final DriverState trip = createTripRecord(callback, activity.getDriverUser().lastUpdateTime);
        trip.endTimeMillis = packet.timestamp;
        // Stops the proximity tracker's wait timer so it does not keep running while the offer is
        // shown.
        activity.getProximityTracker().getWaitTimer().cancelTimer();
        int delay = 0;
        // Show notification
        if (!activity.isFragmentVisible() && activity.getBooleanRes(R.bool.ALLOW_SHOW_NOTIFICATION_WHEN_NEW_TRIP)) {
            String notification;
            TripBooking.TripOfferDisplayMode displayMode = trip.displayMode;
            // Text choice: DISTANCE shows only the distance; ADDRESS_DISTANCE shows the pickup
            // address and distance when distance is above 0; any other case, including
            // ADDRESS_DISTANCE with distance 0, shows only the address.
            if (displayMode == TripBooking.TripOfferDisplayMode.DISTANCE) {
                String distanceString = formatDistance(activity, trip.distance);
                notification = activity.getString(R.string.new_trip_notification_distance, distanceString);
            } else if (displayMode == TripBooking.TripOfferDisplayMode.ADDRESS_DISTANCE && trip.distance > 0) {
                String distanceString = formatDistance(activity, trip.distance);
                notification = activity.getString(R.string.new_trip_notification_address_distance, trip.fromAddress.address, distanceString);
            } else {
                notification = activity.getString(R.string.new_trip_notification_address, trip.fromAddress.address);
            }
            TripNotificationHelper.showTripNotification(new TripNotificationHelper.NotificationParams(activity)
                    .setTitle(activity.getString(R.string.new_trip_notification))
                    .setText(notification));
        }

        // When requestWakeApp returns false, the alert and fragment wait 1000 ms instead of
        // starting at once.
        if (!activity.requestWakeApp(MessageType.NEW_TRIP.name())) {
            delay = 1_000;
        }
        Handler currentHandler = handler;
        if (currentHandler == null) {
            handler = new Handler();
        } else {
            // Clears earlier posts, so when two offers arrive close together only the latest one
            // starts its alert and fragment.
            currentHandler.removeCallbacksAndMessages(null);
        }
        handler.postDelayed(() -> {
            vibrateForTrip(trip);
            activity.getPresenter().startFragment(trip.getTimeoutSeconds(), true);
        }, delay);
    }

    public void vibrateForTrip(DriverState trip) {
        // Vibration pattern: wait 0 ms, then four cycles of 3000 ms on and 1000 ms off, 16 s in
        // total; the alert loops for the trip's timeout in seconds.
        final long[] times = {0, 3_000, 1_000, 3_000, 1_000, 3_000, 1_000, 3_000, 1_000};
        startVibrationWithRingtone(activity, trip.getTimeoutSeconds(), times, R.raw.staxi_ringtone);
    }

    protected DriverState createTripRecord(TripBooking callback, long callbackTime) {
        // Built from the current driver user; the pickup address is shortened before startTrip
        // copies the offer into the trip.
        DriverState trip = new DriverState(activity.getDriverUser());
        callback.fromAddress.shortenAddress();
        trip.startTrip(activity, callback, callbackTime);
        trip.resetCounters();
        activity.setTrip(trip);
        return trip;
    }

    public static String formatDistance(Activity activity, float distance) {
        // Examples: 0 or a negative value gives "0 m"; 456.6 rounds to "457" for the meter format;
        // 2500 becomes 2.5 in the km format via the Vietnamese decimal formatter.
        if (distance <= 0) {
            return "0 m";
        } else if (distance < 1_000) {
            return activity.getString(R.string.in_trip_meter_format, String.valueOf(Math.round(distance)));
        } else {
            return activity.getString(R.string.in_trip_km_format, AppUtils.vietnameseDecimalFormat().format(distance / 1_000f));
        }
    }

    public static void startVibration(BaseActivity activity, int tripId, long[] vibratePattern) {
        // Same alert with the default ringtone; the int named tripId is passed on as the alert
        // duration in seconds.
        startVibrationWithRingtone(activity, tripId, vibratePattern, R.raw.staxi_ringtone);
    }

    public static void startVibrationWithRingtone(BaseActivity activity, int tripId, long[] vibratePattern, @RawRes int soundResId) {
        // Applies the in-app volume handling with the always-play-audio setting before the sound
        // starts.
        VolumeUtils.handleVolumeInApp(activity, AppPreferences.isAlwaysPlayAudio());
        AlertPlayer.AlertOptions alertOptions = new AlertPlayer.AlertOptions()
                .setDurationSeconds(tripId)
                .setVibratePattern(vibratePattern)
                .setSoundRes(soundResId)
                .setLooping(true);
        alertOptions.play(activity);
    }

    private boolean canAcceptTrip(TripBooking callback) {
        // Thiết bị chưa bluetooth
        final boolean needBluetooth = activity.getDriverUser() != null && activity.getDriverUser().isFlagTwo();
        final boolean bleConnected = needBluetooth && activity.isBlackboxActive() && activity.isBlackboxConnected();
        if (needBluetooth && !bleConnected) {
            LogUtils.logDebug("Thiết bị chưa kết nối bluetooth lần đầu nên không thể nhận cuốc");
            final ConfirmTripPacket tripRequest = new ConfirmTripPacket.Builder()
                    .setAccepted(false)
                    .setLocation(AppConfig.getInstance().lastLatLng)
                    .setId(callback.tripId)
                    .setReason(ConfirmTripPacket.Reason.NOT_BLUETOOTH)
                    .build();
            // The rejection carries the trip id, the last known location and the NOT_BLUETOOTH
            // reason, so the server is told the offer was declined.
            activity.sendMessage(tripRequest);
            return false;
        }

        // Thiết bị mất kết nối mà đã từng có thiết bị thì cũng không nhận cuốc
        if (AppPreferences.isBlackboxEnabled() && !(activity.isBlackboxActive() && activity.isBlackboxConnected())) {
            LogUtils.logDebug("Thiết bị mất kết nối bluetooth nên không thể nhận cuốc");
            final ConfirmTripPacket tripRequest = new ConfirmTripPacket.Builder()
                    .setAccepted(false)
                    .setLocation(AppConfig.getInstance().lastLatLng)
                    .setId(callback.tripId)
                    .setReason(ConfirmTripPacket.Reason.NOT_BLUETOOTH)
                    .build();
            activity.sendMessage(tripRequest);
            return false;
        }

        // Không nhận cuốc khi bị lỗi uuid
        if (callback.isValid() && AppUtils.isUuid(callback.tripId)) {
            return true;
        }
        new SimpleDialog.Builder()
                .setContent(R.string.trip_lost_session)
                .setOnClickListener(view -> activity.logout(LeaveAccountType.NOT_SESSION))
                .setButtonText(R.string.btn_restart)
                .show(activity);
        return false;
    }
}
