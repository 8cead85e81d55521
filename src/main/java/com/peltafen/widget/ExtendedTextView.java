/*
 * Text view that starts in the app's Roboto typeface and adds helpers for styles, single-line
 * ellipsizing, resource-based text sizes and generic values. The XML constructor reads the raw
 * android textStyle attribute and switches to a bold or italic default typeface, which replaces
 * Roboto.
 */
package com.peltafen.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.DimenRes;
import androidx.appcompat.widget.AppCompatTextView;

import com.peltafen.base.base.AppFonts;

public class ExtendedTextView extends AppCompatTextView {
    private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

    public ExtendedTextView(Context context) {
        super(context, null, android.R.attr.textViewStyle);
        setRegularFont();
    }

    public void setRegularFont() {
        setTypeface(AppFonts.robotoTypeface);
    }

    /**
     * A null typeface with a style makes TextView fall back to Typeface.defaultFromStyle, so this
     * drops the Roboto face set in the constructor.
     */
    public void setBoldStyle() {
        setTypeface(null, Typeface.BOLD);
    }

    public void setItalicStyle() {
        setTypeface(null, Typeface.ITALIC);
    }

    public void setDefaultFont() {
        setTypeface(AppFonts.robotoTypeface);
    }

    public void clearTransformation() {
        setTransformationMethod(null);
    }

    // Single line with an ellipsis at the end instead of horizontal scrolling
    @Override
    public void setSingleLine() {
        super.setSingleLine(false);
        setSingleLine(false);
        setEllipsize(TextUtils.TruncateAt.END);
        setLines(1);
    }

    /**
     * An Integer is treated as a string resource id, not a number: setValue(5) looks up resource 5
     * while setValue(5L) shows "5". Null keeps the current text.
     */
    public <T> void setValue(T value) {
        if (value == null) return;
        if (value instanceof Integer) {
            setText((int) value);
        } else {
            setText(value.toString());
        }
    }

    public ExtendedTextView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.textViewStyle);
        setRegularFont();

        if (attrs != null) {
            try {
                int textStyle = attrs.getAttributeIntValue(ANDROID_NAMESPACE, "textStyle", 0);
                // In textStyle, 1 is bold and 2 is italic; the combined value 3 matches neither
                // branch and keeps the regular font.
                if (textStyle == 1) {
                    setBoldStyle();
                } else if (textStyle == 2) {
                    setItalicStyle();
                }
            } catch (Exception ignored) {}
        }
    }

    public void setTextSizeRes(Context context, @DimenRes int size) {
        // getDimension already returns pixels scaled for the display, so the size is applied in
        // pixel units to avoid scaling it a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(size));
    }
}
