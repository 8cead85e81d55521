package com.peltafen.sdriver.getstart;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.peltafen.base.base.AlertPlayer;
import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.SdkLevel;
import com.peltafen.module.blackbox.BlackBoxPrefs;
import com.peltafen.sdriver.general.NavigationRouter;
import com.peltafen.sdriver.general.NavigationTarget;
import com.peltafen.widget.image.RecyclingImageView;

import java.util.ArrayList;

import unnamed.AcronymDao;
import unnamed.AdditionalFeeDao;
import unnamed.AdvertisementDao;
import unnamed.AppPreferences;
import unnamed.R;
import unnamed.CompanyDao;
import unnamed.DriverDatabaseHelper;
import unnamed.AdditionalFeeTypeTable;
import unnamed.LogUtils;
import unnamed.QuotationTable;
import unnamed.SettingManager;
import unnamed.TcpClient;
import unnamed.TripTable;
import unnamed.UiUtils;
import unnamed.UserDao;
import unnamed.VersionDataTable;

/**
 * Splash screen that checks runtime permissions, upgrades local data, then opens login or
 * registration after at least 3 seconds.
 */
public class ScreenLoadActivity extends BaseActivity {

    /**
     * Request code for the permission prompt; onRequestPermissionsResult does not compare it, so
     * any permission result repeats the check.
     */
    private static final int PERMISSION_REQUEST_CODE = 2010;
    private static final int SETTINGS_REQUEST_CODE = 2011;

    /**
     * Set once the loading screen has been created
     */
    public static boolean launched;

    protected long startTime;
    protected boolean dataReady = false;
    protected boolean upgrading = false;

    private boolean permissionRequested = false;
    private String[] permissions;

    /**
     * Returns true when every required permission is granted, or when the platform has no runtime
     * permissions. Otherwise it starts the system prompt and returns false, and the flow resumes
     * in onRequestPermissionsResult.
     */
    private boolean checkPermissions() {
        if (!SdkLevel.supportsRuntimePermissions()) return true;

        // Built once and reused, so every re-check asks for the same array.
        if (permissions == null) {
            ArrayList<String> permissionsList = getRequiredPermissions();
            permissions = permissionsList.toArray(new String[permissionsList.size()]);
        }

        if (hasMissingPermission(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
            return false;
        } else {
            return true;
        }
    }

    private boolean hasMissingPermission(@NonNull String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void applyOrientation() {
        // Read before checkLibsVersion can create the database; false means a first install.
        upgrading = DriverDatabaseHelper.databaseExists(getApplicationContext());
        initLibraries();
        super.applyOrientation();
    }

    /**
     * The permissions requested at runtime.
     *
     * @return the list of permissions to request.
     */
    protected ArrayList<String> getRequiredPermissions() {
        // PermissionList adds four entries; 6 is only the starting capacity.
        return new PermissionList(this, 6);
    }

    // ************************** START OF LIBRARY INITIALIZATION ****************************

    /**
     * Compare current application version with the stored one
     * and store the latest app version if it is newer than the old one
     */
    public void checkAppVersion() {
        final int oldVersion = AppPreferences.getAppVersion();
        final int newVersion = UiUtils.getVersionCode(getApplicationContext()); // get app versionCode current

        LogUtils.logDebug("App new Version: " + newVersion + "; App old Version = " + oldVersion + "; Package:" + getPackageName());

        // Only a higher versionCode clears data; the same or a lower version leaves the stored
        // value as it is.
        if (newVersion > oldVersion) {
            // The new version is stored only when clearing reports success; a false result repeats
            // the clear on the next launch.
            if (clearVersionData(oldVersion, newVersion)) {
                AppPreferences.setAppVersion(newVersion);
            }
        }
    }

    /**
     * INIT DATABASE IN APPLICATION
     */
    public void checkLibsVersion() {
        // Libs data version. Raise it together with a new runMigrations block, since migrations
        // run only when this exceeds the stored value.
        final int newVersion = 44;
        final int oldVersion;

        LogUtils.logDebug("DriverLibs version code = " + newVersion + ";DriverLibs version name = 2.4.4");

        if (!upgrading) {
            // first-time install since no database file
            DriverDatabaseHelper.createDatabaseIfMissing(getApplicationContext());

            // A fresh database skips runMigrations and is marked as version 44 directly.
            onLibsVersionUpgrade(0, newVersion);
            AppPreferences.setAppLibsVersion(newVersion);
        } else {
            oldVersion = AppPreferences.getAppLibsVersion();

            if (newVersion > oldVersion) {
                // Migrations run before the upgrade hook, and the version is stored only after
                // both succeed.
                runMigrations(this, oldVersion);
                if (onLibsVersionUpgrade(oldVersion, newVersion)) {
                    // save libs version.
                    AppPreferences.setAppLibsVersion(newVersion);
                } else {
                    // The stored version stays old, so migrations run again after the restart.
                    restartApp();
                }
            }

            // The app version is compared only when a database already existed; a first install
            // does not store it here.
            checkAppVersion();
        }
    }

    /**
     * BAT DAU KHOI TAO NHUNG LENH CAN THIET TRONG APPLICATION
     */
    public void initLibraries() {
        // Need to load all the settings
        SettingManager.reloadSettings(getApplicationContext());
    }

    /**
     * APPLIES CURRENT ROTATION
     */
    public void applyRotationSetting() {
        try {
            // Needs the write-settings permission; without it the system rotation is left alone.
            if (!UiUtils.canWriteSettings(getApplicationContext())) {
                return;
            }

            final int screenRotation = AppPreferences.getScreenRotation();
            Log.d("rotationScreen", "rotationScreen rotation ==" + screenRotation);
            ContentResolver cResolver = getContentResolver();
            // getInt throws when USER_ROTATION is unset; the catch below handles that.
            int currentRotation = Settings.System.getInt(cResolver, Settings.System.USER_ROTATION);
            Log.d("", "setRotationScreenFromSettings: USER_ROTATION = " + currentRotation);

            if (currentRotation != screenRotation) {
                // change screen rotation
                Settings.System.putInt(cResolver, Settings.System.ACCELEROMETER_ROTATION, 1);
                // Auto-rotate is switched on before USER_ROTATION is written and off afterwards,
                // leaving the screen locked at the stored rotation.
                Settings.System.putInt(cResolver, Settings.System.USER_ROTATION, screenRotation);
                Settings.System.putInt(cResolver, Settings.System.ACCELEROMETER_ROTATION, 0);
            }
        } catch (Exception e) {
            Log.d("rotationScreen", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Registered means the stored flag is true or at least one company exists. Once the flag is
     * true, the company table is no longer counted.
     */
    public boolean checkDataReady() {
        // cached value: for calling multiple times.
        dataReady = AppPreferences.isDeviceRegistered();
        if (!dataReady) {
            dataReady = CompanyDao.countCompany(this) > 0;

            // cached value:
            AppPreferences.setDeviceRegistered(dataReady);
        }

        return dataReady;

    }

    // ************************** END OF INITIALIZATION ****************************

    /**
     * Setup the loading screen image.
     * <p>
     * Depending on screen orientation, load different image.
     */
    public void setupSplashImage() {

        //Check new loadscreen enabled
        if (getBooleanRes(R.bool.ENABLE_NEW_LOADSCREEN)) {
            RecyclingImageView imageViewLogo = findViewById(R.id.splash_screen_logo);
            RecyclingImageView imageViewBg = findViewById(R.id.splash_screen_background);

            imageViewLogo.loadImage(R.string.splash_screen_logo);
            imageViewBg.loadImage(R.string.splash_screen_background);
        } else {
            RecyclingImageView splash = findViewById(R.id.splash_screen);
            if (splash == null) return;

            if (isLandscape()) {
                splash.loadImage(R.string.splash_screen_url_landscape);
            } else {
                splash.loadImage(R.string.splash_screen_url_portrait);
            }
        }
    }

    /**
     * XOA TOAN BO DU LIEU CUA APP KHI APP CAP NHAT VERSION MOI
     *
     * @param oldVersion : old version
     * @param newVersion : new Version
     * @return true if he has passed the upgrade step
     */
    public boolean clearVersionData(final int oldVersion, final int newVersion) {

        LogUtils.logDebug("Xóa dữ liệu ở bản VesionDataDAO khi thay đổi version app result = " + VersionDataTable.deleteAll(getApplicationContext()));

        // Always reports success, so checkAppVersion stores the new version right away.
        return true;
    }

    /**
     * ham upgrade phien ban version moi de cap nhat data neu co thay di ben DriverLibs
     *
     * @param oldVersion : phien ban version cu.
     * @param newVersion : phien ban moi
     * @return true if he has passed the upgrade step, otherwise false
     */
    public boolean onLibsVersionUpgrade(final int oldVersion, final int newVersion) {
        LogUtils.logDebug("onUpgradeLibsVersion: newVersion: " + newVersion + "; oldVersion = " + oldVersion);
        // Upgrade hook for subclasses; returning false makes checkLibsVersion restart the app
        // without saving the version.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logTagged(ScreenLoadActivity.class, "onActivityResult resultCode = " + requestCode + ";resultCode = " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // returning from the application details settings screen
            case 168:
                // PermissionSettingsDialog starts the settings screen with 168, so both values
                // must stay equal. The re-check may prompt again if anything is still missing.
                if (checkPermissions()) {
                    dismissAllDialogs();
                    startMainFlow(startTime);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the permission check, so it is true even while the flow waits on a prompt.
        launched = true;

        if (getBooleanRes(R.bool.ENABLE_NEW_LOADSCREEN)) {
            setContentView(R.layout.loadscreen_activity_new_layout);
            setupSplashImage();
        } else if (getBooleanRes(R.bool.ENABLE_NEW_LOADSCREEN_V2)) {
            setContentView(R.layout.loadscreen_activity_new_layout_v2);
        } else {
            setContentView(R.layout.loadscreen_activity);
            setupSplashImage();
        }


        /**
         * cancel all notification of trip and newTrip if active notify
         */
        AlertPlayer.clearNotification(this.getApplicationContext());

        // Taken before the permission prompt, so time spent on the prompt counts toward the
        // 3-second minimum.
        startTime = System.currentTimeMillis();

        // fully disconnect TCP
        TcpClient.getInstance().disconnect();

        // Without every permission the flow stops here and resumes from the permission or settings
        // callbacks.
        if (!checkPermissions()) return;

        startMainFlow(startTime);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Denied, with no rationale allowed for every permission (typically "don't ask again"),
        // leads to the settings dialog. Otherwise the check repeats and prompts again if needed.
        if (!allPermissionsGranted(grantResults) && !canShowRationale(permissions)) {
            PermissionSettingsDialog dialog = new PermissionSettingsDialog(this);
            showDialogInstance(dialog);
        } else {
            if (checkPermissions()) {
                dismissAllDialogs();
                startMainFlow(startTime);
            }
        }
    }

    public boolean allPermissionsGranted(int[] grantResults) {
        // A null or empty result array, as from an interrupted request, counts as not granted.
        boolean granted = (grantResults != null) && (grantResults.length >= 1);
        if (granted) {
            for (int result : grantResults) {
                granted = (result == PackageManager.PERMISSION_GRANTED);
                if (!granted) {
                    break;
                }
            }
        }

        return granted;
    }

    /**
     * @return true if a rationale may be shown for every given permission that is not granted
     */
    public boolean canShowRationale(String[] permissions) {
        // A null or empty array gives false; a single denied permission without a rationale makes
        // the whole result false. Granted permissions are skipped.
        boolean canShow = (permissions != null) && (permissions.length >= 1);
        if (canShow) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                    continue;
                }
                canShow = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                if (!canShow) {
                    break;
                }
            }
        }

        return canShow;
    }

    /**
     * Disable back button to prevent users from cancelling out the loading screen
     */
    @Override
    public void onBackPressed() {
        // Do nothing by default
    }

    /**
     * Wait a minimum amount of time before moving to next screen.
     *
     * @param target        the next screen target
     * @param flowStartTime the time when the main flow started
     */
    protected void navigateAfterSplash(NavigationTarget target, long flowStartTime) {
        // Example: 1200 ms elapsed gives an 1800 ms delay; 3000 ms or more gives none.
        final long waitTime = System.currentTimeMillis() - flowStartTime;
        final long delayTime = waitTime >= 3000 ? 0 : 3000 - waitTime;

        // The Handler binds to the calling thread's looper, so call this from the main thread.
        new Handler().postDelayed(() -> {
            Intent nextScreen = new Intent(getApplicationContext(), target.getActivityClass());
            nextScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(nextScreen);
            finish();

        }, delayTime);
    }

    /**
     * Main loading flow.
     * <p>
     * Handles all the initialization and update of data.
     * <p>
     * Branches out to different screen flow depending on current application state.
     *
     * @param flowStartTime the time when the main flow started
     */
    protected void startMainFlow(long flowStartTime) {
        // The order matters: rotation, the startup hook, libs version and migrations, then the
        // registration check.
        applyRotationSetting();
        prepareStartup();

        // Initialize libs and do migrations if any
        checkLibsVersion();

        final boolean dataReady = checkDataReady();

        // Time computation must come after everything else to guarantee minimum time of loading screen
        final long waitTime = System.currentTimeMillis() - flowStartTime;
        // Same 3-second rule as navigateAfterSplash, measured from flowStartTime.
        final long delayTime = waitTime >= 3000 ? 0 : 3000 - waitTime;

        new Handler().postDelayed(() -> {
            // dataReady was read before the delay; later changes are not seen.
            if (dataReady) {
                NavigationRouter.openLogin(this, null);
            } else {
                NavigationRouter.openRegister(this, true);
            }
            finish();
        }, delayTime);
    }

    /**
     * Hook run before the libraries version check; does nothing by default.
     */
    public void prepareStartup() {
    }

    /**
     * Upgrades the stored data from an older libs version.
     *
     * @param activity  the BaseActivity to use
     * @param oldVerson the libs version before upgrade
     */
    public void runMigrations(BaseActivity activity, int oldVerson) {
        // The blocks are cumulative: a device stored at version 3 runs every block below, in
        // order. Add new steps at the end with a higher threshold.
        if (oldVerson < 4) {
            TripTable.createTables(activity);
            AppPreferences.setSendInstalledApps(false);
        }
        if (oldVerson < 5) {
            AcronymDao.createTable(activity);
            VersionDataTable.addParamsColumn(activity);
        }
        if (oldVerson < 6) {
            TripTable.createTables(activity);
        }
        if (oldVerson < 7) {
            AdditionalFeeDao.createTables(activity);
            AdditionalFeeTypeTable.recreateTable(activity);
        }
        if (oldVerson < 8) {
            AdvertisementDao.createTables(activity);
        }
        if (oldVerson < 9) {
            //migrate blackbox config using old preferences
            int blackboxConnection = AppPreferences.getBlackboxConnectionType(activity);
            // A stored connection type of 0 is not copied.
            if (blackboxConnection != 0) {
                BlackBoxPrefs.setConnectionType(activity, blackboxConnection);
            }

            AppPreferences.BluetoothConfig bluetooth = AppPreferences.getBluetoothConfig();
            // Only an enabled device is carried over to BlackBoxPrefs.
            if (bluetooth.enabled) {
                BlackBoxPrefs.BluetoothConfig info = new BlackBoxPrefs.BluetoothConfig();
                info.type = bluetooth.deviceType;
                info.address = bluetooth.address;
                info.name = bluetooth.deviceName;
                BlackBoxPrefs.saveBluetoothConfig(activity, info);
            }

        }
        if (oldVerson < 12) {
            UserDao.addParamsColumn(activity);
            TripTable.createTables(activity);
        }
        if (oldVerson < 15) {
            AppPreferences.removePreference("HTTP_ADDRESS");
        }
        if (oldVerson < 17) {
            // Blackbox is enabled only when the migrated connection type is 1.
            AppPreferences.setBlackboxEnabled(BlackBoxPrefs.getConnectionType(activity) == 1);
        }
        if (oldVerson < 29) {
            TripTable.addSegmentsColumn(activity);
            QuotationTable.addNewColumns(activity);
        }
    }

}
