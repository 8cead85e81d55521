/*
 * Animator listener that makes the player's controls view visible when the fade-in ends.
 */
package com.peltafen.module.advert.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Leaves the controls visible once they have faded in.
 */
class ShowControlsOnAnimEnd extends AnimatorListenerAdapter {
  final VideoPlayer player;

  ShowControlsOnAnimEnd(VideoPlayer player) {
    this.player = player;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    // Animator also calls this after a cancel; a null controls view is skipped.
    if (player.controlsView != null) {
      player.controlsView.setVisibility(View.VISIBLE);
    }
  }
}
