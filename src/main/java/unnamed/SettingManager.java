/*
 * Keeps the app's runtime settings in two static maps: settingMap holds raw ConfigValue entries
 * keyed by the string constants, and configCache holds typed ConfigModel objects parsed from those
 * entries. loadSettings and reloadSettings fill settingMap in a fixed order: clear both maps, put
 * resource-backed defaults through registerDefaults, then let SettingDao load stored values. A
 * QUERY_SETTING boolean kept in the same map records whether that load ran. Typed getters read a
 * key and parse its JSON with Gson into one of the nested config classes, and many of them store
 * the result in configCache so later calls skip parsing. Scalar readers such as getSettingInt fall
 * back to 0, false or an empty string when a key is missing or unreadable, and a cached getter
 * keeps returning its first parsed object until clearSettings empties the cache.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.StringRes;
import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.List;

public class SettingManager {
    /**
     * Each *_KEY constant is the key under which a setting's ConfigValue is stored in settingMap
     * and, for parsed settings, the key its typed object is cached under in configCache.
     */
    public static final String CALC_MONEY_CONFIG_KEY = "CALC_MONEY_CONFIG";
    public static final String SPEEK_ADDRESS_AFTER_RECEIVED_TRIP_KEY = "SPEEK_ADDRESS_AFTER_RECEIVED_TRIP";
    public static final String STATUS_CONTROLL_FROM_BLACKBOX_KEY = "STATUS_CONTROLL_FROM_BLACKBOX";
    public static final String CONFIG_TEMPLATE_KEY = "CONFIG_TEMPLATE";
    public static final String ENABLE_QRCODE_KEY = "ENABLE_QRCODE";
    public static final String ENABLE_RATE_MARK_KEY = "ENABLE_RATE_MARK";
    public static final String ENABLE_LOCK_DRIVER_KEY = "ENABLE_LOCK_DRIVER";
    public static final String ENABLE_WALLET_KEY = "ENABLE_WALLET";
    public static final String ENABLE_SURVEY_KEY = "ENABLE_SURVEY";
    public static final String TTDH_PHONE_KEY = "TTDH_PHONE";
    public static final String ENABLE_KEEP_USER_KEY = "ENABLE_KEEP_USER";
    public static final String DEVELOPER_PW_KEY = "DEVELOPER_PW";
    public static final String MIN_FINISH_ABLE_TIME_KEY = "MIN_FINISH_ABLE_TIME";
    public static final String FINISH_BOOK_WHEN_MISS_KEY = "FINISH_BOOK_WHEN_MISS";
    public static final String TIMER_ALLOW_CATCH_OUT_KEY = "TIMER_ALLOW_CATCH_OUT";
    public static final String APP_TIMER_ALLOW_CATCH_OUT_KEY = "APP_TIMER_ALLOW_CATCH_OUT";
    public static final String APP_ENABLE_CATCH_OUT_KEY = "APP_ENABLE_CATCH_OUT";
    public static final String METER_KEY = "METER";
    public static final String ENABLE_COMPANY_INFO_KEY = "ENABLE_COMPANY_INFO";
    /**
     * registerDefaults puts no default under this key, so getSetting returns null for it unless a
     * loader stores a value.
     */
    @Deprecated
    public static final String ENABLE_HEATMAP_TRIP_RECEIVED_ON_MAP_KEY = "ENABLE_HEATMAP_TRIP_RECEIVED_ON_MAP";
    public static final String LIST_VEHICLE_PLATE_ANDROID_GO_KEY = "LIST_VEHICLE_PLATE_ANDROID_GO";
    public static final String REQUIRED_UNINSTALL_APP_KEY = "REQUIRED_UNINSTALL_APP";
    public static final String REQUIRED_INSTALL_KEY = "REQUIRED_INSTALL";
    public static final String KEY_SEARCH_DIRECTION_KEY = "KEY_SEARCH_DIRECTION";
    public static final String SELECTED_SOUND_MAPS_KEY = "SELECTED_SOUND_MAPS";
    public static final String DEBUG_SOUND_VOLUME_PERCENT_KEY = "DEBUG_SOUND_VOLUME_PERCENT";
    public static final String ENABLE_CHOOSE_BLUETOOTH_TYPE_KEY = "ENABLE_CHOOSE_BLUETOOTH_TYPE";
    public static final String FAR_VEHICLE_CONFIG_KEY = "FAR_VEHICLE_CONFIG";
    public static final String COMPANY_BRAND_NAME_KEY = "COMPANY_BRAND_NAME";
    public static final String DELAY_CANCEL_TRIP_TIME_KEY = "DELAY_CANCEL_TRIP_TIME";
    public static final String REMOVE_CALL_LOG_KEY = "REMOVE_CALL_LOG";
    public static final String HOTLINE_NUMBER_KEY = "HOTLINE_NUMBER";
    public static final String ESTIMATE_COST_KEY = "ESTIMATE_COST";

    public static final String ENABLE_CALL_HOTLINE_KEY = "ENABLE_CALL_HOTLINE";
    public static final String MAP_VEHICLE_ONLINE_KEY = "MAP_VEHICLE_ONLINE";
    public static final String ENABLE_SETTING_NOTICE_KEY = "ENABLE_SETTING_NOTICE";

    /**
     * Delimiter for the mock-location app list; the killed and not-killed app lists are split on
     * commas instead.
     */
    private static final String SEPARATOR = ";";

    //region Cấu hình hệ thống
    public static final String QUERY_SETTING = "QUERY_SETTING";
    public static final String LEGAL_APP_PACKAGE_NAME_KEY = "LEGAL_APP_PACKAGE_NAME";
    public static final String SETTING_TEMPLE_CONFIG_KEY = "SETTING_TEMPLE_CONFIG";
    public static final String MAX_DRIVER_GONE_DISTANCE_KEY = "MAX_DRIVER_GONE_DISTANCE";
    public static final String ENABLE_CALC_WAIT_TIME_GPS_KEY = "ENABLE_CALC_WAIT_TIME_GPS";
    public static final String MAX_TIME_FOR_DISCONNECT_BLACKBOX_KEY = "MAX_TIME_FOR_DISCONNECT_BLACKBOX";
    public static final String DELAY_ASK_CANCEL_TRIP_TIMER_KEY = "DELAY_ASK_CANCEL_TRIP_TIMER";
    public static final String DELAY_INVITE_TIMER_KEY = "DELAY_INVITE_TIMER";
    public static final String INVITE_NUMBER_KEY = "INVITE_NUMBER";
    public static final String DELAY_ASK_PHONE_TIMER_KEY = "DELAY_ASK_PHONE_TIMER";
    public static final String MIN_CATCHED_USER_DISTANCE_ALERT_KEY = "MIN_CATCHED_USER_DISTANCE_ALERT";
    public static final String MAX_POSSIBLE_INVITE_DISTANCE_KEY = "MAX_POSSIBLE_INVITE_DISTANCE";
    public static final String ENABLE_COUNT_ARTICLE_KEY = "ENABLE_COUNT_ARTICLE";
    public static final String ALERT_DISCONNECT_NETWORK_GPS_KEY = "ALERT_DISCONNECT_NETWORK_GPS";
    public static final String PAYMENT_TYPE_LAYOUT_KEY = "PAYMENT_TYPE_LAYOUT";
    public static final String HOTLINE_PAYMENT_KEY = "HOTLINE_PAYMENT";
    public static final String DISCONNECT_ALERT_TIMER_KEY = "DISCONNECT_ALERT_TIMER";
    public static final String ENABLE_ASK_PHONE_KEY = "ENABLE_ASK_PHONE";
    public static final String ENABLE_CALL_USER_KEY = "ENABLE_CALL_USER";
    public static final String ENABLE_OPR_INVITE_KEY = "ENABLE_OPR_INVITE";
    public static final String ENABLE_SETTING_BLACKBOX_KEY = "ENABLE_SETTING_BLACKBOX";
    public static final String ENABLE_SETTING_TEXT_TO_SPEECH_KEY = "ENABLE_SETTING_TEXT_TO_SPEECH";
    public static final String AUTO_SEARCH_TYPE_KEY = "AUTO_SEARCH_TYPE";
    public static final String SLOW_CATCHED_WARNING_KEY = "SLOW_CATCHED_WARNING";
    public static final String ALLOW_DISLAY_CUSTOMER_PHONE_KEY = "ALLOW_DISLAY_CUSTOMER_PHONE";
    public static final String AUTO_UPDATE_TRACKING_TIMER_KEY = "AUTO_UPDATE_TRACKING_TIMER";
    public static final String SHOW_MY_LOCATION_KEY = "SHOW_MY_LOCATION";
    public static final String KILLED_APPS_KEY = "KILLED_APPS";
    public static final String NOT_KILLED_APPS_KEY = "NOT_KILLED_APPS";
    public static final String GPS_CONFIG_KEY = "GPS_CONFIG";
    public static final String CONFIG_ADVERTISEMENT_KEY = "CONFIG_ADVERTISEMENT";
    public static final String AUTO_CREATE_WHEN_HAS_GUEST_KEY = "AUTO_CREATE_WHEN_HAS_GUEST";
    public static final String NODE_FILTER_CONFIG_KEY = "NODE_FILTER_CONFIG";
    public static final String MOCK_LOCATION_APPS_ALLOW_KEY = "MOCK_LOCATION_APPS_ALLOW";
    public static final String ENABLE_FAKE_LOCATION_KEY = "ENABLE_FAKE_LOCATION";
    public static final String ENABLE_CREATE_DRIVER_TRIP_KEY = "ENABLE_CREATE_DRIVER_TRIP";
    //endregion


    //region Enabled features
    public static final String ENABLE_LOG_MESSAGE_KEY = "ENABLE_LOG_MESSAGE";
    /**
     * Holds an int that getPriceCalcMethod hands to AppUtils.enumAt to pick a WayType.
     */
    public static final String METHOD_OF_CALC_PRICE_KEY = "METHOD_OF_CALC_PRICE";
    //endregion

    public static final String PAYMENT_METHOD_KEY = "PAYMENT_METHOD";

    public static final String APP_OTHER_INVITE_TIMES_KEY = "APP_OTHER_INVITE_TIMES";

    public static final String LIST_HOTLINE_NUMBER_KEY = "LIST_HOTLINE_NUMBER";

    public static final int TYPE_ZERO = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;

    public static final int MODE_ZERO = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;

    /**
     * Raw settings by key, filled with resource defaults by registerDefaults and then by
     * SettingDao. It also holds the QUERY_SETTING load flag, so clearing it forgets that settings
     * were loaded.
     */
    protected static final ArrayMap<String, ConfigValue> settingMap = new ArrayMap<>();
    /**
     * Typed configs parsed from settingMap, keyed by the same setting key. The caching getters
     * create entries lazily, and entries are dropped only by clearSettings or replaced by
     * putConfig. Editing a settingMap entry alone does not change what a cached getter returns.
     */
    protected static final ArrayMap<String, ConfigModel> configCache = new ArrayMap<>();

    /**
     * Source-retention marker annotation with no members; the compiler discards it, so it has no
     * effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OptionType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface OptionMode {
    }

    /**
     * Rounding choices selected through CalcMoneyConfig.roundedPriceType, declared in the order
     * NONE, FLOOR, CEIL.
     */
    public enum RoundingMode {
        NONE, FLOOR, CEIL
    }

    /**
     * Parses on every call instead of using configCache, so a changed CALC_MONEY_CONFIG value
     * shows up at once. parseJsonSetting falls back to a default instance when the JSON is missing
     * or invalid.
     */
    public static CalcMoneyConfig getCalcMoneyConfig() {
        return SettingManager.parseJsonSetting(CALC_MONEY_CONFIG_KEY, CalcMoneyConfig.class);

    }

    /**
     * Money-calculation limits read from JSON. Gson builds the object through the implicit
     * no-argument constructor, so keys absent from the JSON keep these initial values. For
     * example, {"maxAllowVelocity":60} gives maxAllowVelocity 60 while maxDistanceWithCatchedUser
     * stays 1000.
     */
    public static class CalcMoneyConfig implements ConfigModel {
        @SerializedName("maxDistanceWithCatchedUser")
        public int maxDistanceWithCatchedUser = 1000;
        @SerializedName("noPointCalcError")
        public int noPointCalcError = 10;
        @SerializedName("maxAllowVelocity")
        public int maxAllowVelocity = 40;
        @SerializedName("roundedPriceType")
        public int roundedPriceType = 0;
        @SerializedName("maxAccuracy")
        public int maxAccuracy = 0;
        @SerializedName("maxIncreateVelocityPerSecond")
        public int maxIncreateVelocityPerSecond = 3;

        /**
         * Passes roundedPriceType to AppUtils.enumAt together with RoundingMode; the default of 0
         * is the ordinal of NONE.
         */
        public RoundingMode getRoundingMode() {
            return AppUtils.enumAt(RoundingMode.class, roundedPriceType);
        }
    }

    /**
     * On the first call, parses STATUS_CONTROLL_FROM_BLACKBOX into a TripFlagsConfig and stores it
     * in configCache; later calls return that same object until clearSettings runs.
     * parseJsonSetting returns null only when it cannot create the class either, and the null
     * check covers that case with a plain default instance.
     */
    public static TripFlagsConfig getBlackboxStatusConfig() {
        ConfigModel localCfg = configCache.get(STATUS_CONTROLL_FROM_BLACKBOX_KEY);
        if (localCfg == null) {
            TripFlagsConfig config = SettingManager.parseJsonSetting(STATUS_CONTROLL_FROM_BLACKBOX_KEY, TripFlagsConfig.class);
            if (config == null) {
                config = new TripFlagsConfig();
            }
            localCfg = config;
            configCache.put(STATUS_CONTROLL_FROM_BLACKBOX_KEY, localCfg);
        }
        return (TripFlagsConfig) localCfg;
    }

    /**
     * Trip-control flags whose JSON keys differ from the field names (isAutoCreateTrip fills
     * autoCreateTrip). A field can be renamed as long as its SerializedName stays the same,
     * because the stored settings are read through those keys. Most flags default to true, and
     * missing keys keep these defaults.
     */
    public static class TripFlagsConfig implements ConfigModel {
        @SerializedName("isAutoCreateTrip")
        public boolean autoCreateTrip = true;
        @SerializedName("isStopTrip")
        public boolean stopTrip = true;
        @SerializedName("isResumeTrip")
        public boolean resumeTrip = true;
        @SerializedName("isEndTrip")
        public boolean endTrip = true;
        @SerializedName("allowReceiveNotClockConnect")
        public boolean receiveNotClockConnect = false;
        @SerializedName("allowFinishWhenHasUser")
        public boolean finishWhenHasUser = true;
        @SerializedName("allowReceiveTrip")
        public boolean receiveTrip = true;
        @SerializedName("allowFinishTrip")
        public boolean finishTrip = true;
        @SerializedName("isBack")
        public boolean back = false;
        @SerializedName("isLong")
        public boolean isLong = false;
        @SerializedName("isQuota")
        public boolean quota = false;
    }


    /**
     * Same caching pattern as getBlackboxStatusConfig, keyed by MAP_VEHICLE_ONLINE.
     */
    public static OnlineConfig getMapVehicleOnlineConfig() {
        ConfigModel cfg = configCache.get(MAP_VEHICLE_ONLINE_KEY);
        if (cfg == null) {
            cfg = SettingManager.parseJsonSetting(MAP_VEHICLE_ONLINE_KEY, OnlineConfig.class);
            if (cfg == null) {
                cfg =new OnlineConfig();
            }
            configCache.put(MAP_VEHICLE_ONLINE_KEY, cfg);
        }
        return (OnlineConfig) cfg;
    }

    /**
     * All three flags default to false, so a missing or empty setting turns every option off.
     */
    public static class OnlineConfig implements ConfigModel {
        @SerializedName("online")
        public boolean online;
        @SerializedName("trip")
        public boolean trip;
        @SerializedName("tripOnHome")
        public boolean tripOnHome;
    }

    /**
     * Not cached; parses on every call. The catch returns a default AppLinkConfig, with null appId
     * and message and state false, if anything escapes parseJsonSetting.
     */
    public static AppLinkConfig getRequiredInstallConfig() {
        try {
            return SettingManager.parseJsonSetting(REQUIRED_INSTALL_KEY, AppLinkConfig.class);
        } catch (final Exception e) {
            LogUtils.logDebug(e.getMessage());
            return new AppLinkConfig();
        }
    }

    public static class AppLinkConfig implements ConfigModel {
        @SerializedName("appid")
        public String appId;
        @SerializedName("msg")
        public String message;
        @SerializedName("state")
        public boolean state;
    }

    /**
     * Uncached like getRequiredInstallConfig; its default value comes from the
     * SETTING_TEMPLE_CONFIG string resource registered in registerDefaults.
     */
    public static PlaybackConfig getSettingTempleConfig() {
        try {
            return SettingManager.parseJsonSetting(SETTING_TEMPLE_CONFIG_KEY, PlaybackConfig.class);
        } catch (final Exception e) {
            LogUtils.logDebug(e.getMessage());
            return new PlaybackConfig();
        }
    }

    /**
     * Two flags default to true and enableSettingAdvance to false; JSON keys that are absent keep
     * these values.
     */
    public static class PlaybackConfig implements ConfigModel {
        @SerializedName("enableKeepScreenOn")
        public boolean enableKeepScreenOn = true;
        @SerializedName("enablePlayMaxAudio")
        public boolean enablePlayMaxAudio = true;
        @SerializedName("enableSettingAdvance")
        public boolean enableSettingAdvance = false;
    }

    /**
     * Uncached; a missing or unparsable NODE_FILTER_CONFIG yields a NodeFilterConfig with every
     * limit at 0.
     */
    public static NodeFilterConfig getNodeFilterConfig() {
        try {
            return SettingManager.parseJsonSetting(NODE_FILTER_CONFIG_KEY, NodeFilterConfig.class);
        } catch (final Exception e) {
            LogUtils.logDebug(e.getMessage());
            return new NodeFilterConfig();
        }
    }

    public static class NodeFilterConfig implements ConfigModel {
        @SerializedName("maxDistance")
        public double maxDistance;
        @SerializedName("maxNodeToShow")
        public int maxNodeToShow;
        @SerializedName("maxChosenNode")
        public int maxChosenNode;
        @SerializedName("timeDelayAutoLeaveNode")
        public int timeDelayAutoLeaveNode;
        @SerializedName("delayAutoLeaveNodeStopWork")
        public int delayAutoLeaveNodeStopWork;
    }

    /**
     * Cached getter that also stores the setting's unparsed string in rawValue. rawValue has no
     * SerializedName, so Gson would fill it from a rawValue JSON key if one were present, but the
     * copy below overwrites it whenever the setting exists.
     */
    public static FarVehicleConfig getFarVehicleConfig() {
        ConfigModel cfg = configCache.get(FAR_VEHICLE_CONFIG_KEY);
        if (cfg == null) {
            cfg = SettingManager.parseJsonSetting(FAR_VEHICLE_CONFIG_KEY, FarVehicleConfig.class);
            if (cfg == null) {
                cfg = new FarVehicleConfig();
            }
           // Runs only on the first call, so rawValue reflects the setting as it was when the
           // object was cached.
           ConfigValue setting = getSetting(FAR_VEHICLE_CONFIG_KEY);
            if (setting != null) {
                ((FarVehicleConfig) cfg).rawValue = setting.value;
            }
            configCache.put(FAR_VEHICLE_CONFIG_KEY, cfg);
        }
        return (FarVehicleConfig) cfg;
    }

    /**
     * Same as getFarVehicleConfig, but for METER, including the rawValue copy.
     */
    public static MeterConfig getMeterConfig() {
        ConfigModel cfg = configCache.get(METER_KEY);
        if (cfg == null) {
            cfg = SettingManager.parseJsonSetting(METER_KEY, MeterConfig.class);
            if (cfg == null) {
                cfg = new MeterConfig();
            }
           ConfigValue setting = getSetting(METER_KEY);
            if (setting != null) {
                ((MeterConfig) cfg).rawValue = setting.value;
            }
            configCache.put(METER_KEY, cfg);
        }
        return (MeterConfig) cfg;
    }

    /**
     * Vehicle-distance thresholds: maxStopDistance, maxMoveDistance, lostTime and vSlowMove start
     * at 5000, 5000, 300 and 5, and the remaining numbers start at 0. rawValue is set by
     * getFarVehicleConfig rather than from a named JSON key.
     */
    public static class FarVehicleConfig implements ConfigModel {
        @SerializedName("enableBusy")
        public boolean enableBusy;
        @SerializedName("timeTowardBusy")
        public int timeTowardBusy;
        @SerializedName("timeReady")
        public int timeReady;
        public String rawValue;
        @SerializedName("state")
        public int state = 0;
        @SerializedName("maxStopDistance")
        public int maxStopDistance = 5000;
        @SerializedName("maxMoveDistance")
        public int maxMoveDistance = 5000;
        @SerializedName("lostTime")
        public int lostTime = 300;
        @SerializedName("vSlowMove")
        public int vSlowMove = 5;
    }

    /**
     * Like FarVehicleConfig, except that only lostTime has a non-zero default; the other numbers
     * start at 0 and enableBusy at false.
     */
    public static class MeterConfig implements ConfigModel {
        public String rawValue;
        @SerializedName("state")
        public int state;
        @SerializedName("enableBusy")
        public boolean enableBusy;
        @SerializedName("timeTowardBusy")
        public int timeTowardBusy;
        @SerializedName("timeReady")
        public int timeReady;
        @SerializedName("lostTime")
        public int lostTime = 300;
    }

    /**
     * Reads METHOD_OF_CALC_PRICE as an int, which is 0 when missing because of getSettingInt's
     * fallback, and hands it to AppUtils.enumAt with WayType.
     */
    public static WayType getPriceCalcMethod() {
        return AppUtils.enumAt(WayType.class, getSettingInt(METHOD_OF_CALC_PRICE_KEY));
    }

    /**
     * Cached getter for DELAY_CANCEL_TRIP_TIME, whose default is JSON held in a string resource.
     */
    public static DelayMessageConfig getDelayCancelTripConfig() {
        ConfigModel cfg = configCache.get(DELAY_CANCEL_TRIP_TIME_KEY);
        if (cfg == null) {
            cfg = SettingManager.parseJsonSetting(DELAY_CANCEL_TRIP_TIME_KEY, DelayMessageConfig.class);
            if (cfg == null) {
                cfg = new DelayMessageConfig();
            }
            configCache.put(DELAY_CANCEL_TRIP_TIME_KEY, cfg);
        }
        return (DelayMessageConfig) cfg;
    }

    /**
     * A delayMinute of 0 makes isTimeUp always false, and the message starts empty.
     */
    public static class DelayMessageConfig implements ConfigModel {
        @SerializedName("delayMinute")
        public int delayMinute = 0;
        @SerializedName("msg")
        public String message = "";

        /**
         * Substitutes delayMinute for every {0} placeholder. With msg "Cancel after {0} min" and
         * delayMinute 5, it returns "Cancel after 5 min"; other placeholders are left as written.
         */
        public String getMessage() {
            return message.replace("{0}", String.valueOf(delayMinute));
        }

        /**
         * Treats nowTime as a start timestamp in epoch milliseconds and compares the whole elapsed
         * minutes, rounded down by integer division, with delayMinute. With delayMinute 2, a start
         * 150000 ms ago gives 2 and returns true, while 119999 ms gives 1 and returns false. A
         * delayMinute of 0 or less always returns false.
         */
        public boolean isTimeUp(final long nowTime) {
            return delayMinute > 0 && (System.currentTimeMillis() - nowTime) / (1000 * 60) >= delayMinute;
        }
    }

    /**
     * Cached; when the setting cannot be read, the defaults are isAuto false, number 5 and
     * distance 50.
     */
    public static AutoCreateConfig getAutoCreateConfig() {
        ConfigModel cfg = configCache.get(AUTO_CREATE_WHEN_HAS_GUEST_KEY);
        if (cfg == null) {
            cfg = SettingManager.parseJsonSetting(AUTO_CREATE_WHEN_HAS_GUEST_KEY, AutoCreateConfig.class);
            if (cfg == null) {
                cfg = new AutoCreateConfig();
            }
            configCache.put(AUTO_CREATE_WHEN_HAS_GUEST_KEY, cfg);
        }
        return (AutoCreateConfig) cfg;
    }

    public static class AutoCreateConfig implements ConfigModel {
        @SerializedName("isAuto")
        public boolean isAuto = false;
        @SerializedName("number")
        public int number = 5;
        @SerializedName("distance")
        public int distance = 50;
    }

    /**
     * Cached like the others; SearchSetting lives in another package but must implement
     * ConfigModel to be stored in configCache.
     */
    public static com.peltafen.base.search.SearchSetting getAutoSearchConfig() {
        ConfigModel cfg = configCache.get(AUTO_SEARCH_TYPE_KEY);
        if (cfg == null) {
            cfg = SettingManager.parseJsonSetting(AUTO_SEARCH_TYPE_KEY, com.peltafen.base.search.SearchSetting.class);
            if (cfg == null) {
                cfg = new com.peltafen.base.search.SearchSetting();
            }
            configCache.put(AUTO_SEARCH_TYPE_KEY, cfg);
        }
        return (com.peltafen.base.search.SearchSetting) cfg;
    }

    /**
     * Not cached; each call parses GPS_CONFIG again into a TimerConfig.
     */
    public static TimerConfig getGpsConfig() {
        return parseJsonSetting(GPS_CONFIG_KEY, TimerConfig.class);
    }

    /**
     * Cached; see AdvertisementConfig for how startTime is read.
     */
    public static AdvertisementConfig getAdvertisementConfig() {
        ConfigModel cfg = configCache.get(CONFIG_ADVERTISEMENT_KEY);
        if (cfg == null) {
            cfg = SettingManager.parseJsonSetting(CONFIG_ADVERTISEMENT_KEY, AdvertisementConfig.class);
            if (cfg == null) {
                cfg = new AdvertisementConfig();
            }
            configCache.put(CONFIG_ADVERTISEMENT_KEY, cfg);
        }
        return (AdvertisementConfig) cfg;
    }

    /**
     * Advertisement display options: the video flags default to true, enableAdvert and show to
     * false, startTime to 10 and repeat to 0.
     */
    public static class AdvertisementConfig implements ConfigModel {
        @SerializedName("isEnableAdvert")
        public boolean enableAdvert = false;
        @SerializedName("isShow")
        public boolean show = false;
        @SerializedName("startTime")
        public int startTime = 10;
        @SerializedName("repeat")
        public int repeat = 0;
        @SerializedName("isPauseVideo")
        public boolean pauseVideo = true;
        @SerializedName("isCloseVideo")
        public boolean closeVideo = true;
        @SerializedName("isShowVideoInfo")
        public boolean showVideoInfo = true;

        /**
         * Clamps a negative startTime to 0 and writes it back, so the cached object keeps the
         * clamped value: a stored -5 reads as 0 and stays 0.
         */
        public int getStartTime() {
            if (startTime < 0) startTime = 0;
            return startTime;
        }
    }

    /**
     * Cached; NoticeConfig is parsed from ENABLE_SETTING_NOTICE, whose default is a string
     * resource.
     */
    public static NoticeConfig getNoticeConfig() {
        ConfigModel cfg = configCache.get(ENABLE_SETTING_NOTICE_KEY);
        if (cfg == null) {
            cfg = SettingManager.parseJsonSetting(ENABLE_SETTING_NOTICE_KEY, NoticeConfig.class);
            if (cfg == null) {
                cfg = new NoticeConfig();
            }
            configCache.put(ENABLE_SETTING_NOTICE_KEY, cfg);
        }
        return (NoticeConfig) cfg;
    }

    /**
     * Cached getter for ENABLE_SETTING_BLACKBOX; an unreadable value yields enableBluetooth false.
     */
    public static BluetoothConfig getBlackboxSettingConfig() {
        ConfigModel cfg = configCache.get(ENABLE_SETTING_BLACKBOX_KEY);
        if (cfg == null) {
            cfg = SettingManager.parseJsonSetting(ENABLE_SETTING_BLACKBOX_KEY, BluetoothConfig.class);
            if (cfg == null) {
                cfg = new BluetoothConfig();
            }
            configCache.put(ENABLE_SETTING_BLACKBOX_KEY, cfg);
        }
        return (BluetoothConfig) cfg;
    }

    /**
     * Builds its object from a delimited list instead of JSON. Each semicolon-separated entry is
     * upper-cased and stored as a key with value true, so "com.a;Com.B" gives the keys COM.A and
     * COM.B. An empty or missing setting leaves allowedApps null. The result is cached like the
     * JSON-backed configs.
     */
    public static MockLocationConfig getMockLocationConfig() {
        ConfigModel cfg = configCache.get(MOCK_LOCATION_APPS_ALLOW_KEY);
        if (cfg == null) {
            final ConfigValue setting = getSetting(MOCK_LOCATION_APPS_ALLOW_KEY);
            final MockLocationConfig mockLocationConfig = new MockLocationConfig();
            if (setting != null && !TextUtils.isEmpty(setting.value)) {
                mockLocationConfig.allowedApps = new ArrayMap<>();
                // String.split drops trailing empty strings, so a trailing semicolon adds nothing,
                // but an empty entry between two semicolons is stored as an empty key.
                String[] apps = setting.value.split(SEPARATOR);
                for (String app : apps) {
                    app = app.toUpperCase();
                    mockLocationConfig.allowedApps.put(app, true);
                }
            }
            configCache.put(MOCK_LOCATION_APPS_ALLOW_KEY, mockLocationConfig);
            cfg = mockLocationConfig;
        }
        return (MockLocationConfig) cfg;
    }

    /**
     * Set of allowed app names stored upper-cased; only the keys are looked up, and
     * getMockLocationConfig puts only true values.
     */
    public static class MockLocationConfig implements ConfigModel {
        public ArrayMap<String, Boolean> allowedApps;

        public boolean isEmpty() {
            return allowedApps == null || allowedApps.isEmpty();
        }

        /**
         * Upper-cases the name before the lookup, so matching ignores case: with the keys above,
         * isAllowed("com.b") returns true. A null or empty allowedApps allows nothing.
         */
        public boolean isAllowed(String appName) {
            if (!isEmpty()) {
                return allowedApps.containsKey(appName.toUpperCase());
            }
            return false;
        }
    }

    /**
     * Lấy thiết lập log
     */
    public static LogMessageConfig getLogConfig() {
        // Cached; a missing or unreadable ENABLE_LOG_MESSAGE leaves both flags false.
        ConfigModel logCfg = configCache.get(ENABLE_LOG_MESSAGE_KEY);
        if (logCfg == null) {
            logCfg = parseJsonSetting(ENABLE_LOG_MESSAGE_KEY, LogMessageConfig.class);
            if (logCfg == null) {
                logCfg = new LogMessageConfig();
            }
            configCache.put(ENABLE_LOG_MESSAGE_KEY, logCfg);
        }
        return (LogMessageConfig) logCfg;
    }

    public static class LogMessageConfig implements ConfigModel {
        @SerializedName("updateState")
        public boolean updateState;
        @SerializedName("pingBB")
        public boolean pingBB;
    }

    /**
     * Uncached; on any failure it returns the default of enable false with percentFactor 10.
     */
    public static EstimateCostConfig getEstimateCostConfig() {
        try {
            return parseJsonSetting(ESTIMATE_COST_KEY, EstimateCostConfig.class);
        } catch (final Exception e) {
            LogUtils.logDebug(e.getMessage());
            return new EstimateCostConfig();
        }
    }

    public static class EstimateCostConfig implements ConfigModel {
        @SerializedName("enable")
        public boolean enable = false;
        @SerializedName("percentFactor")
        public int percentFactor = 10;
    }


    /**
     * Unlike the other cached getters, this one uses the throwing parseSetting. A missing setting,
     * invalid JSON or a null parse result therefore falls back to parsing the CONFIG_TEMPLATE
     * string resource directly. registerDefaults stores that same resource under this key, so the
     * fallback matters when settings are not loaded or the loaded value is unreadable. The chosen
     * object is cached either way.
     */
    public static TripTypeConfig getConfigTemplate(Context myContext) {
        ConfigModel cfg = configCache.get(CONFIG_TEMPLATE_KEY);
        if (cfg == null) {
            try {
                cfg = parseSetting(CONFIG_TEMPLATE_KEY, TripTypeConfig.class);
            } catch (Exception ex) {
                cfg = parseResourceJson(myContext, R.string.CONFIG_TEMPLATE, TripTypeConfig.class);
                LogUtils.logDebug(ex.getMessage());
            }
            configCache.put(CONFIG_TEMPLATE_KEY, cfg);
        }
        return (TripTypeConfig) cfg;
    }

    /**
     * Three int codes mapped from the waitingType, goingType and doingType keys; each is 0 when
     * its key is absent.
     */
    public static class TripTypeConfig implements ConfigModel {
        @SerializedName("waitingType")
        public int waitingType;
        @SerializedName("goingType")
        public int goingType;
        @SerializedName("doingType")
        public int doingType;
    }

    /**
     * Loads settings once. The QUERY_SETTING flag reads false when settingMap is empty or a
     * previous reload failed, and only then are both maps cleared, defaults registered and
     * database values loaded. Later calls return without touching the database, and a normal
     * return is always true.
     */
    public static boolean loadSettings(final Context context, final SQLiteDatabase db) {
       boolean queryed = getSettingBoolean(QUERY_SETTING);
        if (!queryed) {
            // Clearing first drops every cached typed config, so the getters re-parse against the
            // fresh values.
            clearSettings();
            // Defaults are registered before the database load, so keys the loader leaves unset
            // still have their resource value.
            registerDefaults(context);
            SettingDao.loadAllFromDb(db, settingMap);
            queryed = true;
            // registerDefaults reset the flag to false, so it has to be set again here, after the
            // load.
            setQuerySetting(true);
        }
        return queryed;
    }

    /**
     * Always reloads, unlike loadSettings, and reads values through SettingDao.loadAll with the
     * context instead of a database handle. The flag records whether that load succeeded, so after
     * a failed reload the next loadSettings call loads again.
     */
    public static void reloadSettings(final Context context) {
        clearSettings();
        registerDefaults(context);
        final boolean isSuccess = SettingDao.loadAll(context, settingMap);
        setQuerySetting(isSuccess);
    }

    /**
     * Fills settingMap from app resources, one entry per key, using the ConfigValue factory that
     * matches each resource type (bool, integer or string). It does not clear the map first; both
     * loaders in this class call clearSettings beforehand.
     */
    public static void registerDefaults(final Context context) {
        final Resources resources = context.getResources();
        // Marks settings as not yet queried; each loader sets the flag again only after its own
        // load step.
        setQuerySetting(false);
        settingMap.put(REMOVE_CALL_LOG_KEY, ConfigValue.fromBoolRes(resources, R.bool.REMOVE_CALL_LOG));
        settingMap.put(ENABLE_CALL_USER_KEY, ConfigValue.fromBoolRes(resources, R.bool.ENABLE_CALL_USER));
        settingMap.put(ENABLE_OPR_INVITE_KEY, ConfigValue.fromBoolRes(resources, R.bool.ENABLE_OPR_INVITE));
        settingMap.put(DELAY_INVITE_TIMER_KEY, ConfigValue.fromIntRes(resources, R.integer.DELAY_INVITE_TIMER));
        settingMap.put(INVITE_NUMBER_KEY, ConfigValue.fromIntRes(resources, R.integer.INVITE_NUMBER));
        settingMap.put(DELAY_ASK_PHONE_TIMER_KEY, ConfigValue.fromIntRes(resources, R.integer.DELAY_ASK_PHONE_TIMER));
        settingMap.put(MIN_CATCHED_USER_DISTANCE_ALERT_KEY, ConfigValue.fromIntRes(resources, R.integer.MIN_CATCHED_USER_DISTANCE_ALERT));
        settingMap.put(MAX_POSSIBLE_INVITE_DISTANCE_KEY, ConfigValue.fromIntRes(resources, R.integer.MAX_POSSIBLE_INVITE_DISTANCE));
        settingMap.put(MIN_FINISH_ABLE_TIME_KEY, ConfigValue.fromIntRes(resources, R.integer.MIN_FINISH_ABLE_TIME));
        settingMap.put(ENABLE_COUNT_ARTICLE_KEY, ConfigValue.fromBoolRes(resources, R.bool.ENABLE_COUNT_ARTICLE));
        settingMap.put(ALERT_DISCONNECT_NETWORK_GPS_KEY, ConfigValue.fromBoolRes(resources, R.bool.ALERT_DISCONNECT_NETWORK_GPS));
        settingMap.put(PAYMENT_TYPE_LAYOUT_KEY, ConfigValue.fromIntRes(resources, R.integer.PAYMENT_TYPE_LAYOUT));
        settingMap.put(HOTLINE_NUMBER_KEY, ConfigValue.fromStringResId(resources, R.string.HOTLINE_NUMBER));
        settingMap.put(HOTLINE_PAYMENT_KEY, ConfigValue.fromStringResId(resources, R.string.HOTLINE_PAYMENT));
        settingMap.put(TTDH_PHONE_KEY, ConfigValue.fromStringResId(resources, R.string.TTDH_PHONE));
        settingMap.put(DISCONNECT_ALERT_TIMER_KEY, ConfigValue.fromIntRes(resources, R.integer.DISCONNECT_ALERT_TIMER));
        settingMap.put(ENABLE_ASK_PHONE_KEY, ConfigValue.fromBoolRes(resources, R.bool.ENABLE_ASK_PHONE));
        settingMap.put(MAX_DRIVER_GONE_DISTANCE_KEY, ConfigValue.fromIntRes(resources, R.integer.MAX_DRIVER_GONE_DISTANCE));
        settingMap.put(ENABLE_KEEP_USER_KEY, ConfigValue.fromBoolRes(resources, R.bool.ENABLE_KEEP_USER));
        settingMap.put(FINISH_BOOK_WHEN_MISS_KEY, ConfigValue.fromBoolRes(resources, R.bool.FINISH_BOOK_WHEN_MISS));
        settingMap.put(SELECTED_SOUND_MAPS_KEY, ConfigValue.fromStringResource(resources, R.string.SELECTED_SOUND_MAPS));
        settingMap.put(ENABLE_SETTING_BLACKBOX_KEY, ConfigValue.fromStringRes(resources, R.string.ENABLE_SETTING_BLACKBOX));
        settingMap.put(ENABLE_SETTING_TEXT_TO_SPEECH_KEY, ConfigValue.fromBoolRes(resources, R.bool.ENABLE_SETTING_TEXT_TO_SPEECH));
        settingMap.put(ENABLE_COMPANY_INFO_KEY, ConfigValue.fromBoolRes(resources, R.bool.ENABLE_COMPANY_INFO));
        settingMap.put(SLOW_CATCHED_WARNING_KEY, ConfigValue.fromStringRes(resources, R.string.SLOW_CATCHED_WARNING));
        settingMap.put(ENABLE_CALL_HOTLINE_KEY, ConfigValue.fromBoolRes(resources, R.bool.ENABLE_CALL_HOTLINE));
        settingMap.put(ALLOW_DISLAY_CUSTOMER_PHONE_KEY, ConfigValue.fromBoolRes(resources, R.bool.ALLOW_DISLAY_CUSTOMER_PHONE));
        settingMap.put(AUTO_UPDATE_TRACKING_TIMER_KEY, ConfigValue.fromIntRes(resources, R.integer.AUTO_UPDATE_TRACKING_TIMER));
        settingMap.put(SHOW_MY_LOCATION_KEY, ConfigValue.fromBoolRes(resources, R.bool.SHOW_MY_LOCATION));
        settingMap.put(KILLED_APPS_KEY, ConfigValue.fromStringResId(resources, R.string.KILLED_APPS));
        settingMap.put(NOT_KILLED_APPS_KEY, ConfigValue.fromStringResId(resources, R.string.NOT_KILLED_APPS));
        settingMap.put(GPS_CONFIG_KEY, ConfigValue.fromStringRes(resources, R.string.GPS_CONFIG));
        settingMap.put(TIMER_ALLOW_CATCH_OUT_KEY, ConfigValue.fromIntRes(context.getResources(), R.integer.TIMER_ALLOW_CATCH_OUT));
        settingMap.put(CALC_MONEY_CONFIG_KEY, ConfigValue.fromStringRes(resources, R.string.CALC_MONEY_CONFIG));
        settingMap.put(SPEEK_ADDRESS_AFTER_RECEIVED_TRIP_KEY, ConfigValue.fromBoolRes(resources, R.bool.SPEAK_ADDRESS_AFTER_RECEIVED_TRIP));
        settingMap.put(STATUS_CONTROLL_FROM_BLACKBOX_KEY, ConfigValue.fromStringRes(resources, R.string.STATUS_CONTROLL_FROM_BLACKBOX));
        settingMap.put(CONFIG_TEMPLATE_KEY, ConfigValue.fromStringRes(resources, R.string.CONFIG_TEMPLATE));
        settingMap.put(DEVELOPER_PW_KEY, ConfigValue.fromStringResId(resources, R.string.DEVELOPER_PW));
        settingMap.put(CONFIG_ADVERTISEMENT_KEY, ConfigValue.fromStringRes(resources, R.string.CONFIG_ADVERTISEMENT));
        settingMap.put(AUTO_CREATE_WHEN_HAS_GUEST_KEY, ConfigValue.fromStringRes(resources, R.string.AUTO_CREATE_WHEN_HAS_GUEST));
        settingMap.put(ENABLE_CALC_WAIT_TIME_GPS_KEY, ConfigValue.fromBoolRes(resources, R.bool.ENABLE_CALC_WAIT_TIME_GPS));
        settingMap.put(MAX_TIME_FOR_DISCONNECT_BLACKBOX_KEY, ConfigValue.fromIntRes(context.getResources(), R.integer.MAX_TIME_FOR_DISCONNECT_BLACKBOX));
        settingMap.put(ENABLE_SETTING_NOTICE_KEY, ConfigValue.fromStringRes(resources, R.string.ENABLE_SETTING_NOTICE));
        settingMap.put(ENABLE_LOCK_DRIVER_KEY, ConfigValue.fromBoolRes(resources, R.bool.ENABLE_LOCK_DRIVER));
        settingMap.put(ENABLE_WALLET_KEY, ConfigValue.fromBoolRes(resources, R.bool.ENABLE_WALLET));
        settingMap.put(ENABLE_SURVEY_KEY, ConfigValue.fromBoolRes(resources, R.bool.ENABLE_SURVEY));
        settingMap.put(ENABLE_QRCODE_KEY, ConfigValue.fromBoolRes(resources, R.bool.ENABLE_QRCODE));
        settingMap.put(ENABLE_RATE_MARK_KEY, ConfigValue.fromBoolRes(resources, R.bool.ENABLE_RATE_MARK));
        settingMap.put(ENABLE_FAKE_LOCATION_KEY, ConfigValue.fromBoolRes(resources, R.bool.ENABLE_FAKE_LOCATION));
        settingMap.put(METHOD_OF_CALC_PRICE_KEY, ConfigValue.fromIntRes(context.getResources(), R.integer.METHOD_OF_CALC_PRICE));
        settingMap.put(ESTIMATE_COST_KEY, ConfigValue.fromStringRes(resources, R.string.ESTIMATE_COST));
        settingMap.put(NODE_FILTER_CONFIG_KEY, ConfigValue.fromStringRes(resources, R.string.NODE_FILTER_CONFIG));
        settingMap.put(MOCK_LOCATION_APPS_ALLOW_KEY, ConfigValue.fromStringResId(resources, R.string.MOCK_LOCATION_APPS_ALLOW));
        settingMap.put(ENABLE_CREATE_DRIVER_TRIP_KEY, ConfigValue.fromBoolRes(resources, R.bool.ENABLE_CREATE_DRIVER_TRIP));
        settingMap.put(LEGAL_APP_PACKAGE_NAME_KEY, ConfigValue.fromStringResId(resources, R.string.LEGAL_APP_PACKAGE_NAME));
        // The one default that is not taken from a resource: an empty string built directly.
        settingMap.put(KEY_SEARCH_DIRECTION_KEY, ConfigValue.ofString(KEY_SEARCH_DIRECTION_KEY, ""));
        settingMap.put(SETTING_TEMPLE_CONFIG_KEY, ConfigValue.fromStringRes(resources, R.string.SETTING_TEMPLE_CONFIG));
        settingMap.put(DELAY_ASK_CANCEL_TRIP_TIMER_KEY, ConfigValue.fromIntRes(resources, R.integer.DELAY_ASK_CANCEL_TRIP_TIMER));
        settingMap.put(COMPANY_BRAND_NAME_KEY, ConfigValue.fromStringResId(resources, R.string.COMPANY_BRAND_NAME));
        settingMap.put(DEBUG_SOUND_VOLUME_PERCENT_KEY, ConfigValue.fromIntRes(resources, R.integer.DEBUG_SOUND_VOLUME_PERCENT));
        settingMap.put(ENABLE_CHOOSE_BLUETOOTH_TYPE_KEY, ConfigValue.fromBoolRes(resources, R.bool.ENABLE_CHOOSE_BLUETOOTH_TYPE));
        settingMap.put(LIST_VEHICLE_PLATE_ANDROID_GO_KEY, ConfigValue.fromStringResId(resources, R.string.LIST_VEHICLE_PLATE_ANDROID_GO));
        settingMap.put(REQUIRED_UNINSTALL_APP_KEY, ConfigValue.fromStringResId(resources, R.string.REQUIRED_UNINSTALL_APP));
        settingMap.put(FAR_VEHICLE_CONFIG_KEY, ConfigValue.fromStringResId(resources, R.string.FAR_VEHICLE_CONFIG));
        settingMap.put(AUTO_SEARCH_TYPE_KEY, ConfigValue.fromStringResId(resources, R.string.AUTO_SEARCH_TYPE));
        settingMap.put(ENABLE_LOG_MESSAGE_KEY, ConfigValue.fromStringResId(resources, R.string.ENABLE_LOG_MESSAGE));
        settingMap.put(PAYMENT_METHOD_KEY, ConfigValue.fromStringResId(resources, R.string.PAYMENT_METHOD));
        settingMap.put(MAP_VEHICLE_ONLINE_KEY, ConfigValue.fromStringResId(resources, R.string.MAP_VEHICLE_ONLINE));

        settingMap.put(LIST_HOTLINE_NUMBER_KEY, ConfigValue.fromStringRes(context.getResources(), R.string.LIST_HOTLINE_NUMBER));
        settingMap.put(DELAY_CANCEL_TRIP_TIME_KEY, ConfigValue.fromStringRes(context.getResources(), R.string.DELAY_CANCEL_TRIP_TIME));
        settingMap.put(APP_TIMER_ALLOW_CATCH_OUT_KEY, ConfigValue.fromIntRes(context.getResources(), R.integer.APP_TIMER_ALLOW_CATCH_OUT));
        settingMap.put(APP_ENABLE_CATCH_OUT_KEY, ConfigValue.fromBoolRes(context.getResources(), R.bool.APP_ENABLE_CATCH_OUT));
        settingMap.put(METER_KEY, ConfigValue.fromStringResId(resources, R.string.METER));
        settingMap.put(REQUIRED_INSTALL_KEY, ConfigValue.fromStringResId(resources, R.string.REQUIRED_INSTALL));
        settingMap.put(APP_OTHER_INVITE_TIMES_KEY, ConfigValue.fromIntRes(context.getResources(), R.integer.APP_OTHER_INVITE_TIMES));
    }

    //region Parse Setting
    public static ConfigValue getSetting(final String key) {
        // Returns the raw entry, or null when the key has no entry, for example before any load.
        return settingMap.get(key);
    }

    /**
     * Parses the entry's value as a JSON map through ConfigValue.parseJsonMap. A missing key
     * leaves setting null, and the call on it throws; that and any parse failure are logged and
     * give null.
     */
    public static ArrayMap<String, ConfigValue> getMapSetting(final String key) {
      ConfigValue setting = settingMap.get(key);
        try {
            return setting.parseJsonMap();
        } catch (final Exception ex) {
            LogUtils.logException("", ex);
        }
        return null;
    }

    /**
     * A missing key or a failing getter returns an empty string instead of throwing.
     */
    public static String getSettingString(final String key) {
      ConfigValue setting = getSetting(key);
        try {
            return setting.getString();
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Returns 0 for a missing or unreadable key, so callers cannot tell it from a stored 0.
     */
    public static int getSettingInt(final String key) {
      ConfigValue setting = getSetting(key);
        try {
            return setting.getInt();
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Splits on commas, not SEPARATOR: "a,b" gives two entries, and an empty or missing setting
     * gives null rather than an empty array. Entries are not trimmed, so "a, b" keeps the leading
     * space in " b".
     */
    public static String[] getKilledApps() {
      ConfigValue setting = getSetting(KILLED_APPS_KEY);
        if (setting != null && !TextUtils.isEmpty(setting.value)) {
            return setting.value.split(",");
        }
        return null;
    }

    /**
     * Returns the live map itself, so any change a caller makes alters the shared settings; the
     * QUERY_SETTING flag is among its entries.
     */
    public static ArrayMap<String, ConfigValue> getAllSettings() {
        return settingMap;
    }

    /**
     * Same comma rule and null result as getKilledApps.
     */
    public static String[] getNotKilledApps() {
      ConfigValue setting = getSetting(NOT_KILLED_APPS_KEY);
        if (setting != null && !TextUtils.isEmpty(setting.value)) {
            return setting.value.split(",");
        }
        return null;
    }

    /**
     * Unlike the other readers, this is an instance method, so calling it needs a SettingManager
     * object even though it reads only the static map; the fallback is 0.
     */
    public float getSettingFloat(final String key) {
      ConfigValue setting = getSetting(key);
        try {
            return setting.getFloat();
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Returns false for a missing key or a failing read, and loadSettings relies on that to detect
     * an empty map.
     */
    public static boolean getSettingBoolean(final String key) {
      ConfigValue setting = getSetting(key);
        try {
            return setting.getBoolean();
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Returns the value through ConfigValue.getJson, the same form the JSON parsers below pass to
     * Gson; the fallback is an empty string.
     */
    public static String getSettingText(final String key) {
      ConfigValue setting = getSetting(key);
        try {
            return setting.getJson();
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Parses LIST_HOTLINE_NUMBER into a list using the type from ItemListTypeToken. It returns
     * null when the key is missing or parsing fails, and Gson also returns null for empty JSON
     * text, so callers must check for null rather than expect an empty list.
     */
    public static List<HotlineConfig> getHotlineNumbers(Context context) {
        try {
          ConfigValue setting = getSetting(LIST_HOTLINE_NUMBER_KEY);
            if (setting != null) {
                final Type type = new ItemListTypeToken().getType();
                final Gson gson = new GsonBuilder().create();
                return gson.fromJson(setting.getJson(), type);
            }
        } catch (final Exception e) {
            LogUtils.logDebug(e.getMessage());
        }
        return null;
    }
    //endregion

    //region Parse Json
    protected static void setQuerySetting(boolean isQuery) {
        // Stores the load flag as an ordinary BOOLEAN entry in settingMap, so clearSettings
        // removes it and getSettingBoolean reads it back like any other setting.
        settingMap.put(QUERY_SETTING, new ConfigValue(QUERY_SETTING, isQuery, ConfigValue.DataType.BOOLEAN));
    }

    /**
     * Strict parser: throws IllegalArgumentException when the key has no entry or Gson returns
     * null, and lets Gson's own parse exceptions propagate. getConfigTemplate catches these to
     * switch to the resource JSON.
     */
    public static <T> T parseSetting(String key, Class<T> classOfT) {
      ConfigValue setting = getSetting(key);
        T t = null;
        if (setting != null) {
            t = new GsonBuilder().create().fromJson(setting.getJson(), classOfT);
        }
        if (t == null) {
            throw new IllegalArgumentException("Không có đối tượng config");
        }

        return t;
    }

    /**
     * Lenient parser used by most getters. Parse errors are logged together with the raw value,
     * and a null result is replaced by a fresh instance from the no-argument constructor, so the
     * caller receives the class's default field values. It returns null only if that instance
     * cannot be created either.
     */
    public static <T> T parseJsonSetting(String key, Class<T> classOfT) {
      ConfigValue setting = getSetting(key);
        T t = null;
        if (setting != null) {
            try {
                t = new GsonBuilder().create().fromJson(setting.getJson(), classOfT);
            } catch (final Exception e) {
                LogUtils.logDebug("getJsonObj setting.value: " + setting.value + "; Exception =" + e.getMessage());
            }
        }
        if (t == null) {
            try {
                t = classOfT.newInstance();
            } catch (final Exception e) {
                MiscUtil.logException(e, new StringBuilder("getJsonObj 2: "));
            }
        }
        return t;
    }

    /**
     * Same fallback rules as parseJsonSetting, but the JSON comes straight from a string resource
     * and bypasses settingMap.
     */
    public static <T> T parseResourceJson(Context context, @StringRes int stringResource, Class<T> cls) {
        T t = null;
        try {
            t = new GsonBuilder().create().fromJson(context.getResources().getString(stringResource),
                    cls);
        } catch (final Exception e) {
            MiscUtil.logException(e, new StringBuilder("getJsonObj 1: "));
        }
        if (t == null) {
            try {
                t = cls.newInstance();
            } catch (final Exception e) {
                MiscUtil.logException(e, new StringBuilder("getJsonObj 2: "));
            }
        }
        return t;
    }
    //endregion

    //region Memory Method
    public static void putConfig(String key, ConfigModel config) {
        // Seeds or replaces a cached typed config. The object must be of the class the matching
        // getter casts to, or that getter throws ClassCastException; clearSettings discards it.
        configCache.put(key, config);
    }

    /**
     * Empties both maps, including the QUERY_SETTING flag, so the next loadSettings call loads
     * again and every caching getter re-parses.
     */
    public static void clearSettings() {
        configCache.clear();
        settingMap.clear();
    }
    //endregion

    public static class HotlineConfig implements ConfigModel {
        /**
         * One hotline entry parsed from the LIST_HOTLINE_NUMBER JSON through the hotlineName and
         * hotlineNumber keys.
         */
        @SerializedName("hotlineName") public String hotlineName;
        @SerializedName("hotlineNumber") public String hotlineNumber;

        /**
         * Needed because declaring the two-argument constructor removes the implicit one, and Gson
         * uses a no-argument constructor when one exists.
         */
        public HotlineConfig() {
        }

        public String getHotlineName() {
            return hotlineName;
        }

        public String getHotlineNumber() {
            return hotlineNumber;
        }

        public HotlineConfig(final String hotlineName, final String hotlineNumber) {
            this.hotlineName = hotlineName;
            this.hotlineNumber = hotlineNumber;
        }

        /**
         * False for a null number as well as an empty one.
         */
        public boolean hasNumber() {
            return !TextUtils.isEmpty(hotlineNumber);
        }
    }

    /**
     * Three payment-provider flags read from JSON; each is false when its key is absent.
     */
    public static class PaymentProviders implements ConfigModel {
        @SerializedName("momo")
        public boolean momoEnabled;
        @SerializedName("moca")
         public boolean mocaEnabled;
        @SerializedName("viettel")
         public boolean viettelEnabled;
    }

    /**
     * Single flag parsed from ENABLE_SETTING_BLACKBOX by getBlackboxSettingConfig.
     */
    public static class BluetoothConfig implements ConfigModel {
        @SerializedName("enableBluetooth")
       public boolean enableBluetooth;
    }

    /**
     * Status flag and delay read from the status and timeDelay keys; they are false and 0 when
     * absent.
     */
    public static class StatusDelayConfig implements ConfigModel {
        @SerializedName("status")
        public boolean status;
        @SerializedName("timeDelay")
        public int timeDelay;
    }

}
