/*
 * Listener that sets its view to GONE when the animation ends, then passes the stored animation to
 * an optional OnAnimationEnd.
 */
package com.peltafen.animation;

import android.view.View;
import android.view.animation.Animation;

final class HideOnEndListener extends OnAnimationEnd {
    final OnAnimationEnd endListener;
    Animation animation;
    View view;

    HideOnEndListener(View view, OnAnimationEnd endListener, Animation animation) {
        this.view = view;
        this.endListener = endListener;
        this.animation = animation;
    }

    public void onAnimationEnd(Animation animation) {
        this.view.setVisibility(View.GONE);
        if (this.endListener != null) {
            // The animation given to the constructor is forwarded, not the one passed to this
            // method.
            this.endListener.onAnimationEnd(this.animation);
        }
    }
}
