package com.peltafen.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import unnamed.R;

/**
 * An image with a small remove badge in its top right corner. A tap on the badge calls the
 * OnRemoveListener with this whole view; a tap elsewhere goes to the view's own click listener.
 */
public class ImageWithItemRemove extends FrameLayout {

    public interface OnRemoveListener {
        void onRemove(View view);
    }

    private ImageView imageView;
    private ImageView removeView;
    private OnRemoveListener removeListener;

    public ImageWithItemRemove(Context context) {
        super(context);
        initViews(context);
    }

    public ImageWithItemRemove(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int badgeSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        removeView = new ImageView(context);
        removeView.setImageResource(R.drawable.ic_remove);
        removeView.setOnClickListener(v -> {
            if (removeListener != null) {
                removeListener.onRemove(this);
            }
        });
        addView(removeView, new LayoutParams(badgeSize, badgeSize, Gravity.TOP | Gravity.END));
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * Takes content and file URIs as well as a bare file path.
     */
    public void setImageUri(Uri uri) {
        imageView.setImageURI(uri);
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }

    public void setRemoveVisibility(int visibility) {
        removeView.setVisibility(visibility);
    }

    public void setOnRemoveListener(OnRemoveListener listener) {
        this.removeListener = listener;
    }
}
