/*
 * Makes the player's play button invisible, still holding its layout space, when an animation
 * ends, and does nothing when the player has no button.
 */
package com.peltafen.module.advert.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideViewOnAnimEnd extends AnimatorListenerAdapter {
  final VideoPlayer player;

  HideViewOnAnimEnd(VideoPlayer player) {
    this.player = player;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    if (player.playButton != null) {
      player.playButton.setVisibility(View.INVISIBLE);
    }
  }
}
