/*
 * Replays the video of the player held by the owning fade-out listener when the chained button
 * animation ends.
 */
package com.peltafen.module.advert.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ReplayOnAnimEnd extends AnimatorListenerAdapter {
  final FadeOutListener owner;

  ReplayOnAnimEnd(FadeOutListener owner) {
    this.owner = owner;
  }

  @Override public void onAnimationEnd(Animator animation) {
    owner.player.replay();
  }
}
