/*
 * Floating button that slides a caller-supplied panel to the left and back. A click toggles
 * between the closed and open states: opening rotates the button 180 degrees and shifts the panel
 * by its measured width, and closing reverses both. state is updated as soon as an animation
 * starts, and the shared animator listener reads it on completion to hide the panel once open or
 * keep it shown once closed. setSlideView is needed before the first click, since both animations
 * drive the panel.
 */
package com.peltafen.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import unnamed.R;
import unnamed.UiUtils;

public class SlideLeftViewWidget extends RelativeLayout implements View.OnClickListener {

    private static final int STATE_CLOSED = 0;
    private static final int STATE_OPEN = 1;


    private FloatingActionButton floatingButton;
    private ViewGroup slideView;

    /**
     * Starts at STATE_CLOSED (0) by default, and setSlideView resets it to that value.
     */
    private int state;

    private final int animDuration = 300;
    private OnSlideListener listener;

    public SlideLeftViewWidget(Context context) {
        super(context);
        initView();
    }

    public SlideLeftViewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.widget_slide_left_view, this);
        floatingButton = findViewById(R.id.widget_slide_left_float_action_button);
        floatingButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.widget_slide_left_float_action_button) {
            // Listener callbacks receive the button, not the panel, and fire right after the
            // animation has been started.
            if (state == STATE_CLOSED) {
                openPanel();
                if (listener != null) {
                    listener.onOpened(v);
                }
            } else if (state == STATE_OPEN) {
                // Shows the hidden panel first, so it is visible while it slides back.
                UiUtils.showView(slideView);
                closePanel();
                if (listener != null) {
                    listener.onClosed(v);
                }
            }
        }
    }

    public void setSlideView(ViewGroup slideView) {
        if (slideView == null) {
            return;
        }
        this.slideView = slideView;
        UiUtils.showView(slideView);
        state = STATE_CLOSED;
    }

    public void closePanel() {
        Animator.AnimatorListener animationListener = new SlideAnimatorListener();

        floatingButton.animate().rotation(0).setDuration(animDuration).start();

        slideView.animate().translationX(0).setDuration(animDuration)
                .setListener(animationListener).start();

        state = STATE_CLOSED;
    }

    public void openPanel() {
        Animator.AnimatorListener animationListener = new SlideAnimatorListener();

        floatingButton.animate().rotation(180).setDuration(animDuration).start();

        // Moving by the full measured width shifts the panel one panel-width to the left. The
        // width is 0 before the panel has been measured, so in that case nothing moves.
        slideView.animate().translationX(-slideView.getMeasuredWidth()).setDuration(animDuration)
                .setListener(animationListener).start();

        state = STATE_OPEN;
    }

    public void setOnSlideListener(OnSlideListener listener) {
        this.listener = listener;
    }

    public interface OnSlideListener {
        void onOpened(View v);

        void onClosed(View v);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SlideState {
    }

    /**
     * Reads state when the animation ends. Because open and close set state before their animation
     * finishes, the final visibility follows the last requested direction.
     */
    private class SlideAnimatorListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (state == STATE_CLOSED) {
                UiUtils.showView(slideView);
            } else if (state == STATE_OPEN) {
                UiUtils.hideView(slideView);
            }
        }
    }

    public boolean isOpened() {
        return state == STATE_OPEN;
    }

    /** Back to the closed state, the panel shown. */
    public void reset() {
        // Does nothing when no panel is attached or when the panel is already closed.
        if (slideView != null && state == STATE_OPEN) {
            closePanel();
        }
    }

    public void refresh() {
        requestLayout();
    }
}
