/*
 * Animation that shrinks a view's layout height linearly from the given starting height to zero,
 * then sets the view to GONE on the final frame.
 */
package com.peltafen.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

final class ShrinkHeightAnimation extends Animation {
    final int height;
    final View view;

    ShrinkHeightAnimation(View view, int height) {
        this.view = view;
        this.height = height;
    }

    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // On the last frame the view is set GONE and its height is left unchanged.
        if (interpolatedTime == 1.0F) {
            this.view.setVisibility(View.GONE);
            return;
        }
        ViewGroup.LayoutParams param = this.view.getLayoutParams();
        // For example, a height of 200 at time 0.25 gives 200 - 50 = 150 pixels.
        param.height = this.height - ((int) (((float) this.height) * interpolatedTime));
        this.view.requestLayout();
    }

    /**
     * Returning true tells the framework that the view's size changes on each frame.
     */
    public boolean willChangeBounds() {
        return true;
    }
}
