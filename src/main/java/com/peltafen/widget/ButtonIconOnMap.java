package com.peltafen.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * Icon button laid over the map, such as the "my location" button; the icon comes from
 * android:src in the layout.
 */
public class ButtonIconOnMap extends AppCompatImageButton {

    public ButtonIconOnMap(Context context) {
        super(context);
    }

    public ButtonIconOnMap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
