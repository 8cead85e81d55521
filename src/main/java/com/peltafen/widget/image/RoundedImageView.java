package com.peltafen.widget.image;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's rounded ImageView (com.makeramen:roundedimageview) under the name the app's code
 * and layouts use; the riv_* attributes come with the library.
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
