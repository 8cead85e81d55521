/*
 * A RelativeLayout that inflates an EditText between a leading icon and a trailing value icon, and
 * sets them up from XML attributes. Each constructor must call initView first, because every
 * accessor uses the fields it assigns. setupInput wires up a typical editing session: an optional
 * length limit, the starting value, the value icon's visibility, a tap on the value icon that
 * restores the default, and a text watcher.
 */
package com.peltafen.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.R;
import unnamed.UiUtils;

public class ImageEditTextLayout extends RelativeLayout {

    private Context context;
    private EditText editText;
    private ImageView icon;
    private ImageView valueIcon;

    public ImageEditTextLayout(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        context = getContext();
        inflate(context, R.layout.widget_image_edittext, this);
        editText = (EditText) findViewById(R.id.ImageEditTextLayout_EditText);
        icon = (ImageView) findViewById(R.id.ImageEditTextLayout_Image);
        valueIcon = (ImageView) findViewById(R.id.ImageEditTextLayout_ValueImage);
    }

    public void setEditTextColor(int color) {
        editText.setTextColor(color);
    }

    public void setIconColor(int color) {
        icon.setColorFilter(color);
    }

    public void setValueIconColor(int color) {
        valueIcon.setColorFilter(color);
    }

    public ImageView getIcon() {
        return icon;
    }

    public ImageView getValueIcon() {
        return valueIcon;
    }

    /**
     * Returns the text with leading and trailing whitespace removed, so a field holding only
     * spaces yields "".
     */
    public String getText() {
        return editText.getText().toString().trim();
    }

    public void setBold() {
        editText.setTypeface(null, Typeface.BOLD);
    }

    public void hideValueIcon() {
        UiUtils.hideView(valueIcon);
    }

    public void showValueIcon() {
        UiUtils.showView(valueIcon);
    }

    /**
     * setFilters replaces the whole filter array, so setAllCaps and setMaxLength undo each other,
     * and whichever runs last wins.
     */
    public void setAllCaps() {
        editText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
    }

    public void clearText(){
        this.editText.setText("");
    }

    public void requestEditFocus(){
        if(this.editText!=null){
            this.editText.requestFocus();
        }
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * This drops any AllCaps filter set earlier, for the same reason.
     */
    public void setMaxLength(int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    @SuppressLint("Recycle")
    public ImageEditTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageEditTextLayout);
        Drawable iconDrawable = typedArray.getDrawable(R.styleable.ImageEditTextLayout_ImageEditTextIcon);
        if (null != iconDrawable) {
            icon.setVisibility(VISIBLE);
            icon.setImageDrawable(iconDrawable);
        } else {
            icon.setVisibility(GONE);
        }

        Drawable valueIconDrawable = typedArray.getDrawable(R.styleable.ImageEditTextLayout_ImageEditTextIconValue);
        if (null != valueIconDrawable) {
            valueIcon.setVisibility(VISIBLE);
            valueIcon.setImageDrawable(valueIconDrawable);
        } else {
            valueIcon.setVisibility(GONE);
        }

        String hintText = typedArray.getString(R.styleable.ImageEditTextLayout_ImageEditTextHint);
        editText.setHint(hintText);

        // Hint color, text color and icon tint all default to black when their attributes are
        // missing.
        int hintColor = typedArray.getColor(R.styleable.ImageEditTextLayout_android_textColorHint, Color.BLACK);
        editText.setHintTextColor(hintColor);

        int textColor = typedArray.getColor(R.styleable.ImageEditTextLayout_ImageEditTextColor, Color.BLACK);
        editText.setTextColor(textColor);

        // The tint is always applied in MULTIPLY mode. With the black default, the color channels
        // become zero, so the icon draws as a black silhouette.
        int tintColor = typedArray.getColor(R.styleable.ImageEditTextLayout_ImageEditTextTint, Color.BLACK);
        icon.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);

        boolean isAllCap = typedArray.getBoolean(R.styleable.ImageEditTextLayout_ImageEditTextAllCaps, false);
        editText.setAllCaps(isAllCap);

        Drawable backgroundDrawable = typedArray.getDrawable(R.styleable.ImageEditTextLayout_ImageEditTextBkg);
        if (backgroundDrawable != null) {
            // On versions below API 16 the background attribute is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                editText.setBackground(backgroundDrawable);
            }
        }

        // The default input type is plain text with suggestions turned off. The default IME action
        // below is NEXT.
        int inputType = typedArray.getInt(R.styleable.ImageEditTextLayout_android_inputType, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.setInputType(inputType);

        float fontSize = typedArray.getDimension(R.styleable.ImageEditTextLayout_android_textSize, getResources().getDimension(R.dimen.font_body_one));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        int imeOptions = typedArray.getInt(R.styleable.ImageEditTextLayout_android_imeOptions, EditorInfo.IME_ACTION_NEXT);
        editText.setImeOptions(imeOptions);

        typedArray.recycle();
    }

    /**
     * An Integer is treated as a string resource id through setText(int). Anything else goes
     * through toString. There is no null check, so text must not be null.
     */
    public <T>void setText(T text){
        if(text instanceof Integer){
            editText.setText((Integer)text);
        }else{
            editText.setText(text.toString());
        }
    }

    public void setEditorActionListener(TextView.OnEditorActionListener listener){
        editText.setOnEditorActionListener(listener);
    }
    public void addTextWatcher(TextWatcher textWatcher) {
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * A maxLength of 0 or less leaves the current filters unchanged. The value icon ends up
     * visible only when currentValue is non-empty, and the tap listener does not change that
     * visibility. Each call adds another TextWatcher, because addTextChangedListener adds to the
     * existing ones; a null argument installs an EditTextLayoutWatcher for this layout.
     */
    public void setupInput(int maxLength, String currentValue, String defaultValue, TextWatcher textWatcher) {
        if (maxLength > 0) setMaxLength(maxLength);

        hideValueIcon();
        editText.setSelectAllOnFocus(true);
        editText.selectAll();

        editText.setText(currentValue);

        if (!TextUtils.isEmpty(currentValue)) {
            showValueIcon();
        } else {
            hideValueIcon();
        }
        // Tapping the value icon restores the default value, or clears the field if there is none
        getValueIcon().setOnClickListener(v -> {
            if (!TextUtils.isEmpty(defaultValue)) {
                editText.setText(defaultValue);
                // Selecting the restored default lets the next keystroke replace it.
                editText.selectAll();
            } else {
                editText.setText("");
            }
        });

        if (textWatcher != null) {
            editText.addTextChangedListener(textWatcher);
        } else {
            editText.addTextChangedListener(new EditTextLayoutWatcher(this));
        }
    }

}
