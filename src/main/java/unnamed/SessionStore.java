package unnamed;

import android.content.SharedPreferences;

public class SessionStore extends AppPreferences {

    // default delta time is 7 hour, in millisecond
    private static final int DEFAULT_DELTA_TIME = 7 * 3600 * 1000;

    /**
     * Cached in memory; loaded from SharedPrefs when not yet set and persisted there on update.
     */
    private static long cachedDeltaTime = 0;

    private static final String DELTA_TIME_PREF_KEY = "DELTA_TIME_SERVER";

    private static final String CIPHER_KEY_PREF_KEY = "CIPHER_KEY";
    private static final String RF_ID_PREF_KEY = "RF_ID";

    public static SharedPreferences getPreferences() {
        return prefs;
    }

    public static long getDeltaTime() {
        if (prefs == null) {
            // With no prefs the default is returned and is not cached.
            return DEFAULT_DELTA_TIME;
        }

        // A cached value of 0 or below counts as unset, so a stored zero or negative offset is
        // read again from prefs on every call.
        if (cachedDeltaTime <= 0) {
            cachedDeltaTime = prefs.getLong(DELTA_TIME_PREF_KEY, DEFAULT_DELTA_TIME);
        }

        return cachedDeltaTime;
    }

    public static void setDeltaTime(long deltaMillis) {
        // the stored delta is the given server time minus the current local time
        long currentMillis = System.currentTimeMillis();
        // For example, a server time of 1,000,500 at a local time of 1,000,000 stores 500.
        long delta = deltaMillis - currentMillis;
        cachedDeltaTime = delta;
        SharedPrefs.putLong(prefs, DELTA_TIME_PREF_KEY, delta);
    }

    public static String getRfId() {
        return prefs.getString(RF_ID_PREF_KEY, null);
    }

    public static void setRfId(String rfId) {
        SharedPrefs.putString(prefs, RF_ID_PREF_KEY, rfId);
    }

    public static long getServerTimeMillis() {
        long server = getDeltaTime() + System.currentTimeMillis();
        return server;
    }

    public static long toLocalTime(long serverTimeSeconds) {
        // The input is in seconds and the output in millis: 100 s with a delta of 500 gives
        // 99,500.
        return serverTimeSeconds * 1000 - getDeltaTime();
    }

    public static long toServerTime(long localTimeMillisecond) {
        return getDeltaTime() + localTimeMillisecond;
    }

    public static byte[] getCipherKey() {
        final String cipherHex = prefs.getString(CIPHER_KEY_PREF_KEY, "");
        // Reverses setCipherKey by encoding the stored string back to UTF-8 bytes.
        return cipherHex.getBytes(AppUtils.utf8Charset());
    }

    public static void setCipherKey(byte[] cipherKey) {
        String cipher = new String(cipherKey, AppUtils.utf8Charset());
        SharedPrefs.putString(prefs, CIPHER_KEY_PREF_KEY, cipher);
    }

    public static void clearCipherKey() {
        SharedPrefs.remove(prefs, CIPHER_KEY_PREF_KEY);
    }

    public static boolean clearSession() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(CIPHER_KEY_PREF_KEY);
        editor.remove(DELTA_TIME_PREF_KEY);
        editor.apply();
        // Zeroing the cache makes the next getDeltaTime read prefs again; the key is now gone, so
        // the default comes back. The RF id is kept.
        cachedDeltaTime = 0;
        return true;
    }
}
