/*
 * Row widget showing an optional icon, a title, a value and a right-hand text above a bottom
 * divider, configured from XML attributes and changed later through setters. Both constructors
 * store the context and inflate the layout before anything else. The XML constructor then reads
 * the ImageTextViewWidget styleable and applies each attribute to one child view, leaving layout
 * defaults where an attribute is absent. The text setters pass values to
 * ExtendedTextView.setValue, so Integer arguments are read as string resource ids.
 */
package com.peltafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.R;
import unnamed.UiUtils;

public class ExtendedTextViewValueWidget extends LinearLayout {
    private LinearLayout contentParent;
    private ImageView icon;
    private ExtendedTextView titleText;
    private ExtendedTextView valueText;
    private ExtendedTextView rightText;
    private View bottomDivider;
    /**
     * initViews inflates with this field rather than getContext(), so it must be set before
     * initViews runs.
     */
    private Context context;

    public ExtendedTextViewValueWidget(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        RelativeLayout.inflate(context, R.layout.widget_extended_textview_value, this);

        contentParent = findViewById(R.id.img_textview_view_parent);
        icon = findViewById(R.id.img_textview_icon);
        titleText = findViewById(R.id.img_textview_text);
        valueText = findViewById(R.id.img_textview_value);
        rightText = findViewById(R.id.img_textview_right);
        bottomDivider = findViewById(R.id.view_bottom_divider);
    }

    public void setIconResource(int res) {
        icon.setImageResource(res);
    }

    public TextView getTitleView() {
        return titleText;
    }

    public String getValue() {
        return valueText.getText().toString();
    }

    public TextView getRightView() {
        return rightText;
    }

    public TextView getValueView() {
        return valueText;
    }

    /**
     * Colors the inner content parent instead of the widget itself.
     */
    @Override
    public void setBackgroundColor(int color) {
        contentParent.setBackgroundColor(color);
    }

    public String getTitle() {
        return titleText.getText().toString();
    }

    public <T> void setRightText(T text) {
        if (text == null) return;
        rightText.setValue(text);
    }

    /**
     * Unlike the title and right setters, a null value hides the value view instead of being
     * ignored, and any non-null value shows it again.
     */
    public <T> void setValueText(T text) {
        if (text == null) {
            UiUtils.setViewVisibility(valueText, GONE);
            return;
        }
        UiUtils.setViewVisibility(valueText, VISIBLE);
        valueText.setValue(text);
    }

    public <T> void setTitleText(T text) {
        if (text == null) return;
        titleText.setValue(text);
    }

    /**
     * Applies one visibility to both the value and right texts; the title and icon are untouched.
     */
    public void setValueAndRightVisibility(int visibility) {
        if (valueText != null) {
            UiUtils.setViewVisibility(valueText, visibility);
        }
        if (rightText != null) {
            UiUtils.setViewVisibility(rightText, visibility);
        }
    }

    public ExtendedTextViewValueWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();

        TypedArray a = this.context.obtainStyledAttributes(attrs, R.styleable.ImageTextViewWidget);

        Drawable drawable = a.getDrawable(R.styleable.ImageTextViewWidget_it_img_src);
        // With no drawable attribute the icon is removed from layout with GONE, not just left
        // empty.
        if (drawable != null) {
            icon.setImageDrawable(drawable);
        } else {
            icon.setVisibility(View.GONE);
        }

        // -1 is only a fallback: as a color it is opaque white (0xFFFFFFFF), so hasValue decides
        // whether the attribute was set rather than a comparison with -1.
        int col = a.getColor(R.styleable.ImageTextViewWidget_it_img_color, -1);
        if (a.hasValue(R.styleable.ImageTextViewWidget_it_img_color)) {
            icon.setColorFilter(col);
        }

        String text = a.getString(R.styleable.ImageTextViewWidget_it_textview_text);
        if (text != null) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(text);

        } else {
            titleText.setVisibility(View.GONE);
        }

        col = a.getColor(R.styleable.ImageTextViewWidget_it_textview_text_color, -1);
        if (a.hasValue(R.styleable.ImageTextViewWidget_it_textview_text_color)) {
            titleText.setTextColor(col);
        }

        // -1 marks a missing gravity attribute; otherwise the gravity applies to the content
        // parent, not to a single text view.
        int gravity = a.getInt(R.styleable.ImageTextViewWidget_android_gravity, -1);
        if (gravity != -1) {
            contentParent.setGravity(gravity);
        }

        // getDimension returns pixels, hence COMPLEX_UNIT_PX; -1 marks the attribute as absent.
        float size = a.getDimension(R.styleable.ImageTextViewWidget_it_textview_text_size, -1);
        if (size != -1) {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }

        // The divider defaults to shown: it is hidden only when it_show_divider is explicitly
        // false.
        if (!a.getBoolean(R.styleable.ImageTextViewWidget_it_show_divider, true)) {
            bottomDivider.setVisibility(View.GONE);
        }

        text = a.getString(R.styleable.ImageTextViewWidget_it_textview_value);
        if (text != null) {
            valueText.setVisibility(View.VISIBLE);
            valueText.setText(text);
        } else {
            valueText.setVisibility(View.GONE);
        }

        // Only a true flag changes the value's gravity to START; otherwise the layout's own
        // gravity stays.
        boolean isAlignLeft = a.getBoolean(R.styleable.ImageTextViewWidget_it_align_value_to_left, false);
        if (isAlignLeft) {
            valueText.setGravity(Gravity.START);
        }

        col = a.getColor(R.styleable.ImageTextViewWidget_it_textview_value_color, -1);
        if (a.hasValue(R.styleable.ImageTextViewWidget_it_textview_value_color)) {
            valueText.setTextColor(col);
        }

        // Typeface.defaultFromStyle(BOLD) replaces the Roboto face that ExtendedTextView set,
        // rather than bolding it.
        if (a.getBoolean(R.styleable.ImageTextViewWidget_it_textview_value_bold,
                false)) {
            Typeface font = Typeface.defaultFromStyle(Typeface.BOLD);
            valueText.setTypeface(font);
        }

        size = a.getDimension(R.styleable.ImageTextViewWidget_it_textview_value_size, -1);
        if (size != -1) {
            valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }

        text = a.getString(R.styleable.ImageTextViewWidget_it_textview_right);
        if (text != null) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(text);
        } else {
            rightText.setVisibility(View.GONE);
        }

        col = a.getColor(R.styleable.ImageTextViewWidget_it_textview_right_color, -1);
        if (a.hasValue(R.styleable.ImageTextViewWidget_it_textview_right_color)) {
            rightText.setTextColor(col);
        }

        if (a.getBoolean(R.styleable.ImageTextViewWidget_it_textview_right_bold,
                false)) {
            Typeface font = Typeface.defaultFromStyle(Typeface.BOLD);
            rightText.setTypeface(font);
        }

        size = a.getDimension(R.styleable.ImageTextViewWidget_it_textview_right_size, -1);
        if (size != -1) {
            rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }

        // The dimension is truncated to whole pixels, e.g. 47.9 becomes 47, before becoming the
        // content parent's minimum height.
        int minHeight = (int) a.getDimension(R.styleable.ImageTextViewWidget_it_view_min_height, -1);
        if (minHeight != -1) {
            contentParent.setMinimumHeight(minHeight);
        }

        // Returns the TypedArray to the system; nothing may be read from a after this.
        a.recycle();
    }
}
