/*
 * Click handler that restarts the player's video through replay on each click, whatever state
 * playback is in.
 */
package com.peltafen.module.advert.video;

import android.view.View;

class PlayPauseClickListener implements View.OnClickListener {
  final VideoPlayer player;

  // ========== CONSTRUCTOR ========== //

  PlayPauseClickListener(VideoPlayer player) {
    this.player = player;
  }

  // ========== BEHAVIOR ========== //

  @Override public void onClick(View v) {
    player.replay();
  }

}
