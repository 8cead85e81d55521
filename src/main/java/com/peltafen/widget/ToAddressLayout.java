/*
 * Address row with an address text, a name text and start and end icons, inflated from one layout.
 * The icon container is hidden at construction, and the public iconLayout field is the handle for
 * showing it again. Getters return the child views for direct styling, and several pairs of
 * getters return the same view.
 */
package com.peltafen.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import unnamed.R;

public class ToAddressLayout extends RelativeLayout {

    public View iconLayout;

    private Context context;
    private ExtendedTextView address;
    public ExtendedTextView name;
    private ImageView startIcon;
    private ImageView endIcon;

    public ToAddressLayout(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        context = getContext();
        inflate(context, R.layout.widget_to_address, this);
        address = findViewById(R.id.ToAddressLayout_address);
        name = findViewById(R.id.ToAddressLayout_name);
        startIcon = findViewById(R.id.ToAddressLayout_start_icon);
        endIcon = findViewById(R.id.ToAddressLayout_end_icon);
        iconLayout = findViewById(R.id.ToAddressLayout_icon_layout);
        // GONE also removes the icon container's space from the layout until a caller changes its
        // visibility.
        iconLayout.setVisibility(GONE);
    }

    public ImageView getStartIcon() {
        return startIcon;
    }

    public ToAddressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setBackgroundRes(int resId) {
        this.setBackgroundResource(resId);
    }

    public ExtendedTextView getAddressLabel() {
        return address;
    }

    public ImageView getStartIconView() {
        return startIcon;
    }

    public ImageView getEndIcon() {
        return endIcon;
    }

    /**
     * The text is trimmed, so an address made only of spaces gives an empty string.
     */
    public String getAddressText(){
        return this.address.getText().toString().trim();
    }

    /**
     * Unlike PriceLayout, color is a colour value used directly, not a resource id. A value of 0
     * skips the filter and leaves any earlier one in place.
     */
    public void setIconWithTint(int resId, int color){
        startIcon.setImageResource(resId);
        if(color != 0) startIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    public void setIconResource(int resId){
        setIconWithTint(resId, 0);
    }

    public void setIconPadding(int padding){
        startIcon.setPadding(padding, padding, padding, padding);
    }

    public ExtendedTextView getAddressView() {
        return address;
    }

    public void setAddressSingleLine(){
        address.setSingleLine();
    }

    public void setAddressBold(){
        address.setTypeface(null, Typeface.BOLD);
    }

    public void setAddressColor(int color){
        address.setTextColor(color);
    }

    /**
     * Null is ignored, an Integer is treated as a string resource id, and anything else is shown
     * through toString.
     */
    public <T> void setAddressText(T text) {
        if (text == null) {
            return;
        }
        if ((text instanceof Integer)) {
            address.setText((int) text);
        } else {
            address.setText(text.toString());
        }
    }

    /**
     * The name is set from a string resource id, replacing whatever the layout or an earlier call
     * set.
     */
    public void setSubheader(int resId) {
        name.setText(resId);
    }
}
