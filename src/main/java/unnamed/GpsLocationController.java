package unnamed;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;

/**
 * Receives location and GPS status updates and the connection events of a
 * GoogleApiClient.
 * 
 */

@SuppressWarnings("deprecation")
public interface GpsLocationController extends
		LocationListener,
		GpsStatus.Listener, GoogleApiClient.ConnectionCallbacks, 
		GoogleApiClient.OnConnectionFailedListener,
		GoogleMap.OnMyLocationChangeListener {

	/**
	 * 
	 * Possible states of connection.
	 */
	public enum ConnectionState {
		/**
		 * getState reports one of these. SUSPENDED is a separate state from DISCONNECTED, matching
		 * the suspended callback inherited from GoogleApiClient.ConnectionCallbacks.
		 */
		DISCONNECTED, CONNECTED, SUSPENDED
	};

	// Connection state.
	ConnectionState getState();
	
	/**
	 * Starts listening for location updates.
	 * 
	 * @param context
	 *            the context used to reach the location services.
	 */
	public void connect(Context context);

	/**
	 * Same as connect, with additional timer settings.
	 * 
	 * @param context
	 *            the context used to reach the location services.
	 * @param timerData
	 *            the timer settings.
	 */
	public void connectWithListener(Context context, TimerConfig timerData);

	/**
	 * Method to register listeners for GPS status.
	 * 
	 * @param listener
	 *            The GpsStatus.Listener object to register.
	 */
	public void addGpsStatusListener(GpsStatus.Listener listener);

	/**
	 * Handles a new location.
	 * 
	 * @param location
	 *            the location to handle
	 */
	public void handleLocation(Location location);
	
	/**
	 * Method to register callbacks for connection events with a
	 * GoogleApiClient.
	 * 
	 * @param callbacks
	 *            The GoogleApiClient.ConnectionCallbacks object to register.
	 */
	public void addConnectionCallbacks2(GoogleApiClient.ConnectionCallbacks callbacks);

	/**
	 * Method to register OnConnectionFailedListener for events with a
	 * GoogleApiClient connection.
	 * 
	 * @param listener
	 *            The GoogleApiClient.OnConnectionFailedListener object to
	 *            register.
	 */
	public void addConnectionFailedListener(GoogleApiClient.OnConnectionFailedListener listener);

	/**
	 * This is a single-listener setter, unlike the add methods above. It takes the listener type a
	 * GoogleMap LocationSource receives.
	 */
	public void setLocationChangedListener(LocationSource.OnLocationChangedListener locationChangedListener) ;
	/**
	 * Disconnect the listener for location updates.
	 * 
	 * @param context
	 *            the context used to reach the location services.
	 */
	void disconnect(Context context);
}
