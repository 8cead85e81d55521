/*
 * Plays a list of video URIs one after another on a TextureView, inside a black FrameLayout that
 * also holds a centred play/pause button, a close button and a bottom bar with a seek bar and
 * position and duration texts. loadIfReady starts loading only once both the surface and the
 * source list are present, whichever arrives second. loadUri hands the URI to MediaPlayer, and
 * prepareAsync leads to onPrepared, which sizes the seek bar and either plays or leaves the player
 * paused. onCompletion moves currentIndex through the list and at the end either reloads it
 * (looping or repeats left) or marks the run completed. Load and playback errors go through
 * handleError, which reports them to the listener, or throws when no listener is set.
 */
package com.peltafen.module.advert.video;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.annotation.AttrRes;
import androidx.annotation.CheckResult;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.peltafen.widget.ExtendedTextView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import unnamed.R;
import unnamed.MiscUtil;
import unnamed.SettingManager;

/**
 * Acts as its own listener for the surface, MediaPlayer, click and seek-bar callbacks, so all of
 * them run on this instance and share its fields. The MediaPlayer callbacks are registered in
 * initViews, the surface listener on the TextureView, and the seek-bar and screen-button listeners
 * on views from the controls layout.
 */
public class VideoPlayer extends FrameLayout implements
        TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnErrorListener,
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Buffering percent that counts as fully buffered; at this value onBufferingUpdate clears the
     * secondary progress instead of filling it.
     */
    private static final int MAX_PROGRESS = 100;
    private static final int ANIMATION_DURATION_MS = 200;
    private static final int AUTO_HIDE_DELAY_MS = 1500;

    private TextureView textureView;
    Handler handler;
    MediaPlayer mediaPlayer;
    private Surface surface;
    /**
     * Last size reported for the texture; adjustVideoTransform needs it when only the video size
     * changes.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * True between onSurfaceTextureAvailable and onSurfaceTextureDestroyed; loadIfReady will not
     * load without it.
     */
    private boolean surfaceReady;

    /**
     * Set in onPrepared and cleared on reset, release and each new surface; loadIfReady refuses to
     * load while it is true, and setVolume2 throws while it is false.
     */
    boolean prepared;
    private boolean hideControlsOnPlay = true;
    /**
     * Position in milliseconds that onPrepared applies once when autoplaying; -1 means none, and 0
     * is skipped too because onPrepared only acts on values above zero.
     */
    private int pendingSeek = -1;
    /**
     * Whether playback was running when the user grabbed the seek bar, so onStopTrackingTouch
     * resumes only in that case.
     */
    private boolean wasPlayingBeforeSeek;
    private boolean controlsDisabled;
    private int themeColor = 0;
    private boolean looping = false;
    private boolean hasError = false;
    private boolean showControlsOnEnd = false;
    /**
     * Set when the last source finishes with no pass left; replay then reloads the list instead of
     * resuming.
     */
    private boolean completed = false;
    /**
     * Held by reference, not copied, so release() clears this same list object.
     */
    private List<Uri> sources;
    /**
     * Index into sources of the item now loaded; onCompletion moves it forward and wraps it to 0.
     */
    private int currentIndex = 0;
    /**
     * Extra passes left after the current one; setRepeatCount stores count minus one, and
     * onCompletion spends one per reload.
     */
    @IntRange(from = 0, to = Integer.MAX_VALUE)
    private int repeatCount = 0;

    private View touchOverlay;
    View controlsView;
    SeekBar seekBar;
    ExtendedTextView positionText;
    private ExtendedTextView durationText;
    AppCompatImageView playButton;
    private AppCompatImageView closeButton;
    private AppCompatImageView screenButton;
    private boolean autoPlay;

    /**
     * Set only by the Context-and-config constructor and null otherwise; null means every optional
     * view is added.
     */
    private SettingManager.AdvertisementConfig visibility;

    private VideoPlayerListener listener;
    SizeChangeListener sizeListener;

    // --- Constructors ---
    public VideoPlayer(Context context, SettingManager.AdvertisementConfig visibilityConfig) {
        // Only this constructor sets the visibility config, and it must be assigned before init so
        // initViews can read it.
        super(context);
        this.visibility = visibilityConfig;
        init(context, null);
    }

    /**
     * Inflation constructor: the visibility config stays null, so all optional views are added,
     * and the settings come from the VideoPlayer styleable.
     */
    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Reads the styleable attributes, or the defaults when the view is built from code, then
     * builds the views. It runs after the field initializers, so progressUpdater already exists
     * here.
     */
    private void init(Context context, AttributeSet attrs) {
        // A static AppCompat switch, so it affects the whole process and not just this view.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setBackgroundColor(Color.BLACK);

        if (attrs != null) {
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VideoPlayer, 0, 0);
            try {
                hideControlsOnPlay = ta.getBoolean(R.styleable.VideoPlayer_vp_hideControlsOnPlay, true);
                autoPlay = ta.getBoolean(R.styleable.VideoPlayer_vp_autoPlay, false);
                controlsDisabled = ta.getBoolean(R.styleable.VideoPlayer_vp_disableControls, false);
                // Falls back to the theme's colorPrimary when the attribute is absent.
                themeColor = ta.getColor(R.styleable.VideoPlayer_vp_themeColor, getThemeColor(context, R.attr.colorPrimary));
                looping = ta.getBoolean(R.styleable.VideoPlayer_vp_loop, false);
            } finally {
                // A TypedArray must be recycled after use; the finally block recycles it even if a
                // read throws.
                ta.recycle();
            }
        } else {
            hideControlsOnPlay = true;
            autoPlay = false;
            controlsDisabled = false;
            themeColor = getThemeColor(context, R.attr.colorPrimary);
            looping = false;
            repeatCount = 0;
        }

        initViews();
    }

    /**
     * Builds the MediaPlayer and the child views. Children are added back to front: the texture at
     * the bottom, then the touch overlay, the play button, the close button and the controls bar.
     */
    private void initViews() {
        setKeepScreenOn(true);
        handler = new Handler();

        // The player is created here and registered with this view for every callback before any
        // source is set.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Only the initial looping value reaches MediaPlayer; setLooping later changes just the
        // field that onCompletion reads.
        mediaPlayer.setLooping(looping);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        textureView = new TextureView(getContext());
        addView(textureView, params);

        textureView.setSurfaceTextureListener(this);
        final LayoutInflater inflater = LayoutInflater.from(getContext());

        // Transparent full-size layer above the video that takes taps and draws the theme's
        // selectable-item foreground.
        touchOverlay = new FrameLayout(getContext());
        ((FrameLayout) touchOverlay).setForeground(getThemedDrawable(getContext(), R.attr.selectableItemBackground));
        addView(touchOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        playButton = new AppCompatImageView(getContext());
        playButton.setImageResource(R.drawable.ic_play);
        int playButtonSize = getResources().getDimensionPixelSize(R.dimen.video_player_ic_play_size);
        playButton.setColorFilter(Color.WHITE);
        FrameLayout.LayoutParams centerParams = new FrameLayout.LayoutParams(playButtonSize, playButtonSize);
        centerParams.gravity = Gravity.CENTER;
        // The button is attached when the config is null or allows it; otherwise it is built but
        // never added, so later calls on it still run but show nothing.
        if (visibility == null || visibility.pauseVideo) {
            addView(playButton, centerParams);
        }
        playButton.setOnClickListener(new PlayPauseClickListener(this));

        int buttonSize = getResources().getDimensionPixelSize(R.dimen.video_player_ic_close_size);
        int margin = getResources().getDimensionPixelSize(R.dimen.distance_sixteen_dp);
        int padding = getResources().getDimensionPixelSize(R.dimen.distance_four_dp);

        closeButton = new AppCompatImageView(getContext());
        closeButton.setImageResource(R.drawable.ic_close);
        closeButton.setColorFilter(Color.WHITE);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        closeParams.gravity = Gravity.TOP | Gravity.END;
        closeParams.setMargins(margin, margin, margin, margin);
        closeButton.setPadding(padding, padding, padding, padding);
        if (visibility == null || visibility.closeVideo) {
            addView(closeButton, closeParams);
        }

        // Close reports to the listener's onCompletion with this player.
        closeButton.setOnClickListener(view -> {
            if (listener != null) listener.onCompletion(VideoPlayer.this);
        });
        // Hidden at first; setCloseButtonVisibility shows it.
        closeButton.setVisibility(GONE);

        // Inflated with attachToRoot false so the bottom-gravity params below apply when it is
        // added.
        controlsView = inflater.inflate(R.layout.advertisement_video_player_controls, this, false);
        FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomParams.gravity = Gravity.BOTTOM;
        if (visibility == null || visibility.showVideoInfo) {
            addView(controlsView, bottomParams);
        }

        // With controls disabled the overlay takes no taps; otherwise a tap goes to
        // ResumeClickListener.
        if (controlsDisabled) {
            touchOverlay.setOnClickListener(null);
            controlsView.setVisibility(GONE);
        } else {
            touchOverlay.setOnClickListener(new ResumeClickListener(this));
        }

        // These ids must exist in the controls layout, or findViewById returns null and the calls
        // below fail.
        seekBar = controlsView.findViewById(R.id.seeker);
        seekBar.setOnSeekBarChangeListener(this);

        positionText = controlsView.findViewById(R.id.position);
        positionText.setText(formatTime(0, false));
        durationText = controlsView.findViewById(R.id.duration);
        durationText.setText(formatTime(0, false));

        screenButton = controlsView.findViewById(R.id.video_player_control_screen);
        screenButton.setOnClickListener(this);

        // Starts hidden in every case; showControls fades it in later.
        controlsView.setVisibility(INVISIBLE);

        updateTextColors();
        // The seek bar, play button and overlay stay disabled until onPrepared enables them.
        setControlsEnabled(false);
        // No source list exists yet when this runs from a constructor, so here it normally does
        // nothing.
        loadIfReady();
    }

    /**
     * Loads only when the surface, the source list and the player all exist and nothing is
     * prepared yet. It is called from initViews, setSourcesAndLoad and onSurfaceTextureAvailable,
     * so whichever of surface and sources arrives last triggers the load. It always loads the
     * first source, whatever currentIndex holds.
     */
    private void loadIfReady() {
        if (surfaceReady && sources != null && mediaPlayer != null && !prepared) {
            if (listener != null) {
                listener.onPlayerReady(VideoPlayer.this);
            }
            try {
                // An empty list still attaches the surface but loads nothing.
                mediaPlayer.setSurface(surface);
                if (!sources.isEmpty()) {
                    loadUri(sources.get(0));
                }
            } catch (IOException e) {
                handleError(e);
            }
        }
    }

    /**
     * Resolves a theme attribute to a drawable, such as selectableItemBackground for the overlay;
     * TypedArray gives null when the theme does not define it.
     */
    private Drawable getThemedDrawable(Context context, @AttrRes int attr) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return ta.getDrawable(0);
        } finally {
            ta.recycle();
        }
    }

    /**
     * Resolves a theme color attribute, giving 0 (transparent) when the theme lacks it.
     */
    private int getThemeColor(Context context, @AttrRes int attr) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return ta.getColor(0, 0);
        } finally {
            ta.recycle();
        }
    }

    /**
     * Picks white or black for the play-button ripple, the texts and the seek bar, whichever
     * contrasts with themeColor.
     */
    private void updateTextColors() {
        final int toggleColor = isDarkColor(themeColor) ? Color.WHITE : Color.BLACK;
        tintRipple(playButton, toggleColor);
        durationText.setTextColor(toggleColor);
        positionText.setTextColor(toggleColor);
        tintSeekBar(seekBar, toggleColor);
    }

    /**
     * Darkness is one minus the weighted luma of the RGB channels; alpha is ignored. Pure red
     * (255,0,0) gives 1 - 0.299 = 0.701, so it counts as dark and gets white. White gives 0 and
     * gets black. Mid grey (128,128,128) gives about 0.498, just under 0.5, so it also gets black.
     */
    private boolean isDarkColor(int color) {
        final double darkness = 1
                - (0.299 * Color.red(color)
                + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255;
        return darkness >= 0.5;
    }

    /**
     * Single entry point for the play button. After an error on the last source, or a finished
     * run, it reloads the list from the start. While playing it pauses and shows the controls.
     * Otherwise it hides the button and starts playback.
     */
    public final void replay() {
        if (hasError || completed) {
            setSourcesAndLoad(sources);
        } else if (mediaPlayer.isPlaying()) {
            pause();
            animatePlayButton(false);
            fadeInControls();
        } else {
            // On resume the controls fade out only when showControlsOnEnd is set, together with
            // hideControlsOnPlay and enabled controls.
            if (hideControlsOnPlay && !controlsDisabled && showControlsOnEnd)
                fadeOutControls();
            hidePlayButton();
            play();
        }
    }

    /**
     * Cancels any running fade and sets the start alpha explicitly, so a fade-in always runs from
     * 0 to 1 over 200 ms, even if a fade-out was half done.
     */
    private void fadeInControls() {
        controlsView.animate().cancel();
        controlsView.setAlpha(0f);
        controlsView.setVisibility(VISIBLE);
        controlsView.animate().alpha(1f).setDuration(ANIMATION_DURATION_MS).setInterpolator(new DecelerateInterpolator()).setListener(new ShowControlsOnAnimEnd(this)).start();
    }

    /**
     * Mirrors fadeInControls, from 1 to 0; the view stays VISIBLE during the fade, and its end
     * listener takes over afterwards.
     */
    private void fadeOutControls() {
        controlsView.animate().cancel();
        controlsView.setAlpha(1f);
        controlsView.setVisibility(VISIBLE);
        controlsView.animate().alpha(0f).setDuration(ANIMATION_DURATION_MS).setInterpolator(new DecelerateInterpolator()).setListener(new HideControlsOnAnimEnd(this)).start();
    }

    /**
     * Fades the play button in from 0; the exiting flag is passed to the end listener.
     */
    private void animatePlayButton(boolean exiting) {
        if (playButton == null) return;
        playButton.animate().cancel();
        playButton.setAlpha(0f);
        playButton.setVisibility(VISIBLE);
        playButton.animate().alpha(1f).setDuration(ANIMATION_DURATION_MS).setListener(new FadeOutListener(this, exiting)).start();
    }

    /**
     * Fades the button from 1 to 0 without changing its visibility here; the end listener runs
     * afterwards.
     */
    private void hidePlayButton() {
        if (playButton == null) return;
        playButton.animate().cancel();
        playButton.setAlpha(1f);
        playButton.animate().alpha(0f).setDuration(ANIMATION_DURATION_MS).setListener(new HideOnAnimEnd(this)).start();
    }

    public void setThemeColorRes(@ColorRes int res) {
        setThemeColor(ContextCompat.getColor(getContext(), res));
    }

    @CheckResult
    public boolean isReady() {
        // True only after onPrepared has run for the current source and nothing has reset the
        // player since.
        return mediaPlayer != null && prepared;
    }

    // --- Public API Methods ---

    public void showControls() {
        // Does nothing when controls are disabled, already visible by isControlsVisible's alpha
        // test, or when the views were cleared on detach.
        if (controlsDisabled || isControlsVisible() || seekBar == null) {
            return;
        }
        fadeInControls();
    }

    public void hideControls() {
        if (controlsDisabled || !isControlsVisible() || seekBar == null) {
            return;
        }
        fadeOutControls();
    }

    /**
     * Starts MediaPlayer, notifies the listener through onStop and posts the progress runnable;
     * the handler is recreated if release() cleared it. The button switches to the pause icon and
     * fades out after a 500 ms delay; ViewPropertyAnimator starts on its own without a start()
     * call.
     */
    public void play() {
        if (mediaPlayer == null) return;

        mediaPlayer.start();

        if (listener != null) {
            listener.onStop(this);
        }

        if (handler == null) {
            handler = new Handler();
        }

        handler.post(progressUpdater);

        if (playButton != null) {
            playButton.setImageResource(R.drawable.ic_pause);
            playButton.animate().cancel();
            playButton.setAlpha(1f);
            playButton.animate()
                    .alpha(0f)
                    .setDuration(ANIMATION_DURATION_MS)
                    .setStartDelay(500)
                    .setListener(new HideViewOnAnimEnd(this));
        }
    }

    /**
     * Does nothing unless playing. It notifies the listener through onPrepared, stops progress
     * updates and fades the play icon in. After release() the handler is null, so the icon change
     * is skipped.
     */
    public void pause() {
        if (mediaPlayer == null || !isPlaying()) {
            return;
        }
        mediaPlayer.pause();

        if (listener != null) listener.onPrepared(this);
        if (handler == null) return;
        handler.removeCallbacks(progressUpdater);

        if (playButton != null) {
            playButton.setImageResource(R.drawable.ic_play);
            playButton.animate().cancel();
            playButton.setAlpha(0f);
            playButton.setVisibility(VISIBLE);
            playButton.animate()
                    .alpha(1f)
                    .setDuration(ANIMATION_DURATION_MS)
                    .setListener(new ShowProgressOnAnimEnd(this));
        }
    }

    /**
     * Stops MediaPlayer and progress updates and shows the play icon. MediaPlayer.stop throws
     * IllegalStateException in some states, such as idle; any throwable is dropped, so a stop in
     * such a state has no effect beyond the UI changes below.
     */
    public void stopPlayback() {
        if (mediaPlayer == null) return;

        try {
            mediaPlayer.stop();
        } catch (Throwable ignored) {
        }

        if (handler == null) return;
        handler.removeCallbacks(progressUpdater);

        if (playButton != null) {
            playButton.setImageResource(R.drawable.ic_play);
            playButton.animate().cancel();
            playButton.setAlpha(0f);
            playButton.setVisibility(VISIBLE);
            playButton.animate()
                    .alpha(1f)
                    .setDuration(ANIMATION_DURATION_MS)
                    .setListener(new ShowOverlayOnAnimEnd(this));
        }
    }

    /**
     * Reloads the current list from index 0 through setSourcesAndLoad, which stops and reloads at
     * once when the list is non-empty, then notifies the listener through onStop. onCompletion
     * uses it to restart looping and repeats.
     */
    public void stop() {
        setSourcesAndLoad(sources);

        if (listener != null) {
            listener.onStop(this);
        }
    }

    /**
     * Frees the MediaPlayer and the handler. Afterwards play, pause and seekTo return early and
     * the position getters return -1, because mediaPlayer is null. The source list is emptied in
     * place.
     */
    public void release() {
        prepared = false;

        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Throwable ignored) {
            }
            mediaPlayer = null;
        }

        if (handler != null) {
            handler.removeCallbacks(progressUpdater);
            handler = null;
        }

        if (sources != null) {
            sources.clear();
        }
        currentIndex = 0;
    }

    /**
     * Returns MediaPlayer to the idle state so a new data source can be set; the sources and views
     * stay, and currentIndex goes back to 0.
     */
    public void reset() {
        if (mediaPlayer == null) return;

        prepared = false;
        mediaPlayer.reset();
        prepared = false;
        currentIndex = 0;
    }

    /**
     * Shows the controls at once only when animated is true; either way, overlay taps go to a
     * ResumeTapListener from now on.
     */
    public void enableControls(boolean animated) {
        controlsDisabled = false;
        if (animated) {
            showControls();
        }
        touchOverlay.setOnClickListener(new ResumeTapListener(this));
        touchOverlay.setClickable(true);
    }

    /**
     * Hides the bar and stops the overlay taking taps; toggleControls, showControls and
     * hideControls all return early while this holds.
     */
    public void disableControls() {
        controlsDisabled = true;
        controlsView.setVisibility(GONE);
        touchOverlay.setOnClickListener(null);
        touchOverlay.setClickable(false);
    }

    /**
     * Position in milliseconds, the same unit the seek bar uses once onPrepared sets its max to
     * the duration.
     */
    public void seekTo(@IntRange(from = 0, to = Integer.MAX_VALUE) int position) {
        if (mediaPlayer == null) return;

        mediaPlayer.seekTo(position);
    }

    /**
     * Channel volumes from 0 to 1; throws IllegalStateException before onPrepared or after
     * release.
     */
    public void setVolume2(
            @FloatRange(from = 0.0, to = 1.0) float left,
            @FloatRange(from = 0.0, to = 1.0) float right
    ) {
        if (mediaPlayer == null || !prepared)
            throw new IllegalStateException("You cannot use setVolume(float, float) until the player is prepared.");

        mediaPlayer.setVolume(left, right);
    }

    /**
     * Shows or hides the bar and the play button together, deciding by isControlsVisible.
     */
    public void toggleControls() {
        log("CONTROL DISABLE --------------: " + controlsDisabled);

        if (controlsDisabled) return;
        if (isControlsVisible()) {
            hideControls();
            hidePlayButton();
        } else {
            showControls();
            animatePlayButton(true);
        }
    }

    // ---Getters ---
    @CheckResult
    public boolean isControlsVisible() {
        // The controls count as visible when shown and past half opacity. A view caught mid-fade
        // is judged by which side of 0.5 its alpha is on.
        return !controlsDisabled && controlsView != null && controlsView.getVisibility() == VISIBLE
                && controlsView.getAlpha() > 0.5f;
    }

    @CheckResult
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @CheckResult
    public int getCurrentPosition() {
        // -1 marks a released player rather than a position.
        if (mediaPlayer == null) {
            return -1;
        }
        return mediaPlayer.getCurrentPosition();
    }

    @CheckResult
    public int getDuration() {
        if (mediaPlayer == null) {
            return -1;
        }
        return mediaPlayer.getDuration();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public boolean hasError() {
        return hasError;
    }

    public boolean showsControlsOnEnd() {
        return showControlsOnEnd;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    // --- Setters ---
    public void setHideControlsOnPlay(boolean hide) {
        this.hideControlsOnPlay = hide;
    }

    /**
     * Only stores the index; it takes effect at the next onCompletion or playCurrentSource.
     */
    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /**
     * Takes VISIBLE, INVISIBLE or GONE; it shows on screen only where the config let the button be
     * added.
     */
    public void setCloseButtonVisibility(int visibility) {
        if (closeButton != null) {
            closeButton.setVisibility(visibility);
        }
    }

    public void setScreenButtonVisibility(int visibility) {
        if (screenButton != null) {
            screenButton.setVisibility(visibility);
        }
    }

    public void setShowControlsOnEnd(boolean show) {
        showControlsOnEnd = show;
    }

    /**
     * Used only when autoPlay is on, by the next onPrepared.
     */
    public void setPendingSeek(@IntRange(from = 0, to = Integer.MAX_VALUE) int position) {
        pendingSeek = position;
    }

    /**
     * Icons that fail to load are ignored.
     */
    public void setPauseIconRes(@DrawableRes int iconRes) {
        Drawable d = AppCompatResources.getDrawable(getContext(), iconRes);
        if (d != null)
            setPauseIcon(d);
    }

    public void setPlayIconRes(@DrawableRes int iconRes) {
        Drawable d = AppCompatResources.getDrawable(getContext(), iconRes);
        if (d != null)
            setPlayIcon(d);
    }

    /**
     * Also clears any repeat count, so looping and counted repeats do not combine.
     */
    public void setLooping(boolean loop) {
        looping = loop;
        repeatCount = 0;
    }

    /**
     * A count of 0 means loop forever: repeatCount becomes -1 and looping true. A count of 3
     * stores 2 with looping false; onCompletion reloads at the end of the list twice (2 to 1, then
     * 1 to 0), and the third end completes, so the list plays three times.
     */
    public void setRepeatCount(@IntRange(from = 0, to = Integer.MAX_VALUE) int count) {
        repeatCount = count - 1;
        looping = count == 0;
    }

    public void setListener2(@NonNull VideoPlayerListener listener) {
        this.listener = listener;
    }

    public void setSizeListener(@NonNull SizeChangeListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    public void setThemeColor(@ColorInt int color) {
        this.themeColor = color;
        updateTextColors();
    }

    /**
     * Applied only while not playing, and dropped otherwise; play() and pause() set their own
     * resource icons regardless.
     */
    public void setPlayIcon(@NonNull Drawable drawable) {
        if (!isPlaying() && playButton != null) {
            playButton.setImageDrawable(drawable);
        }
    }

    /**
     * Applied only while playing.
     */
    public void setPauseIcon(@NonNull Drawable drawable) {
        if (isPlaying() && playButton != null) {
            playButton.setImageDrawable(drawable);
        }
    }

    public void setAutoPlay(boolean autoplay) {
        this.autoPlay = autoplay;
    }

    /**
     * A non-empty previous list means the player is already in use, so it is stopped and the new
     * list's first item loads at once. Otherwise loading waits in loadIfReady: on the first call
     * before the surface exists nothing loads until onSurfaceTextureAvailable.
     */
    public void setSourcesAndLoad(@NonNull List<Uri> sources) {
        boolean isChange = this.sources != null && !this.sources.isEmpty();
        if (isChange) {
            stopPlayback();
        }

        // Reset state
        this.sources = sources;
        currentIndex = 0;
        completed = false;

        log("CHECK SET SSOURCE : " + isChange);

        if (mediaPlayer != null) {
            if (isChange) {
                playCurrentSource();
            } else {
                loadIfReady();
            }
        }
    }

    /**
     * Swaps the list and resets the position without loading anything; the next reload or
     * completion uses the new list.
     */
    public void setSourcesSilently(@NonNull List<Uri> sources) {
        stopPlayback();
        this.sources = sources;
        currentIndex = 0;
        completed = false;
    }

    /**
     * Loads sources[currentIndex] from scratch. It zeroes the texts and the seek bar, keeps
     * controls disabled until onPrepared, resets MediaPlayer, tells the listener through
     * onPlayerReady and starts an async prepare. Any exception, including an index past the end,
     * goes to handleError.
     */
    private void playCurrentSource() {
        setControlsEnabled(false);
        positionText.setText(formatTime(0, false));
        durationText.setText(formatTime(0, false));

        if (seekBar != null) {
            seekBar.setProgress(0);
            seekBar.setEnabled(false);
        }

        // setDataSource is allowed only in the idle state, which reset restores.
        mediaPlayer.reset();

        if (listener != null) {
            listener.onPlayerReady(this);
        }

        log("CHECK SIZE: SOURCE " + sources.size() + " --- " + currentIndex);
        try {
            if (!sources.isEmpty()) {
                loadUri(sources.get(currentIndex));
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void loadUri(Uri uri) throws IOException {
        if (uri == null) return;

        if (uri.getScheme() != null && (uri.getScheme().equals("http") || uri.getScheme().equals("https"))) {
            log("Loading web URI: " + uri.toString());
            mediaPlayer.setDataSource(uri.toString());
        } else if (uri.getScheme() != null && uri.getScheme().equals("file") && uri.getPath().contains("/android_assets/")) {
            log("Loading assets URI 1: " + uri.toString());
            AssetFileDescriptor afd = getContext().getAssets().openFd(uri.toString().replace("file:///android_assets/", ""));
            try {
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                // MediaPlayer no longer needs the descriptor once setDataSource returns, so it is
                // closed here even when setDataSource fails.
                afd.close();
            }
        } else if (uri.getScheme() != null && uri.getScheme().equals("asset")) {
            log("Loading assets URI 2: " + uri.toString());
            AssetFileDescriptor afd = getContext().getAssets().openFd(uri.toString().replace("asset://", ""));
            try {
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                afd.close();
            }
        } else {
            log("Loading local URI: " + uri.toString());
            mediaPlayer.setDataSource(getContext(), uri);
        }

        // Preparation runs in the background, and onPrepared or onError follows.
        mediaPlayer.prepareAsync();
    }

    // --- MediaPlayer Callbacks ---

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        log("onBufferingUpdate(): %d", percent);
        if (listener != null) {
            listener.onStateChanged(percent);
        }

        if (seekBar != null) {
            // At 100 % the secondary bar is cleared rather than filled. Otherwise percent scales
            // the seek bar's max, which onPrepared set to the duration: with 30000 ms and 40 %,
            // 30000 * 40 / 100 = 12000.
            if (percent == MAX_PROGRESS) {
                seekBar.setSecondaryProgress(0);
            } else {
                int secondProgress = seekBar.getMax() * percent / 100;
                seekBar.setSecondaryProgress(secondProgress);
            }
        }
        // Buffering progress counts as recovery, so an earlier error flag is dropped.
        hasError = false;
    }

    @Override
    public void onClick(View view) {
        // Only the screen button is wired to this method; it reports through the listener's
        // onRelease.
        if (view.getId() == R.id.video_player_control_screen && listener != null) {
            listener.onRelease(this);
        }
    }

    /**
     * Runs when a source ends. The first block covers the last item when no loop or repeat is
     * left: it shows the play icon and, if configured, the controls. Then currentIndex advances.
     * With 3 sources, finishing index 0 moves to 1 and loads it; finishing index 2 wraps to 0 and
     * either reloads the list (looping, or a repeat left, which it spends) or marks the run
     * completed.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        log("onCompletion(): " + currentIndex);
        if (listener != null) {
            listener.onProgress(this, currentIndex);
        }
        positionText.setText(formatTime(0, false));
        if (currentIndex >= sources.size() - 1 && (!looping && repeatCount <= 0)) {
            if (playButton != null) {
                playButton.setImageResource(R.drawable.ic_play);
                playButton.animate().cancel();
                playButton.setAlpha(0f);
                playButton.setVisibility(VISIBLE);
                playButton.animate().alpha(1f).setDuration(ANIMATION_DURATION_MS).setListener(new ShowViewOnAnimEnd(this));
            }

            if (showsControlsOnEnd()) {
                showControls();
            }
            completed = true;
        }

        log("CHECK ONCOMPLETE CONDITION: " + (currentIndex <= sources.size() - 1) + " === " + currentIndex + " --- " + (sources.size() - 1));

        currentIndex += 1;

        if (currentIndex <= sources.size() - 1) {
            completed = false;
            // The finished source is stopped before the next one is reset and loaded.
            stopPlayback();
            playCurrentSource();
        } else {
            currentIndex = 0;

            if (looping) {
                stop();
            } else if (repeatCount > 0) {
                repeatCount -= 1;
                stop();
            } else {
                completed = true;
                // The last pass is over: onPlay is the listener's end-of-advert call
                // (FullscreenVideoController ends the advert there); onPause would replay it.
                if (listener != null) {
                    listener.onPlay(this);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clear references
        release();

        sources = null;
        seekBar = null;
        positionText = null;
        durationText = null;
        playButton = null;
        controlsView = null;
        touchOverlay = null;

        if (handler != null) {
            handler.removeCallbacks(progressUpdater);
            handler = null;
        }
    }

    /**
     * Builds the message from the what and extra codes. It adds a label for MEDIA_ERROR_UNKNOWN or
     * MEDIA_ERROR_SERVER_DIED when what matches, then one for the extra code, or "Unknown error"
     * for any other extra; each label is joined via MiscUtil.concatPair.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        String msg = "Preparation/playback error (" + what + ", " + extra + ") - ";
        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            msg = MiscUtil.concatPair(msg, "MEDIA_ERROR_UNKNOWN: ");
        } else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            msg = MiscUtil.concatPair(msg, "MEDIA_ERROR_SERVER_DIED: ");
        }
        if (extra == MediaPlayer.MEDIA_ERROR_IO) {
            msg = MiscUtil.concatPair(msg, "I/O error");
        } else if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
            msg = MiscUtil.concatPair(msg, "Malformed");
        } else if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
            msg = MiscUtil.concatPair(msg, "Unsupported");
        } else if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
            msg = MiscUtil.concatPair(msg, "Timed out");
        } else if (extra == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
            msg = MiscUtil.concatPair(msg, "Not valid for progressive playback");
        } else {
            msg = MiscUtil.concatPair(msg, "Unknown error");
        }

        log("VideoPlayer - onError Message: " + msg);

        handleError(new Exception(msg));
        // Playback stops after reporting the error; a tap on the play button reloads the list
        // (replay), so a source that keeps failing is not loaded again and again.
        stopPlayback();
        // Returning true marks the error handled, so MediaPlayer does not follow up with
        // onCompletion.
        return true;
    }

    /**
     * Marks the player prepared and notifies the listener through onSeek. It sets the seek bar's
     * range to the duration in milliseconds, so progress equals the playback position.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        log("ON PREPARED +++++++++++++++++++++++++++:  " + autoPlay);
        prepared = true;

        if (listener != null) listener.onSeek(this);
        positionText.setText(formatTime(0, false));
        durationText.setText(formatTime(mp.getDuration(), false));
        seekBar.setProgress(0);
        seekBar.setMax(mp.getDuration());
        setControlsEnabled(true);

        // With autoPlay the bar is hidden and playback starts, then a pending seek above 0 is
        // applied once and cleared. Without it the player is started and paused at once, ending
        // paused with a full-opacity play icon.
        if (autoPlay) {
            if (!controlsDisabled && hideControlsOnPlay) hideControls();
            play();
            if (pendingSeek > 0) {
                seekTo(pendingSeek);
                pendingSeek = -1;
            }
        } else {
            mediaPlayer.start();
            mediaPlayer.pause();
            if (playButton != null) {
                playButton.setImageResource(R.drawable.ic_play);
                playButton.animate().cancel();
                playButton.setAlpha(1f);
                playButton.setVisibility(VISIBLE);
            }
        }

        hasError = false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek; setProgress calls from code arrive with fromUser false and
        // are ignored.
        if (fromUser) seekTo(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pauses MediaPlayer directly rather than through pause(), so the drag causes no listener
        // call, icon change or removal of progress updates.
        wasPlayingBeforeSeek = isPlaying();
        if (wasPlayingBeforeSeek) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Resumes directly for the same reason; the progress runnable posted by play() was never
        // removed.
        if (wasPlayingBeforeSeek) {
            mediaPlayer.start();
        }
    }

    /**
     * Fits the video inside the view while keeping its aspect ratio: the transform scales the
     * full-view texture down to the fitted size and centres it. For a 1080x1920 view and 1920x1080
     * video the proportion is 0.5625, and 1080 * 0.5625 = 607 is under 1920, so the video is
     * 1080x607, shifted 656 down, with scale (1, 607/1920).
     */
    private void adjustVideoTransform(int viewWidth, int viewHeight, int videoWidth, int videoHeight) {
        double videoProportion = (double) videoHeight / (double) videoWidth;
        int newWidth, newHeight;

        // If the view is taller than the height fitted to its width, the video fills the width;
        // otherwise it fills the height and is centred across.
        if (viewHeight > (int) (viewWidth * videoProportion)) {
            newWidth = viewWidth;
            newHeight = (int) (viewWidth * videoProportion);
        } else {
            newWidth = (int) (viewHeight / videoProportion);
            newHeight = viewHeight;
        }

        int offsetX = (viewWidth - newWidth) / 2;
        int offsetY = (viewHeight - newHeight) / 2;

        Matrix m = new Matrix();
        textureView.getTransform(m);
        // setScale replaces the whole matrix, including anything copied by getTransform, and the
        // translation applies after the scale, so the offsets are in view pixels.
        m.setScale((float) newWidth / viewWidth, (float) newHeight / viewHeight);
        m.postTranslate(offsetX, offsetY);
        textureView.setTransform(m);
    }

    /**
     * Stores the size, wraps the texture in a Surface, and resets MediaPlayer and prepared so
     * loadIfReady loads the first source onto the new surface. Exceptions here are only logged.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        log("Surface texture available: " + width + "x" + height + " --- mIsPrepared: " + prepared);
        surfaceWidth = width;
        surfaceHeight = height;
        surfaceReady = true;
        surface = new Surface(surfaceTexture);

        try {
            mediaPlayer.reset();
            prepared = false;
            loadIfReady();
        } catch (Exception e) {
            String message = "Lỗi khi khởi tạo surface texture: " + e;
            log(message);
        }
    }

    /**
     * Drops readiness and the Surface wrapper; no load can start until a new texture arrives.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        surfaceReady = false;
        if (surface != null) {
            surface.release();
        }
        surface = null;
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    /**
     * Refits the current video to the new view size.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        log("Surface texture size changed: " + width + "x" + height);
        surfaceWidth = width;
        surfaceHeight = height;

        adjustVideoTransform(surfaceWidth, surfaceHeight, mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    /**
     * Refits using the last texture size, which stays 0x0 until a surface has been reported.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        log("Video size changed: " + width + "x" + height);
        adjustVideoTransform(surfaceWidth, surfaceHeight, width, height);
    }

    /**
     * Zeroes the time texts, switches the play icon to refresh when the failing source is the last
     * one, and passes the error and currentIndex to the listener. Without a listener it rethrows
     * as a RuntimeException, which leaves loadIfReady, playCurrentSource or onError, whichever
     * called.
     */
    private void handleError(Exception e) {
        hasError = true;

        positionText.setText(formatTime(0, false));
        durationText.setText(formatTime(0, false));

        // hasError stays set only when the failing source is the last one, which shows the refresh
        // icon. For an earlier source the flag is cleared, so replay does not restart the
        // list.
        if (currentIndex >= sources.size() - 1) {
            if (playButton != null) {
                playButton.setImageResource(R.drawable.ic_refresh);
            }
        } else {
            hasError = false;
        }

        if (listener != null) {
            listener.onError(this, currentIndex, e);
        } else {
            throw new RuntimeException(e);
        }
    }

    /**
     * Formats milliseconds as mm:ss, using the seconds left after whole minutes, and does not wrap
     * minutes at 60. 125000 ms gives 02:05, 3725000 ms gives 62:05, and negative true adds a
     * leading "-".
     */
    String formatTime(long millis, boolean negative) {
        return String.format(
                Locale.getDefault(),
                "%s%02d:%02d",
                negative ? "-" : "",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    /**
     * Enables or disables the seek bar, play button and overlay together, dimming the button to 40
     * % alpha when disabled; it returns early once the views are cleared on detach.
     */
    private void setControlsEnabled(boolean enabled) {
        if (seekBar == null) return;
        seekBar.setEnabled(enabled);
        if (playButton != null) {
            playButton.setEnabled(enabled);
            playButton.setAlpha(enabled ? 1f : 0.4f);
        }
        touchOverlay.setEnabled(enabled);
    }

    /**
     * Shared runnable: play() posts it, and pause, stopPlayback and release remove it. As a field
     * initializer it is assigned right after the superclass constructor, before init runs.
     */
    private final Runnable progressUpdater = new ProgressUpdater(VideoPlayer.this);

    // Logging hook; does nothing.
    private static void log(String message, Object... args) {
    }

    /**
     * From API 21 the thumb, progress and secondary progress take the tint list directly. Below
     * that, the progress and thumb drawables are wrapped with DrawableCompat, tinted and set back.
     */
    private static void tintSeekBar(@NonNull SeekBar seekBar, @ColorInt int color) {
        final ColorStateList color2 = ColorStateList.valueOf(color);
        if (Build.VERSION.SDK_INT >= 21) {
            seekBar.setThumbTintList(color2);
            seekBar.setProgressTintList(color2);
            seekBar.setSecondaryProgressTintList(color2);
        } else {
            Drawable progressDrawable = DrawableCompat.wrap(seekBar.getProgressDrawable());
            seekBar.setProgressDrawable(progressDrawable);
            DrawableCompat.setTintList(progressDrawable, color2);
            Drawable thumbDrawable = DrawableCompat.wrap(seekBar.getThumb());
            DrawableCompat.setTintList(thumbDrawable, color2);
            seekBar.setThumb(thumbDrawable);
        }
    }

    /**
     * mutate keeps the tint from spreading to other drawables that share the same resource state.
     */
    private Drawable tintDrawable(@NonNull Drawable drawable, @ColorInt int color) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrappedDrawable, color);
        return wrappedDrawable;
    }

    /**
     * Recolours the ripple to the given color at 30 % of its alpha, and only when the view's
     * background already is a RippleDrawable on API 21 or later.
     */
    private void tintRipple(@NonNull View v, @ColorInt int color) {
        if (Build.VERSION.SDK_INT >= 21 && v.getBackground() instanceof RippleDrawable) {
            final RippleDrawable ripple = (RippleDrawable) v.getBackground();
            ripple.setColor(ColorStateList.valueOf(withAlpha(color, 0.3f)));
        }
    }

    /**
     * Scales the color's own alpha by the factor: opaque white with 0.3 gives round(255 * 0.3) =
     * 77.
     */
    private int withAlpha(int color, float alpha) {
        return Color.argb(
                Math.round(Color.alpha(color) * alpha),
                Color.red(color),
                Color.green(color),
                Color.blue(color)
        );
    }

    /**
     * Callback that takes a position and a duration; setSizeListener stores one in sizeListener.
     */
    public interface SizeChangeListener {
        void onProgress(int position, int duration);
    }
}
