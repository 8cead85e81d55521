/*
 * Full-screen activity that plays one advert video file over its whole window and reports on the
 * EventBus how it ended. onCreate stores the file path, onResume lazily builds the player and
 * controller and starts playback, and a later intent can switch files or close the screen. Each
 * finish here goes through finishWithReason, and onStop reports a stop when no other ending was
 * reported.
 */
package com.peltafen.module.advert.video;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.peltafen.base.base.NavigationBackActivity;
import com.peltafen.module.advert.FullscreenVideoController;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.SettingManager;
import unnamed.LogUtils;

@SuppressWarnings("SameParameterValue")
public class VideoPlayerActivity extends NavigationBackActivity {
  /** file name for video, String */
  public static final String EXTRA_FILE_PATH = "VIDEO_ADVERT_FILE_PATH";
  /** finish activity if this value is true, Boolean */
  public static final String EXTRA_FINISH_ACTIVITY = "VIDEO_ADVERT_FINISH_ACTIVITY";
  /** end reason */
  public static final String EXTRA_END_REASON = "VIDEO_ADVERT_END_REASON";

  /**
   * The values overlap: REASON_COMPLETE and REASON_SKIP are both 1, and REASON_STOP and
   * REASON_ERROR are both 0.
   */
  public static final int REASON_ERROR = 0,
      REASON_SKIP = 1,
      REASON_BACK = 2,
      REASON_CLOSE = 3,
      REASON_COMPLETE = 1,
      REASON_STOP = 0;

  private FullscreenVideoController advertController;
  private VideoPlayer player;

  private ViewGroup rootView;

  private String advertUrl;
  /**
   * Set by any finish with a non-zero reason; onStop reads it so an ending already reported is not
   * followed by a REASON_STOP event.
   */
  private boolean otherReasonSent = false;
  /**
   * Lets only the first setPlayModeMuted call post a play request.
   */
  private boolean firstPlay = true;
  /**
   * 1 is the default and 0 is muted; the value is copied into each PlayRequest this activity
   * posts.
   */
  private int playMode = 1;

  @SuppressWarnings("WeakerAccess")
  public static class PlayVideoEvent {
    public int mode = 1;
  }

  @SuppressWarnings("WeakerAccess")
  public static class FinishEvent {
    public String filePath;
    public int reason;
  }

  public static class PlayRequest {
    public boolean autoPlay = false;
    public int mode = 1;
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface EndReason {}

  public void onAdSkip() {
    finishWithReason(REASON_CLOSE);
  }

  public void onAdComplete() {
    finishWithReason(REASON_COMPLETE);
  }

  /**
   * Also stores the player in the field, so the player starts hidden with autoplay, hidden
   * controls and the configured repeat count.
   */
  protected VideoPlayer createPlayer() {
    SettingManager.AdvertisementConfig options = SettingManager.getAdvertisementConfig();
    player = new VideoPlayer(this, options);
    player.setClickable(true);
    player.setFocusable(true);
    player.setFocusableInTouchMode(true);

    player.setAutoPlay(true);
    player.setHideControlsOnPlay(true);
    player.setRepeatCount(options.repeat);

    player.setVisibility(View.GONE);
    return player;
  }

  public void onUserExit() {
    finishWithReason(REASON_BACK);
  }

  public void onUserCancel() {
    finishWithReason(REASON_BACK);
  }

  public void setPlayModeDefault() {
    playMode = 1;
  }

  public void setPlayModeMuted() {
    playMode = 0;
    if (firstPlay) {
      firstPlay = false;
      postPlayRequest();
    }
  }

  /**
   * Creates the player and controller on the first call, then plays advertUrl unless the player is
   * already playing. It needs rootView, so it must run after onCreate.
   */
  protected void updatePlayback() {
    scheduleWakeApp("unknown", VideoPlayerActivity.class);

    if (advertController == null && player == null) {
      player = createPlayer();
      rootView.addView(player);

      advertController = new FullscreenVideoController(this, player);
    }

    LogUtils.logDebug("VideoPlayerActivity phát video quảng cáo: isPlaying = " + player.isPlaying() +
        "; currentAdvertUrl = " + advertUrl);
    if (!player.isPlaying()) {
      advertController.playUrl(true, advertUrl);
    }
  }

  /**
   * A new non-null path that differs from the current one pauses the old video and plays the new
   * one; the same path again is ignored.
   */
  private void handleIntent(Intent intent) {
    if (intent == null) return;

    if (intent.getBooleanExtra(EXTRA_FINISH_ACTIVITY, false)) {
      // back sẽ tắt luôn Activity
      onBackPressed();
      return;
    }

    final String newFilePath = intent.getStringExtra(EXTRA_FILE_PATH);
    if (newFilePath != null && !newFilePath.equals(advertUrl)) {
      advertUrl = newFilePath;
      if (advertController != null) {
        advertController.pausePlayback();
      }

      updatePlayback();
    }
  }

  private void registerEventBus() {
    // EventBus throws when a subscriber registers twice, so registration is checked first.
    if (!EventBus.getDefault().isRegistered(this)) {
      LogUtils.logDebug("Đăng ký event bus VIDEO PLAYER ACTIVITY  .................");
      EventBus.getDefault().register(this);
    }
  }

  /**
   * Reached only from the first setPlayModeMuted call, so the posted mode is always 0 and autoPlay
   * is true.
   */
  private void postPlayRequest() {
    final PlayRequest request = new PlayRequest();
    request.autoPlay = true;
    request.mode = playMode;
    EventBus.getDefault().post(request);
  }

  /**
   * Posts a request carrying the current play mode.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPlayVideoEvent(PlayVideoEvent event) {
    // Unlike postPlayRequest, this leaves autoPlay false, and the incoming event's own mode is not
    // read.
    final PlayRequest request = new PlayRequest();
    request.mode = playMode;
    EventBus.getDefault().post(request);
  }

  private void unregisterEventBus() {
    if (EventBus.getDefault().isRegistered(this)) {
      LogUtils.logDebug("Hủy đăng ký event bus VIDEO PLAYER ACTIVITY .................");
      EventBus.getDefault().unregister(this);
    }
  }

  /**
   * Example: onBackPressed passes REASON_BACK (2), which sets otherReasonSent, so the onStop that
   * follows finish posts nothing more. A reason of 0 leaves the flag false.
   */
  private void finishWithReason(@EndReason int reason) {
    if (reason != REASON_ERROR) {
      otherReasonSent = true;
    }
    final FinishEvent event = new FinishEvent();
    event.reason = reason;
    EventBus.getDefault().post(event);
    finish();
  }

  @Override
  public void onBackPressed() {
    finishWithReason(REASON_BACK);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    registerEventBus();

    final String filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
    // A missing or empty path becomes the empty string, so advertUrl is never null from here on.
    this.advertUrl = TextUtils.isEmpty(filePath) ? "" : filePath;

    setToolbarAndShadowVisibility(View.GONE);
    // The player is added to the decor view, so it covers the whole window rather than a content
    // layout.
    rootView = (ViewGroup) getWindow().getDecorView();
  }

  @Override
  protected void onDestroy() {
    if (advertController != null)
      advertController.hidePlayer();

    unregisterEventBus();
    super.onDestroy();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    handleIntent(intent);
  }

  @Override
  protected void onResume() {
    super.onResume();
    updatePlayback();
  }

  @Override
  protected void onStop() {
    LogUtils.logDebug("VideoPlayerActivity onStop................ isSendOtherReason = " + otherReasonSent);
    super.onStop();

    if (advertController != null) {
      advertController.pausePlayback();
      advertController.setFullscreen(false);
    }

    // Leaving without a reported ending, for example through the home button, ends the activity
    // with REASON_STOP.
    if (!otherReasonSent) {
      finishWithReason(REASON_STOP);
    }
  }
}
