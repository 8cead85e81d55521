/*
 * Static helpers that store and read a username, password, profile and remember flag under short
 * string keys. All of them go through one shared, lazily created ConfigFile.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;

public class LoginPreferences {
	public static final String KEY_USERNAME = "UN";
	public static final String KEY_PASSWORD = "PW";
	public static final String KEY_PROFILE = "VP";
	public static final String KEY_REMEMBER = "RD";
	/**
	 * Created on the first getPreferences call with that call's context, and later contexts are
	 * ignored. Once clearPreferences drops it, the next call builds a new one.
	 */
	private static ConfigFile preferences;

	public static boolean isRemembered(Context context) {
		return getPreferences(context).getBoolean(KEY_REMEMBER);
	}
	
	public static ConfigFile getPreferences(Context context) {
		if (null == preferences)
			preferences = new ConfigFile(context);
		
		return preferences;
	}
	
	/**
	 * Returns false, leaving m untouched, when the stored username is null or empty.
	 */
	public static boolean loadCredentials(Context c, User m) {
		String userName = getPreferences(c).getString(KEY_USERNAME);
		if (null == userName || userName.isEmpty())
			return false;
		
		if (null == m)
			m = new User();
	
		m.username = userName;
		m.password = getPreferences(c).getString(KEY_PASSWORD);
		m.profile = getPreferences(c).getString(KEY_PROFILE);
		
		return true;
	}
	
	/**
	 * Only drops the cached object; this method itself erases no stored values.
	 */
	public static void clearPreferences() {
		preferences = null;
	}
	
	public static void setRemembered(Context context, boolean b) {
		getPreferences(context).putBoolean(KEY_REMEMBER, b);
	}
	
	public static void saveCredentials(Context context, User m) {	
		HashMap<String, String> entries = new HashMap<String, String>(3);
		
		entries.put(KEY_USERNAME, m.username);
		entries.put(KEY_PASSWORD, m.password);
		entries.put(KEY_PROFILE, m.profile);
		// Saving always sets the remember flag too, stored as the string form of true.
		entries.put(KEY_REMEMBER, String.valueOf(true));
		
		getPreferences(context).saveProperties(entries);
	}
}
