/*
 * Polls the media player every 100 ms while the player is prepared and has a handler, seek bar and
 * media player. It pushes position and duration to the text, the seek bar and the size listener;
 * once a check fails, nothing reposts it and polling stops.
 */
package com.peltafen.module.advert.video;

class ProgressUpdater implements Runnable {
  final VideoPlayer player;

  // ========== CONSTRUCTOR ========== //

  ProgressUpdater(VideoPlayer player) {
    this.player = player;
  }

  // ========== BEHAVIOR ========== //

  @Override public void run() {
    if (player.handler != null && player.prepared && player.seekBar != null && player.mediaPlayer != null) {
      int pos = player.mediaPlayer.getCurrentPosition();
      int duration = player.mediaPlayer.getDuration();
      // Caps the position at the duration, so a position of 10050 with a duration of 10000 shows
      // 10000.
      if (pos > duration) pos = duration;
      player.positionText.setText(player.formatTime(pos, false));
      player.seekBar.setProgress(pos);
      player.seekBar.setMax(duration);
      if (player.sizeListener != null)
        player.sizeListener.onProgress(pos, duration);
      if (player.handler != null)
        // Update progress callback: 100 ms
        player.handler.postDelayed(this, 100);
    }
  }

}
