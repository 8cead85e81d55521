/*
 * Static helpers with no shared state: view visibility and layout timing, the soft keyboard, HTML
 * and QR rendering, package and device queries, location settings, and launching system screens.
 * Every screen launcher goes through the private open, which adds FLAG_ACTIVITY_NEW_TASK for
 * non-Activity contexts and logs, rather than throws, a failed start. The visibility helpers skip
 * null views, while the context-based helpers use their context directly.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.peltafen.base.base.SdkLevel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Small jobs on views, the device and the system screens that many screens share.
 */
public final class UiUtils {

    private UiUtils() {
    }

    // --- views ---

    public static void setViewVisibility(View view, int visibility) {
        // setVisibility is called only when the value differs, so repeated show or hide calls on
        // an unchanged view do nothing; a null view is skipped.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void showView(View view) {
        setViewVisibility(view, View.VISIBLE);
    }

    public static void hideView(View view) {
        // GONE rather than INVISIBLE, so the hidden view also gives up its layout space.
        setViewVisibility(view, View.GONE);
    }

    /**
     * Each view goes through setViewVisibility, so null entries in the varargs are skipped.
     */
    public static void showViews(View... views) {
        for (View view : views) {
            showView(view);
        }
    }

    public static void hideViews(View... views) {
        for (View view : views) {
            hideView(view);
        }
    }

    /** Runs callback once view has its size: at once if it is laid out, else after its layout. */
    public static void runWhenLaidOut(final View view, final LayoutCallback callback) {
        // A laid-out view already has its size, so the callback runs synchronously on the calling
        // thread.
        if (ViewCompat.isLaidOut(view)) {
            callback.onLaidOut(view);
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so the callback fires for the first layout
                // pass only, not on every later global layout.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                callback.onLaidOut(view);
            }
        });
    }

    public interface LayoutCallback {
        void onLaidOut(View view);
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Without a focused view, the decor view's window token still names the window whose
        // keyboard should close.
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public static void toggleInputMethod(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput hides the keyboard when it is showing and otherwise shows it with
        // SHOW_FORCED.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtmlCompat(String html) {
        // The two-argument fromHtml exists from Nougat; FROM_HTML_MODE_LEGACY keeps the same
        // spacing as the older one-argument call, which is why the deprecation warning is
        // suppressed.
        return SdkLevel.isAtLeastNougat() ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }

    /** The activity behind a view's context, or null when there is none. */
    public static Activity getActivity(Context context) {
        // Unwraps wrapper contexts, such as a themed wrapper around an activity, until an Activity
        // appears; a chain that ends without one yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Draws data, as JSON, into view as a width x height QR code. */
    public static void showQrCode(Object data, ImageView view, int width, int height) {
        try {
            // QRCodeWriter scales the code to the requested size, so the matrix covers the width x
            // height points read below.
            BitMatrix matrix = new QRCodeWriter().encode(new Gson().toJson(data), BarcodeFormat.QR_CODE, width, height);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major index: with width 200, the point x=5, y=2 lands at 2*200+5 = 405.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            view.setImageBitmap(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
        } catch (WriterException e) {
            LogUtils.logException("showQrCode", e);
        }
    }

    /** The id of the drawable resource with this name, or 0 when there is none. */
    public static int getFieldId(String name) {
        try {
            // Reflection on the generated R.drawable class; getInt(null) reads the static field,
            // and a missing name or any access failure falls to the catch.
            return R.drawable.class.getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    // --- the app and the device ---

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The folder the logs are written to and uploaded under, named after the app. */
    public static String getLogFolderName(Context context) {
        return context.getPackageName();
    }

    /**
     * The phone's IMEI; where the platform refuses it (no permission, or Android 10 on) the
     * Android id of the device.
     */
    @SuppressWarnings({"deprecation", "MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        // id stays null when the call throws, for example without the phone permission, or returns
        // null; both cases fall back to ANDROID_ID.
        String id = null;
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = telephony.getDeviceId();
        } catch (Exception e) {
            LogUtils.logDebug("getDeviceId: " + e.getMessage());
        }
        return id != null ? id : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static Uri getFileUri(Context context, File file) {
        return SdkLevel.isAtLeastNougat()
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file)
                : Uri.fromFile(file);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Existence check only: getPackageInfo throws NameNotFoundException for an absent
            // package, turned into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static List<ApplicationInfo> getNonSystemApps(Context context) {
        List<ApplicationInfo> apps = new ArrayList<>();
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
            // Keeps apps whose FLAG_SYSTEM bit is clear; updated system apps still carry that bit
            // and are left out.
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                apps.add(app);
            }
        }
        return apps;
    }

    /**
     * Kills the background processes of the installed apps in killed (all of them when killed is
     * null), except this app and those in notKilled.
     */
    public static void killBackgroundApps(Context context, String[] killed, String[] notKilled) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null killed list means no filter, since kill == null passes every package below; a
        // null notKilled becomes an empty keep list.
        List<String> kill = killed == null ? null : Arrays.asList(killed);
        List<String> keep = notKilled == null ? new ArrayList<String>() : Arrays.asList(notKilled);
        for (ApplicationInfo app : getNonSystemApps(context)) {
            String name = app.packageName;
            // This app is never killed, even when listed. Example: killed {a, b} and notKilled {b}
            // kill only a.
            if (!name.equals(context.getPackageName()) && (kill == null || kill.contains(name)) && !keep.contains(name)) {
                manager.killBackgroundProcesses(name);
            }
        }
    }

    public static boolean hasMockLocationPermission(Context context, String packageName) {
        // Compares with PERMISSION_GRANTED, so a package that is not installed also yields false.
        return context.getPackageManager().checkPermission("android.permission.ACCESS_MOCK_LOCATION", packageName)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** The developer option "allow mock locations" (a setting up to Lollipop). */
    @SuppressWarnings("deprecation")
    public static boolean isMockLocationEnabled(Context context) {
        String allowed = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
        // A missing setting (null) counts as disabled, and any value other than "0" as enabled.
        return allowed != null && !"0".equals(allowed);
    }

    public static boolean canWriteSettings(Context context) {
        // Before Marshmallow the write-settings permission needs no runtime grant, so true is
        // returned at once.
        return !SdkLevel.isAtLeastM() || Settings.System.canWrite(context);
    }

    // --- location ---

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Checks the GPS provider alone; network-only location gives false here but true in
        // isLocationEnabled.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isLocationEnabled(Context context) {
        return getLocationMode(context) != LocationMode.OFF;
    }

    @SuppressWarnings("deprecation")
    public static LocationMode getLocationMode(Context context) {
        // An absent setting reads as LOCATION_MODE_OFF; the raw int goes through AppUtils.enumAt
        // to pick the LocationMode that isLocationEnabled compares with OFF.
        int mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
        return (LocationMode) AppUtils.enumAt(LocationMode.class, mode);
    }

    // --- system screens ---

    private static void open(Context context, Intent intent) {
        // Starting an activity from a non-Activity context such as a service or the application
        // needs FLAG_ACTIVITY_NEW_TASK, or the platform throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.logException("open " + intent, e);
        }
    }

    private static Uri packageUri(Context context) {
        // The package: scheme points the settings screens at this app's own entry.
        return Uri.parse("package:" + context.getPackageName());
    }

    public static void dialPhone(Context context, String phone) {
        // ACTION_DIAL fills the number into the dialer without placing the call, so no call
        // permission is needed.
        open(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static void openMapNavigation(Context context, LatLng target) {
        // The google.navigation scheme starts turn-by-turn directions in a maps app; with no
        // handler, open only logs.
        open(context, new Intent(Intent.ACTION_VIEW,
                Uri.parse("google.navigation:q=" + target.latitude + "," + target.longitude)));
    }

    public static void openMarketDetails(Context context, String packageName) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (market.resolveActivity(context.getPackageManager()) == null) {
            market.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        open(context, market);
    }

    public static void uninstallPackage(Context context, String packageName) {
        open(context, new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
    }

    public static void openLocationSettings(Context context) {
        open(context, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public static void openDevelopmentSettings(Context context) {
        open(context, new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
    }

    public static void openOverlaySettings(Context context) {
        open(context, new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri(context)));
    }

    public static void openWriteSettingsIfNeeded(Context context) {
        // Opens the screen only when the permission is missing, so before Marshmallow this does
        // nothing.
        if (!canWriteSettings(context)) {
            open(context, new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, packageUri(context)));
        }
    }

    public static void openAppSettings(Context context) {
        open(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri(context)));
    }

    public static void openUsageAccessSettings(Context context) {
        open(context, new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }

    public static void openDataRoamingSettings(Context context) {
        open(context, new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
    }

    public static void openBluetoothSettings(Context context) {
        open(context, new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
    }
}
