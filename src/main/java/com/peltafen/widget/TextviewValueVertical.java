/*
 * Vertical pair of a header text and a content text, inflated from one layout. The attribute
 * constructor fills text, colour, all-caps and bold from XML, and setHeader and setContent replace
 * the text later.
 */
package com.peltafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.R;

public class TextviewValueVertical extends LinearLayout {
    private TextView headerView;
    private TextView contentView;
    /**
     * Kept from the constructor argument and used only to read styled attributes.
     */
    private Context context;

    public TextviewValueVertical(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.widget_textview_verticle, this);
        headerView = findViewById(R.id.widget_textvalue_header);
        contentView = findViewById(R.id.widget_textvalue_text);
    }

    public TextviewValueVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initView(context);
        TypedArray ta = this.context.obtainStyledAttributes(attrs, R.styleable.TextValueVertical);

        String headerText = ta.getString(R.styleable.TextValueVertical_textvalue_ver_textHeader);
        if (headerText != null) {
            headerView.setText(headerText);
        }
        int headerTextColor = ta.getColor(R.styleable.TextValueVertical_textvalue_ver_textHeaderColor, Color.WHITE);
        // The colour is applied only when the attribute is present, so the Color.WHITE fallback
        // never reaches the view and the layout's own colour stays.
        if (ta.hasValue(R.styleable.TextValueVertical_textvalue_ver_textHeaderColor)) {
            headerView.setTextColor(headerTextColor);
        }
        boolean isHeaderAllCap = ta.getBoolean(R.styleable.TextValueVertical_textvalue_ver_header_all_cap, false);
        // Always set, so an unset attribute actively turns all-caps off.
        headerView.setAllCaps(isHeaderAllCap);

        String contentText = ta.getString(R.styleable.TextValueVertical_textvalue_ver_textContent);
        if (contentText != null) {
            contentView.setText(contentText);
        }
        int contentTextColor = ta.getColor(R.styleable.TextValueVertical_textvalue_ver_textContentColor, Color.WHITE);
        if (ta.hasValue(R.styleable.TextValueVertical_textvalue_ver_textContentColor)) {
            contentView.setTextColor(contentTextColor);
        }
        boolean contentBold = ta.getBoolean(R.styleable.TextValueVertical_textvalue_ver_content_bold, false);
        // Bold is only ever added here; false leaves the layout's typeface unchanged.
        if (contentBold) contentView.setTypeface(null, Typeface.BOLD);

        ta.recycle();
    }

    /**
     * A String is shown as is, and an Integer is used as a string resource id. Null and every
     * other type, such as a Long, are ignored, and the old text stays.
     */
    public <T> void setHeader(T text) {
        if (text == null) {
            return;
        }
        if ((text instanceof String)) {
            headerView.setText(String.valueOf(text));
        } else if (text instanceof Integer) {
            headerView.setText(Integer.parseInt(String.valueOf(text)));
        }
    }

    /**
     * Follows the same rules as setHeader, applied to the content view.
     */
    public <T> void setContent(T text) {
        if (text == null) {
            return;
        }
        if ((text instanceof String)) {
            contentView.setText(String.valueOf(text));
        } else if (text instanceof Integer) {
            contentView.setText(Integer.parseInt(String.valueOf(text)));
        }
    }
}
