/*
 * Table mapping each RemoteRequest.ScreenType ordinal to a fixed case number from 1 to 7, filled
 * once when the class loads. Constants that are not listed keep the default 0.
 */
package com.peltafen.sdriver.main.common;

import unnamed.RemoteRequest;

class ScreenTypeOrdinals {
    /**
     * Sized from values() at load time, so it covers every constant present at runtime.
     */
    static final int[] $SwitchMap$unnamed$RemoteRequest$ScreenType = new int[RemoteRequest.ScreenType.values().length];

    static {
        // Each entry has its own NoSuchFieldError catch, so a constant missing at runtime leaves
        // only its own slot at 0 and the other entries are still filled.
        try {
            $SwitchMap$unnamed$RemoteRequest$ScreenType[RemoteRequest.ScreenType.SETTING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$RemoteRequest$ScreenType[RemoteRequest.ScreenType.TRIP_INFO.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$RemoteRequest$ScreenType[RemoteRequest.ScreenType.COMMAND.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$RemoteRequest$ScreenType[RemoteRequest.ScreenType.VEHICLE_TYPE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$RemoteRequest$ScreenType[RemoteRequest.ScreenType.VESION_DATA.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$RemoteRequest$ScreenType[RemoteRequest.ScreenType.CURRENT_APP.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$RemoteRequest$ScreenType[RemoteRequest.ScreenType.SHOT_SCREEN.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
    }
}
