/*
 * Listener used by showSlideToLeft. When the slide ends it calls finish on its callback, unless
 * the callback is null; start and repeat events are ignored.
 */
package com.peltafen.animation;

import android.view.animation.Animation;

final class SlideLeftEndListener implements Animation.AnimationListener {
    final FinishedCallback callback;

    SlideLeftEndListener(FinishedCallback callback) {
        this.callback = callback;
    }

    public void onAnimationEnd(Animation animation) {
        if (this.callback != null) {
            this.callback.finish();
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
