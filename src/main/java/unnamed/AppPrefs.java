/*
 * Keeps two string settings, an XN code and a vehicle plate, in one private SharedPreferences file
 * behind static getters and setters. The preferences handle is fetched on first use and cached in
 * a static field, so every later call reuses it whatever Context is passed.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {

	private static final String prefsName = "PREFS_FAST_TAXI_DEBUG";
	private static SharedPreferences prefs;
	private static final String xnCodeKey = "XNCODE_FOR_BLACKBOX";
	private static final String vehiclePlateKey = "VEHICLE_PLATE";
	
	public static SharedPreferences getPrefs(Context context) {
		if(prefs == null) {
			prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		}
		
		return prefs;
	}
	
	public static String getXnCode(Context context) {
		// Returns the fixed default code whenever no value has been stored yet.
		return getPrefs(context).getString(xnCodeKey, "6090");
	}
	
	public static void setXnCode(Context context, String value) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putString(xnCodeKey, value);
		// apply() writes to disk asynchronously, but the new value is visible to getXnCode
		// straight away.
		editor.apply();
	}
	
	public static void setVehiclePlate(Context context, String value) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putString(vehiclePlateKey, value);
		editor.apply();
	}
	
	public static String getVehiclePlate(Context context, String defaultValue) {
		return getPrefs(context).getString(vehiclePlateKey, defaultValue);
	}
}
