/*
 * When a fade-out animation ends, shows the player's play button and, if repeat is set, runs a
 * 1.5-second button animation whose end replays the video. Any earlier button animation is
 * cancelled first.
 */
package com.peltafen.module.advert.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class FadeOutListener extends AnimatorListenerAdapter {
  final VideoPlayer player;
  final boolean repeat;

  FadeOutListener(VideoPlayer player, boolean repeat) {
    this.player = player;
    this.repeat = repeat;
  }

  @Override public void onAnimationEnd(Animator animation) {
    player.playButton.setVisibility(View.VISIBLE);
    if (this.repeat) {
      player.playButton.animate().cancel();
      player.playButton.animate().setDuration(1500).setListener(new ReplayOnAnimEnd(this)).start();
    }
  }

}
