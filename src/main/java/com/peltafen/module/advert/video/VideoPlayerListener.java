/*
 * Callback contract for a video player's lifecycle: state changes, readiness, progress, errors,
 * source, prepare, play, pause, stop, completion, seek and release. Every callback except
 * onStateChanged receives the player.
 */
package com.peltafen.module.advert.video;

import android.net.Uri;

public interface VideoPlayerListener {
  void onStateChanged(int playbackState);

  void onPlayerReady(VideoPlayer player);

  void onProgress(VideoPlayer player, int progress);

  void onError(VideoPlayer player, int errorType, Exception e);

  void onSourceSet(VideoPlayer player, Uri url);

  void onPrepared(VideoPlayer player);

  void onPlay(VideoPlayer player);

  void onPause(VideoPlayer player);

  void onStop(VideoPlayer player);

  void onCompletion(VideoPlayer player);

  void onSeek(VideoPlayer player);

  void onRelease(VideoPlayer player);
}
