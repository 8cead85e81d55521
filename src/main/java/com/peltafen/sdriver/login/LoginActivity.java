/*
 * Login screen logic. onCreate loads the stored User, then fills the three input fields and puts
 * the screen into one of two states, depending on whether a latest trip exists. A login attempt
 * goes through startLogin, which runs an ordered chain of device and input checks and stops at the
 * first that fails, usually after showing a dialog; only when every check passes does it start a
 * LoginTask. Server replies come back through handleLogin, handleUpdatedLogin, onSessionReceived
 * and the show* error methods. These save the account via buildAccount and UserDao, then either
 * open the main screen or drop the TCP connection. userAccount, trip and inputFields are shared
 * state, so onCreate and initViews must have run before the input, button and login methods are
 * used.
 */
package com.peltafen.sdriver.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.KeyboardDetector;
import com.peltafen.base.base.SdkLevel;
import com.peltafen.module.blackbox.BlackBoxPrefs;
import com.peltafen.parcelable.LoginModel;
import com.peltafen.parcelable.ReloginModel;
import com.peltafen.sdriver.general.NavigationTarget;
import com.peltafen.sdriver.general.NavigationRouter;
import com.peltafen.sdriver.general.VolumeUtils;
import com.peltafen.sdriver.getstart.ScreenLoadActivity;
import com.peltafen.sdriver.login.restrictapp.FakedLocationAppActivity;
import com.peltafen.sdriver.login.restrictapp.RequieUninstallAppActivity;
import com.peltafen.sdriver.main.SessionManager;
import com.peltafen.sdriver.main.common.DriverSetting;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.IconTextButton;
import com.peltafen.widget.ImageEditTextLayout;
import com.peltafen.widget.image.RecyclingImageView;

import java.util.Iterator;
import java.util.List;

import unnamed.AdvertVideoDownloader;
import unnamed.AppConfig;
import unnamed.AppPreferences;
import unnamed.BaseDialog;
import unnamed.BitFlags;
import unnamed.Callback;
import unnamed.CompanyDao;
import unnamed.CredentialCache;
import androidx.core.util.Pair;
import unnamed.DialogHelper;
import unnamed.DuplicateButtonDialog;
import unnamed.LocationMode;
import unnamed.LogUtils;
import unnamed.LoginPacket;
import unnamed.LoginPreferences;
import unnamed.LoginResponse;
import unnamed.MiscUtil;
import unnamed.NetworkTask;
import unnamed.OperatorInfo;
import unnamed.R;
import unnamed.RideRecord;
import unnamed.Serializer;
import unnamed.ServerAddress;
import unnamed.SettingManager;
import unnamed.SimpleDialog;
import unnamed.SyncDialog;
import unnamed.TcpClient;
import unnamed.Toaster;
import unnamed.DriverState;
import unnamed.TripTable;
import unnamed.UiUtils;
import unnamed.User;
import unnamed.UserDao;

public class LoginActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, KeyboardDetector.KeyboardListener {

    /**
     * Maps each view id to its field and is filled by bindInputField; the empty-field check and
     * setInputsEnabled iterate over it.
     */
    protected SparseArray<ImageEditTextLayout> inputFields;
    private IconTextButton loginButton;
    private User userAccount;
    /**
     * Holds the latest stored trip found by initViews, or null after resumeWork; whether it is
     * null drives isSessionEmpty().
     */
    protected DriverState trip;

    /**
     * Set after the first overlay prompt so that later prompts in this activity instance also
     * offer a restart; it is never cleared.
     */
    private boolean overlayPermissionShown = false;
    private AboutVersionDialog credentialTask;
    /**
     * Kept so that onActivityResult can forward activity results to this dialog.
     */
    private AppConflictDialog appCheckDialog;

    /**
     * Builds and stores a new User from the typed fields plus the server response. Typing a
     * company code that differs, ignoring case, from the stored one first turns off the black box
     * and removes its BLUETOOTH_CONFIG key.
     */
    private User buildAccount(LoginResponse response) {
        final String companyCode = (inputFields.get(R.id.login_bsx)).getText();
        final boolean sameCompany = companyCode.equalsIgnoreCase(this.userAccount.companyCode);

        if (sameCompany == false) {
            AppPreferences.setBlackboxEnabled(false);
            final Context applicationContext = getApplicationContext();
            BlackBoxPrefs.removeKey(applicationContext, "BLUETOOTH_CONFIG");
        }

        final User user1 = new User();
        user1.companyCode = companyCode;
        // The typed plate is stored (UserDao) and read (black box, trip sync, profile) as vehiclePlate.
        user1.vehiclePlate = companyCode;
        user1.username = (inputFields.get(R.id.login_user_name)).getText();
        user1.password = (inputFields.get(R.id.login_password)).getText();
        user1.setActive(false);
        user1.needUpdate = false;
        // needUpdate carries over: it is set when the previous account was never stored
        // (lastUpdateTime 0) or was already flagged, so a first login on a fresh install yields
        // needUpdate true.
        final boolean isUpdated = this.userAccount.lastUpdateTime == 0L || this.userAccount.needUpdate;

        if (isUpdated) {
            user1.needUpdate = true;
        }

        user1.updateDate = System.currentTimeMillis();
        user1.applyLogin(response);
        // The value from replaceUser becomes lastUpdateTime, which handleLogin and
        // handleUpdatedLogin test to decide whether the save worked.
        final long pk = UserDao.replaceUser(this, user1);
        user1.lastUpdateTime = pk;
        return user1;
    }

    /**
     * Reads the user name and password from the inputs at call time, not from userAccount, so the
     * typed values are what AboutVersionDialog receives.
     */
    private Pair<String, String> getCredentials() {
        final Pair<String, String> credentialPair = new Pair<>(inputFields.get(R.id.login_user_name).getText(), inputFields.get(R.id.login_password).getText());
        return credentialPair;
    }

    /**
     * Returns true when do-not-disturb policy access is granted, or when isLowMemory() holds,
     * which skips the prompt. Otherwise it shows a dialog whose button requests access with
     * request code 173, and returns false to stop startLogin.
     */
    private boolean checkDoNotDisturbPermission() {
        if (VolumeUtils.isDndPolicyGranted(this)) {
            return true;
        }

        final View.OnClickListener onClickListener = v -> VolumeUtils.requestDndAccess(this, 173);

        if (isLowMemory()) {
            return true;
        }

        showDialogInstance(new SimpleDialog.Builder()
            .setContent(Integer.valueOf(R.string.permission_require_do_not_disturb_on_nougat))
            .setButtonText(Integer.valueOf(R.string.permission_btn_setting)).setOnClickListener(onClickListener)
            .buildFor((BaseActivity) this));
        return false;
    }

    /**
     * Checked only on Marshmallow or later and only while isSessionEmpty() holds; returns false
     * when overlay drawing is not allowed.
     */
    private boolean checkOverlayPermission() {
        if (SdkLevel.isAtLeastMarshmallow() && isSessionEmpty()) {
            if (Settings.canDrawOverlays(getApplicationContext()) == false) {
                // The first refusal shows a one-button dialog leading to the overlay settings;
                // each later one also offers a restart.
                if (!overlayPermissionShown) {
                    overlayPermissionShown = true;
                    (new SimpleDialog.Builder())
                        .setContent(Integer.valueOf(R.string.permission_settings_can_write_dislay_over_load))
                        .setButtonText(Integer.valueOf(R.string.btn_setting)).setOnClickListener((view) -> UiUtils.openOverlaySettings(this)).show(this);
                } else {
                    (new DuplicateButtonDialog.Builder())
                        .setContent(Integer.valueOf(R.string.permission_settings_can_write_dislay_over_load))
                        .setNegativeText(Integer.valueOf(R.string.btn_restart)).setNegativeListener((view) -> restartApp())
                        .setPositiveText(R.string.btn_setting).setPositiveListener((view) -> UiUtils.openOverlaySettings(this))
                        .showIn((BaseActivity) this);
                }

                return false;
            }
        }

        return true;
    }

    /**
     * As soon as any installed non-system app matches a package in the REQUIRED_UNINSTALL_APP
     * setting, opens RequieUninstallAppActivity and returns true; an empty or missing setting
     * returns false at once.
     */
    private boolean checkUninstallRequiredApps() {
        final String packages = SettingManager.getSettingString("REQUIRED_UNINSTALL_APP");

        if (TextUtils.isEmpty(packages)) {
            return false;
        }

        final List<ApplicationInfo> installedApps = UiUtils.getNonSystemApps(this);
        // Names are separated by semicolons, so "a.b;c.d" checks a.b and then c.d against every
        // installed app.
        final String packageNames[] = packages.split(";");

        for (int k = 0; k < packageNames.length; ++k) {
            final String packageName = packageNames[k];
            final Iterator<ApplicationInfo> iterator = installedApps.iterator();

            while (iterator.hasNext()) {
                final ApplicationInfo info = iterator.next();

                if (info.packageName.equals(packageName)) {
                    final Intent intent = new Intent(this, RequieUninstallAppActivity.class);
                    startActivity(intent);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Checks every field registered by bindInputField (user name, password, company code) and
     * shows a toast on the first empty one.
     */
    private boolean checkFieldsNotEmpty() {
        for (int i = 0; i < inputFields.size(); ++i) {
            final ImageEditTextLayout field = inputFields.valueAt(i);
            final String text = field.getText();

            if (text.isEmpty()) {
                Toaster.show(this, R.string.login_alert_empty);
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true when login must stop for a location-spoofing reason, after showing a dialog:
     * either mock location is turned on in developer settings, or hasFakeLocationApp finds a
     * matching app.
     */
    public boolean detectScreenSize() {
        // A true ENABLE_FAKE_LOCATION setting skips both checks and lets login continue.
        if (SettingManager.getSettingBoolean("ENABLE_FAKE_LOCATION")) {
            return false;
        } else if (UiUtils.isMockLocationEnabled(this)) {
            new SimpleDialog.Builder()
                .setContent(Integer.valueOf(R.string.login_error_require_disable_mock_location))
                .setOnClickListener((view) -> UiUtils.openDevelopmentSettings(this)).show(this);

            return true;
        } else if (hasFakeLocationApp()) {
            new SimpleDialog.Builder()
                .setContent(Integer.valueOf(R.string.login_error_require_uninstall_app_fake_location))
                .setOnClickListener((view) -> {
                    final Intent intent = new Intent(this, FakedLocationAppActivity.class);
                    startActivity(intent);
                }).show(this);
            return true;
        } else {
            return false;
        }
    }

    /** True when an installed app holds the mock-location permission and is in the configured list. */
    private boolean hasFakeLocationApp() {
        final SettingManager.MockLocationConfig config = SettingManager.getMockLocationConfig();
        for (ApplicationInfo app : UiUtils.getNonSystemApps(this)) {
            if (UiUtils.hasMockLocationPermission(this, app.packageName) && config.isAllowed(app.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each check shows its own dialog or screen before stopping. The conventions are mixed:
     * checkAnotherAppRunning, detectScreenSize and checkUninstallRequiredApps block on true, and
     * the rest block on false. Dialog buttons such as the one in checkGpsMode call startLogin
     * again, which reruns the whole chain from the top.
     */
    protected void startLogin() {
        if (checkAnotherAppRunning()) {
            return;
        } else if (checkOverlayPermission() == false) {
            return;
        } else if (checkDoNotDisturbPermission() == false) {
            return;
        } else if (checkLegalPackage() == false) {
            return;
        } else if (ensureGpsEnabled() == false) {
            return;
        } else if (ensureLocationEnabled() == false) {
            return;
        } else if (detectScreenSize()) {
            return;
        } else if (checkGpsMode() == false) {
            return;
        } else if (isNetworkAvailable() == false) {
            Toaster.show(this, R.string.confirm_not_network);
            return;
        } else if (checkUninstallRequiredApps()) {
            return;
        } else if (checkFieldsNotEmpty() == false) {
            return;
        } else {
            (new LoginTask(this, new LoginAckHandler(this))).execute();
        }
    }

    /**
     * Shows a SyncDialog for the current account. HotlineListener refreshes the hotline text when
     * the sync succeeds, and the dialog callback starts the advert video download. The dialog is
     * shown before startSync is called.
     */
    public void startSyncDialog() {
        final SyncDialog syncDialog = new SyncDialog(this, this.getUserAccount(), new HotlineListener(this));
        syncDialog.setCallback((BaseDialog dialog, Object data) -> (new AdvertVideoDownloader(this)).startDownload());
        showDialogInstance(syncDialog);
        syncDialog.startSync();
    }

    /**
     * Fills a LoginPacket from the three input fields, the app version code, the account's
     * operatorInfo and the OS release. operatorInfo must be non-null, which onCreate ensures
     * before initViews runs.
     */
    public LoginPacket buildLoginModel() {
        User user;
        OperatorInfo info;

        final LoginPacket packet = new LoginPacket();
        packet.protocolVersion = UiUtils.getVersionCode(this);
        packet.deviceModel = inputFields.get(R.id.login_bsx).getText();
        packet.deviceName = inputFields.get(R.id.login_user_name).getText();
        packet.deviceId = inputFields.get(R.id.login_password).getText();
        user = userAccount;
        info = user.operatorInfo;
        packet.appVersion = info.appVersion;
        packet.osVersion = info.osVersion;
        packet.rememberMe = true;
        packet.retryCount = 44;
        // Carries the server version that onSessionReceived stored on the account.
        packet.timeoutSeconds = user.getVersionServer();
        // The cast keeps only the low 8 bits of the service type id.
        packet.flags = (byte) getServiceType().getId();
        packet.token = Build.VERSION.RELEASE;
        packet.status = userAccount.operatorInfo.operatorId;
        return packet;
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);

        // Request 168 rechecks overlay access, and clears the dialogs if access is now granted;
        // request 171 reruns the location-spoofing checks, which show their dialog again if they
        // still fail.
        if (request == 168 && checkOverlayPermission()) {
            dismissAllDialogs();
        } else if (request == 171 && detectScreenSize()) {
            // do nothing
        } else if (appCheckDialog != null) {
            // Any other result, or a 168 or 171 whose check did not pass, goes to the
            // AppConflictDialog if one was created.
            appCheckDialog.onActivityResult(request, result, data);
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();

        if (id == R.id.login_btn) {
            startLogin();
        }
    }

    /**
     * These getters read the stored account; initViews uses them to prefill the inputs.
     */
    protected String getPassword() {
        return userAccount.password;
    }

    public User getUserAccount() {
        return userAccount;
    }

    protected String getUserName() {
        return userAccount.username;
    }

    protected String getCompanyCode() {
        return userAccount.companyCode;
    }

    /**
     * Blocks only when the location mode is not high accuracy and the AGPS preference is off. Once
     * the user taps allow, the preference is saved and login restarts, so this check passes in any
     * mode from then on.
     */
    public boolean checkGpsMode() {
        final LocationMode mode = UiUtils.getLocationMode(getApplicationContext());

        if (mode != LocationMode.HIGH_ACCURACY) {
            if (AppPreferences.isAgpsEnabled() == false) {
                (new DuplicateButtonDialog.Builder())
                    .setContent(Integer.valueOf(R.string.location_mode_gps_alert))
                    .setPositiveListener((view) -> {
                        AppPreferences.setAgpsEnabled(true);
                        startLogin();
                    })
                    .setPositiveText(R.string.btn_allow)
                    .setNegativeText(Integer.valueOf(R.string.btn_setting))
                    .setNegativeListener((view) -> UiUtils.openLocationSettings(this))
                    .showIn((BaseActivity) this);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Compares this app's package with the LEGAL_APP_PACKAGE_NAME setting, where '#' stands for
     * '.', so "com#abc#drv" becomes "com.abc.drv"; an empty setting passes.
     */
    public boolean checkLegalPackage() {
        final String legalPackageName = SettingManager.getSettingString("LEGAL_APP_PACKAGE_NAME");

        if (TextUtils.isEmpty(legalPackageName)) {
            return true;
        }

        String expectedPackage = legalPackageName.replaceAll("#", ".");

        // When isAppReady() holds, ".test" is joined on through MiscUtil.concatPair before the
        // comparison.
        if (isAppReady()) {
            expectedPackage = MiscUtil.concatPair(expectedPackage, ".test");
        }

        final String currentPackage = this.getPackageName();

        LogUtils.logDebug("Package hiện tại: " + currentPackage);
        LogUtils.logDebug("Package cấu hình: " + expectedPackage);

        if (expectedPackage.equals(currentPackage)) {
            return true;
        } else {
            (new SimpleDialog.Builder())
                .setContent(Integer.valueOf(R.string.login_ilegal_package_name))
                .setButtonText(Integer.valueOf(R.string.btn_ok)).setOnClickListener((view) -> {
                    UiUtils.openAppSettings(this);
                }).show(this);
            return false;
        }
    }

    /**
     * True when there is no latest trip and the stored account is marked active. It decides the
     * screen state in initViews and gates the overlay and conflicting-app checks.
     */
    public boolean isSessionEmpty() {
        return trip == null && userAccount.isActive();
    }

    /**
     * Drops the connection, deletes the stored trips matched by the current trip id, resets the
     * screen through resumeWork and then runs the full login again.
     */
    protected void onLoginFailNoSessionKey() {
        LogUtils.logDebug("loginFailNotSessionKey >>>>>>>>>>>>>>>>>>>>>>>");
        TcpClient.getInstance().disconnect();

        if (trip != null) {
            final Context applicationContext = this.getApplicationContext();
            TripTable.deleteTripsOfUser(applicationContext, trip.tripId);
        }

        // resumeWork(null) sets trip to null and marks the account active, so isSessionEmpty() is
        // true for the retried login.
        resumeWork((WorkedTranferData) null);
        startLogin();
    }

    /**
     * Reaches only the fields already registered in inputFields.
     */
    protected void setInputsEnabled(boolean enabled) {
        for (int i = 0; i < inputFields.size(); ++i) {
            final ImageEditTextLayout value = inputFields.valueAt(i);
            final EditText editText = value.getEditText();
            editText.setEnabled(enabled);
        }
    }

    /**
     * Order matters here: inputFields must exist before bindInputField runs, and loginButton must
     * be found before resumeWork or showLoginState set its text.
     */
    protected void initViews() {
        adjustLogoSize();
        inputFields = new SparseArray<>();
        bindInputField(R.id.login_user_name, getUserName());

        final ImageEditTextLayout password = bindInputField(R.id.login_password, getPassword());
        final EditText editText = password.getEditText();
        editText.setTransformationMethod(new PasswordTransformationMethod());
        bindInputField(R.id.login_bsx, getCompanyCode());
        loginButton = (IconTextButton) this.findViewById(R.id.login_btn);
        loginButton.setOnClickListener(this);
        final Intent intent = this.getIntent();
        final WorkedTranferData session = intent.getParcelableExtra("AVAILABLE_SESSION");
        // Without an AVAILABLE_SESSION extra, a fresh WorkedTranferData with leave type START_APP
        // is used.
        WorkedTranferData data = (session != null) ? session : new WorkedTranferData();

        if (session == null) {
            data.leaveAccountType = LeaveAccountType.START_APP;
        }

        LogUtils.logDebug(MiscUtil.newBuilder("LoginActivity WorkedTranferData: leaveAccountType = ").append(data.leaveAccountType).toString());
        // The latest stored trip decides the state: with none and an active account the screen
        // goes through resumeWork, and otherwise through showLoginState.
        trip = TripTable.getLatestTrip(this);

        if (isSessionEmpty()) {
            resumeWork(data);
        } else {
            showLoginState(data);
        }

        final TextView aboutCopyright = this.findViewById(R.id.about_copyright);
        aboutCopyright.setText(getString(R.string.about_copyright));
        aboutCopyright.append(" - ");
        aboutCopyright.append(UiUtils.getAppVersionName(this));

        // The server host and port are shown only when isAppReady() holds and the layout contains
        // the debug view.
        if (isAppReady()) {
            final TextView debugShowIp = this.findViewById(R.id.debug_show_ip);

            if (debugShowIp != null) {
                debugShowIp.setVisibility(View.VISIBLE);
                final ServerAddress serverConfig = AppPreferences.getServerConfig();

                if (serverConfig != null) {
                    debugShowIp.setText(serverConfig.getHost());
                    debugShowIp.append(":");
                    debugShowIp.append(String.valueOf(serverConfig.getPort()));
                }
            }
        }

        final ExtendedTextView loginHotline = (ExtendedTextView) this.findViewById(R.id.login_hotline);
        updateHotline(loginHotline);
        final View driverAboutRoot = findViewById(R.id.login_root_view);
        new KeyboardDetector(driverAboutRoot, false).setListener(this);
        // ADJUST_RESIZE shrinks the window when the keyboard opens, and the keyboard starts
        // hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Stores the server version from packet.status on the account and on the static Serializer,
     * then opens AboutVersionDialog with the typed credentials and keeps it in credentialTask.
     */
    public void onSessionReceived(LoginResponse packet) {
        userAccount.setVersionServer(packet.status);
        Serializer.setVersion(packet.status);
        credentialTask = new AboutVersionDialog(this, getCredentials());
        credentialTask.showSelf();
    }

    /**
     * Checked only while isSessionEmpty() holds. When the required-install config is on and names
     * an app id other than this package (ignoring case), shows AppConflictDialog, keeps it for
     * onActivityResult and returns true to stop login.
     */
    public boolean checkAnotherAppRunning() {
        if (!isSessionEmpty()) {
            return false;
        } else {
            final SettingManager.AppLinkConfig config = SettingManager.getRequiredInstallConfig();

            if (config.state && !config.appId.equalsIgnoreCase(this.getPackageName())) {
                appCheckDialog = new AppConflictDialog(this, config);
                appCheckDialog.showSelf();
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * On screens that are not large, the logo becomes a square sized by the login_logo dimension;
     * the new LinearLayout params replace any set in the layout.
     */
    public void adjustLogoSize() {
        final RecyclingImageView loginLogo = (RecyclingImageView) this.findViewById(R.id.login_logo);

        if (!isLargeScreen()) {
            final int size = dimenToPixels(R.dimen.login_logo);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            loginLogo.setLayoutParams(params);
        }
    }

    @Override
    public void onKeyboardHidden() {
        if (!isLargeScreen() || isLandscape()) {
            findViewById(R.id.driver_login_title).setVisibility(View.VISIBLE);
            findViewById(R.id.about_copyright_layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
        if (!isLargeScreen() || isLandscape()) {
            findViewById(R.id.driver_login_title).setVisibility(View.GONE);
            findViewById(R.id.about_copyright_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Runs only after ScreenLoadActivity has set launched; otherwise the app restarts. It resets
     * the connection and session, loads the account, and sets the layout only when the account and
     * its operatorInfo both load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ScreenLoadActivity.launched) {
            TcpClient.getInstance().disconnect();
            UiUtils.killBackgroundApps(this, SettingManager.getKilledApps(), SettingManager.getNotKilledApps());
            SessionManager.getInstance().setActive(false);
            setStatusBarColor2(ContextCompat.getColor(this, R.color.toolbar_header_color));

            try {
                // A lastUpdateTime of 0 marks an account that was never saved. Its credentials
                // then come from LoginPreferences, falling back to CredentialCache, which is
                // cleared after that one use.
                userAccount = UserDao.readUser(this);

                // No stored account yet: try to restore the saved credentials
                if (userAccount.lastUpdateTime == 0L && !LoginPreferences.loadCredentials(this, userAccount)) {
                    CredentialCache.loadCredentials(this, userAccount);
                    CredentialCache.clearInstance();
                }
            } catch (Exception e) {
                // When the read fails the layout is never set, so no view code may run; the
                // dialog's only way forward is a restart.
                SimpleDialog errorDialog = new SimpleDialog(this, "Lỗi khi lấy thông tin của người dùng, yêu cầu khởi động lại ứng dụng", view -> restartApp());
                showDialogInstance(errorDialog);
                return;
            }

            if (userAccount.operatorInfo == null) {
                RegisterAlertDialog registerDialog = new RegisterAlertDialog(this, Integer.valueOf(R.string.error_load_company_sql));
                showDialogInstance(registerDialog);
            } else {
                Serializer.setVersion(userAccount.getVersionServer());
                // onPostLoad runs before setContentView, so overrides cannot reach the views yet,
                // and initViews must come after setContentView.
                onPostLoad();
                setContentView(R.layout.login_activity);
                initViews();
            }
        } else {
            restartApp();
        }
    }

    /**
     * Hook with no body here; subclasses can override it.
     */
    public void onPostLoad() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Any other action goes to default handling.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            // IME_ACTION_GO from any bound field starts login and consumes the event.
            this.startLogin();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any permission result rechecks overlay access and dismisses the open dialogs once access
        // is granted.
        if (checkOverlayPermission()) {
            dismissAllDialogs();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // userAccount stays null when onCreate failed to read it or restarted the app. The static
        // Serializer version is set again on each resume.
        if (userAccount != null) {
            Serializer.setVersion(userAccount.getVersionServer());
        }
    }

    /**
     * Uses the HOTLINE_NUMBER setting and falls back to the string resource; when both are empty
     * the view is hidden. HotlineListener also calls this after a successful sync.
     */
    protected void updateHotline(ExtendedTextView loginHotline) {
        String hotline = SettingManager.getSettingString("HOTLINE_NUMBER");

        if (TextUtils.isEmpty(hotline)) {
            hotline = getString(R.string.HOTLINE_NUMBER);
        }

        if (TextUtils.isEmpty(hotline)) {
            UiUtils.hideView(loginHotline);
        } else {
            UiUtils.showView(loginHotline);

            // The view may be null, since callers pass the result of findViewById.
            if (loginHotline != null) {
                loginHotline.setText(getString(R.string.login_hotline, hotline));
            }
        }
    }

    /**
     * Switches the screen to the in-work state: saves the account as active if needed, clears
     * trip, sets the button text, enables the inputs and lets the leave type of data apply its end
     * step. data may be null.
     */
    protected void resumeWork(WorkedTranferData data) {
        if (userAccount.isActive() == false) {
            userAccount.setActive(true);
            UserDao.updateStatus(this, userAccount);
        }

        AppPreferences.resetReportingMark();
        // Clearing trip here is what makes isSessionEmpty() true afterwards.
        trip = null;
        loginButton.setText(Integer.valueOf(R.string.btn_in_work));
        setInputsEnabled(true);

        if (data != null) {
            data.applyEnd(this);
        }
    }

    /**
     * Finds the field, prefills it unless value is null, listens for its IME action and registers
     * it under its view id; binding the same id again replaces the entry.
     */
    protected ImageEditTextLayout bindInputField(int resourceId, String value) {
        final ImageEditTextLayout field = (ImageEditTextLayout) this.findViewById(resourceId);

        if (value != null) {
            field.setText(value);
        }

        field.setEditorActionListener(this);
        inputFields.put(resourceId, field);
        return field;
    }

    protected void showErrorDialog(Object message, boolean register) {
        new SimpleDialog.Builder().setContent(message).setOnClickListener((view) -> logoutAndFinish(register)).show(this);
        // The connection is dropped as soon as the dialog shows, not when its button is tapped;
        // the button logs out and opens registration.
        TcpClient.getInstance().disconnect();
    }

    /**
     * The opposite of resumeWork: sets the login button text, disables the inputs and lets the
     * leave type of data apply its start step.
     */
    protected void showLoginState(WorkedTranferData data) {
        loginButton.setText(Integer.valueOf(R.string.btn_login));
        setInputsEnabled(false);

        if (data != null) {
            data.applyStart(this);
        }
    }

    /**
     * Shared error path: shows the message in a SimpleDialog with the given listener and
     * disconnects. showError passes no listener.
     */
    protected <T> void showFailure(T message, View.OnClickListener listener) {
        LogUtils.logDebug("loginFail >>>>>>>>>>>>>>>>>>>>>>>");
        final SimpleDialog dialog = new SimpleDialog(this, message, listener);
        showDialogInstance(dialog);
        TcpClient.getInstance().disconnect();
    }

    protected void showError(Object message) {
        showFailure(message, null);
    }

    /**
     * The positive button logs out into registration, and the retry button gets no listener here;
     * the connection is dropped right away.
     */
    protected void showRetryDialog(Object message, boolean register) {
        (new DuplicateButtonDialog.Builder())
            .setContent(message).setPositiveListener((view) -> logoutAndFinish(register)).setPositiveText(R.string.btn_registry)
            .setNegativeText(Integer.valueOf(R.string.btn_login_retry)).showIn((BaseActivity) this);
        TcpClient.getInstance().disconnect();
    }

    /**
     * Handles a login that updates the stored account without opening the main screen. On success
     * the new account replaces userAccount, and the screen moves to the login state with
     * START_APP.
     */
    protected void handleUpdatedLogin(LoginResponse packet) {
        final User account = buildAccount(packet);

        // Only -1 counts as a failed save here, whereas handleLogin requires a value above 0.
        if (account.lastUpdateTime == -1L) {
            showError(Integer.valueOf(R.string.login_wrong_update_user));
        } else {
            // buildAccount does not set operatorInfo itself, so it is copied over from the
            // previous account.
            account.operatorInfo = userAccount.operatorInfo;
            userAccount = account;
            final WorkedTranferData data = new WorkedTranferData();
            data.leaveAccountType = LeaveAccountType.START_APP;
            showLoginState(data);
        }
    }

    /**
     * Removes the stored company, clears the device-registered flag, writes a fresh active User
     * through updateStatus, opens registration and closes this screen.
     */
    public void logoutAndFinish(boolean register) {
        final Context applicationContext = this.getApplicationContext();
        CompanyDao.deleteCompany(applicationContext);
        AppPreferences.setDeviceRegistered(false);
        final User user = new User();
        user.setActive(true);
        user.updateDate = System.currentTimeMillis();
        UserDao.updateStatus(getApplicationContext(), user);
        NavigationRouter.openRegister(this, register);
        finish();
    }

    /**
     * Saves the account. When replaceUser's value is above 0, the credentials go to
     * LoginPreferences, clearPreferences is called, and the main screen opens with a LoginModel
     * copied from the response's companyId, checksumLength and mode.
     */
    protected void handleLogin(LoginResponse packet) {
        final User account = buildAccount(packet);

        if (account.lastUpdateTime > 0L) {
            LoginPreferences.saveCredentials(this, account);
            LoginPreferences.clearPreferences();

            final LoginModel loginModel = new LoginModel();
            loginModel.type = packet.companyId;
            loginModel.version = packet.checksumLength;
            loginModel.flag = packet.mode;
            startMainActivity(loginModel);
        } else {
            showError(Integer.valueOf(R.string.login_wrong_update_user));
        }
    }

    protected void startMainWithRelogin(ReloginModel loginModel) {
        startMainActivity(loginModel);
    }

    protected void startMainActivity(Parcelable loginModel) {
        final NavigationTarget target = NavigationTarget.MAIN;
        final Intent intent = new Intent(this, target.getActivityClass());
        // CLEAR_TOP together with NEW_TASK starts the main screen with the model under the
        // "Message" extra. finish() then removes this screen so back does not return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("Message", loginModel);
        startActivity(intent);
        finish();
    }

    /**
     * Uploads the current trip as a RideRecord. With no trip, or no network, the callback runs at
     * once and nothing is sent; a null callback is allowed.
     */
    public void sendPendingTrips(Callback callback) {
        if (trip == null) {
            if (callback != null) {
                callback.call();
            }

            return;
        } else if (!isNetworkConnected(this)) {
            if (callback != null) {
                callback.call();
            }

            return;
        } else {
            final DriverState.TripRecord segmentRecord = trip.getSegmentRecord();
            // If a segment exists under key 4, it replaces both the 4 and the 1 entries with score
            // 1 before the record is turned into JSON.
            final DriverState.TripSegment waitSegment = segmentRecord.findSegment(4);

            if (waitSegment != null) {
                segmentRecord.removeSegment(4);
                segmentRecord.removeSegment(1);
                waitSegment.setSegmentScore(1);
                segmentRecord.addSegment(waitSegment);
            }

            final RideRecord saleRecord = new RideRecord(trip.tripId, AppConfig.getInstance().lastLatLng);
            saleRecord.title = trip.label;
            saleRecord.setWaypoints(trip.getSurcharges());
            saleRecord.startCode = trip.pendingCode;
            // Two trip flags are packed into bits of passengerCount through BitFlags.
            saleRecord.passengerCount = BitFlags.setValue(DriverState.TripEvent.BLACKBOX_DISCONNECT, saleRecord.passengerCount, trip.getTripFlag(DriverSetting.TURN_OFF_BLACKBOX));
            saleRecord.passengerCount = BitFlags.setValue(DriverState.TripEvent.AUTO_CREATE_TRIP, saleRecord.passengerCount, trip.getTripFlag(DriverSetting.AUTO_CREATE_TRIP));
            saleRecord.label = segmentRecord.toJsonWith(trip);
            saleRecord.endCode = SettingManager.getSettingInt("METHOD_OF_CALC_PRICE");
            final DriverState.TripSegment tripSegment = segmentRecord.getSegmentWithMaxPriority();

            if (tripSegment != null) {
                saleRecord.startLng = tripSegment.getEndPoint();
                saleRecord.startLat = tripSegment.getEndDistance();
                // When the segment's queue is invalid, queueTimePoint and queueOutTime are sent in
                // place of the end-wait values.
                saleRecord.speed = tripSegment.isInvalidQueue() ? tripSegment.queueTimePoint : tripSegment.getEndWaitPoints();
                saleRecord.distance = tripSegment.isInvalidQueue() ? tripSegment.queueOutTime : tripSegment.getEndWaitTime();
                saleRecord.rating = tripSegment.getEstimatedSeconds();
            } else {
                // Without any segment, position, speed, distance and rating are all sent as zero.
                saleRecord.startLng = 0.0F;
                saleRecord.startLat = 0.0F;
                saleRecord.speed = 0.0F;
                saleRecord.distance = 0.0F;
                saleRecord.rating = 0.0F;
            }

            final NetworkTask.Params params = new NetworkTask.Params(saleRecord);
            // Company code, operator id and token come from the stored account, whose operatorInfo
            // must be non-null.
            params.companyCode = userAccount.companyCode;
            params.operatorId = userAccount.operatorInfo.operatorId;
            params.token = userAccount.token;
            sendTripRequest(params, callback);
        }
    }

    /**
     * Shows a progress dialog, then sends the record; TripReloginCallback receives the result
     * together with the caller's callback and the params.
     */
    void sendTripRequest(NetworkTask.Params params, Callback callback) {
        DialogHelper.showProgress(this, Integer.valueOf(R.string.login_send_trip_when_relogin_fail_alert));
        new NetworkTask(new TripReloginCallback(this, callback, params)).send(params);
    }
}
