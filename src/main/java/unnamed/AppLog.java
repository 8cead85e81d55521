/*
 * Static wrappers around android.util.Log that write every message under the one tag in TAG, at
 * debug, warning or error level, with or without an attached exception.
 */
package unnamed;

import android.util.Log;

public class AppLog {

	/**
	 * Changing this value changes the tag that all of these log lines are filtered by.
	 */
	public static final String TAG = "DriverApp";

	public static void debug(String message) {
		Log.d(TAG, message);
	}
	public static void error(String message) {
		Log.e(TAG, message);
	}
	public static void warning(String message) {
		Log.w(TAG, message);
	}

	public static void debug(String message, Exception e) {
		Log.d(TAG, message, e);
	}

	public static void error(String message, Exception e) {
		Log.e(TAG, message, e);
	}
	
	public static void warning(String message, Exception e) {
		Log.w(TAG, message, e);
	}
	public static void debug(Exception e) {
		Log.d(TAG, "Exception", e);
	}
	public static void warning(Exception e) {
		Log.w(TAG, "com.peltafen.utils - Exception: " , e);
	}
}
