/*
 * Drives a VideoPlayer for full-screen advert playback and reports the outcome to a
 * VideoPlayerActivity. The constructor registers this object as the player's listener. The play
 * methods set the screen mode, hand the player a list of URIs and make it visible. The listener
 * callbacks hide the player and call the activity's complete, skip, exit, cancel or mode methods.
 * The player's show-controls-on-end flag holds the fullscreen state: setFullscreen changes it, and
 * hidePlayer acts only while it is set.
 */
package com.peltafen.module.advert;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.RawRes;

import com.peltafen.module.advert.video.VideoPlayer;
import com.peltafen.module.advert.video.VideoPlayerActivity;
import com.peltafen.module.advert.video.VideoPlayerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.R;

public class FullscreenVideoController implements VideoPlayerListener {

    private static final String RESOURCE_SCHEME = "android.resource://";

    private VideoPlayerActivity activity;

    private VideoPlayer player;

    public FullscreenVideoController(VideoPlayerActivity play, VideoPlayer proxy) {
        this.activity = play;
        player = proxy;
        player.setListener2(this);
    }

    public void playRawResource(boolean fullscreen, @RawRes int resId) {
        setFullscreen(fullscreen);
        Uri uri = Uri.parse(RESOURCE_SCHEME + activity.getPackageName() + "/" + resId);
        List<Uri> sources = new ArrayList<Uri>();
        sources.add(uri);
        player.setSourcesAndLoad(sources);
        showView();
    }

    @Override
    public void onPrepared(VideoPlayer vp) {
        activity.setPlayModeDefault();
    }

    /**
     * A completed player replays; otherwise, in fullscreen with the player ready, playback toggles
     * between play and pause. Fullscreen is requested afterwards in every case, which does nothing
     * when it is already set.
     */
    @Override
    public void onPause(VideoPlayer vp) {
        if (vp.isCompleted()) {
            vp.replay();
        } else if (vp.showsControlsOnEnd() && vp.isReady()) {
            if (vp.isPlaying()) {
                vp.pause();
            } else {
                vp.play();
            }
        }
        setFullscreen(true);
    }

    @Override
    public void onSourceSet(VideoPlayer vp, Uri source) {

    }

    /**
     * Fullscreen fills the parent with no margins. Otherwise a RelativeLayout child shrinks to the
     * small size dimensions and sits at the bottom right inside the margin dimension. A
     * FrameLayout child keeps filling the parent but is inset by that margin with end-bottom
     * gravity. Other parent types are left unchanged.
     */
    private void updateLayout(boolean fullscreen) {
        ViewGroup.LayoutParams params = player.getLayoutParams();
        int width = activity.getResources().getDimensionPixelSize(R.dimen.video_player_width_small);
        int height = activity.getResources().getDimensionPixelSize(R.dimen.video_player_height_small);
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.distance_sixteen_dp);
        if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;
            if (fullscreen) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.setMargins(0, 0, 0, 0);
            } else {
                layoutParams.width = width;
                layoutParams.height = height;
                layoutParams.setMargins(margin, margin, margin, margin);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            player.setLayoutParams(layoutParams);
        } else if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) params;
            if (fullscreen) {
                frameLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                frameLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                frameLayoutParams.setMargins(0, 0, 0, 0);
            } else {
                frameLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                frameLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                frameLayoutParams.setMargins(margin, margin, margin, margin);
                frameLayoutParams.gravity = Gravity.END | Gravity.BOTTOM;
            }
            player.setLayoutParams(frameLayoutParams);
        }
    }

    /**
     * The fullscreen mode is applied before the early return, so it changes even when no files are
     * given. Null entries are skipped, so a list of only nulls loads an empty source list.
     */
    public void playFiles(boolean fullscreen, File... files) {
        setFullscreen(fullscreen);
        if (files == null || files.length == 0) {
            return;
        }
        List<Uri> uris = new ArrayList<Uri>();
        for (File file : files) {
            if (file != null) {
                uris.add(Uri.fromFile(file));
            }
        }
        player.setSourcesAndLoad(uris);
        showView();
    }

    /**
     * Sets both dimensions to match parent whatever the argument.
     */
    private void resetLayout(boolean fullscreen) {
        ViewGroup.LayoutParams params = player.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        player.setLayoutParams(params);
    }

    /**
     * A null or empty URL returns before any mode change.
     */
    public void playUrl(boolean fullscreen, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        setFullscreen(fullscreen);
        Uri uri = Uri.parse(url);
        List<Uri> sources = new ArrayList<Uri>();
        sources.add(uri);
        player.setSourcesAndLoad(sources);
        showView();
    }

    /**
     * Start of playback hides the player and reports the advert as complete.
     */
    @Override
    public void onPlay(VideoPlayer vp) {
        hidePlayer();
        activity.onAdComplete();
    }

    @Override
    public void onStop(VideoPlayer vp) {
        activity.setPlayModeMuted();
    }

    /**
     * The completion path runs first, so the activity gets onUserExit before onUserCancel.
     */
    @Override
    public void onRelease(VideoPlayer vp) {
        onCompletion(vp);
        activity.onUserCancel();
    }

    @Override
    public void onSeek(VideoPlayer vp) {
    }

    /**
     * Any playback error hides the player and reports a skip; the source index and exception are
     * not read.
     */
    @Override
    public void onError(VideoPlayer vp, int source, Exception e) {
        hidePlayer();
        activity.onAdSkip();
    }

    @Override
    public void onStateChanged(int state) {
    }

    public void showView() {
        if (player.getVisibility() != View.VISIBLE) {
            player.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only in fullscreen: stops playback, leaves fullscreen, which restores system UI and
     * hides the buttons, and removes the player from layout.
     */
    public void hidePlayer() {
        if (player != null && player.showsControlsOnEnd()) {
            player.stop();
            setFullscreen(false);
            player.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlayerReady(VideoPlayer player) {

    }

    @Override
    public void onProgress(VideoPlayer player, int position) {

    }

    public void pausePlayback() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    @Override
    public void onCompletion(VideoPlayer vp) {
        hidePlayer();
        activity.onUserExit();
    }

    public void setFullscreen(boolean fullscreen) {
        // Does nothing when the requested mode is already current, which keeps the XOR toggling
        // below in step with the mode.
        if (fullscreen == player.showsControlsOnEnd()) {
            return;
        }
        // Entering fullscreen hides controls over a playing video or starts a ready one; leaving
        // always hides controls.
        if (fullscreen) {
            if (player.isPlaying()) {
                if (player.isControlsVisible()) {
                    player.hideControls();
                }
            } else {
                // Only a prepared player can start; one still loading autoplays once prepared.
                if (player.isReady()) {
                    player.play();
                }
            }
        } else {
            player.hideControls();
        }
        player.setShowControlsOnEnd(fullscreen);
        // Toggle the immersive system UI flags
        activity.getWindow().getDecorView()
                .setSystemUiVisibility(
                        activity.getWindow().getDecorView()
                                .getSystemUiVisibility()
                                ^ View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                ^ View.SYSTEM_UI_FLAG_FULLSCREEN
                                ^ (Build.VERSION.SDK_INT >= 19 ?
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY :
                                0) ^ View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
        // Leaving fullscreen then clears every system UI flag, including ones the XOR did not
        // touch. Entering keeps the XOR result, so from 0 it sets hide-navigation, fullscreen,
        // layout-fullscreen and, from API 19, immersive-sticky.
        if (!fullscreen) {
            activity.getWindow().getDecorView().setSystemUiVisibility(0);
        }
        // Screen and close buttons show only in fullscreen.
        if (player.showsControlsOnEnd()) {
            player.setScreenButtonVisibility(View.VISIBLE);
            player.setCloseButtonVisibility(View.VISIBLE);
        } else {
            player.setScreenButtonVisibility(View.GONE);
            player.setCloseButtonVisibility(View.GONE);
        }
        resetLayout(player.showsControlsOnEnd());
    }
}
