/*
 * Makes the player's play button visible again when an animation ends. When the player has no
 * button, it does nothing and the animation's end has no effect.
 */
package com.peltafen.module.advert.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ShowProgressOnAnimEnd extends AnimatorListenerAdapter {
  final VideoPlayer player;

  // ========== CONSTRUCTOR ========== //

  ShowProgressOnAnimEnd(VideoPlayer player) {
    this.player = player;
  }

  // ========== BEHAVIOR ========== //

  @Override
  public void onAnimationEnd(Animator animation) {
    if (player.playButton != null) {
      player.playButton.setVisibility(View.VISIBLE);
    }

  }
}
