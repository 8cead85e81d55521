/*
 * Landscape full-screen screen that downloads a built-in list of image URLs one at a time and then
 * cycles them as a slideshow, with video playback helpers alongside. onCreate sizes the memory
 * cache and calls loadImages, which starts a BitmapLoadTask for the first URL. Each finished task
 * calls onBitmapLoaded, which shows the bitmap and chains a task for the next index until the list
 * ends, when playImageSequence starts the looping animation. Each download is kept in imageCache
 * and saved as a PNG in IMAGE_DIR, so the slideshow can fall back to disk. currentIndex and
 * imageView are shared with FrameAnimationListener, which moves the slideshow on.
 */
package com.peltafen.module.advert;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.collection.LruCache;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.SdkLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.BitmapDecoder;
import unnamed.DialogHelper;
import unnamed.LogUtils;
import unnamed.R;

public class AdvertisementActivity extends BaseActivity implements View.OnClickListener, BitmapCallback {

    /**
     * Saved images are named by the last path segment of their URL, so two URLs ending in the same
     * name write to one file.
     */
    public static final String IMAGE_DIR = Environment.getExternalStorageDirectory().toString() + "/driver_images";

    /**
     * While loading, this is the index of the URL being fetched; during the slideshow,
     * FrameAnimationListener moves it through the shown frames.
     */
    int currentIndex;

    ImageView imageView;

    private List<String> imageUrls;

    private VideoView videoView;

    private AsyncTask loadTask;

    private LruCache<String, Bitmap> imageCache;

    /**
     * Runs only while the image view is visible. For each URL it prefers the cached bitmap and
     * otherwise decodes the saved file, so a URL ending in /b.jpg reads IMAGE_DIR/b.jpg. A failed
     * decode adds null, which leaves the view blank for that frame. The list keeps the order of
     * imageUrls, so currentIndex indexes both.
     */
    private void playImageSequence() {
        if (imageView.getVisibility() != View.VISIBLE) {
            return;
        }
        // Loading left this at the last index, so the slideshow restarts from frame 0.
        currentIndex = 0;
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        Bitmap bitmap;
        for (String imageUrl : imageUrls) {
            bitmap = getCachedBitmap(imageUrl);
            if (bitmap == null) {
                String[] paths = imageUrl.split("/");
                String filename = paths[paths.length - 1];
                bitmap = BitmapFactory.decodeFile(IMAGE_DIR + "/" + filename);
            }
            bitmaps.add(bitmap);
        }
        // The listener restarts this same animation at each end to show the next frame; fill-after
        // keeps the end state between restarts.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.image_animation);
        animation.setAnimationListener(new FrameAnimationListener(this, bitmaps));
        animation.setFillAfter(true);
        animation.reset();
        imageView.setImageBitmap(bitmaps.get(currentIndex));
        imageView.clearAnimation();
        imageView.startAnimation(animation);
    }

    private static final int PERMISSION_REQUEST_CODE = 1;
    private static String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Alternative slideshow: every file in IMAGE_DIR becomes a 4000 ms frame of a looping drawable
     * set as the view background; setBackground needs API 16, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showFrameAnimation() {
        File directory = new File(IMAGE_DIR);
        File[] files = directory.listFiles();
        Bitmap bitmap;
        BitmapDrawable bitmapDrawable;
        AnimationDrawable animationDrawable = new AnimationDrawable();
        for (File file : files) {
            bitmap = BitmapDecoder.decodeFile(file.getAbsolutePath());
            bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
            animationDrawable.addFrame(bitmapDrawable, 4000);
        }
        animationDrawable.setOneShot(false);
        imageView.setBackground(animationDrawable);
        animationDrawable.start();
    }

    /**
     * Clears the image animation before hiding the image view, then plays a fixed local video path
     * in the video view.
     */
    private void switchToVideo(String path) {
        imageView.clearAnimation();
        imageView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        startVideo("/storage/emulated/0/DCIM/Camera/20160727_105626.mp4");
    }

    /**
     * Logs and returns if the file is missing; otherwise stops any current playback before
     * switching path and loops the clip once it is prepared.
     */
    private void startVideo(String path) {
        File file = new File(path);
        if (!file.exists()) {
            LogUtils.logDebug("No video file");
            return;
        }
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        videoView.setVideoPath(path);
        videoView.setOnPreparedListener(new VideoLoopListener(this));
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        videoView.requestFocus();
        videoView.start();
    }

    /**
     * Returns null when the URL is not cached; called on both the UI thread and the load task's
     * background thread.
     */
    public Bitmap getCachedBitmap(String url) {
        return imageCache.get(url);
    }

    @Override
    public void onBackPressed() {
        // Video and animation are stopped before the base class handles back.
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        imageView.clearAnimation();
        backPressedOnce = true;
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.Advertisement_back) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.advertisement_activity);
        // Heap limit in KB, an eighth of it for the cache: a 256 MB limit is 262144 KB, giving a
        // 32768 KB cache, which matches BitmapCache counting entries in KB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        imageCache = new BitmapCache(this, cacheSize);
        videoView = (VideoView) findViewById(R.id.Advertisement_video);
        imageView = (ImageView) findViewById(R.id.Advertisement_image);
        imageView.setVisibility(View.VISIBLE);
        findViewById(R.id.Advertisement_back).setOnClickListener(this);
        loadImages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling with interrupt stops a download that is still running.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    /**
     * Asks for read and write together whenever either check fails; the request returns at once
     * without waiting for the user's answer.
     */
    public void requestStoragePermissions(final Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS,
                    PERMISSION_REQUEST_CODE
            );
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS,
                    PERMISSION_REQUEST_CODE
            );
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // Cleared first, so onDestroy has no finished task to cancel.
        loadTask = null;
        imageView.setImageBitmap(bitmap);
        // With 8 URLs, indices 1 to 7 are fetched in turn, and once index 7 has arrived the
        // slideshow starts. A null bitmap from a failed download is shown as blank and does not
        // stop the chain.
        if (currentIndex < imageUrls.size() - 1) {
            currentIndex++;
            // Chained loads use the constructor without a progress dialog.
            loadTask = new BitmapLoadTask(this).execute(imageUrls.get(currentIndex));
        } else {
            playImageSequence();
        }
    }

    /**
     * Writes the bitmap as a PNG named after the URL's last segment and returns the path, or null
     * if creating or writing the file throws. On Android 6 and up it first asks for storage
     * permission without waiting for the answer. The folder and file are created only while
     * external storage is mounted.
     */
    private String saveBitmap(String url, Bitmap bitmap) {
        if (SdkLevel.isAtLeastMarshmallow()) {
            requestStoragePermissions(this);
        }
        final String[] paths = url.split("/");
        String filename = paths[paths.length - 1];
        File dir = new File(IMAGE_DIR);
        if (AppUtils.isExternalStorageMounted() && !dir.exists()) {
            dir.mkdir();
        }
        String path = IMAGE_DIR + "/" + filename;
        File file = new File(path);
        if (!file.exists() && AppUtils.isExternalStorageMounted()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                return null;
            }
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            return path;
        } catch (IOException e) {
            // No file saved.
            return null;
        }
    }

    /**
     * An existing entry for the URL is kept rather than replaced.
     */
    public void cacheBitmap(String url, Bitmap bitmap) {
        if (getCachedBitmap(url) == null) {
            imageCache.put(url, bitmap);
        }
    }

    /**
     * Stops and hides any video, fills imageUrls from the built-in list and fetches the first
     * image with a progress dialog; onBitmapLoaded chains the rest.
     */
    private void loadImages(List<String> imageUrls) {
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        videoView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        String[] urls = {"http://www.w3schools.com/css/trolltunga.jpg",
                "http://mediafiles.allaboutsymbian.com/808/zeiss/g.jpg",
                "http://mediafiles.allaboutsymbian.com/808/zeiss/l.jpg",
                "http://mediafiles.allaboutsymbian.com/808/zeiss/m.jpg",
                "http://mediafiles.allaboutsymbian.com/808/zeiss/a.jpg",
                "http://mediafiles.allaboutsymbian.com/808/zeiss/b.jpg",
                "http://mediafiles.allaboutsymbian.com/808/zeiss/c.jpg",
                "http://mediafiles.allaboutsymbian.com/808/zeiss/h.jpg"};
        this.imageUrls = new ArrayList<String>();
        for (String url : urls) {
            this.imageUrls.add(url);
        }
        loadTask = new BitmapLoadTask(this, true,
                this).execute(this.imageUrls.get(0));
    }

    /**
     * Inner task so it can use the activity's cache and disk helpers; it fetches one URL per run
     * and hands the result to the callback on the UI thread.
     */
    class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

        private BitmapCallback callback;

        private boolean showLoading;

        private BaseActivity activity;

        public BitmapLoadTask(BitmapCallback callback) {
            this.callback = callback;
            this.showLoading = false;
            this.activity = null;
        }

        public BitmapLoadTask(BitmapCallback callback, boolean showLoading,
                              BaseActivity activity) {
            this.callback = callback;
            this.showLoading = showLoading;
            this.activity = activity;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            final String url = params[0];
            Bitmap bitmap;
            // A cache hit skips both the download and the disk write.
            if (getCachedBitmap(url) == null) {
                bitmap = downloadBitmap(url);
                // A failed download yields no bitmap to cache or store
                if (bitmap != null) {
                    cacheBitmap(url, bitmap);
                    saveBitmap(url, bitmap);
                }
            } else {
                bitmap = getCachedBitmap(url);
            }
            return bitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showLoading) {
                DialogHelper.showProgress(activity, null);
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // The dialog from onPreExecute is closed before the callback may start the next task.
            if (showLoading) {
                dismissAllDialogs();
            }
            callback.onBitmapLoaded(result);
        }

        /**
         * Returns null on any IOException, including a failed connection; the stream is closed
         * even when decoding throws.
         */
        private Bitmap downloadBitmap(String url) {
            Bitmap bitmap = null;
            try {
                URL imageUrl = new URL(url);
                InputStream inputStream = imageUrl.openConnection().getInputStream();
                try {
                    bitmap = BitmapDecoder.decodeStream(inputStream);
                } finally {
                    inputStream.close();
                }
            } catch (IOException e) {
                // No bitmap loaded.
            }
            return bitmap;
        }
    }
}
