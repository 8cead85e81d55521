/*
 * Hides the player's play button when an animation ends, keeping its layout space; the button must
 * already exist, since it is not checked for null.
 */
package com.peltafen.module.advert.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideOnAnimEnd extends AnimatorListenerAdapter {
  final VideoPlayer player;

  HideOnAnimEnd(VideoPlayer player) {
    this.player = player;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    player.playButton.setVisibility(View.INVISIBLE);
  }

}
