/*
 * Base screen that the app's activities extend, gathering shared setup and helpers. onCreate
 * configures audio stream, keyboard mode, saved language, a screen-size class, status bar colour,
 * orientation and font scale, and records music volume and device memory. Two dialog registries
 * coexist: dialogsById holds BaseDialog objects keyed by their instance count, and dialogs holds
 * BaseDialogFragment objects keyed by tag, where the entry at the highest index is treated as the
 * top one. Fragments are swapped into the container id a subclass returns from getContainerId,
 * with currentFragment tracking the last one shown and receiving the map once it loads. A lazily
 * created extras map carries loose values between callers and is cleared when back press exits.
 */
package com.peltafen.base.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.BoolRes;
import androidx.annotation.IdRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.peltafen.application.Application;
import com.peltafen.base.map.GoogleUpdateDialog;
import com.peltafen.base.map.MapController;
import com.google.android.gms.maps.GoogleMap;

import java.util.List;
import java.util.Locale;

import unnamed.DialogHelper;
import unnamed.AppLog;
import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.BaseDialog;
import unnamed.BaseDialogFragment;
import unnamed.DialogArrayMap;
import unnamed.KeepScreenMode;
import unnamed.LanguageLocale;
import unnamed.LocationAlertDialog;
import unnamed.LogUtils;
import unnamed.MiscUtil;
import unnamed.R;
import unnamed.ThemeUtils;
import unnamed.Toaster;
import unnamed.UiUtils;
import unnamed.VehicleType;

/**
 * Implements EventCallback with an empty onEvent2 and MapController.MapListener by caching the
 * delivered map; subclasses override getContainerId, getPresenter and onInitViews to plug in their
 * own content.
 */
@SuppressLint("InlinedApi")
public abstract class BaseActivity extends AppCompatActivity implements EventCallback, MapController.MapListener {

    /**
     * Buckets filled by detectScreenSize from the physical diagonal: under 5 inches SMALL, 5 up to
     * 6.5 MIDDLE, 6.5 up to 7 LARGE, 7 and above WIDE.
     */
    public enum ScreenSize {
        SMALL,
        MIDDLE,
        LARGE,
        WIDE
    }

    public static final String TRANSFER_ACTIVITY_KEY = "TRANSFER_ACTIVITY";
    /** Language tiếng việt. Theo chuẩn ISO 639-1 */
    public static final String LANGUAGE_VI = "vi";
    /**
     * Null until onMapLoaded supplies the map; hasGoogleMap and getMap read it.
     */
    protected GoogleMap googleMap;
    /**
     * Set once in onCreate; before that it is null, so isLargeScreen returns false.
     */
    private ScreenSize screenSize;
    /**
     * True from onStop until the next onResume; scheduleWakeApp only sets an alarm while it is
     * true.
     */
    private boolean mStopped = false;
    /**
     * Armed by the first back press and reset after the DELAY_EXIT_APP integer resource in
     * milliseconds; a second press while armed leaves the screen.
     */
    protected boolean backPressedOnce = false;
    /**
     * Derived from the saved rotation preference in applyOrientation, not from the current device
     * orientation.
     */
    protected boolean landscape = false;
    public int streamVolume = 0;
    /**
     * Stays -1 until onCreate fills it, and becomes 0 when no ActivityManager is available;
     * isLowMemory ignores both.
     */
    public long totalMemoryMb = -1;
    /**
     * The fragment last passed to showFragmentInContainer; removeFragment and
     * removeCurrentFragment leave this reference in place.
     */
    protected BaseFragment currentFragment;
    protected Application application;
    /**
     * Created on first use in showDialogWithListener, which dismisses and clears the registered
     * dialogs before adding the new one.
     */
    protected SparseArray<BaseDialog> dialogsById;
    /**
     * Set back to null whenever it empties, so each show path recreates it; getLastFragmentDialog
     * and dismissTopDialog act on the entry at the highest index.
     */
    protected DialogArrayMap<String, BaseDialogFragment> dialogs;
    public ArrayMap<String, Object> extras;
    /**
     * When set, it receives every back press and the double-press exit logic is skipped.
     */
    protected BackPressHandler backPressHandler;

    /**
     * Converts pixels to inches per axis with the axis dpi, then takes the diagonal by Pythagoras.
     * Example: 1080 by 1920 pixels at 400 dpi gives 2.7 and 4.8 inches, a diagonal of about 5.51,
     * so MIDDLE.
     */
    private void detectScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = getWindowManager();
        wm.getDefaultDisplay().getMetrics(metrics);

        float widthInches = metrics.widthPixels / metrics.xdpi;
        float heightInches = metrics.heightPixels / metrics.ydpi;
        double diagonalInches = Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));
        if (diagonalInches >= 7) {
            screenSize = ScreenSize.WIDE;
        } else if (diagonalInches >= 6.5) {
            screenSize = ScreenSize.LARGE;
        } else if (diagonalInches >= 5) {
            screenSize = ScreenSize.MIDDLE;
        } else {
            screenSize = ScreenSize.SMALL;
        }
    }

    /**
     * API 19 and up check the overall location setting, older versions only GPS; when it is off
     * the default location prompt is shown and false tells the caller to stop.
     */
    public boolean ensureLocationEnabled() {
        boolean locationEnabled =
                SdkLevel.isApi19OrHigher()
                        ? UiUtils.isLocationEnabled(getApplicationContext())
                        : UiUtils.isGpsEnabled(getApplicationContext());
        if (!locationEnabled) {
            LocationAlertDialog locationAlertDialog = new LocationAlertDialog(this);
            locationAlertDialog.showDefault();
        }
        return locationEnabled;
    }

    /**
     * Counts a connecting network as available; shows nothing, unlike ensureNetworkConnected and
     * isNetworkConnected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public boolean hasGoogleMap() {
        return googleMap != null;
    }

    public boolean isLandscape() {
        return landscape;
    }

    /**
     * Same test as isNetworkAvailable but also shows the confirm_not_network toast on failure.
     */
    public boolean ensureNetworkConnected() {
        if (!isNetworkAvailable()) {
            Toaster.show(this, R.string.confirm_not_network);
            return false;
        }
        return true;
    }

    public boolean isStopped() {
        return mStopped;
    }

    /**
     * True for LARGE and WIDE, meaning a diagonal of 6.5 inches or more.
     */
    public boolean isLargeScreen() {
        return screenSize == ScreenSize.WIDE || screenSize == ScreenSize.LARGE;
    }

    /**
     * Checks Google services through GoogleUpdateDialog; when they are unavailable its default
     * prompt is shown and false is returned.
     */
    public boolean ensureGpsEnabled() {
        GoogleUpdateDialog gUpdate = new GoogleUpdateDialog(this);
        if (!gUpdate.isGoogleServiceAvailable()) {
            gUpdate.showDefault();
            return false;
        }
        return true;
    }

    /**
     * Visible means the current fragment exists and its viewCreated flag is set.
     */
    public boolean isFragmentVisible() {
        return currentFragment != null && currentFragment.viewCreated;
    }

    public void removeCurrentFragment() {
        removeFragment(currentFragment);
    }

    /**
     * Relaunches the package's launch intent in a fresh task with the old one cleared; finish and
     * a zero transition run first so the current screen closes without animation.
     */
    public void restartApp() {
        Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(
                getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        overridePendingTransition(0, 0);
        startActivity(mStartActivity);
    }

    /**
     * Subclasses return the id of the view that hosts fragments and frame content; the base
     * returns 0.
     */
    public int getContainerId() {
        return 0;
    }

    /**
     * Rotations 90 and 270 lock landscape; 0, 180 and any other stored value lock portrait.
     */
    public void applyOrientation() {
        int rotation = AppPreferences.getScreenRotation();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            landscape = true;
        } else {
            landscape = false;
        }

        if (landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Only acts when the screen is not interactive: a wake lock with ACQUIRE_CAUSES_WAKEUP is
     * taken and released at once to light the display, then window flags let this screen show over
     * the lock screen and keep it on. A null PowerManager or WakeLock returns before any window
     * flag is set.
     */
    @SuppressLint({ "NewApi", "Wakelock" })
    public void wakeScreen() {
        boolean isScreenOn = false;
        try {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            if (powerManager == null) {
                LogUtils.logDebug("Không hỗ trợ dịch vụ: POWER_SERVICE. turnOnScreen PowerManager = null");
                return;
            }
            // Check if the screen is already on
            isScreenOn = SdkLevel.isApi20OrHigher() ? powerManager.isInteractive() : powerManager.isScreenOn();
            if (!isScreenOn) {
                // Tạo một WakeLock và bật màn hình lên
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                                "MyApp::MyWakelockTag");
                if (wakeLock == null) {
                    LogUtils.logDebug("Không khởi tạo được PowerManager.WakeLock");
                    return;
                }
                wakeLock.acquire();
                wakeLock.release();
            }
        } catch (Exception ex) {
            LogUtils.logException("", ex);
        }

        // Also reached after a caught exception, where isScreenOn keeps false if the check itself
        // failed, so the window flags still get applied.
        if (!isScreenOn) {
            // Tắt màn hình lock từ KeyguardManager
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    public void setupTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Colour comes from the theme attribute primary_color, falling back to the
            // primary_color colour resource.
            getWindow().setStatusBarColor(ThemeUtils.resolveColor(this, R.attr.primary_color, R.color.primary_color));
        }
    }

    /**
     * Hands the message to the application environment's onResult; dropped when no environment is
     * set.
     */
    public void forwardToApp(Object message) {
        if (application.getEnv() != null) {
            application.getEnv().onResult(message);
        }
    }

    /**
     * Replaces every child of the container with the given view at full size; does nothing if the
     * container id matches no view.
     */
    public void addFrameContent(View v) {
        FrameLayout root = (FrameLayout) findViewById(getContainerId());
        if (root == null) {
            return;
        }
        root.removeAllViews();
        root.addView(v, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Takes the system font scale setting, falling back to the current one, and rescales text
     * density. Example: fontScale 1.15 with density 2.0 gives scaledDensity 2.3.
     */
    public void applyFontScale() {
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = Settings.System.getFloat(getContentResolver(), Settings.System.FONT_SCALE,
                getBaseContext().getResources().getConfiguration().fontScale);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

    /**
     * Switches the resources to Vietnamese without saving it; onCreate applies the saved language.
     */
    public void setLocaleVietnamese() {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(LANGUAGE_VI);
        res.updateConfiguration(conf, dm);
    }

    /**
     * Registers the dialog under its own tag and shows it without dismissing the current top,
     * unlike showDialogAndGetTag; a repeated tag replaces the earlier map entry.
     */
    public void showDialog(@NonNull BaseDialogFragment dialog) {
        if (isFinishing()) {
            LogUtils.logDebug("showDialog: Activity is Finishing..................");
            return;
        }
        try {
            if (dialogs == null) {
                dialogs = new DialogArrayMap<>(1);
            }
            dialogs.put(dialog.getDialogTag(), dialog);
            dialog.show2(getSupportFragmentManager());
        } catch (Exception ex) {
            LogUtils.logException("showDialogFragment Lỗi chưa tạo xong activity", ex);
        }
    }

    public int dimenToPixels(int dimenId) {
        // getDimension already returns pixels as a float; the cast truncates, so 10.7 becomes 10.
        return (int) getResources().getDimension(dimenId);
    }

    public void setSoftInputAdjust() {
        // Keeps the keyboard hidden when the screen opens and pans the window instead of resizing
        // it when the keyboard appears.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    public boolean getBooleanRes(@BoolRes int resId) {
        return getResources().getBoolean(resId);
    }

    public void setStreamVolume(int value) {
        streamVolume = value;
    }

    /** Closes the waiting dialog that DialogHelper.showProgress opened. */
    public void hideProgress() {
        DialogHelper.dismiss(this);
    }

    /**
     * Skipped when nothing is registered or the activity is finishing; if one dismiss throws, the
     * rest and the clear are skipped and only logged.
     */
    public void dismissAllDialogs() {
        if (AppUtils.isEmptySparseArray(dialogsById)) {
            return;
        }
        if (isFinishing()) {
            LogUtils.logDebug("dismissDialog: Activity is Finishing..................");
            return;
        }
        try {
            for (int i = 0; i < dialogsById.size(); i++) {
                BaseDialog dialog = dialogsById.valueAt(i);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            dialogsById.clear();
        } catch (Exception ex) {
            LogUtils.logException("dismissDialog Lỗi chưa tạo xong activity", ex);
        }
    }

    /**
     * SparseArray keeps keys sorted ascending, so this returns the dialog with the largest
     * instance count, or null when none is registered.
     */
    public BaseDialog getTopDialog() {
        if (!AppUtils.isEmptySparseArray(dialogsById)) {
            return dialogsById.valueAt(dialogsById.size() - 1);
        }
        return null;
    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Falls back to TAXI while the application reference is unset, for example before onCreate.
     */
    public VehicleType getServiceType() {
        if (application != null) {
            return application.getAppType();
        }
        return VehicleType.TAXI;
    }

    /**
     * Returns 1 if the package's own info cannot be read.
     */
    public int getVersionCode() {
        int versionCode = 1;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logDebug(e.getMessage());
        }
        return versionCode;
    }

    /**
     * Null when the map is absent or empty, otherwise the entry at the highest index.
     */
    public BaseDialogFragment getLastFragmentDialog() {
        SimpleArrayMap<String, BaseDialogFragment> results = dialogs;
        return results != null && results.size() != 0 ? results.valueAt(results.size() - 1) : null;
    }

    /**
     * Double press to exit: the first press shows exit_app_alert and arms backPressedOnce; a
     * second press before the delay ends clears extras and runs the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (backPressHandler != null) {
            backPressHandler.onBackPressed();
        } else if (!backPressedOnce) {
            Toaster.show(this, R.string.exit_app_alert);
            backPressedOnce = true;
            // The no-argument Handler binds to the calling thread's looper, here the main thread,
            // so the reset runs there.
            new Handler().postDelayed(() -> backPressedOnce = false, getIntegerRes(R.integer.DELAY_EXIT_APP));
        } else {
            clearExtras();
            super.onBackPressed();
        }
    }

    /** Hook run once the screen's views are found, before the screen is set up. */
    protected void onInitViews() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be cast first, since later helpers such as getServiceType and forwardToApp read
        // this field.
        application = (Application) getApplication();

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setSoftInputAdjust();
        // Re-saves the stored locale and applies it to resources without a restart.
        setLanguageNoRestart(AppPreferences.getLocale());

        // Must run before isLargeScreen gives a meaningful answer.
        detectScreenSize();

        setupTransparentStatusBar();
        applyOrientation();

        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            setStreamVolume(audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        }

        applyFontScale();

        // Cached once so isLowMemory does not query ActivityManager again.
        totalMemoryMb = getTotalMemoryMb();
    }

    @Override
    public synchronized <T> void onEvent2(final int eventID, final T data) {
        // do nothing
    }

    /**
     * Clears the translucent status flag so the solid colour is drawn; does nothing below API 21.
     */
    @SuppressLint("NewApi")
    public void setStatusBarColor2(int color) {
        if (SdkLevel.isApi21OrHigher()) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Saves the preference first, then returns without a restart if the resources already use that
     * language code; otherwise applies it and restarts so every screen reloads in the new
     * language.
     */
    public void setLanguage(LanguageLocale locale) {
        AppPreferences.setLocale(locale);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        if (conf.locale.getLanguage().equals(locale.getCode())) {
            return;
        }
        conf.locale = new Locale(locale.getCode());
        res.updateConfiguration(conf, dm);
        restartApp();
    }

    /**
     * Same as setLanguage but applies the locale unconditionally and never restarts; onCreate uses
     * it.
     */
    public void setLanguageNoRestart(LanguageLocale locale) {
        AppPreferences.setLocale(locale);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(locale.getCode());
        res.updateConfiguration(conf, dm);
    }

    /**
     * The base screen has no presenter; subclasses that have one return it.
     */
    public AlertContract getPresenter() {
        return null;
    }

    /**
     * Hàm hiển thị fragment mới.
     *
     * @param fragment cần show, không để null.
     * @param listener sẽ kích hoạt khi oncreateview kết thúc của fragment nếu cần.
     */
    public void showFragment(BaseFragment fragment, BaseFragment.OnFragmentReadyListener listener) {
        showFragmentInContainer(fragment, getContainerId(), listener);
    }

    /**
     * A null fragment is ignored. The current fragment is told about its successor, then removed
     * in its own transaction before the new one replaces the container content under its class
     * name; commits allow state loss so this also runs after state is saved, and currentFragment
     * switches at once even though the transactions run later.
     */
    private void showFragmentInContainer(BaseFragment fragment, int container, BaseFragment.OnFragmentReadyListener onFragmentReadyListener) {
        if (fragment == null) {
            return;
        }
        if (currentFragment != null) {
            currentFragment.onChildAttached(fragment);
        }
        fragment.setCreatedListener(onFragmentReadyListener);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction clear = fragmentManager.beginTransaction();
        if (currentFragment != null) {
            clear.remove(currentFragment);
            clear.commitAllowingStateLoss();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(container, fragment, fragment.getClass().getName());
        transaction.commitAllowingStateLoss();
        currentFragment = fragment;
    }

    public void showFragmentDefault(BaseFragment fragment) {
        showFragmentInContainer(fragment, getContainerId(), null);
    }

    /**
     * Dismisses the top fragment dialog first, so the new one takes its place; returns the tag
     * from show2, or null when finishing or when showing failed.
     */
    public String showDialogAndGetTag(@NonNull BaseDialogFragment dialog) {
        if (isFinishing()) {
            LogUtils.logDebug("showDialog: Activity is Finishing..................");
            return null;
        }
        String tag = null;
        try {
            dismissTopDialog();
            if (dialogs == null) {
                dialogs = new DialogArrayMap<>(1);
            }
            dialogs.put(dialog.getDialogTag(), dialog);
            tag = dialog.show2(getSupportFragmentManager());
        } catch (Exception ex) {
            LogUtils.logException("showDialogFragment Lỗi chưa tạo xong activity", ex);
        }
        return tag;
    }

    /**
     * Null when nothing is registered or no dialog has that instance count.
     */
    public BaseDialog getDialog(int dialogId) {
        if (AppUtils.isEmptySparseArray(dialogsById)) {
            return null;
        }
        return dialogsById.get(dialogId);
    }

    public void removeExtra(String key) {
        if (extras != null) {
            extras.remove(key);
        }
    }

    /**
     * Empty or null tags are ignored; the entry is removed from the map and dismissed, and the map
     * is dropped once empty.
     */
    public void dismissDialogByTag(String tag) {
        if (isFinishing()) {
            LogUtils.logDebug("showDialog: Activity is Finishing..................");
            return;
        }
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        try {
            if (dialogs != null && dialogs.size() > 0) {
                dialogs.remove(tag).dismissAllowingStateLoss();
                if (dialogs.size() == 0) {
                    dialogs = null;
                }
            }
        } catch (Exception ex) {
            LogUtils.logException("showDialogFragment Lỗi chưa tạo xong activity", ex);
        }
    }

    /**
     * Only removes the fragment from the manager; currentFragment is not changed.
     */
    public void removeFragment(BaseFragment fragment) {
        if (fragment == null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction clear = fragmentManager.beginTransaction();
        clear.remove(fragment);
        clear.commitAllowingStateLoss();
    }

    /**
     * Dismisses every registered fragment dialog and then drops the whole map.
     */
    public void dismissAllDialogsNow() {
        if (isFinishing()) {
            LogUtils.logDebug("showDialog: Activity is Finishing..................");
            return;
        }
        try {
            if (dialogs != null && dialogs.size() > 0) {
                dialogs.forEachValue(value -> value.dismissAllowingStateLoss());
            }
            dialogs = null;
        } catch (Exception ex) {
            LogUtils.logException("showDialogFragment Lỗi chưa tạo xong activity", ex);
        }
    }

    /**
     * Removes and dismisses the entry at the highest index; used before showing a replacement.
     */
    public void dismissTopDialog() {
        if (isFinishing()) {
            LogUtils.logDebug("showDialog: Activity is Finishing..................");
            return;
        }
        try {
            if (dialogs != null && dialogs.size() > 0) {
                BaseDialogFragment baseDialogFragment = dialogs.removeAt(dialogs.size() - 1);
                baseDialogFragment.dismissAllowingStateLoss();
                if (dialogs.size() == 0) {
                    dialogs = null;
                }
            }
        } catch (Exception ex) {
            LogUtils.logException("showDialogFragment Lỗi chưa tạo xong activity", ex);
        }
    }

    /**
     * Converts bytes to MiB by integer division. Example: 3221225472 bytes divided by 1048576
     * gives 3072.
     */
    public long getTotalMemoryMb() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            return memoryInfo.totalMem / (1024 * 1024);
        }
        return 0;
    }

    /**
     * Walks the manager's list from the end and returns the last BaseFragment, independent of
     * currentFragment.
     */
    public BaseFragment findCurrentFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null) {
            return null;
        }
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment instanceof BaseFragment) {
                Log.e("", fragment.toString());
                return (BaseFragment) fragment;
            }
        }
        return null;
    }

    public GoogleMap getMap() {
        return googleMap;
    }

    public Application getApplicationInstance() {
        return application;
    }

    /**
     * Hàm kiểm tra ứng dụng ở môi trường nào.
     *
     * @return true khi đang ở môi trường phát hành chính thức. false khi đang ở môi trường test, nội bộ.
     */
    public boolean isAppReady() {
        return application != null && application.isProductionMode();
    }

    /**
     * Static variant usable with any activity; shows the no_network toast on failure, a different
     * message from ensureNetworkConnected.
     */
    public static boolean isNetworkConnected(Activity activity) {
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
        if (!isConnected) {
            Toaster.show(activity, R.string.no_network);
            return false;
        }
        return true;
    }

    /**
     * True for 1024 MB or less when the total is known. Example: 2048 gives false, 1024 gives
     * true, and -1 or 0 give false.
     */
    public boolean isLowMemory() {
        return SdkLevel.isApi16OrHigher() && totalMemoryMb > 0 && totalMemoryMb <= 1024;
    }

    public int getIntegerRes(@IntegerRes int resId) {
        return getResources().getInteger(resId);
    }

    public void setBackPressHandler(BackPressHandler backPressHandler) {
        this.backPressHandler = backPressHandler;
    }

    /**
     * Unlike the other fragment-dialog paths, the map key and fragment tag are the dialog's class
     * name and it is added through a plain transaction; the top dialog is dismissed first.
     */
    public void showDialogWithTransaction(@NonNull BaseDialogFragment dialog) {
        if (isFinishing()) {
            LogUtils.logDebug("showDialog: Activity is Finishing..................");
            return;
        }
        try {
            dismissTopDialog();
            if (dialogs == null) {
                dialogs = new DialogArrayMap<>(1);
            }
            dialogs.put(dialog.getClass().getName(), dialog);
            FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
            fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragTransaction.add(dialog, dialog.getClass().getName());
            fragTransaction.commitAllowingStateLoss();
        } catch (Exception ex) {
            LogUtils.logException("showDialogFragment Lỗi chưa tạo xong activity", ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the screen stopped so scheduleWakeApp will act, and flushes pending log output.
        mStopped = true;
        LogUtils.flushPending();
    }

    /**
     * Caches the map, then passes it on only when the current fragment's view exists and that
     * fragment is itself a map listener.
     */
    @Override
    public void onMapLoaded(GoogleMap googleMap) {
        AppLog.debug("MainActivity onMapLoaded................. ");
        this.googleMap = googleMap;
        if (isFragmentVisible() && currentFragment instanceof MapController.MapListener) {
            ((MapController.MapListener) currentFragment).onMapLoaded(googleMap);
        }
    }

    /**
     * Returns an empty string when the package info lookup fails.
     */
    public String getVersionName() {
        String versionName = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logDebug(e.getMessage());
        }
        return versionName;
    }

    public void setBackgroundColor(View view) {
        view.setBackgroundColor(ContextCompat.getColor(this, R.color.main_bg));
    }

    /**
     * SCREEN_ON adds the keep-screen-on flag; every other mode clears it.
     */
    public void setScreenOnFlag(KeepScreenMode flag) {
        if (flag == KeepScreenMode.SCREEN_ON) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Returns true without doing anything while the screen is not stopped. Otherwise it wakes the
     * screen and sets an alarm for now that opens clazz single-top with mustDoAction under
     * NAVIGATION_FORWARD, then returns false, as it also does when AlarmManager is missing or an
     * exception is caught.
     */
    public boolean scheduleWakeApp(String mustDoAction, Class<? extends Activity> clazz) {
        try {
            if (!isStopped()) {
                return true;
            }
            wakeScreen();
            Intent intent = new Intent(this, clazz);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("NAVIGATION_FORWARD", mustDoAction);
            // Request code 0 with FLAG_UPDATE_CURRENT means a matching pending intent is reused
            // and its extras replaced by this call's action.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            if (alarmManager == null) {
                LogUtils.logDebug("Không khởi tạo được AlarmManager");
                return false;
            }
            long wakeTime = System.currentTimeMillis();
            // From API 19 plain set may be delivered late, so setExact keeps the wake-up
            // immediate.
            if (SdkLevel.isApi19OrHigher()) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, wakeTime, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, wakeTime, pendingIntent);
            }
        } catch (Exception ex) {
            MiscUtil.logException(ex, MiscUtil.newBuilder("Lỗi khi showWakeApp, ex: "));
        }
        return false;
    }

    public int showDialogInstance(final BaseDialog dialog) {
        return showDialogWithListener(dialog, null);
    }

    /**
     * The dialog's instance count is its id. If a dialog under that id is already showing, the id
     * returns at once; otherwise every other BaseDialog is dismissed, this one is registered,
     * bound to the activity and shown. Returns -1 when finishing or when the dialog is null.
     */
    public int showDialogWithListener(final BaseDialog dialog, final BaseDialog.Callback afterShow) {
        if (isFinishing()) {
            LogUtils.logDebug("showDialog: Activity is Finishing..................");
            return -1;
        }
        if (dialog == null) {
            LogUtils.logDebug("showDialog: đối tượng truyền vào null");
            return -1;
        }
        int id = dialog.getInstanceCount();
        try {
            BaseDialog existed = getDialog(id);
            if (existed != null && existed.isShowing()) { // đã hiển thị rồi thì thôi
                return id;
            }
            dismissAllDialogs();

            if (dialogsById == null) {
                dialogsById = new SparseArray<>(1);
            }
            dialogsById.put(id, dialog);

            dialog.setActivity(this);
            dialog.show(afterShow);

        } catch (Exception ex) {
            LogUtils.logException("showDialog Lỗi chưa tạo xong activity", ex);
        }
        return id;
    }

    /**
     * Returns -1 for a negative id, an empty registry, a finishing activity, or after the lookup
     * and removal; the id comes back only when an exception was caught.
     */
    public int dismissDialogById(int id) {
        if (id < 0) {
            return -1;
        }
        if (AppUtils.isEmptySparseArray(dialogsById)) {
            return -1;
        }
        if (isFinishing()) {
            LogUtils.logDebug("dismissDialog: Activity is Finishing..................");
            return -1;
        }
        try {
            BaseDialog dialog = getDialog(id);
            if (dialog != null) {
                dialog.dismiss();
                dialogsById.remove(id);
            }
            return -1;
        } catch (Exception ex) {
            LogUtils.logException("dismissDialogById Lỗi chưa tạo xong activity", ex);
            return id;
        }
    }

    public Object getExtraValue(String key) {
        if (extras != null) {
            return extras.get(key);
        }
        return null;
    }

    /**
     * The default applies only when no extras map exists; a missing key in an existing map yields
     * null.
     */
    public <T> T getExtraOr(String key, T defalutValue) {
        if (extras != null) {
            try {
                return (T) extras.get(key);
            } catch (Exception ex) {
                return defalutValue;
            }
        }
        return defalutValue;
    }

    /**
     * Creates the map on first use; a repeated key overwrites the earlier value.
     */
    public void putExtra(String key, Object value) {
        if (extras == null) {
            extras = new ArrayMap<>(1);
        }
        extras.put(key, value);
    }

    public void clearExtras() {
        if (extras != null) {
            extras.clear();
        }
    }

    /**
     * Unchecked cast to the caller's type; a mismatched type fails with ClassCastException where
     * the result is assigned.
     */
    public <T extends View> T findView(@IdRes int viewId) {
        return (T) findViewById(viewId);
    }
}
