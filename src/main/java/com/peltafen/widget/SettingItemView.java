/*
 * Settings row with a title, an optional hint and a right-hand icon, inflated from one layout. The
 * attribute constructor reads text, colours, icon, tint and rotation from XML, while the plain
 * constructor keeps the layout's defaults. The public setters adjust the same three views later,
 * and setChecked turns the icon into a checkbox state.
 */
package com.peltafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import unnamed.R;

public class SettingItemView extends LinearLayout {
    public ExtendedTextView titleView;
    public ExtendedTextView hintView;
    public ImageView iconView;

    public SettingItemView(Context context) {
        super(context);
        initViews();
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        // Attributes are read only after initViews, because each value is pushed straight into the
        // inflated children.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);

        //title
        String title = ta.getString(R.styleable.SettingItemView_android_text);
        if (title != null) titleView.setText(title);
        int titleColor = ta.getColor(R.styleable.SettingItemView_android_textColor, ContextCompat.getColor(context, R.drawable.textColor));
        titleView.setTextColor(titleColor);

        //text
        String hint = ta.getString(R.styleable.SettingItemView_android_hint);
        // A missing or empty hint removes the hint view from the layout rather than leaving a
        // blank line.
        if (hint != null && !hint.isEmpty()) hintView.setText(hint);
        else hintView.setVisibility(GONE);
        int textColor = ta.getColor(R.styleable.SettingItemView_android_textColorHint, ContextCompat.getColor(context, R.drawable.textColorSub));
        hintView.setTextColor(textColor);

        //icon
        Drawable iconLeft = ta.getDrawable(R.styleable.SettingItemView_android_drawableRight);
        // Without the attribute the drawable is null, and the icon shows nothing.
        iconView.setImageDrawable(iconLeft);

        // When no tint attribute is given, the icon is filtered with the default text colour, so
        // the attribute constructor always applies a filter.
        int iconTint = ta.getInt(R.styleable.SettingItemView_android_tint, ContextCompat.getColor(context, R.drawable.textColor));
        iconView.setColorFilter(iconTint);

        //icon rotation
        int rotation = ta.getInt(R.styleable.SettingItemView_icon_rotation, 0);
        // The rotation is in degrees and is 0 when the attribute is unset.
        iconView.setRotation(rotation);

        // The TypedArray is recycled only once every attribute has been read from it.
        ta.recycle();
    }

    private void initViews() {
        View view = inflate(getContext(), R.layout.widget_setting_item_view, this);
        iconView = view.findViewById(R.id.icon_right);
        titleView = view.findViewById(R.id.text_main);
        hintView = view.findViewById(R.id.text_desc);
        // Every hint is italic, whichever constructor built the row.
        hintView.setItalicStyle();
    }

    public void setTitleTextSize(float textSize) {
        titleView.setTextSize(textSize);
    }

    public void setHintTextSize(float textSize) {
        hintView.setTextSize(textSize);
    }

    public void setIconTint(int iconTint) {
        iconView.setColorFilter(iconTint);
    }

    public void setTitleColor(int tint) {
        titleView.setTextColor(tint);
    }

    public void setHintColor(int tint) {
        hintView.setTextColor(tint);
    }

    public void setIconVisibility(int visibility) {
        iconView.setVisibility(visibility);
    }

    public <T> void setTitleAndHint(T title, T hint) {
        titleView.setValue(title);
        hintView.setValue(hint);
    }

    public void setIconResource(@DrawableRes int resId) {
        iconView.setImageResource(resId);
    }

    /**
     * Swaps both the tint and the icon together, so repeated calls always leave a matching pair:
     * ic_checked with the positive_btn_bg colour, or ic_check_box with gray_dark_sub.
     */
    public void setChecked(boolean isChecked) {
        if (isChecked) {
            setIconTint(ContextCompat.getColor(getContext(), R.drawable.positive_btn_bg));
            setIconResource(R.drawable.ic_checked);
        } else {
            setIconTint(ContextCompat.getColor(getContext(), R.drawable.gray_dark_sub));
            setIconResource(R.drawable.ic_check_box);
        }
    }
}
