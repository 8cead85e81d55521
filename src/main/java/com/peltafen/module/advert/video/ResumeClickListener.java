/*
 * On click, replays the video only when the player shows controls on end and is playing.
 */
package com.peltafen.module.advert.video;

import android.view.View;

class ResumeClickListener implements View.OnClickListener {
  final VideoPlayer player;

  ResumeClickListener(VideoPlayer player) {
    this.player = player;
  }

  @Override public void onClick(View v) {
    if (player.showsControlsOnEnd() && player.isPlaying()) {
      player.replay();
    }
  }
}
