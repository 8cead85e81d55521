/*
 * Tests the fullscreen player against Robolectric's ShadowMediaPlayer, whose clips are declared
 * per path before the activity is built. The test object registers on the default EventBus to
 * collect each FinishEvent and unregisters in finally, since that bus is shared by the whole
 * process. start builds the activity, hands the player a surface and idles the looper; advance
 * then moves the looper's clock so playback progresses, while runTasks runs single queued tasks.
 */
package com.peltafen.module.advert.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.SettingManager;

/** The fullscreen advert player: plays, pauses on a tap, resumes, repeats as the advert setting says, ends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class VideoPlayerTest {

    /**
     * Filled by onFinish only while this instance is registered; JUnit makes a new instance per
     * test, so each test starts empty.
     */
    private final List<VideoPlayerActivity.FinishEvent> finished = new ArrayList<>();

    @Subscribe
    public void onFinish(VideoPlayerActivity.FinishEvent event) {
        finished.add(event);
    }

    @Test
    public void playsPausesResumesRepeatsAndFinishes() {
        SettingManager.AdvertisementConfig config = new SettingManager.AdvertisementConfig();
        config.enableAdvert = true;
        config.repeat = 2;
        // Stored before the activity is built, so repeat 2 is already in place whenever the player
        // reads the setting.
        SettingManager.putConfig(SettingManager.CONFIG_ADVERTISEMENT_KEY, config);
        EventBus.getDefault().register(this);
        try {
            VideoPlayerActivity activity = start(Environment.getExternalStorageDirectory() + "/TaxiDriver/Videos/promo-1.mp4", 3000);
            VideoPlayer player = findPlayer((ViewGroup) activity.getWindow().getDecorView());
            assertTrue("not playing", player.isPlaying());

            // A tap on the picture pauses; the play button then shown resumes.
            advance(1000);
            player.getChildAt(1).performClick();
            assertFalse(player.isPlaying());
            assertEquals(View.VISIBLE, player.playButton.getVisibility());
            player.playButton.performClick();
            assertTrue(player.isPlaying());

            // The setting's repeat 2: the clip plays a second time, then the advert ends as complete.
            advance(2100);
            assertTrue("no second pass", player.isPlaying());
            assertTrue(finished.isEmpty());
            // The second pass needs about 2900 ms more to reach 3000, so 3100 ms ends it and
            // exactly one FinishEvent must arrive.
            advance(3100);
            assertEquals(1, finished.size());
            assertEquals(VideoPlayerActivity.REASON_COMPLETE, finished.get(0).reason);
            assertTrue(activity.isFinishing());
        } finally {
            // Unregistered in finally so a failed assertion does not leave this object on the
            // shared bus for later tests.
            EventBus.getDefault().unregister(this);
            // The parsed setting is process-wide: later tests get the default (adverts off) back.
            SettingManager.putConfig(SettingManager.CONFIG_ADVERTISEMENT_KEY, new SettingManager.AdvertisementConfig());
        }
    }

    @Test
    public void aClipThatKeepsFailingClosesTheAdvertAndIsNotLoadedAgainAndAgain() {
        String path = Environment.getExternalStorageDirectory() + "/TaxiDriver/Videos/broken.mp4";
        ShadowMediaPlayer.MediaInfo clip = new ShadowMediaPlayer.MediaInfo(3000, 0);
        // The platform player fails 100 ms into the clip each time it is loaded.
        clip.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        // Keyed by the same DataSource built from the path, so the player's data source resolves
        // to this failing clip.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path)), clip);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
        intent.putExtra(VideoPlayerActivity.EXTRA_FILE_PATH, path);
        EventBus.getDefault().register(this);
        try {
            VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
            // The surface is given by hand instead of through start(), whose addMediaInfo would
            // replace the failing clip with a plain one for the same path.
            findPlayer((ViewGroup) activity.getWindow().getDecorView()).onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
            // Runs 500 queued main-looper tasks one at a time; by then the error must have closed
            // the screen with REASON_CLOSE.
            runTasks(500);
            assertTrue(activity.isFinishing());
            assertEquals(VideoPlayerActivity.REASON_CLOSE, finished.get(0).reason);
            // If the player reloaded the clip after the error, 500 more tasks would bring another
            // failure and another FinishEvent, so the count must stay the same.
            int closes = finished.size();
            runTasks(500);
            assertEquals("loaded and failed again", closes, finished.size());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    /** Opens the player screen as AdvertScreen does, the platform player knowing the file as a clip of this length. */
    public static VideoPlayerActivity start(String path, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path)),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
        intent.putExtra(VideoPlayerActivity.EXTRA_FILE_PATH, path);
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        VideoPlayer player = findPlayer((ViewGroup) activity.getWindow().getDecorView());
        assertNotNull("no player", player);
        // The display gives the player's TextureView its surface.
        player.onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        // Runs the tasks due now without moving the clock, so the caller gets a player that is
        // already playing at position 0.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void runTasks(int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /**
     * Moves the main looper's clock forward by ms, running each task that falls due, which is what
     * advances ShadowMediaPlayer's playback.
     */
    static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Checks only the direct children of group, not deeper levels; returns null when none is a
     * VideoPlayer, which start() turns into an assertion failure.
     */
    public static VideoPlayer findPlayer(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof VideoPlayer) {
                return (VideoPlayer) group.getChildAt(i);
            }
        }
        return null;
    }
}
