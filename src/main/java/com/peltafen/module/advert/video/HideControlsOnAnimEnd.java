/*
 * Makes the player's controls view invisible, still holding its layout space, when an animation
 * ends, and does nothing when the player has no controls view.
 */
package com.peltafen.module.advert.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideControlsOnAnimEnd extends AnimatorListenerAdapter {
  final VideoPlayer player;

  HideControlsOnAnimEnd(VideoPlayer player) {
    this.player = player;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    if (player.controlsView != null) {
      player.controlsView.setVisibility(View.INVISIBLE);
    }
  }
}
