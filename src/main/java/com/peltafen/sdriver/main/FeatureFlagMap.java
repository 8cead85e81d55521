/*
 * Maps integer feature keys to booleans that are read from SettingManager once, at construction,
 * so later setting changes do not reach an existing map.
 */
package com.peltafen.sdriver.main;

import androidx.collection.ArrayMap;

import unnamed.SettingManager;

//MARK: Feature Flag
class FeatureFlagMap extends ArrayMap<Integer, Boolean> {

    final MainActivity mainActivity;

    FeatureFlagMap(MainActivity activity, int capacity) {
        super(capacity);
        mainActivity = activity;

        put(11, SettingManager.getSettingBoolean("ENABLE_LOCK_DRIVER"));
        put(10, SettingManager.getSettingBoolean("ENABLE_WALLET"));
        put(9, SettingManager.getSettingBoolean("ENABLE_SURVEY"));
        put(12, SettingManager.getSettingBoolean("ENABLE_QRCODE"));
        put(13, SettingManager.getSettingBoolean("ENABLE_RATE_MARK"));
        // Key 14 is true when either the online or the trip flag of the map vehicle online config
        // is set; the config getter is called a second time only when online is false.
        put(14, SettingManager.getMapVehicleOnlineConfig().online || SettingManager.getMapVehicleOnlineConfig().trip);
    }
}
