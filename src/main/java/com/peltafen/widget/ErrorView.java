/*
 * Shows an error screen made of an image, a title, a subtitle and a retry button, stacked
 * vertically and centered. Each constructor funnels into initAttributes, which inflates the child
 * layout and caches the four child views. It then reads styled attributes, each with a default,
 * for the image, texts, colors, visibilities and subtitle alignment, and attaches a click listener
 * to the retry button. Public setters change one child at a time. getState and setState copy
 * image, texts, colors and retry visibility out into an ErrorViewState and back. ErrorViewState is
 * created only through its nested Builder, which fills a single instance and returns it from
 * build.
 */
package com.peltafen.widget;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import unnamed.R;

/**
 * This view is presented when an error occurs that should be presented with an error image,
 * optional title and/or sub title, optional retry button.
 */
public class ErrorView extends LinearLayout {

    /**
     * Package-private and assigned only by setRetryListener; nothing in this file calls onRetry.
     */
    RetryListener retryListener;
    private TextView retryButton;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView imageView;

    /**
     * Values of the ev_subtitleAlignment attribute and of setSubtitleAlignment; any other number
     * behaves like ALIGN_END.
     */
    public static final int ALIGN_START = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_END = 2;

    public ErrorView(Context context) {
        // Delegates with null attributes, so only theme defaults through ev_style apply.
        this(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Using R.attr.ev_style as the default style attribute lets a theme style every ErrorView
        // without per-view attributes.
        initAttributes(attrs, R.attr.ev_style, 0);
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The default style attribute and resource reach only the attribute lookup in
        // initAttributes, not the superclass constructor.
        super(context, attrs);

        initAttributes(attrs, defStyleAttr, 0);
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs);

        initAttributes(attrs, defStyleAttr, defStyleRes);
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Reading through the theme makes defStyleAttr and then defStyleRes the fallbacks behind
        // attributes set directly on the view.
        TypedArray arr = getContext().getTheme()
                .obtainStyledAttributes(attrs, R.styleable.ErrorView, defStyleAttr, defStyleRes);

        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation must come before the findViewById calls below, because the child views come
        // from this layout.
        inflater.inflate(R.layout.widget_error_view_layout, this, true);

        // Set the orientation and the gravity to center
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        // A LayoutTransition animates the children when their visibility changes, for example when
        // the retry button is hidden.
        setLayoutTransition(new LayoutTransition());

        // Find the views once
        imageView = findViewById(R.id.error_image);
        titleView = findViewById(R.id.error_title);
        subtitleView = findViewById(R.id.error_subtitle);
        retryButton = findViewById(R.id.error_retry);

        // The finally block recycles the TypedArray even if one of the setters throws.
        try {
            int image =
                    arr.getResourceId(R.styleable.ErrorView_ev_errorImage, R.drawable.error_view_cloud);
            String title = arr.getString(R.styleable.ErrorView_ev_title);
            @ColorInt int titleColor = arr.getColor(R.styleable.ErrorView_ev_titleColor,
                    ContextCompat.getColor(getContext(), R.color.error_view_text));
            String subtitle = arr.getString(R.styleable.ErrorView_ev_subtitle);
            @ColorInt int subtitleColor = arr.getColor(R.styleable.ErrorView_ev_subtitleColor,
                    ContextCompat.getColor(getContext(), R.color.error_view_text_light));
            boolean showTitle = arr.getBoolean(R.styleable.ErrorView_ev_showTitle, true);
            boolean showSubtitle = arr.getBoolean(R.styleable.ErrorView_ev_showSubtitle, true);
            boolean showRetryButton = arr.getBoolean(R.styleable.ErrorView_ev_showRetryButton, true);
            String retryText = arr.getString(R.styleable.ErrorView_ev_retryButtonText);
            int retryBackground = arr.getResourceId(R.styleable.ErrorView_ev_retryButtonBackground,
                    R.drawable.error_view_retry_button_background);

            int retryTextColor = arr.getColor(R.styleable.ErrorView_ev_retryButtonTextColor,
                    ContextCompat.getColor(getContext(), R.color.error_view_text_button_retry));

            int subtitleAlignment = arr.getInt(R.styleable.ErrorView_ev_subtitleAlignment, ALIGN_CENTER);

            if (image != 0) {
                setImageRes(image);
            }

            // A null title, subtitle or retry text keeps whatever text the inflated layout
            // defines.
            if (title != null) {
                setTitle(title);
            }

            if (subtitle != null) {
                setSubtitle(subtitle);
            }

            if (retryText != null) {
                retryButton.setText(retryText);
            }

            // The visibility flags default to true, so each part keeps its layout visibility
            // unless the attribute turns it off.
            if (!showTitle) {
                titleView.setVisibility(GONE);
            }

            if (!showSubtitle) {
                subtitleView.setVisibility(GONE);
            }

            if (!showRetryButton) {
                retryButton.setVisibility(GONE);
            }

            // Set colors
            titleView.setTextColor(titleColor);
            subtitleView.setTextColor(subtitleColor);
            retryButton.setTextColor(retryTextColor);

            retryButton.setBackgroundResource(retryBackground);

            // Set subtitle alignment
            setSubtitleAlignment(subtitleAlignment);
        } finally {
            arr.recycle();
        }

        // Attached once per construction, after attribute parsing, and given this view.
        retryButton.setOnClickListener(new ErrorRetryClickListener(this));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleRes(@StringRes int title) {
        titleView.setText(title);
    }

    public void setTitleVisible(final boolean visible) {
        titleView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSubtitleVisible(final boolean visible) {
        subtitleView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * An Integer is treated as a string resource id and anything else is shown through toString.
     * So a numeric message must be passed as a String to appear as digits. Null is ignored and
     * keeps the current text.
     */
    public void setSubtitle(final Object subtitle) {
        if (subtitle == null) {
            return;
        }

        if (subtitle instanceof Integer) {
            subtitleView.setText((Integer) subtitle);
        } else {
            subtitleView.setText(subtitle.toString());
        }
    }

    public void showErrorMessage(Object errorMessage) {
        // Sets a fixed title. The message goes through setSubtitle, so a null message leaves the
        // previous subtitle in place.
        titleView.setText(R.string.alert_dialog_title);
        setSubtitle(errorMessage);
    }

    public void showOopsError(Object errorMessage) {
        // Same flow as showErrorMessage, only with the oops title.
        titleView.setText(R.string.error_view_oops);
        setSubtitle(errorMessage);
    }

    public void setRetryVisible(final boolean visible) {
        retryButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    public void setImageRes(@DrawableRes int drawableRes) {
        imageView.setImageResource(drawableRes);
    }

    public void setImageDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        imageView.setImageBitmap(imageBitmap);
    }

    /**
     * Set the image resource for the error view.
     * @param image drawable resource id
     *
     * @deprecated Use {@link #setImageRes(int)}.
     */
    @Deprecated
    public void setImage(@DrawableRes int image) {
        setImageRes(image);
    }

    /**
     * Set the Drawable image for the error view.
     * @param image Drawable
     *
     * @deprecated Use {@link #setImageDrawable(Drawable)}.
     */
    @Deprecated
    public void setImage(Drawable image) {
        setImageDrawable(image);
    }

    /**
     * Set the Bitmap image for the error view.
     * @param image Bitmap
     *
     * @deprecated Use {@link #setImageBitmap(Bitmap)}.
     */
    @Deprecated
    public void setImage(Bitmap image) {
        setImageBitmap(image);
    }

    public void setRetryText(String retryText) {
        retryButton.setText(retryText);
    }

    public void setRetryText(@StringRes int retryText) {
        retryButton.setText(retryText);
    }

    /**
     * Set the alignment of the sub title. Use {@link #ALIGN_START}, {@link #ALIGN_CENTER}, or
     * {@link #ALIGN_END}.
     *
     * @param align The gravity used for the sub title.
     */
    public void setSubtitleAlignment(final int align) {
        // Maps 0 to LEFT and 1 to CENTER_HORIZONTAL; every other value, for example 2 or 7,
        // becomes RIGHT.
        if (align == ALIGN_START) {
            subtitleView.setGravity(Gravity.LEFT);
        } else if (align == ALIGN_CENTER) {
            subtitleView.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            subtitleView.setGravity(Gravity.RIGHT);
        }
    }

    /**
     * An interface for listening to clicks on the retry button.
     */
    public interface RetryListener {
        /**
         * A callback when the Retry button gets pressed.
         */
        public void onRetry();
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * This returns the current alignment of the subtitle
     *
     * @return {@link #ALIGN_START}, {@link #ALIGN_CENTER}, {@link #ALIGN_END}
     */
    public int getSubtitleAlignment() {
        // TextView adds a vertical gravity, so only the horizontal part is compared
        int gravity = subtitleView.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
        // Any horizontal gravity other than left or centered reads as ALIGN_END, matching the
        // setter's fallback.
        if (gravity == Gravity.LEFT) {
            return ALIGN_START;
        } else if (gravity == Gravity.CENTER_HORIZONTAL) {
            return ALIGN_CENTER;
        } else {
            return ALIGN_END;
        }
    }

    public boolean isSubtitleVisible() {
        return subtitleView.getVisibility() == VISIBLE;
    }

    public boolean isTitleVisible() {
        return titleView.getVisibility() == VISIBLE;
    }

    public boolean isRetryVisible() {
        return retryButton.getVisibility() == VISIBLE;
    }

    /**
     * @return The current color used for the title
     */
    public int getTitleColor() {
        // Returns the color currently in effect for the view's drawable state, read from the view
        // rather than from a stored field.
        return titleView.getCurrentTextColor();
    }
    /**
     * @return The current color used for the sub title
     */
    public int getSubtitleColor() {
        return subtitleView.getCurrentTextColor();
    }

    /**
     * @return The current color used for the retry button
     */
    public int getRetryTextColor() {
        return retryButton.getCurrentTextColor();
    }

    /**
     * Set the text color of the error view's title
     *
     * @param color The color to use for the title
     */
    public void setTitleColor(@ColorInt int color) {
        titleView.setTextColor(color);
    }

    /**
     * Set the text color of the error view's sub title
     *
     * @param color The color to use for the sub title
     */
    public void setSubtitleColor(@ColorInt int color) {
        subtitleView.setTextColor(color);
    }

    /**
     * Set the text color of the error view's retry button
     *
     * @param color The color to use for the retry button
     */
    public void setRetryTextColor(@ColorInt int color) {
        retryButton.setTextColor(color);
    }

    /**
     * Snapshots the current view into a new state. The image is captured as the current Drawable,
     * possibly null, and texts become plain Strings, so any spans are lost. Subtitle alignment and
     * title or subtitle visibility are not part of the state.
     */
    public ErrorViewState getState() {
        return ErrorViewState.newBuilder()
                .setImage(getImage())
                .setTitle(getTitle())
                .setTitleColor(getTitleColor())
                .setSubtitle(getSubtitle())
                .setSubtitleColor(getSubtitleColor())
                .setShowRetryButton(isRetryVisible())
                .setRetryButtonText(getRetryText())
                .setRetryButtonColor(getRetryTextColor())
                .build();
    }

    /**
     * Applies only the parts that are set. A null image, title, subtitle or retry text leaves the
     * current value, and so does a color of 0, which means a fully transparent color cannot be
     * restored this way. Retry visibility is always applied and is true in any state whose builder
     * never set it.
     */
    public void setState(ErrorViewState state) {
        Object image = state.getImage();
        if (image != null) {
            // The image is dispatched by runtime type: an Integer as a drawable resource, a
            // Drawable or Bitmap directly. Any other type is ignored.
            if (image instanceof Integer) {
                int imageRes = (Integer) image;
                setImageRes(imageRes);
            } else if (image instanceof Drawable) {
                Drawable imageDrawable = (Drawable) image;
                setImageDrawable(imageDrawable);
            } else if (image instanceof Bitmap) {
                Bitmap imageBitmap = (Bitmap) image;
                setImageBitmap(imageBitmap);
            }
        }

        if (state.getTitle() != null) {
            String title = state.getTitle();
            setTitle(title);
        }

        int titleColor = state.getTitleColor();
        if (titleColor != 0) {
            setTitleColor(titleColor);
        }

        if (state.getSubtitle() != null) {
            Object subtitle = state.getSubtitle();
            // The builder accepts only Strings here, so setSubtitle takes its toString path, never
            // the resource-id path.
            setSubtitle(subtitle);
        }

        int subtitleColor = state.getSubtitleColor();
        if (subtitleColor != 0) {
            setSubtitleColor(subtitleColor);
        }

        boolean retryVisible = state.isShowRetryButton();
        setRetryVisible(retryVisible);

        if (state.getRetryButtonText() != null) {
            String retryButtonText = state.getRetryButtonText();
            setRetryText(retryButtonText);
        }

        int retryColor = state.getRetryButtonColor();
        if (retryColor != 0) {
            setRetryTextColor(retryColor);
        }
    }

    /**
     * Null when the image view holds no drawable.
     */
    public Drawable getImage() {
        return imageView.getDrawable();
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public String getSubtitle() {
        return subtitleView.getText().toString();
    }

    public String getRetryText() {
        return retryButton.getText().toString();
    }

    /**
     * Fields start as null or 0, except showRetryButton, which starts true, so an empty state
     * shows the retry button.
     */
    public static class ErrorViewState {
        private Object image;
        private String title;
        private int titleColor;
        private String subtitle;
        private int subtitleColor;
        private boolean showRetryButton = true;
        private String retryButtonText;
        private int retryButtonColor;

        /**
         * The private constructor leaves Builder as the only way to create a state.
         */
        private ErrorViewState() {
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public Object getImage() {
            return image;
        }

        public String getTitle() {
            return title;
        }

        public int getTitleColor() {
            return titleColor;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public int getSubtitleColor() {
            return subtitleColor;
        }

        public boolean isShowRetryButton() {
            return showRetryButton;
        }

        public String getRetryButtonText() {
            return retryButtonText;
        }

        public int getRetryButtonColor() {
            return retryButtonColor;
        }

        public static class Builder {
            /**
             * Every setter fills this one instance and build returns that same object. Setters
             * called after build still change it, and repeated builds return the same instance.
             */
            private ErrorViewState state = new ErrorViewState();

            private Builder() {
            }

            public Builder setImage(Drawable image) {
                state.image = image;
                return this;
            }

            /**
             * Stores the id boxed as an Integer, which setState recognises as a resource.
             */
            public Builder setImageRes(@DrawableRes int resImage) {
                state.image = resImage;
                return this;
            }

            public Builder setImage(Bitmap image) {
                state.image = image;
                return this;
            }

            public Builder setTitle(String title) {
                state.title = title;
                return this;
            }

            public Builder setTitleColor(@ColorInt int color) {
                state.titleColor = color;
                return this;
            }

            public Builder setSubtitle(String subtitle) {
                state.subtitle = subtitle;
                return this;
            }

            public Builder setSubtitleColor(@ColorInt int subtitleColor) {
                state.subtitleColor = subtitleColor;
                return this;
            }

            /**
             * The parameter shadows the field name, so the field is reached through this.state.
             */
            public Builder setShowRetryButton(boolean state) {
                this.state.showRetryButton = state;
                return this;
            }

            public Builder setRetryButtonText(String retryButtonText) {
                state.retryButtonText = retryButtonText;
                return this;
            }

            public Builder setRetryButtonColor(@ColorInt int color) {
                state.retryButtonColor = color;
                return this;
            }

            public ErrorViewState build() {
                return state;
            }
        }
    }

}
