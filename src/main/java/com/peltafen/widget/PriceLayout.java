/*
 * Compound row that holds a label, a value and an icon, inflated from one layout. Callers reach
 * the three children through the getters or style them through the setters here. Both constructors
 * run initView, so the children exist before any setter is used.
 */
package com.peltafen.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import unnamed.R;

public class PriceLayout extends LinearLayout {
    /**
     * This is the root returned by inflate with this as parent, so it is this layout itself, and
     * setContentVisibility toggles the whole row.
     */
    public View container;

    private Context context;
    private ExtendedTextView label;
    private ExtendedTextView value;
    private ImageView icon;

    public PriceLayout(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        context = getContext();
        container = inflate(context, R.layout.widget_price_layout, this);
        label = findViewById(R.id.SaleValueLayout_label);
        value = findViewById(R.id.SaleValueLayout_value);
        icon = findViewById(R.id.SaleValueLayout_icon);
    }

    public ImageView getIcon() {
        return icon;
    }

    public ExtendedTextView getLabel() {
        return label;
    }

    public ExtendedTextView getValue() {
        return value;
    }

    public PriceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setContentVisibility(int visibility) {
        container.setVisibility(visibility);
    }

    public void setValueSingleLine() {
        value.setSingleLine();
    }


    public void setBackgroundRes(int resId) {
        this.setBackgroundResource(resId);
    }

    /**
     * color is a color resource id, resolved through ContextCompat and multiplied over the icon. A
     * value of 0 skips tinting but leaves any earlier filter in place.
     */
    public void setIconWithTint(int resId, int color){
        icon.setImageResource(resId);
        if(color != 0)  icon.setColorFilter(ContextCompat.getColor(getContext(),color), PorterDuff.Mode.MULTIPLY);
    }

    public void setIconResource(int resId) {
        setIconWithTint(resId, 0);
    }

    public void setIconPadding(int padding){
        icon.setPadding(padding, padding, padding, padding);
    }

    public void setValueBold(){
        value.setTypeface(null, Typeface.BOLD);
    }

    /**
     * Null is ignored. An Integer is taken as a string resource id, and anything else is shown by
     * toString, so a Double 12.5 appears as "12.5".
     */
    public <T> void setLabelText(T text) {
        if (text == null) {
            return;
        }
        if ((text instanceof Integer)) {
            label.setText((int) text);
        } else {
            label.setText(text.toString());
        }
    }

    /**
     * Follows the same rules as setLabelText, applied to the value view.
     */
    public <T> void setValueText(T text) {
        if (text == null) {
            return;
        }
        if ((text instanceof Integer)) {
            value.setText((int) text);
        } else {
            value.setText(text.toString());
        }
    }
}
