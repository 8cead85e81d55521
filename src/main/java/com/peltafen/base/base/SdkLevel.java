package com.peltafen.base.base;

import android.os.Build;

/**
 * Checks of the platform level the app runs on. Several names ask the same question; each one
 * compares Build.VERSION.SDK_INT with the level its name gives.
 */
public final class SdkLevel {

    private SdkLevel() {
    }

    private static boolean atLeast(int level) {
        return Build.VERSION.SDK_INT >= level;
    }

    public static boolean isApi16OrHigher() {
        return atLeast(Build.VERSION_CODES.JELLY_BEAN);
    }

    public static boolean isApi18OrHigher() {
        return atLeast(Build.VERSION_CODES.JELLY_BEAN_MR2);
    }

    public static boolean isAtLeastJellyBeanMr2() {
        return atLeast(Build.VERSION_CODES.JELLY_BEAN_MR2);
    }

    public static boolean isApi19OrHigher() {
        return atLeast(Build.VERSION_CODES.KITKAT);
    }

    public static boolean isAtLeastKitKat() {
        return atLeast(Build.VERSION_CODES.KITKAT);
    }

    public static boolean isApi20OrHigher() {
        return atLeast(Build.VERSION_CODES.KITKAT_WATCH);
    }

    public static boolean isApi21OrHigher() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isAtLeastLollipop() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isLollipopOrLater() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    /** BluetoothLeScanner came with Lollipop. */
    public static boolean supportsLeScanner() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isAtLeastM() {
        return atLeast(Build.VERSION_CODES.M);
    }

    public static boolean isAtLeastMarshmallow() {
        return atLeast(Build.VERSION_CODES.M);
    }

    public static boolean isMarshmallowOrLater() {
        return atLeast(Build.VERSION_CODES.M);
    }

    /** Permissions are asked for at run time from Marshmallow on. */
    public static boolean supportsRuntimePermissions() {
        return atLeast(Build.VERSION_CODES.M);
    }

    public static boolean isAtLeastNougat() {
        return atLeast(Build.VERSION_CODES.N);
    }

    public static boolean isAtLeastO() {
        return atLeast(Build.VERSION_CODES.O);
    }

    public static boolean isOreoOrLater() {
        return atLeast(Build.VERSION_CODES.O);
    }

    /**
     * Android Go is Oreo MR1 or later on a device that declares itself low on RAM
     * (system property ro.config.low_ram).
     */
    public static boolean isAndroidGo() {
        if (!atLeast(Build.VERSION_CODES.O_MR1)) {
            return false;
        }
        try {
            Object lowRam = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, "ro.config.low_ram");
            return "true".equals(lowRam);
        } catch (Exception e) {
            return false;
        }
    }
}
