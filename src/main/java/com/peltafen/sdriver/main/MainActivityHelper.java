/*
 * Static helpers that MainActivity uses for alert sounds and vibration, for server requests made
 * for the driver user, and for copying command data into shared objects. registerBluetooth and
 * requestDataUsage return early when the server version is below 2, and their results arrive as
 * LiveData observed with the activity as lifecycle owner. storeRouteConfig fills the
 * LocationTracker3 singleton that sendFarVehicleAlert later reads, so it must run first for the
 * alert to carry route data.
 */
package com.peltafen.sdriver.main;

import android.media.MediaPlayer;

import androidx.annotation.NonNull;
import androidx.annotation.RawRes;
import androidx.collection.SimpleArrayMap;
import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProvider;

import com.peltafen.base.base.AlertPlayer;
import com.peltafen.module.blackbox.BlackBoxPrefs;

import unnamed.AppConfig;
import unnamed.AppPreferences;
import unnamed.R;
import unnamed.AppUtils;
import unnamed.BluetoothRegisterTask;
import unnamed.ValueConsumer;
import unnamed.CommandData;
import unnamed.ConfigValue;
import unnamed.CountArticleTask;
import unnamed.FarVehicleAlert;
import unnamed.LoadTask;
import unnamed.LocationTracker3;
import unnamed.LogUtils;
import unnamed.MessageType;
import unnamed.SessionStore;
import unnamed.SettingManager;
import unnamed.SimpleDialog;
import unnamed.Toaster;
import unnamed.TrafficStatsHelper;
import unnamed.TripData;
import unnamed.User;

@SuppressWarnings("unused")
public class MainActivityHelper {

    public static void vibrate(MainActivity activity, @NonNull MessageType type) {
        // Uses a fixed vibration pattern and level, then wakes the app with the message type name
        // as its reason.
        AlertPlayer.playWithVibration(activity, 4, new long[]{0, 3000, 1000});
        activity.requestWakeApp(type.name());
    }

    public static boolean canUseOffline(MainActivity activity) {
        // Offline use needs either flag two on the driver user or the blackbox enabled in
        // preferences.
        return activity.getDriverUser().isFlagTwo() || AppPreferences.isBlackboxEnabled();
    }

    public static void processAlertResult(MainActivity activity) {
        // Nothing happens when requestDataUsage returns early; otherwise only a non-null response
        // with a positive code records the load time and pushes an article notice with that code.
        requestDataUsage(activity, false, "", pair -> {
            if (pair.first == null) return;
            if (pair.first.code <= 0) return;

            AppPreferences.setLastLoadAppTime(System.currentTimeMillis());
            activity.pushArticleNotice(pair.first.code);
        });
    }

    public static void registerBluetooth(MainActivity activity) {
        BlackBoxPrefs.BluetoothConfig bluetooth = BlackBoxPrefs.getBluetoothConfig(activity);
        // Registration is skipped once it has succeeded, when no device address is stored, or for
        // servers below version 2.
        if (bluetooth.registered || (!bluetooth.hasAddress()) || activity.getDriverUser().getVersionServer() < 2) {
            return;
        }
        LogUtils.logDebug("registryBluetooth Đăng ký thông tin bluetooth lên server");
        BluetoothRegisterTask.RegisterRequest params = new BluetoothRegisterTask.RegisterRequest(activity.getDriverUser());
        params.deviceAddress = bluetooth.address;
        params.deviceName = bluetooth.name;
        String pin = "";
        // The pin is the second underscore-separated part of the device name: "BB_1234_X" gives
        // "1234", and a name without an underscore leaves it empty.
        String[] splashName = bluetooth.name.split("_");
        if (splashName.length >= 2) {
            pin = splashName[1];
        }
        params.pin = pin;
        BluetoothRegisterTask.RegisterViewModel registerTask = new ViewModelProvider(activity).get(BluetoothRegisterTask.RegisterViewModel.class);
        // Only a non-null result marks the device registered and saves it, so a failed attempt is
        // retried on the next call.
        registerTask.startRegister(params).observe(activity, o -> {
            if (o == null) return;
            LogUtils.logDebug("registryBluetooth Đăng ký thành công");
            bluetooth.registered = true;
            BlackBoxPrefs.saveBluetoothConfig(activity, bluetooth);
        });
    }

    public static void requestStatusUpdate(MainActivity activity) {
        // ServerResponseHandler turns a positive count into an article notice.
        new CountArticleTask(new ServerResponseHandler(activity)).sendCountRequest(activity.getDriverUser());
    }

    public static void playSound(MainActivity activity, @RawRes int res) {
        playSoundWithCompletion(activity, res, null);
    }

    /**
     * The sound plays only if the resource entry name, for example "ding" for R.raw.ding, is a key
     * in SELECTED_SOUND_MAPS whose value parses as true; a missing map or key leaves it silent.
     */
    public static void playSoundWithCompletion(MainActivity activity, @RawRes int res, MediaPlayer.OnCompletionListener completionListener) {
        String checkField = activity.getResources().getResourceEntryName(res);
        boolean enable = false;
        SimpleArrayMap<String, ConfigValue> mapConfig = SettingManager.getMapSetting("SELECTED_SOUND_MAPS");
        if (mapConfig != null) {
            ConfigValue result = mapConfig.get(checkField);
            if (result != null) {
                enable = AppUtils.parseBoolean(result.getString());
            }
        }
        if (enable) {
            AlertPlayer.playRawWithVibration(activity, res, 4,
                    new long[]{0, 3 * 1000, 1000}, completionListener);
        }
        // The app is woken with the entry name even when the sound stays silent.
        activity.requestWakeApp(checkField);
    }

    public static void showAlert(MainActivity activity, TripData trip, MessageType type) {
        if (trip == null) return;
        AlertPlayer.playWithVibration(activity, 5, new long[]{0, 5000});

        // Trips whose fare equals the LEVEL1 value get a dialog with the passenger name; any other
        // trip gets only a toast.
        if (trip.fare == TripData.Level.LEVEL1.getValue()) {
            activity.showDialogInstance(new SimpleDialog(activity, trip.passengerName));
        } else {
            Toaster.show(activity, trip.passengerName);
        }
        activity.requestWakeApp(type.name());
    }

    public static boolean isSendAllowed(User user, SettingManager.BluetoothConfig bluetoothConfig) {
        return user.isFlagTwo() || bluetoothConfig.enableBluetooth;
    }

    public static void requestDataUsage(MainActivity activity, boolean isSend, String fcm, ValueConsumer<Pair<LoadTask.LoadResponse, String>> callback) {
        // Returning here or at the permission check means the callback is never called.
        if (activity.getDriverUser().getVersionServer() < 2) return;

        float down = 0, up = 0;
        boolean allowSendData = activity.getBooleanRes(R.bool.ALLOW_SEND_MOBILE_DATA_USAGE);

        // When the ALLOW_SEND_MOBILE_DATA_USAGE resource is false, both rates stay at zero and the
        // request is still sent.
        if (allowSendData) {
            if (!TrafficStatsHelper.checkNetworkPermission(activity, allowSendData)) {
                return;
            }

            Pair<Float, Float> netSpeedPair = TrafficStatsHelper.getTrafficRates(activity, allowSendData);
            down = netSpeedPair.first;
            up = netSpeedPair.second;
        }

        LoadTask.LoadViewModel viewModel = new ViewModelProvider(activity).get(LoadTask.LoadViewModel.class);
        LoadTask.LoadRequest requestParam = new LoadTask.LoadRequest();
        requestParam.code = activity.getDriverUser().operatorInfo.id;
        requestParam.text = activity.getDriverUser().deviceId;
        // The download rate is sent in the distance field and the upload rate in the speed field.
        requestParam.distance = down;
        requestParam.speed = up;
        long requestTimeMs = AppPreferences.getLastArticleTime();
        // Converted to whole seconds by long division: 5,000 ms plus a 2,500 ms delta gives 7.
        requestParam.timestamp = (requestTimeMs + SessionStore.getDeltaTime()) / 1000;
        requestParam.label = fcm;
        requestParam.enabled = isSend;
        // The callback receives the response, which may be null, paired with the label sent; a
        // null callback drops the result.
        viewModel.load(requestParam).observe(activity, response -> {
            if (callback == null) return;
            callback.accept(new Pair<>(response, fcm));
        });
    }

    public static void startLoadingThread(MainActivity activity) {
        // Once ResultCallback has set the flag, no new thread starts; before that, every call
        // starts its own thread and request.
        if (AppPreferences.isSendInstalledApps()) {
            return;
        }
        new Thread(new BackgroundRunnable(activity)).start();
    }

    public static void storeRouteConfig(CommandData commandData, long proposedTime) {
        LocationTracker3 routeConfigManager = LocationTracker3.getInstance();
        routeConfigManager.location = commandData.location;
        routeConfigManager.accuracy = commandData.flags;
        routeConfigManager.status = commandData.limit;
        // The command timestamp is stored in milliseconds; sendFarVehicleAlert divides by 1000
        // again, so 90 becomes 90,000 and is sent as 90.
        routeConfigManager.lastUpdate = commandData.timestamp * 1000;
        routeConfigManager.timestamp = proposedTime;
        routeConfigManager.mode = commandData.extra;
    }

    public static void saveSettings(MainActivity activity, CommandData commandData) {
        // Writes the command values into the stats object returned by getStats.
        User.UserStats stats = activity.getDriverUser().getStats();
        stats.rank = commandData.comment;
        stats.completeTrips = commandData.sequence;
        stats.cancelTrips = commandData.status;
        stats.onlineTime = commandData.retries;
        stats.rateMark = commandData.sortKey;
    }

    public static void sendFarVehicleAlert(MainActivity activity, int id, float direction, SettingManager.FarVehicleConfig localVehicleConfig) {
        // Without a network connection the alert is dropped, not queued.
        if (!DriverStateStore.isNetworkConnected()) {
            LogUtils.logDebug("sendAlertDriverFarVehicle6245: Mất kết nối ");
            return;
        }

        LocationTracker3 routeConfigInstance = LocationTracker3.getInstance();

        FarVehicleAlert package62 = new FarVehicleAlert(id);
        package62.destination = routeConfigInstance.location;
        package62.distance = routeConfigInstance.accuracy;
        package62.duration = routeConfigInstance.lastUpdate / 1000;
        package62.speed = routeConfigInstance.status;
        // Position is AppConfig's last known LatLng, while destination, distance, speed and times
        // come from what storeRouteConfig last stored.
        package62.position = AppConfig.getInstance().lastLatLng;
        package62.timestamp = routeConfigInstance.timestamp / 1000;
        package62.bearing = direction;
        package62.plateNumber = localVehicleConfig.rawValue;

        activity.sendTcp(package62);
    }
}
