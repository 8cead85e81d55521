/*
 * Static facade over one private SharedPreferences file that holds app settings and small runtime
 * state: flags, counters, timestamps, locale, theme and JSON-encoded objects such as the server
 * address, log server and reporting mark. initPreferences must run first, because it opens the
 * file into the shared static prefs and clears the cached server address; most accessors
 * dereference prefs directly. Primitive setters write through an editor, using apply for
 * background writes or commit where the caller gets a success flag, while object values go through
 * the inherited SharedPrefs helpers. The server address is read once and kept in
 * cachedServerConfig until a setter replaces it or initPreferences resets it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

public class AppPreferences extends SharedPrefs {

    /**
     * Each key below names one entry in the prefs file; changing a key's string orphans any data
     * already stored under the old name.
     */
    private static final String DEVELOPER_KEY = "DEVELOPER";
    private static final String FAR_CLIENT_BUSY_STATE_KEY = "FAR_CLIENT_BUSY_STATE";
    private static final String CLOCK_CONNECTION_KEY = "CLOCK_CONNECTION";
    protected static final String FACTOR_XUNG_KEY = "FACTOR_XUNG";
    private static final String REPORTING_MARK_KEY = "REPORTING_MARK";
    private static final String DRIVER_STOP_APP_TIME_KEY = "DRIVER_STOP_APP_TIME";
    private static final String ENABLE_MAP_TRAFFIC_KEY = "ENABLE_MAP_TRAFFIC";

    /**
     * In-memory copy of the ServerAddress stored under TCP_IP_KEY; null means not loaded yet, so
     * getServerConfig reads the file on its next call.
     */
    protected static ServerAddress cachedServerConfig;
    /**
     * Name of the SharedPreferences file that initPreferences opens in MODE_PRIVATE.
     */
    private static final String PREFS_FILE_KEY = "PREFS_FAST_TAXI";
    private static final String KEEP_SCREEN_USER_KEY = "KEEP_SCREEN_USER";
    private static final String LOG_FILE_NAME_KEY = "LOG_FILE_NAME";
    private static final String LOG_SERVER_KEY = "LOG_SERVER";
    private static final String LOCALE_RECORD_KEY = "LOCALE_RECORD";
    /**
     * The four public keys (TRIP_STATUS_KEY, INVITE_TIMES_KEY, HTTP_ADDRESS_KEY, EVENT_STATE_KEY)
     * can be used by other code together with getPreferences.
     */
    public static final String TRIP_STATUS_KEY = "TRIP_STATUS";
    private static final String REGISTER_DEVICE_KEY = "REGISTER_DEVICE";
    public static final String INVITE_TIMES_KEY = "INVITE_TIMES";
    private static final String SCREEN_ROTATION_KEY = "SCREEN_ROTATION";
    protected static final String APP_VERSION_KEY = "APP_VERSION";
    private static final String TCP_IP_KEY = "TCP_IP";
    public static final String HTTP_ADDRESS_KEY = "HTTP_ADDRESS";
    private static final String LAST_ARTICLE_TIME_KEY = "LAST_ARTICLE_TIME";
    private static final String SEND_INSTALLED_APPS_KEY = "SEND_INSTALLED_APPS";
    public static final String EVENT_STATE_KEY = "EVENT_STATE";
    private static final String PATH_FILE_DOWNLOAD_KEY = "PATH_FILE_DOWNLOAD";
    protected static final String APP_LIBS_VERSION_KEY = "APP_LIBS_VERSION";
    protected static final String ENABLE_TEXT_TO_SPEECH_KEY = "ENABLE_TEXT_TO_SPEECH";
    protected static final String THEME_USER_KEY = "THEME_USER";
    protected static final String BLUETOOTH_CONFIG_KEY = "BLUETOOTH_CONFIG";
    protected static final String BLACKBOX_CONNECTION_TYPE_KEY = "BLACKBOX_CONNECTION_TYPE";
    protected static final String UPDATE_LOCK_STATUS_KEY = "UPDATE_LOCK_STATUS";
    protected static final String ENABLE_AGPS_KEY = "ENABLE_AGPS";
    private static final String ALLOW_NODE_CONFIG_KEY = "ALLOW_NODE_CONFIG";
    private static final String ALWAY_PLAY_AUDIO_KEY = "ALWAY_PLAY_AUDIO";
    private static final String LAST_LOAD_APP_TIME_KEY = "LAST_LOAD_APP_TIME";
    protected static final String ENABLE_BLACKBOX_KEY = "ENABLE_BLACKBOX";
    /**
     * Set only by initPreferences and null until then; isAlwaysPlayAudio, isDeveloper,
     * isMapTrafficEnabled and getDefaultLogServer are the only methods that check for that.
     */
    protected static SharedPreferences prefs;

    public static boolean isAlwaysPlayAudio() {
        // Before initPreferences this answers false, but once prefs exists an unset key answers
        // true, so the same unset flag reads false and then true.
        if (prefs == null) {
            return false;
        }

        return prefs.getBoolean(ALWAY_PLAY_AUDIO_KEY, true);
    }

    public static boolean isDeveloper() {
        if (prefs == null) {
            return false;
        }

        return prefs.getBoolean(DEVELOPER_KEY, false);
    }

    public static boolean isAgpsEnabled() {
        // Requires initPreferences to have run, since prefs is read here without a null check.
        return prefs.getBoolean(ENABLE_AGPS_KEY, false);
    }

    public static boolean isBlackboxEnabled() {
        return prefs.getBoolean(ENABLE_BLACKBOX_KEY, false);
    }

    public static boolean isMapTrafficEnabled() {
        if (prefs == null) return false;
        return prefs.getBoolean(ENABLE_MAP_TRAFFIC_KEY, false);
    }

    public static boolean isTextToSpeechEnabled() {
        return prefs.getBoolean(ENABLE_TEXT_TO_SPEECH_KEY, false);
    }

    public static boolean isDeviceRegistered() {
        return prefs.getBoolean(REGISTER_DEVICE_KEY, false);
    }

    public static boolean isSendInstalledApps() {
        return prefs.getBoolean(SEND_INSTALLED_APPS_KEY, false);
    }

    public static void resetReportingMark() {
        // Deletes the stored JSON, so the next getReportingMark returns a fresh empty UserStats.
        removePreference(REPORTING_MARK_KEY);
    }

    @Deprecated
    public static int getBlackboxConnectionType(Context context) {
        // The fallback comes from the R.integer.BLACKBOX_CONNECTION_TYPE resource, which is why a
        // Context is needed; a stored int takes precedence over it.
        int default_ = context.getResources().getInteger(R.integer.BLACKBOX_CONNECTION_TYPE);
        return prefs.getInt(BLACKBOX_CONNECTION_TYPE_KEY, default_);
    }

    public static void initPreferences(Context context) {
        // Drops the cached address so that after a re-init the server config is read from the file
        // again instead of reusing an earlier object.
        cachedServerConfig = null;
        prefs = context.getSharedPreferences(PREFS_FILE_KEY, Context.MODE_PRIVATE);
    }

    public static int getAppVersion() {
        // Defaults to 1, not 0, when no version has been saved; getAppLibsVersion uses the same
        // default.
        return prefs.getInt(APP_VERSION_KEY, 1);
    }

    public static void setAgpsEnabled(boolean enabled) {
        // apply writes in the background and reports no failure; setTextToSpeechEnabled,
        // setAppVersion and setAppLibsVersion use commit instead and return the result.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(ENABLE_AGPS_KEY, enabled);
        editor.apply();
    }

    public static int getClockConnection() {
        return prefs.getInt(CLOCK_CONNECTION_KEY, 0);
    }

    public static void setMapTraffic(boolean enabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(ENABLE_MAP_TRAFFIC_KEY, enabled);
        editor.apply();
    }

    public static long getDriverStopAppTime() {
        // Timestamps default to 0 when never saved; their unit is whatever the matching setter was
        // given.
        return prefs.getLong(DRIVER_STOP_APP_TIME_KEY, 0);
    }

    public static int getEventState() {
        return prefs.getInt(EVENT_STATE_KEY, 0);
    }

    public static int getFactorXung() {
        return prefs.getInt(FACTOR_XUNG_KEY, 0);
    }

    public static int getFarClientBusyState() {
        return prefs.getInt(FAR_CLIENT_BUSY_STATE_KEY, 0);
    }

    // Máy chủ nhận file log mặc định
    public static FtpServerConfig getDefaultLogServer() {
        // A new default is built on every call; it is returned directly when prefs is null and is
        // otherwise the fallback that getObjectOrDefault gets for LOG_SERVER_KEY.
        FtpServerConfig defaultServer = new FtpServerConfig("log.example", 21, "LOG_SERVER_USER", "LOG_SERVER_PASSWORD");
        return prefs == null ? defaultServer : getObjectOrDefault(prefs, LOG_SERVER_KEY, defaultServer);
    }

    /** Points the log upload at another FTP server (kept as JSON). */
    public static void setLogServer(@NonNull FtpServerConfig logServer) {
        // Stored as an object under LOG_SERVER_KEY, which getDefaultLogServer reads back.
        putObject(prefs, LOG_SERVER_KEY, logServer);
    }

    /**
     * The HTTP base URL of the server; the API calls post to it + "/api".
     */
    public static String getServerHost() {
        // Goes through the cache, so it reflects setServerConfig at once, and it returns the same
        // address field as getServerAddress.
        ServerAddress serverConfig = getServerConfig();
        return serverConfig.address;
    }

    public static int getInviteTimes() {
        return prefs.getInt(INVITE_TIMES_KEY, 0);
    }

    public static long getLastArticleTime() {
        return prefs.getLong(LAST_ARTICLE_TIME_KEY, 0);
    }

    public static long getLastLoadAppTime() {
        return prefs.getLong(LAST_LOAD_APP_TIME_KEY, 0);
    }

    public static LanguageLocale getLocale() {
        // When no locale has been saved, a null code is passed on and LanguageLocale.fromCode
        // decides the fallback.
        String localeCode = prefs.getString(LOCALE_RECORD_KEY, null);
        return LanguageLocale.fromCode(localeCode);
    }

    public static String getLogFileName() {
        return prefs.getString(LOG_FILE_NAME_KEY, "");
    }

    public static ServerAddress getServerConfig() {
        // Lazy load: the first call after init reads the file; if that read yields null, the field
        // stays null and the next call reads the file again.
        if (cachedServerConfig == null) {
            cachedServerConfig = getObject(prefs, TCP_IP_KEY, ServerAddress.class);
        }
        return cachedServerConfig;
    }

    public static User.UserStats getReportingMark() {
        // A new empty UserStats is built on each call as the fallback for when no mark is stored.
        return getObjectOrDefault(prefs, REPORTING_MARK_KEY, new User.UserStats());
    }

    public static KeepScreenMode getKeepScreenMode() {
        // Stored as the enum ordinal with SCREEN_ON as the default; reordering the KeepScreenMode
        // constants would change what saved values mean.
        int ordinal = prefs.getInt(KEEP_SCREEN_USER_KEY, KeepScreenMode.SCREEN_ON.ordinal());
        return KeepScreenMode.fromOrdinal(ordinal);
    }

    public static int getScreenRotation() {
        return prefs.getInt(SCREEN_ROTATION_KEY, 0);
    }

    public static SharedPreferences getPreferences() {
        // Returns the shared handle itself, which is null before initPreferences, so callers can
        // read or write keys directly.
        return prefs;
    }

    public static Theme getTheme() {
        // Stored as the theme's resource id with THEME_LIGHT's id as the default, and mapped back
        // through Theme.fromThemeResId.
        int themeId = prefs.getInt(THEME_USER_KEY, Theme.THEME_LIGHT.getThemeResId());
        return Theme.fromThemeResId(themeId);
    }

    public static int getTripStatus() {
        return prefs.getInt(TRIP_STATUS_KEY, 0);
    }

    public static int getUpdateLockStatus() {
        return prefs.getInt(UPDATE_LOCK_STATUS_KEY, 0);
    }

    public static boolean isNodeConfigAllowed() {
        // Unlike most flags here, this one defaults to true when unset.
        return prefs.getBoolean(ALLOW_NODE_CONFIG_KEY, true);
    }

    public static boolean removePreference(String key) {
        // Delegates to the inherited remove helper on the same prefs file; resetReportingMark is
        // built on it.
        return remove(prefs, key);
    }

    public static int getAppLibsVersion() {
        return prefs.getInt(APP_LIBS_VERSION_KEY, 1);
    }

    public static void setClockConnection(int state) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(CLOCK_CONNECTION_KEY, state);
        editor.apply();
    }

    public static void setBlackboxEnabled(boolean enabled) {
        // isBlackboxEnabled reads this flag, and NewTripHandler refuses offers while it is set and
        // the blackbox is not both active and connected.
        putBoolean(prefs, ENABLE_BLACKBOX_KEY, enabled);
    }

    public static boolean setTextToSpeechEnabled(boolean enabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(ENABLE_TEXT_TO_SPEECH_KEY, enabled);
        // commit writes synchronously and returns whether the write succeeded, so the caller can
        // react to a failure.
        return editor.commit();
    }

    public static void setDeviceRegistered(boolean isRegistered) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(REGISTER_DEVICE_KEY, isRegistered);
        editor.apply();
    }

    public static void setSendInstalledApps(boolean sendApps) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SEND_INSTALLED_APPS_KEY, sendApps);
        editor.apply();
    }

    public static void setUpdateLockStatus(int status) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(UPDATE_LOCK_STATUS_KEY, status);
        editor.apply();
    }

    public static void setNodeConfigAllowed(boolean allowed) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(ALLOW_NODE_CONFIG_KEY, allowed);
        editor.apply();
    }

    public static void setAlwaysPlayAudio(boolean isAlwaysPlay) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(ALWAY_PLAY_AUDIO_KEY, isAlwaysPlay);
        editor.apply();
    }

    public static void setEventState(int state) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(EVENT_STATE_KEY, state);
        editor.apply();
    }

    public static void setFactorXung(int factorXung) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(FACTOR_XUNG_KEY, factorXung);
        editor.apply();
    }

    public static void setFarClientBusyState(int enabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(FAR_CLIENT_BUSY_STATE_KEY, enabled);
        editor.apply();
    }

    public static void setDeveloper(boolean isDeveloper) {
        // Written through the SharedPrefs helper; isDeveloper reads it back and answers false
        // while prefs is null.
        putBoolean(prefs, DEVELOPER_KEY, isDeveloper);
    }

    public static void setInviteTimes(int times) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(INVITE_TIMES_KEY, times);
        editor.apply();
    }

    public static void setScreenRotation(int rotation) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SCREEN_ROTATION_KEY, rotation);
        editor.apply();
    }

    public static void setTripStatus(int status) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(TRIP_STATUS_KEY, status);
        editor.apply();
    }

    public static boolean setAppLibsVersion(int version) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(APP_LIBS_VERSION_KEY, version);
        // Committed synchronously like setAppVersion, and returns the result of the write.
        return editor.commit();
    }

    public static boolean setAppVersion(int version) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(APP_VERSION_KEY, version);
        return editor.commit();
    }

    public static void setLastLoadAppTime(long time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(LAST_LOAD_APP_TIME_KEY, time);
        editor.apply();
    }

    public static void setLogFileName(String logFileName) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LOG_FILE_NAME_KEY, logFileName);
        editor.apply();
    }

    /**
     * Returns null when no path is saved, unlike getLogFileName, which defaults to an empty
     * string.
     */
    public static String getPathFileDownload() {
        return prefs.getString(PATH_FILE_DOWNLOAD_KEY, null);
    }

    public static void setDriverStopAppTime(long driverStopAppTime) {
        SharedPrefs.putLong(prefs, DRIVER_STOP_APP_TIME_KEY, driverStopAppTime);
    }

    public static void setLastArticleTime(long lastArticleTime) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(LAST_ARTICLE_TIME_KEY, lastArticleTime);
        editor.apply();
    }

    @Deprecated
    public static void setServerHost(String tcpIp) {
        // Changes host on the cached object in place and then stores that object, so the cache and
        // the file agree; this requires getServerConfig to return a non-null config, because its
        // result is dereferenced.
        ServerAddress serverConfig = getServerConfig();
        serverConfig.host = tcpIp;
        SharedPrefs.putObject(prefs, TCP_IP_KEY, serverConfig);
    }

    /**
     * Đọc dữ liệu BluetoothConfig đã lưu từ trước
     */
    @Deprecated
    public static BluetoothConfig getBluetoothConfig() {
        // A missing key yields an empty BluetoothConfig rather than null.
        String blConfig = prefs.getString(BLUETOOTH_CONFIG_KEY, null);
        if (blConfig == null) return new BluetoothConfig();

        Gson gson = new GsonBuilder().create();
        try {
            // Malformed JSON is caught below and also yields an empty config, so callers get
            // default values instead of an exception.
            return gson.fromJson(blConfig, BluetoothConfig.class);
        } catch (JsonSyntaxException e) {
            return new BluetoothConfig();
        }
    }

    public static void setLocale(LanguageLocale locale) {
        SharedPreferences.Editor editor = prefs.edit();
        // Stores locale.getCode(), which is the form getLocale later passes to
        // LanguageLocale.fromCode.
        editor.putString(LOCALE_RECORD_KEY, locale.getCode());
        editor.apply();
    }

    @Deprecated
    public static void saveServerConfig(@NonNull ServerAddress serverConfig) {
        // The cache is updated before the write, so readers in this process see the new address at
        // once; setServerConfig performs the same two steps.
        cachedServerConfig = serverConfig;
        putObject(prefs, TCP_IP_KEY, serverConfig);
    }

    public static void setPathFileDownload(String path) {
        SharedPrefs.putString(prefs, PATH_FILE_DOWNLOAD_KEY, path);
    }

    public static void setKeepScreenMode(KeepScreenMode mode) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEEP_SCREEN_USER_KEY, mode.ordinal());
        editor.apply();
    }

    public static void setServerConfig(@NonNull ServerAddress serverConfig) {
        cachedServerConfig = serverConfig;
        putObject(prefs, TCP_IP_KEY, serverConfig);
    }

    public static String getServerAddress() {
        return getServerConfig().address;
    }

    public static void setTheme(Theme theme) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(THEME_USER_KEY, theme.getThemeResId());
        editor.apply();
    }

    public static void setReportingMark(User.UserStats mark) {
        // Stored as an object under REPORTING_MARK_KEY; resetReportingMark removes it.
        putObject(prefs, REPORTING_MARK_KEY, mark);
    }

    /**
     * Cấu trúc lưu như ở version cũ
     */
    @Deprecated
    public static class BluetoothConfig {
        /**
         * The SerializedName keys must match the JSON already saved under BLUETOOTH_CONFIG_KEY;
         * changing them would stop that data from mapping onto these fields.
         */
        @SerializedName("isEnable")
        public boolean enabled;

        @SerializedName("type")
        public int deviceType;

        @SerializedName("name")
        public String deviceName;

        @SerializedName("addressMAC")
        public String address;
    }
}
