/*
 * LRU bitmap cache that counts entries in kilobytes, so a 1000x1000 ARGB_8888 bitmap (4,000,000
 * bytes) counts as 3906.
 */
package com.peltafen.module.advert;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

class BitmapCache extends LruCache<String, Bitmap> {

    final AdvertisementActivity activity;

    BitmapCache(AdvertisementActivity a, int maxSize) {
        super(maxSize);
        this.activity = a;
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount() / 1024;
    }
}
