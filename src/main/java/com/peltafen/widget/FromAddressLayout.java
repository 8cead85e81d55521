/*
 * Address block with a name, an address line, an icon and a location row, inflated from one layout
 * by both constructors. Several children are public fields that callers reach directly. The rest
 * go through getters and setters that each adjust a single child.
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

public class FromAddressLayout extends RelativeLayout {

    private Context context;
    public ExtendedTextView nameText;
    private ExtendedTextView addressText;
    public ExtendedTextView locationTextView;
    private ImageView iconView;
    private ImageView mapIconView;
    public View locationView;

    public FromAddressLayout(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Uses the view's own context, which the superclass constructor has already stored.
        context = getContext();
        inflate(context, R.layout.widget_from_address, this);
        nameText = findViewById(R.id.FromAddressLayout_name);
        addressText = findViewById(R.id.FromAddressLayout_address);
        iconView = findViewById(R.id.FromAddressLayout_icon);
        mapIconView = findViewById(R.id.FromAddressLayout_icon_map);
        locationView = findViewById(R.id.FromAddressLayout_show_location);
        locationTextView = findViewById(R.id.FromAddressLayout_show_location_text);
    }

    public ImageView getIconView() {
        return iconView;
    }

    public void setIconResource(int res) {
        // Passes 0 as the color, which setIconWithTint treats as no tint.
        setIconWithTint(res, 0);
    }

    public ExtendedTextView getAddressView() {
        return addressText;
    }

    public void setAddressColor(int color) {
        addressText.setTextColor(color);
    }

    public void setLocationVisibility(int visibility) {
        locationView.setVisibility(visibility);
    }

    public void setIconWithTint(int res, int color) {
        iconView.setImageResource(res);
        // Zero skips tinting but leaves any filter set by an earlier call in place; MULTIPLY
        // darkens the icon's pixels by the given color.
        if (color != 0) {
            iconView.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }

    public String getAddress() {
        // Trimmed, so an address made only of spaces reads as an empty string.
        return addressText.getText().toString().trim();
    }

    public void setIconPadding(int padding) {
        iconView.setPadding(padding, padding, padding, padding);
    }

    public void setAddressBold() {
        addressText.setTypeface(null, Typeface.BOLD);
    }

    public void setAddressSingleLine() {
        // Goes through ExtendedTextView's override: one line ending in an ellipsis.
        addressText.setSingleLine();
    }

    public FromAddressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public <T> void setLocationText(T text) {
        if (text == null || locationTextView == null) return;
        locationTextView.setValue(text);
    }

    public void setBackgroundRes(int res) {
        setBackgroundResource(res);
    }

    /**
     * Same handling as ExtendedTextView.setValue: an Integer is a string resource id, and null
     * leaves the text unchanged.
     */
    public <T> void setAddressText(T text) {
        if (text == null) return;
        if (text instanceof Integer) {
            addressText.setText((int) text);
        } else {
            addressText.setText(text.toString());
        }

    }
}
