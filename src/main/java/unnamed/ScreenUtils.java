/*
 * Reads sizes from the system Resources' display metrics, so no Context is needed; the private
 * constructor blocks instances.
 */
package unnamed;

import android.content.res.Resources;

/**
 * Size of the device's screen in pixels.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
