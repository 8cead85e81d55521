package com.peltafen.widget.datepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;

import unnamed.R;

/**
 * TimePicker whose hour, minute and AM/PM spinners get the look of CustomDatePicker (picker_color,
 * android:textSize and the selection_divider line). Only the spinner mode has these spinners; in
 * other modes, or when a platform internal is missing, the default look stays.
 */
public class CustomTimePicker extends TimePicker {
    private static final String TAG = "CustomTimePicker";

    public CustomTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomTimePicker);
        int textColor = attributes.getColor(R.styleable.CustomTimePicker_picker_color, Color.BLACK);
        float textSize = attributes.getDimension(R.styleable.CustomTimePicker_android_textSize,
                context.getResources().getDimension(R.dimen.font_body_one));
        attributes.recycle();

        try {
            Class<?> internalIds = Class.forName("com.android.internal.R$id");
            Field divider = NumberPicker.class.getDeclaredField("mSelectionDivider");
            divider.setAccessible(true);
            for (String name : new String[]{"hour", "minute", "amPm"}) {
                NumberPicker spinner = findViewById(internalIds.getField(name).getInt(null));
                if (spinner == null) continue;
                CustomDatePicker.styleNumberPicker(spinner, textColor, textSize);
                divider.set(spinner, ContextCompat.getDrawable(context, R.drawable.selection_divider));
            }
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            Log.e(TAG, "Spinners keep the default look", e);
        }
    }
}
