/*
 * Tracks the device position through the fused location API and GNSS status events, keeping one
 * filtered last fix. connect or connectWithListener builds the location request, API client and
 * LocationManager, then starts the connection and status callbacks; onConnected asks for updates
 * with this object as listener. Each fix then passes through onLocationChanged, updateLocation,
 * isBetterLocation and isValidVelocity before it replaces lastLocation and reaches the registered
 * listener. Filter limits come from a static TimerConfig that every connect overwrites and every
 * instance shares. disconnect undoes a connect only after one has set started.
 */
package unnamed;

import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.peltafen.base.base.SdkLevel;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.LatLng;

public class LocationTracker2 implements GpsLocationController {
    // Constants
    public static final float MILLIS_PER_SECOND = 1000.0f;
    /**
     * Fix age in milliseconds below which connectWithListener returns without reconnecting.
     */
    private static final int MAX_LOCATION_AGE_MS = 20000; //20s

    private static LocationTracker2 instance;

    /**
     * Shared by all instances and the static filters; connectWithListener copies into it, so
     * isBetterLocation and isValidVelocity use the limits of the latest connect.
     */
    private final static TimerConfig config = new TimerConfig();

    // Variables
    private LocationManager locationManager;
    /**
     * Provides access to the Fused Location Provider API.
     */
    private FusedLocationProviderApi fusedApi = LocationServices.FusedLocationApi;
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private LocationSource.OnLocationChangedListener locationListener;
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener;
    private GoogleApiClient.ConnectionCallbacks connectionCallbacks;
    private GpsStatus.Listener gpsStatusListener;
    private GnssForwarder gnssForwarder;

    // Private Variables
    private ConnectionState state = ConnectionState.DISCONNECTED;

    /**
     * The current location.
     */
    private Location lastLocation;
    /**
     * -1 means no status seen yet, so the first event of any value is forwarded by
     * onGpsStatusChanged.
     */
    private int gpsStatus = -1;
    /**
     * Set at the end of connectWithListener and cleared by disconnect, which returns early while
     * it is false.
     */
    private boolean started = false;

    /**
     * Builds the request only once; locationRequest is assigned nowhere else, so a later connect
     * with another updateTimer keeps the first interval.
     */
    protected synchronized void createLocationRequest(Context context,int timerMs){
        if(locationRequest == null)
        { // Sets the desired interval for active location updates. This interval is inexact. You may not receive
            // updates at all if no location sources are available, or you may receive them slower than requested.
            // You may also receive updates faster than requested if other applications are requesting location at a
            // faster interval.

            // Sets the priority of the request.
            locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(timerMs);
            // Interval and fastest interval are both timerMs, so updates come no faster than that,
            // e.g. 1000 gives at most about one fix per second.
            locationRequest.setFastestInterval(timerMs);
        }
    }

    /**
     * Keeps the new fix only when isBetterLocation accepts it, but notifies the listener either
     * way; a rejected fix repeats the previous one, which is null if none has been accepted yet.
     */
    public void updateLocation(Location newLocation){
        if(isBetterLocation(newLocation, lastLocation)){
            lastLocation = newLocation;
        }
        if(locationListener != null){
            locationListener.onLocationChanged(lastLocation);
        }
    }

    /**
     * Registers this object as both connection and failure callback, so onConnected,
     * onConnectionSuspended and onConnectionFailed update state before forwarding to the added
     * callbacks.
     */
    protected synchronized void buildApiClient(Context context) {
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    protected synchronized void initLocationManager(Context context){
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    /**
     * Speed of the latest location.
     *
     * @return The speed in km/h, or 0 without a location.
     */
    public int getSpeedKmh() {
        // Assign locally to get thread safety.
        Location location = lastLocation;
        if (location == null) {
            return 0;
        }
        // Location speed is in metres per second; times 3600 over 1000 gives km/h, e.g. 10 m/s
        // becomes 36, truncated toward zero.
        return (int) (location.getSpeed() * 3600.0f / 1000.0f);
    }

    public void clearListeners() {
        gpsStatusListener = null;
        // Resetting gpsStatus lets the next status event through even if it equals the last one
        // forwarded.
        gpsStatus = -1;
    }

    @Override
    public void onConnected(Bundle bundle) {
        this.state = ConnectionState.CONNECTED;

        // The cached fix is read before updates start; requestLocationUpdates needs
        // locationRequest, which connectWithListener built before connecting.
        Location location = getFusedApi().getLastLocation(apiClient);
        getFusedApi().requestLocationUpdates(apiClient, locationRequest, this);
        if (connectionCallbacks != null) {
            connectionCallbacks.onConnected(bundle);
        }
        if (location != null) {
            long locationDuration = System.currentTimeMillis() - location.getTime();
            // A cached fix younger than maxTimeForGetLocation is restamped with the current time
            // and fed through the usual filter; an older one is dropped.
            if (locationDuration < config.maxTimeForGetLocation) {
                // đảm bảo tọa độ này được tính toán
                location.setTime((System.currentTimeMillis()));
                onLocationChanged(location);
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        this.state = ConnectionState.DISCONNECTED;
        if (connectionFailedListener != null) {
            connectionFailedListener.onConnectionFailed(connectionResult);
        }

    }

    @Override
    public void onConnectionSuspended(int i) {
        this.state = ConnectionState.SUSPENDED;
        if (connectionCallbacks != null) {
            connectionCallbacks.onConnectionSuspended(i);
        }
    }

    @Override
    public void onGpsStatusChanged(int event) {
        // Only changes are forwarded, so a run of satellite status events reaches the listener
        // once until a different event arrives.
        if (gpsStatus != event) {
            gpsStatus = event;
            // notify listener
            if (gpsStatusListener != null) {
                gpsStatusListener.onGpsStatusChanged(event);
            }
        }

    }

    @Override
    public void onLocationChanged(Location locationFromGPS) {
        // Restamps each fix with its arrival time, so the deltaTime checks in isBetterLocation
        // compare arrival times, not provider timestamps.
        locationFromGPS.setTime(System.currentTimeMillis());
        updateLocation(locationFromGPS);
    }

    @Override
    public void onMyLocationChange(Location locationFromGPS) {
        onLocationChanged(locationFromGPS);
    }

    public FusedLocationProviderApi getFusedApi() {
        return fusedApi;
    }

    /**
     * Disconnects the location listeners and cleans up the resources required to disconnect.
     */
    @Override
    public synchronized void disconnect(Context context) {
        // Without an earlier connect there is nothing to undo.
        if (!started)
            return;
        LogUtils.logDebug("stopLocationUpdates ...................");
        if (apiClient != null) {
            apiClient.disconnect();
            apiClient = null;
        }
        if (locationManager != null) {
            // Removes whichever status source was registered: the GnssForwarder when one was
            // created, otherwise this object as GpsStatus listener.
            if (gnssForwarder != null) locationManager.unregisterGnssStatusCallback(gnssForwarder);
            else locationManager.removeGpsStatusListener(this);
            locationManager = null;
        }
        // Clearing the fix makes the next connectWithListener pass its freshness check and set
        // everything up again.
        lastLocation = null;
        this.state = ConnectionState.DISCONNECTED;
        this.started = false;
    }

    @Override
    public synchronized void connectWithListener(Context context, TimerConfig timerConfig) {
        // A fix younger than 20 s counts as tracking already running, so nothing is reconfigured;
        // e.g. a fix 5000 ms old returns here, one 25000 ms old reconnects.
        if (lastLocation != null) {
            long locationDuration = System.currentTimeMillis() - lastLocation.getTime();
            if (locationDuration < MAX_LOCATION_AGE_MS) {//20s
                return;
            }
        }
        LocationTracker2.config.copyFrom(timerConfig);
        // Request, client and manager must exist before connect, because onConnected reads
        // locationRequest and apiClient and the status registration below uses locationManager.
        this.createLocationRequest(context, LocationTracker2.config.updateTimer);
        this.buildApiClient(context);
        this.initLocationManager(context);

        // The connection completes later in onConnected or onConnectionFailed; the status source
        // registered next replaces any earlier GnssForwarder so its events are not delivered
        // twice.
        this.apiClient.connect();
        // GpsStatus listeners are refused for apps targeting API 31+; GnssStatus (API 24+) reports the same events.
        if (SdkLevel.isAtLeastNougat()) { if (gnssForwarder != null) locationManager.unregisterGnssStatusCallback(gnssForwarder); locationManager.registerGnssStatusCallback(gnssForwarder = new GnssForwarder(this)); }
        else locationManager.addGpsStatusListener(this);
        this.started = true;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public LatLng getLatLng() {
        // The local copy takes latitude and longitude from one Location even if lastLocation is
        // replaced meanwhile; without a fix the result is null.
        Location location = lastLocation;
        if (location == null) {
            return null;
        }
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    @Override
    public synchronized void connect(Context context) {
        // Uses the stored GPS config as the timer settings.
        connectWithListener(context, SettingManager.getGpsConfig());
    }

    @Override
    public void setLocationChangedListener(LocationSource.OnLocationChangedListener locationListener) {
        this.locationListener = locationListener;
    }

    /**
     * Each of these setters keeps a single listener, replacing the previous one rather than adding
     * to it.
     */
    @Override
    public void addConnectionFailedListener(GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        this.connectionFailedListener = connectionFailedListener;

    }

    @Override
    public void addConnectionCallbacks2(GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
        this.connectionCallbacks = connectionCallbacks;
    }

    @Override
    public void addGpsStatusListener(GpsStatus.Listener gpsStatusListener) {
        this.gpsStatusListener = gpsStatusListener;
    }

    /**
     * True with no fix or when the fix is older than maxAge ms, measured from the stored time that
     * onLocationChanged sets to arrival.
     */
    public boolean isLocationStale(int maxAge) {
        if (lastLocation == null) {
            return true;
        }
        long locationDurationMs = System.currentTimeMillis() - lastLocation.getTime();
        if (locationDurationMs > maxAge) {
            return true;
        }
        return false;
    }

    @Override
    public void handleLocation(Location location) {
        // Replaces the fix directly, skipping isBetterLocation and the location listener.
        this.lastLocation = location;
    }

    @Override
    public ConnectionState getState() {
        return state;
    }

    /**
     * Determines whether one Location reading is better than the current Location fix.
     *
     * @param newLocation        The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare the new one
     */
    public static boolean isBetterLocation(Location newLocation, Location currentBestLocation) {
        // A fix with latitude or longitude exactly 0 is rejected, not only the point where both
        // are 0.
        if (newLocation == null || newLocation.getLatitude() == 0 || newLocation.getLongitude() == 0) {
            LogUtils.logDebug("FusedLocation isBetterLocation: tọa độ (0, 0)");
            return false;
        }
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        long deltaTime = newLocation.getTime() - currentBestLocation.getTime();

        // A fix stamped earlier than the current one is rejected.
        if(deltaTime < 0) {
            LogUtils.logDebug("FusedLocation deltatime < 0: deltaTime = " + deltaTime + "; newTime = " + newLocation.getTime() + "; bestTime = " + currentBestLocation.getTime());
            return false;
        }

        // After more than maxTimeForGetLocation ms the new fix wins without accuracy or speed
        // checks.
        if (deltaTime > config.maxTimeForGetLocation) {
            return true;
        }

        // Check whether the new location fix is more or less accurate
        if (newLocation.getAccuracy() > config.maxAccuracy && config.maxAccuracy > 0) {
            LogUtils.logDebug("FusedLocation: độ chính xác vượt quá " + config.maxAccuracy + "; location.getAccuracy() = " + newLocation.getAccuracy() + ";provider: " + newLocation.getProvider());
            return false;
        }

        // distanceTo returns metres, so the speed check works in metres per second.
        float distance = newLocation.distanceTo(currentBestLocation);
        if (isValidVelocity(distance, deltaTime)) {
            return true;
        }

        return false;
    }

    /**
     * Kiểm tra vận tốc
     */
    public static boolean isValidVelocity(float distance, long deltaTime) {
        // Zero or negative elapsed time is rejected before the division.
        if(deltaTime <= 0){
            LogUtils.logDebug("FusedLocation isValidateByVelocity deltaTime = 0");
            return false;
        }
        // No movement is always accepted.
        if(distance == 0){
            return true;
        }

        // Metres per millisecond times 1000 gives metres per second, e.g. 100 m over 5000 ms is
        // 20; the fix fails once this reaches maxAllowVelocity.
        float velocity = MILLIS_PER_SECOND * distance / (float) deltaTime;
        if (velocity >= config.maxAllowVelocity) {
            LogUtils.logDebug("FusedLocation isValidateByVelocity distance error: " + distance  + "; maxAllowVelocity: " + config.maxAllowVelocity + "; V = " + velocity + ";deltaTime = " + deltaTime );
            return false;
        }
        return true;
    }

    /** Hands GnssStatus events on as the GpsStatus events that onGpsStatusChanged takes. */
    @android.annotation.TargetApi(24)
    static class GnssForwarder extends GnssStatus.Callback {
        private final GpsStatus.Listener target;

        GnssForwarder(GpsStatus.Listener target) {
            this.target = target;
        }

        /**
         * Each GnssStatus callback maps to one GpsStatus event constant, so onGpsStatusChanged
         * sees the same events on both paths; first-fix time and satellite details are dropped.
         */
        @Override public void onStarted() { target.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED); }
        @Override public void onStopped() { target.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED); }
        @Override public void onFirstFix(int ttffMillis) { target.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX); }
        @Override public void onSatelliteStatusChanged(GnssStatus status) { target.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS); }
    }
}
