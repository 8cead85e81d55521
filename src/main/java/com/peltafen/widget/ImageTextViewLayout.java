/*
 * A RelativeLayout that inflates an ExtendedTextView next to an icon and sets them up from XML
 * attributes, for display only. Each constructor calls initView first, so the fields are set
 * before any setter runs. The text color and the icon tint are applied only when their attributes
 * are present, so the inflated layout's own values remain otherwise.
 */
package com.peltafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import unnamed.R;

public class ImageTextViewLayout extends RelativeLayout {

    private Context context;
    private ExtendedTextView textView;
    private ImageView icon;

    public ImageTextViewLayout(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        context = getContext();
        inflate(context, R.layout.widget_image_textview, this);
        textView = (ExtendedTextView) findViewById(R.id.ImageTextViewLayout_TextView);
        icon = (ImageView) findViewById(R.id.ImageTextViewLayout_Image);
    }

    public ImageView getIcon() {
        return icon;
    }

    /**
     * Passes a tint of 0, which means no tint, so any color filter set earlier stays on the icon.
     */
    public void setIconResource(int resId) {
        setIconWithTint(resId, 0);
    }

    public ExtendedTextView getTextView() {
        return textView;
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setSingleLineText() {
        textView.setSingleLine();
    }

    /**
     * Despite its name, tintId is a color int. 0 skips tinting, and any other value multiplies the
     * icon's colors.
     */
    public void setIconWithTint(@DrawableRes int iconResId, @ColorInt int tintId) {
        icon.setImageResource(iconResId);
        if (tintId != 0) {
            icon.setColorFilter(tintId, PorterDuff.Mode.MULTIPLY);
        }
    }

    public String getText() {
        return textView.getText().toString().trim();
    }

    public void setIconPadding(int padding) {
        icon.setPadding(padding, padding, padding, padding);
    }

    public void setBold() {
        textView.setTypeface(null, Typeface.BOLD);
    }

    public ImageTextViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageTextViewLayout);
        Drawable iconDrawable = typedArray.getDrawable(R.styleable.ImageTextViewLayout_ImageTextViewIcon);
        if (null != iconDrawable) {
            icon.setVisibility(VISIBLE);
            icon.setImageDrawable(iconDrawable);
        } else {
            icon.setVisibility(GONE);
        }

        String text = typedArray.getString(R.styleable.ImageTextViewLayout_ImageTextViewText);
        textView.setText(text);

        // The white fallback is never used, because of the hasValue check below.
        int textColor = typedArray.getColor(R.styleable.ImageTextViewLayout_ImageTextViewTextColor, Color.WHITE);
        if (typedArray.hasValue(R.styleable.ImageTextViewLayout_ImageTextViewTextColor)) {
            textView.setTextColor(textColor);
        }

        // getDimension returns pixels, so the size is set in COMPLEX_UNIT_PX. The fallback comes
        // from the font_body_one dimension.
        float fontSize = typedArray.getDimension(R.styleable.ImageTextViewLayout_android_textSize, getResources().getDimension(R.dimen.font_body_one));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        boolean isAllCap = typedArray.getBoolean(R.styleable.ImageTextViewLayout_ImageTextViewTextAllCaps, false);
        textView.setAllCaps(isAllCap);

        int tintColor = typedArray.getColor(R.styleable.ImageTextViewLayout_ImageTextViewTint, Color.WHITE);
        if (typedArray.hasValue(R.styleable.ImageTextViewLayout_ImageTextViewTint)) {
            icon.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
        }
        typedArray.recycle();
    }

    /**
     * Sets the background of this outer layout, not of the inflated children.
     */
    public void setRootBackground(int resId) {
        setBackgroundResource(resId);
    }

    /**
     * A null argument is ignored and the current text stays. An Integer is treated as a string
     * resource id, and anything else uses toString.
     */
    public <T>void setText(T text){
        if(text==null) return ;
        if(text instanceof Integer){
            textView.setText((Integer)text);
        }else{
            textView.setText(text.toString());
        }
    }


}
