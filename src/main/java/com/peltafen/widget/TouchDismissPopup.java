/*
 * Shows a view in a popup laid over a target view and closes it on the first touch. Each show()
 * builds a new PopupWindow sized to the target's measured width and the content's wrapped height.
 * It then plays an entry animation on the content and registers this object as the content's touch
 * listener, so any touch reaches onTouch and then dismiss().
 */
package com.peltafen.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import unnamed.R;

public class TouchDismissPopup implements View.OnTouchListener {
    private Activity mActivity;
    /**
     * Content placed inside the popup; positioning uses mTargetView instead.
     */
    private View mAnchorView;
    private PopupWindow mPopupWindow;
    private View mTargetView;

    public TouchDismissPopup(Activity mActivity, View mAnchorView, View mTargetView) {
        this.mActivity = mActivity;
        this.mAnchorView = mAnchorView;
        this.mTargetView = mTargetView;
    }

    private void startEnterAnimation(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(mActivity,
                R.anim.view_anim_show));
    }

    public void show() {
        // Width copies the target's measured width, so the target must be measured before show().
        mPopupWindow = new PopupWindow(mAnchorView, this.mTargetView.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        startEnterAnimation(mAnchorView);
        // Focusable with a non-null background, so the popup takes input focus; ColorDrawable(0)
        // is fully transparent.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        int[] iArr = new int[2];
        this.mTargetView.getLocationInWindow(iArr);
        // The popup's top-left corner sits at the target's position in the window.
        mPopupWindow.showAtLocation(this.mTargetView, Gravity.TOP | Gravity.LEFT, iArr[0], iArr[1]);
        mAnchorView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Every touch action, including the first down event, closes the popup and is consumed.
        dismiss();
        return true;
    }

    public void dismiss() {
        // Does nothing before the first show() or when the popup is already hidden.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

}
