/*
 * A LinearLayout that inflates either a horizontal or a vertical child layout holding an icon and
 * an ExtendedTextView, and sets them up from XML attributes. inflateLayout has to run first in
 * each constructor, because it assigns root, icon and textView and registers this object as the
 * view's real click listener. Listeners passed in from outside are only stored, and onClick
 * forwards to them with a 500 ms debounce. When the background helpers apply a color, they expect
 * the background to be a GradientDrawable.
 */
package com.peltafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.core.content.ContextCompat;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import unnamed.R;
import unnamed.LogUtils;

public class IconTextButton extends LinearLayout implements View.OnClickListener {

    private LinearLayout root;
    public ImageView icon;
    private ExtendedTextView textView;
    private Drawable backgroundDrawable;
    private View.OnClickListener clickListener;
    /**
     * Starts at 0, so the first click always passes the 500 ms check, because currentTimeMillis is
     * far larger than 500.
     */
    private long lastClickTime;
    private Lock lock;

    public IconTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.IconTextButton);

        // A value of 1 (vertical) picks the vertical layout. Any other value, including the
        // default 0 when the attribute is missing, picks the horizontal one. Inflating must come
        // before the text setup below, because textView is null until then.
        int orientation = ta.getInt(R.styleable.IconTextButton_android_orientation, 0);
        if (orientation == 1) {
            inflateLayout(R.layout.widget_icon_text_button_vertical);
        } else {
            inflateLayout(R.layout.widget_icon_text_button_horizontal);
        }

        String text = ta.getString(R.styleable.IconTextButton_android_text);
        textView.setText(text);

        int textColor = ta.getColor(R.styleable.IconTextButton_android_textColor, Color.BLACK);
        textView.setTextColor(textColor);

        // Defaults to true, so text is upper-cased unless the XML turns it off.
        boolean isAllCaps = ta.getBoolean(R.styleable.IconTextButton_android_textAllCaps, true);
        textView.setAllCaps(isAllCaps);

        // getDimension returns pixels, so the size is set in COMPLEX_UNIT_PX. The public
        // setTextSize uses sp instead.
        float textSize = ta.getDimension(R.styleable.IconTextButton_android_textSize,
                getResources().getDimension(R.dimen.font_button_allcap));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);


        // -1 means the attribute is absent, and the text view keeps the gravity from its layout. 0
        // gives LEFT, 1 gives CENTER and 2 gives RIGHT. Any other non-negative value falls through
        // to default and stays LEFT.
        int textGravity = ta.getInt(R.styleable.IconTextButton_icb_textGravity, -1);
        if (textGravity >= 0) {
            int gravity = Gravity.LEFT;
            switch (textGravity) {

                case 1:
                    gravity = Gravity.CENTER;
                    break;

                case 2:
                    gravity = Gravity.RIGHT;
                    break;

                case 0:
                default:
                    break;
            }

            textView.setGravity(gravity);
        }


        // Without a source drawable the icon is GONE, so only the text takes up space.
        Drawable src = ta.getDrawable(R.styleable.IconTextButton_android_src);
        if (src != null) {
            icon.setImageDrawable(src);
        } else {
            icon.setVisibility(GONE);
        }

        // The hasValue check makes sure the -1 fallback, which is opaque white as an ARGB int, is
        // never applied when no tint was given.
        int tint = ta.getColor(R.styleable.IconTextButton_android_tint, -1);
        if (ta.hasValue(R.styleable.IconTextButton_android_tint)) {
            icon.setColorFilter(tint);
        }

        // Only a plain color background is handled here. The widget's background becomes the shape
        // resource, which is cast to GradientDrawable and filled with that color. Non-color
        // drawables are not touched here.
        backgroundDrawable = ta.getDrawable(R.styleable.IconTextButton_android_background);
        if (backgroundDrawable instanceof ColorDrawable) {
            setBackgroundResource(R.drawable.button_icon_text_vehicle_bkg);
            GradientDrawable drawable = (GradientDrawable) getBackground();
            ColorDrawable colorDrawable = (ColorDrawable) backgroundDrawable;
            drawable.setColor(colorDrawable.getColor());
        }

        // This clears only the inner root's background, and only on API 16 and above, where
        // setBackground exists.
        boolean isRemoveDefaultBackground = ta.getBoolean(R.styleable.IconTextButton_icb_isRemoveDefaultBackground, false);
        if (isRemoveDefaultBackground) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                root.setBackground(null);
            }
        }

        // The gravity is applied to the inner root, so it positions the icon and text inside it.
        // The default is LEFT.
        int gravity = ta.getInt(R.styleable.IconTextButton_android_gravity, Gravity.LEFT);
        root.setGravity(gravity);

        // Rotation is applied only when the value is strictly positive, so 0, negative values or a
        // missing attribute leave the icon unrotated.
        float rotate = ta.getFloat(R.styleable.IconTextButton_icb_icon_rotate, -1.0f);
        if (rotate > 0) {
            icon.setRotation(rotate);
        }

        ta.recycle();
    }

    /**
     * inflate attaches the layout's views as children of this widget. The casts expect both layout
     * resources to define the same three ids. super.setOnClickListener(this) is called because the
     * override below only stores a listener.
     */
    private void inflateLayout(@LayoutRes int layoutId) {
        inflate(getContext(), layoutId, this);
        root = (LinearLayout) findViewById(R.id.root_widget_icon_text_button);
        icon = (ImageView) findViewById(R.id.icon);
        textView = (ExtendedTextView) findViewById(R.id.text);
        textView.setBoldStyle();
        lock = new ReentrantLock();
        super.setOnClickListener(this);
    }

    /**
     * Passes any value type through to the text view's setValue.
     */
    public <T> void setText(T str) {
        textView.setValue(str);
    }

    public void setIconColor(int color) {
        icon.setColorFilter(color);
    }

    public void setIconResource(int icon) {
        this.icon.setImageResource(icon);
    }

    /**
     * The resource type name decides the path. An id of type "color" recolors the GradientDrawable
     * background and installs the shape resource first if there is no background. Any other type,
     * for example a drawable id, is set as the background resource. The color path expects any
     * existing background to be a GradientDrawable.
     */
    public void setBackgroundColorOrResource(int colorOrResource) {
        String resourceType = getResources().getResourceTypeName(colorOrResource);
        if ("color".equalsIgnoreCase(resourceType)) {
            if (getBackground() == null) {
                setBackgroundResource(R.drawable.button_icon_text_vehicle_bkg);
            }
            GradientDrawable drawable = (GradientDrawable) getBackground();
            drawable.setColor(ContextCompat.getColor(getContext(), colorOrResource));
        } else {
            super.setBackgroundResource(colorOrResource);
        }
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * Example: a handled click at 1000 ms stores lastClickTime after the listener returns. A click
     * at 1400 ms (400 ms later) is logged and dropped, and a click at 1500 ms goes through. With
     * no listener, every click is ignored.
     */
    @Override
    public void onClick(View v) {

        // Ignore clicks that come within 500 ms of the last handled one
        if (clickListener != null) {
            if (System.currentTimeMillis() - lastClickTime >= 500) {
                LogUtils.logDebug("onClick: " + (textView.getText().toString()));
                clickListener.onClick(v);
                lastClickTime = System.currentTimeMillis();
            } else {
                LogUtils.logDebug("onClick with < 500ms : " + (textView.getText().toString()));
            }
        }
    }

    /**
     * The override only stores the listener, so this widget stays the view's real listener and
     * every click goes through the debounce in onClick.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        clickListener = l;
    }

    public void setTextSize(float textSize) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public View getRootLayout() {
        return root;
    }

    public ExtendedTextView getTextView() {
        return textView;
    }

    /**
     * A tint of 0 means no tint, which also means fully transparent cannot be requested. An
     * earlier color filter stays in that case.
     */
    public void setIconWithTint(@DrawableRes int iconId, @ColorInt int tint) {
        this.icon.setImageResource(iconId);
        if (tint != 0) {
            this.icon.setColorFilter(tint);
        }
    }

    /**
     * The code-only constructor always uses the horizontal layout and reads no attributes.
     */
    public IconTextButton(Context context) {
        super(context);
        inflateLayout(R.layout.widget_icon_text_button_horizontal);
    }

    /**
     * This also sends clicks on the inner root to onClick, so clicks on the root and on the outer
     * view share one lastClickTime.
     */
    public void setItemClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
        root.setOnClickListener(this);
    }

    /**
     * Only the first vararg is used. An empty or null array leaves the outer background as it is.
     * The root's selector is set afterwards, so the pressed-state feedback is drawn on the inner
     * root over the outer color.
     */
    public void setClickAndBackground(View.OnClickListener listener, int... colorOrResource) {
        setOnClickListener(listener);
        setVisibility(View.VISIBLE);
        setClickable(true);
        if (colorOrResource != null && colorOrResource.length >= 1) {
            setBackgroundColorOrResource(colorOrResource[0]);
        }
        root.setBackgroundResource(R.drawable.selector_item_bkg);
    }

    /**
     * A null listener leaves the view clickable, but onClick ignores every click.
     */
    public void setClickableItem(int... colorOrResource) {
        setClickAndBackground(null, colorOrResource);
    }

    /**
     * The outer view is not clickable, and the inner root gets a transparent background instead of
     * the selector.
     */
    public void setDisabledItem(int colorOrResource) {
        setOnClickListener(null);
        setVisibility(View.VISIBLE);
        setClickable(false);
        setBackgroundColorOrResource(colorOrResource);
        root.setBackgroundResource(R.color.full_transperent);
    }

    public ImageView getIcon() {
        return icon;
    }

}
