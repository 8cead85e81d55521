package com.peltafen.widget.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * ImageView that shows an image whose URL is kept in a string resource (splash and logo images),
 * loaded and cached by Universal Image Loader. While loading, and when the URL is empty or fails,
 * the image set in the layout stays.
 */
public class RecyclingImageView extends AppCompatImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadImage(@StringRes int urlRes) {
        Drawable current = getDrawable();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(current)
                .showImageForEmptyUri(current)
                .showImageOnFail(current)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // A second init is ignored by the loader, so whichever screen comes first sets it up.
        ImageLoader loader = ImageLoader.getInstance();
        loader.init(ImageLoaderConfiguration.createDefault(getContext().getApplicationContext()));
        loader.displayImage(getContext().getString(urlRes), this, options);
    }
}
