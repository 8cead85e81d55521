/*
 * Holds one shared Roboto typeface in a static field, which stays null until loadRobotoFont reads
 * it from the app's assets.
 */
package com.peltafen.base.base;

import android.content.Context;
import android.graphics.Typeface;

public class AppFonts {
    public static Typeface robotoTypeface;

    public static final String ROBOTO_PATH = "fonts/Roboto-Regular.ttf";

    public static void loadRobotoFont(Context context) {
        robotoTypeface = Typeface.createFromAsset(context.getAssets(), ROBOTO_PATH);
    }
}
