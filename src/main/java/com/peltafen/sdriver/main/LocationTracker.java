/*
 * Filters location fixes from the phone and forwards the accepted ones through handleLocation to
 * AppConfig, the map fragment and the car map; blackbox fixes enter handleLocation directly,
 * tagged BLACKBOX. Connection, failure and GPS status callbacks from LocationTracker2 decide when
 * to call reportLocationLost, which publishes a placeholder fix and sets connection state 2, while
 * each handled fix resets the idle timer and sets state 4. idleMillis links the paths:
 * handleLocation clears it, addIdleTime grows it, and past two minutes it triggers loss reports
 * and, every 400 calls, a reconnect.
 */
package com.peltafen.sdriver.main;

import android.content.IntentSender;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.LocationSource;

import unnamed.AppConfig;
import unnamed.R;
import unnamed.DuplicateButtonDialog;
import unnamed.GpsLocationController;
import unnamed.LocationTracker2;
import unnamed.LogUtils;
import unnamed.SettingManager;
import unnamed.SimpleDialog;
import unnamed.TerminalType;
import unnamed.TimeListener;
import unnamed.TimerConfig;
import unnamed.UiUtils;

@SuppressWarnings({"unused"})
public class LocationTracker implements LocationSource.OnLocationChangedListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, GpsStatus.Listener {

    // Twenty minutes (1,200,000 ms); addIdleTime adds a fixed 3000 per call to resetCounter, so
    // the reconnect check runs once every 400 calls.
    public static final int RESET_INTERVAL_MS = 20 * 60 * 1000;
    // Two minutes (120,000 ms); after GPS stops while the client is suspended, loss is reported
    // only once idleMillis has reached this value.
    public static final int BLACKBOX_TIMEOUT_MS = 2 * 60 * 1000;
    // countGpsFailure increments before comparing with >, so the 101st counted call without a
    // reset disconnects the client.
    private static final int MAX_GPS_FAILURES = 100;
    // Read from settings and compared in milliseconds against accumulatedTime; reaching it lets
    // fixes through regardless of accuracy and restarts the accumulation.
    public final int maxTimeForDisconnect;
    public static final int MIN_TIME_DELTA_MS = 30 * 1000;
    // One reused object: onLocationChanged copies each phone fix into it, so the same Location
    // instance is passed downstream every time.
    private Location lastLocation;
    private boolean showMyLocation;
    private int gpsFailureCount;
    private int resetCounter;
    private long idleMillis;
    // Running sum of the gaps between phone fix times and the last blackbox ack; because the full
    // gap is added on each call, it can grow faster than wall-clock time.
    private long accumulatedTime = 0;

    private LocationTracker2 locationClient;
    private MainActivity activity;

    // Registers this tracker as the connection, location, failure and GPS status listener, but
    // does not connect; startLocationClient or setLocationCallback must be called for fixes to
    // arrive.
    public LocationTracker(MainActivity activity) {
        this.activity = activity;
        locationClient = new LocationTracker2();
        locationClient.addConnectionCallbacks2(this);
        locationClient.setLocationChangedListener(this);
        locationClient.addConnectionFailedListener(this);
        locationClient.addGpsStatusListener(this);

        showMyLocation = SettingManager.getSettingBoolean("SHOW_MY_LOCATION");
        lastLocation = new Location("");
        maxTimeForDisconnect = SettingManager.getSettingInt("MAX_TIME_FOR_DISCONNECT_BLACKBOX");
    }

    // Decides whether a phone fix is used: rejected while the activity is inactive, accepted
    // whenever the blackbox is inactive or disconnected, and otherwise gated by the accumulated
    // gap to the last blackbox ack.
    private boolean isLocationAcceptable(Location location) {
        if (activity.isInactive()) {
            return false;
        }
        if (!activity.isBlackboxActive()) {
            return true;
        }
        if (!activity.isBlackboxConnected()) {
            return true;
        }
        // accumulated delta time
        accumulatedTime = location.getTime() - activity.getBlackboxConnection().getLastAckTime() + accumulatedTime;

        // Example: last ack at 100,000 ms and a fix at 110,000 ms give 10,000 ms, below 30,000, so
        // the fix is dropped; if the ack time does not change, a fix at 125,000 ms adds 25,000 ms,
        // reaching 35,000 ms and passing this step.
        if (accumulatedTime < MIN_TIME_DELTA_MS) {
            return false;
        }

        // Between 30 seconds and maxTimeForDisconnect, a fix is still dropped when its accuracy
        // radius exceeds 2000 meters.
        if (accumulatedTime < maxTimeForDisconnect && location.getAccuracy() > 2000) {
            return false;
        }

        // Only a blackbox connection implementing TimeListener is given the accepted fix time.
        if (activity.getBlackboxConnection() instanceof TimeListener) {
            ((TimeListener) activity.getBlackboxConnection()).onTimeUpdate(location.getTime());
        }

        // Clearing the sum here makes the next fix start again from the 30-second minimum.
        if (accumulatedTime >= maxTimeForDisconnect) {
            accumulatedTime = 0;
        }

        return true;
    }

    /**
     * @return True nếu cấu hình cho phép sử dụng blackbox
     */
    private boolean isBlackboxReady() {
        return activity.isBlackboxActive() && activity.isBlackboxConnected();
    }

    // Shared entry for phone and blackbox fixes; the terminal type name becomes the provider, and
    // its ordinal is passed on as the source code.
    public synchronized void handleLocation(Location location, TerminalType terminalType) {
        resetIdleTimer();
        location.setProvider(terminalType.name());
        BaseMapFragment mapFragment = activity.getMapFragment();

        // ghi lai diem cuoi cung cua nguon vi tri
        if (mapFragment == null) {
            // With no map fragment, the fix is still recorded, with false given in place of the
            // fragment's answer.
            AppConfig.getInstance().applyLocation(location, terminalType.ordinal(), false);
        } else {
            AppConfig.getInstance().applyLocation(location, terminalType.ordinal(), mapFragment.onLocation(location));

            if (activity.carMap.isMapReady()) {
                // The car marker follows the fix; phone fixes take the GPS path of CarMapOverlay.
                AppConfig.getInstance().checkAndNotify(activity.carMap, terminalType == TerminalType.MOBILE);
                // The fix goes to the fragment's accept only once the car map is ready.
                activity.getMapFragment().accept(terminalType.ordinal(), location);
            }
        }

        // Blackbox fixes hide the my-location marker; any other fix goes through the failure count
        // and shows the marker as the SHOW_MY_LOCATION setting says.
        if (terminalType == TerminalType.BLACKBOX) {
            handleBlackboxLocation(location);
            activity.carMap.setMyLocationVisible(false);
        } else {
            countGpsFailure(location);
            activity.carMap.setMyLocationVisible(showMyLocation);
        }
    }

    /**
     * Đặt lại bộ đếm khi nhận được vị trí từ blackbox
     *
     * @param location vị trí nhận được
     */
    public synchronized void handleBlackboxLocation(Location location) {
        if (isBlackboxReady()) {
            gpsFailureCount = 0;
        } else {
            gpsFailureCount = 0;
        }
    }

    // The counter stays at zero while the blackbox is active and connected; otherwise every call,
    // which handleLocation makes for each non-blackbox fix, adds one.
    public synchronized void countGpsFailure(Location location) {
        if (isBlackboxReady()) {
            gpsFailureCount = 0;
            return;
        }

        gpsFailureCount++;

        if (gpsFailureCount > MAX_GPS_FAILURES) {
            // The client stays disconnected until startLocationClient runs again, which
            // addIdleTime can do after a long idle period.
            stopLocationClient();
            // clear gps failure counter
            gpsFailureCount = 0;
        }
    }

    public void startLocationClient() {
        locationClient.connect(activity.getApplicationContext());
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Connection alone is not enough: with device location turned off, loss is reported right
        // away.
        if (!UiUtils.isLocationEnabled(activity)) {
            reportLocationLost();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LogUtils.logDebug("onConnectionFailed : " + connectionResult);

        // Loss is reported before any recovery is tried, so the state becomes 2 on every failed
        // connection.
        reportLocationLost();

        if (connectionResult.hasResolution()) {
            try {
                // The resolution result comes back to the activity under request code 4.
                connectionResult.startResolutionForResult(activity, 4);
            } catch (IntentSender.SendIntentException e) {
                LogUtils.logException("", e);
            }
        } else if (connectionResult.getErrorCode() == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            // The dialog cannot be dismissed by its button and opens the store page of the package
            // named in the PACKAGE_GOOGLE_SERVICE string.
            new SimpleDialog.Builder().setDismissOnClick(false)
                    .setContent(R.string.update_google_service)
                    .setButtonText(R.string.btn_update)
                    .setOnClickListener(view -> {
                        UiUtils.openMarketDetails(activity, activity.getString(R.string.PACKAGE_GOOGLE_SERVICE));
                    }).show(activity);

        } else {
            // For any other error the only offered action is restarting the app.
            new DuplicateButtonDialog.Builder()
                    .setContent("Lỗi khi kết nối dịch vụ vị trí của thiết bị")
                    .setPositiveText(R.string.btn_restart)
                    .setPositiveListener(view -> activity.restartApp())
                    .showIn(activity);
        }

    }

    @Override
    public void onConnectionSuspended(int i) {
        LogUtils.logDebug("LocationUpdateChanged cause: " + i);
    }

    @Override
    public synchronized void onGpsStatusChanged(int i) {
        // A GPS stop while the client is suspended is tolerated until idleMillis reaches two
        // minutes; in any other client state loss is reported at once, and every other GPS event
        // sets connection state 1.
        if (i == GpsStatus.GPS_EVENT_STOPPED) {
            if (locationClient.getState().equals(GpsLocationController.ConnectionState.SUSPENDED)) {
                if (idleMillis >= BLACKBOX_TIMEOUT_MS) {
                    reportLocationLost();
                }
            } else {
                reportLocationLost();
            }
            LogUtils.logDebug("onGpsStatusChanged trạng thái gps thay đổi: GpsStatus.GPS_EVENT_STOPPED, blackbox enable =" + activity.isBlackboxActive());
        } else {
            activity.getStateStore().setConnectionState(1);
        }
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        // The fix is copied before filtering, so lastLocation holds the newest raw fix even when
        // it is rejected.
        lastLocation.set(location);

        if (!isLocationAcceptable(lastLocation)) {
            return;
        }

        // m/s -> km/h
        lastLocation.setSpeed(location.getSpeed() * 3600.0F / 1000.0F);

        // Example: a reported speed of 10 m/s is passed on as 36 km/h.
        handleLocation(lastLocation, TerminalType.MOBILE);
    }

    public synchronized void reportLocationLost() {
        locationClient.handleLocation((Location) null);
        // While the activity is active, AppConfig receives a phone fix at 0,0 with speed 0,
        // accuracy -1 and the current time, marking the position as unknown.
        if (!activity.isInactive()) {
            Location location = new Location(TerminalType.MOBILE.name());
            location.setSpeed(0);
            location.setAccuracy(-1);
            location.setLatitude(0);
            location.setLongitude(0);
            location.setTime(System.currentTimeMillis());
            AppConfig.getInstance().updateLocation(location, TerminalType.MOBILE.ordinal());
        }
        activity.getStateStore().setConnectionState(2);
    }

    public synchronized void resetIdleTimer() {
        idleMillis = 0;
        activity.getStateStore().setConnectionState(4);
    }

    public void stopLocationClient() {
        locationClient.disconnect(activity.getApplicationContext());
    }

    // Called with the elapsed delay; once idleMillis passes 120,000 ms, every call reports loss
    // again until a handled fix clears it.
    public void addIdleTime(int delay) {
        idleMillis += delay;

        if (idleMillis > 2 * 60 * 1000) {
            reportLocationLost();
        }

        // The counter grows by 3000 whatever delay was passed, so its period is counted in calls,
        // not in real time.
        resetCounter += 3000;

        if (resetCounter >= RESET_INTERVAL_MS) {
            resetCounter = 0;

            if (idleMillis > 2 * 60 * 1000) {
                startLocationClient();
            }
        }
    }

    // An alternative to startLocationClient that connects with the given timer config.
    public void setLocationCallback(TimerConfig timerConfig) {
        locationClient.connectWithListener(activity.getApplicationContext(), timerConfig);
    }

    // Takes a source code and a fix and returns a boolean.
    public interface LocationFilter {

        boolean accept(int causeCode, Location location);
    }
}
