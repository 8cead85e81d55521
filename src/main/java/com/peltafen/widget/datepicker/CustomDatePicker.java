/*
 * Restyles the platform DatePicker's month, day and year spinners from layout attributes. The
 * spinner view ids are read by reflection from the platform's internal id class. Each spinner then
 * gets the chosen text colour and size and a replacement selection-divider drawable, and the year
 * spinner is shown or hidden. Any of the caught reflection failures stops the styling at that
 * point and is only logged, so the picker keeps part or all of its stock look.
 */
package com.peltafen.widget.datepicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;

import unnamed.R;

public class CustomDatePicker extends DatePicker {
    private static final String TAG = "CustomDatePicker";

    @SuppressLint("Recycle")
    public CustomDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        try {
            // The internal id fields are static ints, so getInt(null) on them yields the resource
            // ids used with findViewById below.
            Class<?> internalDatePickerClass = Class.forName("com.android.internal.R$id");
            Field month = internalDatePickerClass.getField("month");
            Field day = internalDatePickerClass.getField("day");
            Field year = internalDatePickerClass.getField("year");

            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomDatePicker);
            // The defaults are: year hidden, black text, and the font_body_one dimension as text
            // size when the attribute is absent. getDimension returns pixels.
            boolean mShowYear = attributes.getBoolean(R.styleable.CustomDatePicker_showYear, false);
            int textColor = attributes.getColor(R.styleable.CustomDatePicker_picker_color, Color.BLACK);
            float defaultSize = context.getResources().getDimension(R.dimen.font_body_one);
            float textSize = attributes.getDimension(R.styleable.CustomDatePicker_android_textSize, defaultSize);

            // findViewById returns null when the layout has no spinner with that id.
            // styleNumberPicker and the later steps skip null spinners.
            NumberPicker mMonthSpinner = findViewById(month.getInt(null));
            styleNumberPicker(mMonthSpinner, textColor, textSize);

            NumberPicker mDaySpinner = findViewById(day.getInt(null));
            styleNumberPicker(mDaySpinner, textColor, textSize);

            NumberPicker mYearSpinner = findViewById(year.getInt(null));
            styleNumberPicker(mYearSpinner, textColor, textSize);
            if (mYearSpinner != null) {
                if (mShowYear) mYearSpinner.setVisibility(View.VISIBLE);
                else mYearSpinner.setVisibility(View.GONE);
            }

            // The divider drawable is a private NumberPicker field, so it is made accessible and
            // overwritten on each spinner that was found.
            Field field = Class.forName("android.widget.NumberPicker").getDeclaredField("mSelectionDivider");
            field.setAccessible(true);
            if (mMonthSpinner != null) field.set(mMonthSpinner, ContextCompat.getDrawable(context, R.drawable.selection_divider));
            if (mDaySpinner != null) field.set(mDaySpinner, ContextCompat.getDrawable(context, R.drawable.selection_divider));
            if (mYearSpinner != null) field.set(mYearSpinner, ContextCompat.getDrawable(context, R.drawable.selection_divider));
            attributes.recycle();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException in CustomDatePicker", e);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "NoSuchFieldException in CustomDatePicker", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException in CustomDatePicker", e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException in CustomDatePicker", e);
        }
    }

    /**
     * Styles only children that are TextViews and treats them as the picker's EditText input. The
     * wheel draws its unselected values with the private mSelectorWheelPaint, so that paint gets
     * the same colour and size.
     */
    static void styleNumberPicker(NumberPicker picker, int textColor, float textSize) {
        if (picker == null) return;
        final int count = picker.getChildCount();

        for (int i = 0; i < count; i++) {
            View child = picker.getChildAt(i);
            if (child instanceof TextView) {
                try {
                    // The field is looked up on the runtime class, so a NumberPicker subclass
                    // raises NoSuchFieldException here, and that is caught and logged.
                    Field paint = picker.getClass().getDeclaredField("mSelectorWheelPaint");
                    paint.setAccessible(true);
                    ((Paint) paint.get(picker)).setColor(textColor);
                    ((Paint) paint.get(picker)).setTextSize(textSize);
                    ((EditText) child).setTextColor(textColor);
                    ((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    // Sizes are set in pixels because textSize came from getDimension. invalidate
                    // makes the wheel redraw with the changed paint.
                    picker.invalidate();
            }   catch (NoSuchFieldException e) {
                    Log.w(TAG, e);
                } catch (IllegalAccessException e) {
                    Log.w(TAG, e);
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, e);
                }
            }
        }
    }
}
