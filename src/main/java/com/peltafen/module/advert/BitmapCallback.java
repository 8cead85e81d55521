/*
 * Receives a loaded bitmap, or null when loading failed.
 */
package com.peltafen.module.advert;

import android.graphics.Bitmap;

public interface BitmapCallback {

    void onBitmapLoaded(Bitmap bitmap);
}
