/*
 * Static helpers that start animations on views. Most load an animation resource and start it on
 * the given view right away. The slide and rotate helpers instead build translate or rotate
 * animations in code, take their duration from the anim_time_delay integer resource, and attach
 * listeners that call finish on an optional FinishedCallback when they end. moveViewToDown and
 * moveViewToTop attach listeners that set the view GONE or VISIBLE once the animation ends and
 * then pass the end event on to an optional OnAnimationEnd.
 */
package com.peltafen.animation;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.peltafen.widget.ExtendedTextView;

import unnamed.R;

public class GeneralAnimationUtils {
    public static void animRemoveAddress(Context context, View v) {
        Animation an = AnimationUtils.loadAnimation(context,
                R.anim.view_bottom_to_top);
        v.startAnimation(an);
    }

    public static void animShowListview(Context context, ListView lv) {
        LayoutAnimationController lac = AnimationUtils
                .loadLayoutAnimation(context, R.anim.layout_item_slide_in);
        lv.setLayoutAnimation(lac);
    }

    /**
     * Moves the view right by its own width from where it rests. The width is read when the method
     * is called, so a view that has not been laid out yet (width 0) does not move. The started
     * animation is returned.
     */
    public static Animation hideSlideToRight(Context context, View view, FinishedCallback callback) {
        TranslateAnimation ani = new TranslateAnimation(0.0F, view.getWidth(), 0.0F, 0.0F);
        // The same integer resource sets the duration of showSlideToLeft and startRotateAnimation
        // too.
        int delayTime = context.getResources().getInteger(R.integer.anim_time_delay);
        ani.setDuration((long) delayTime);
        ani.setAnimationListener(new SlideRightEndListener(callback));
        view.startAnimation(ani);
        return ani;
    }

    public static void hideView(Context context, View obj) {
        Animation an = AnimationUtils.loadAnimation(context,
                R.anim.view_anim_hide);
        obj.startAnimation(an);
    }

    public static void moveViewToDown(Context context, View v,
                                      OnAnimationEnd animEnd) {
        Animation an = AnimationUtils.loadAnimation(context,
                R.anim.view_move_down);
        // The view is set GONE only after the animation ends, so it stays visible while it moves
        // down.
        an.setAnimationListener(new HideOnEndListener(v, animEnd, an));
        v.startAnimation(an);
    }

    public static void moveViewToTop(Context context, View v,
                                     OnAnimationEnd animEnd) {
        Animation an = AnimationUtils.loadAnimation(context,
                R.anim.view_move_top);
        // The view is set VISIBLE only when the animation ends, so it may not be visible while the
        // animation is running.
        an.setAnimationListener(new ShowOnEndListener(v, animEnd, an));
        v.startAnimation(an);
    }

    public static void setTextAnimation(Context context, ExtendedTextView tv,
                                        String text) {
        tv.setText(text);
        // The measured pixel width of the text is truncated to an int and becomes the exact width
        // of the view.
        int num = (int) tv.getPaint().measureText(text);
        // LinearLayout params assume the parent is a LinearLayout.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(num, LinearLayout.LayoutParams.MATCH_PARENT);
        tv.setLayoutParams(lp);
        Animation an = AnimationUtils.loadAnimation(context,
                R.anim.text_move_right_to_left);
        // reset clears any earlier timing state of the loaded animation. setAnimation only
        // attaches it to the view, unlike startAnimation, which starts it right away.
        an.reset();
        tv.setAnimation(an);
    }

    public static Animation showSlideToLeft(Context context, View view, FinishedCallback callback) {
        // This mirrors hideSlideToRight: the view starts one view-width to the right and ends at
        // its resting position.
        TranslateAnimation ani = new TranslateAnimation(view.getWidth(), 0.0F, 0.0F, 0.0F);
        ani.setDuration((long) context.getResources().getInteger(R.integer.anim_time_delay));
        ani.setAnimationListener(new SlideLeftEndListener(callback));
        view.startAnimation(ani);
        return ani;
    }

    public static void showView(Context context, View obj) {
        Animation an = AnimationUtils.loadAnimation(context,
                R.anim.view_anim_show);
        obj.startAnimation(an);
    }

    public static void startBottomToTop(Context context, View obj) {
        Animation an = AnimationUtils.loadAnimation(context,
                R.anim.view_bottom_to_top);
        obj.startAnimation(an);
    }

    public static void startLeftToRight(Context context, View obj) {
        Animation an = AnimationUtils.loadAnimation(context,
                R.anim.view_anim_scale_left_to_right);
        obj.startAnimation(an);
    }

    public static void startRotateAnimation(Context context, View view, int maxDegree, FinishedCallback callback) {
        // The rotation runs from 0 to maxDegree around the view's centre. Integer division rounds
        // the pivot down, so a width of 101 gives a pivot x of 50.
        RotateAnimation animation = new RotateAnimation(0.0F, (float) maxDegree, (float) (view.getWidth() / 2), (float) (view.getHeight() / 2));
        int delayTime = context.getResources().getInteger(R.integer.anim_time_delay);
        animation.setDuration((long) delayTime);
        // fillAfter keeps the view turned to maxDegree after the animation ends, instead of
        // snapping back to 0.
        animation.setFillAfter(true);
        animation.setRepeatMode(Animation.RESTART);
        // A linear interpolator keeps the turning speed constant from start to end.
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new RotateEndListener(callback));
        view.startAnimation(animation);
    }

    public static void startTopToBottom(Context context, View obj) {
        Animation an = AnimationUtils.loadAnimation(context,
                R.anim.view_top_to_bottom);
        obj.startAnimation(an);
    }

    public static void stopLoadingDots(ImageView imvEfectInAction) {
        // The view's background must be an AnimationDrawable; any other drawable throws a
        // ClassCastException here.
        AnimationDrawable frameAnimation = (AnimationDrawable) imvEfectInAction.getBackground();
        // The view is hidden only if the frame animation was still running; if it had already
        // stopped, the view keeps its current visibility.
        if (frameAnimation.isRunning()) {
            frameAnimation.stop();
            imvEfectInAction.setVisibility(View.GONE);
        }
    }
}
