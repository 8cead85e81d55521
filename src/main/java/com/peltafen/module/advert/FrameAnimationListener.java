/*
 * Moves the activity's slideshow on each time the image animation ends: it advances the shared
 * currentIndex, shows that bitmap in the shared image view and restarts the same animation. The
 * skipNext flag turns every other end event into a no-op.
 */
package com.peltafen.module.advert;

import android.graphics.Bitmap;
import android.view.animation.Animation;

import java.util.List;

class FrameAnimationListener implements Animation.AnimationListener {

    final AdvertisementActivity activity;

    final List<Bitmap> bitmaps;

    private boolean skipNext;

    FrameAnimationListener(AdvertisementActivity a, List<Bitmap> bitmaps) {
        this.activity = a;
        this.bitmaps = bitmaps;
        this.skipNext = false;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Restarting the animation fires another end event, which is ignored
        if (skipNext) {
            skipNext = false;
            return;
        }
        // Wraps to the start: with 8 bitmaps, index 7 becomes 8, which equals the size, so frame 0
        // is shown.
        activity.currentIndex++;
        if (activity.currentIndex == bitmaps.size()) {
            activity.currentIndex = 0;
        }
        skipNext = true;
        activity.imageView.setImageBitmap(bitmaps.get(activity.currentIndex));
        activity.imageView.startAnimation(animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
