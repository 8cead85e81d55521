/*
 * Builds the settings screen. Each bind method finds one row, shows or hides it according to
 * feature flags or device support, paints its switch icon from stored preferences, and wires a
 * click handler that writes the preference back. onPreViewReady loads the feature config that the
 * screen-on and audio rows read, and initViews runs the bind methods. The audio and TTS rows can
 * leave the screen for a system step or a dialog. onActivityResult routes those results back: it
 * forwards every result to the TTS dialog and resumes the audio toggle on request code 173.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.peltafen.base.base.ActivityResultListener;
import com.peltafen.base.base.BackPressHandler;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.main.MainActivityHelper;
import com.peltafen.sdriver.general.VolumeUtils;
import com.peltafen.widget.SettingItemView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SettingFragment extends BaseTripFragment implements
        View.OnClickListener
        ,BackPressHandler
        , ActivityResultListener
{

    /**
     * Kept as a field so onActivityResult can forward results to the TTS check dialog. It stays
     * null until the TTS row is tapped while TTS is off.
     */
    protected GoogleTtsDialog ttsDialog;

    /**
     * Loaded in onPreViewReady. bindScreenOn and bindAudioAlert dereference it, so they depend on
     * it being set first.
     */
    private SettingManager.PlaybackConfig featureConfig;

    public static SettingFragment newInstance() {
        SettingFragment fragment = new SettingFragment();
        // The arguments carry both the title string and the layout resource the base fragment
        // inflates.
        Bundle args = BaseFragment.createArgumentsWithTitle(R.string.setting_title, R.layout.setting_fragment);
        fragment.setArguments(args);
        return fragment;
    }

    protected void bindSyncButton(View root){
        root.findViewById(R.id.setting_sync_data_btn).setOnClickListener(this);
    }

    /**
     * Flips the always-play-audio preference. Turning it off is immediate. Turning it on first
     * needs Do Not Disturb policy access unless the activity reports low memory. Without access,
     * it shows a dialog offering to request access with code 173 and returns with nothing changed,
     * so the switch only flips once onActivityResult calls back here. On success, the switch icon,
     * the stored preference and the in-app volume handling all get the new value.
     */
    protected void toggleAudioAlert() {
        boolean prevValue = AppPreferences.isAlwaysPlayAudio();
        if (!prevValue){
            if (!mainActivity.isLowMemory() && !VolumeUtils.isDndPolicyGranted(mainActivity)){
                new DuplicateButtonDialog.Builder().setContent(R.string.permission_require_do_not_disturb_on_nougat)
                        .setPositiveListener(v -> {
                            VolumeUtils.requestDndAccess(mainActivity, 173);
                        })
                        .setPositiveText(R.string.btn_ok)
                        .setNegativeText(R.string.btn_dismiss)
                        .showIn(mainActivity);
                return;
            }
            // Reached when access is already granted or when the activity is in low memory.
            VolumeUtils.enableDnd(mainActivity);
        }
        boolean newValue = !prevValue;
        setSwitchState((SettingItemView) findViewById2(R.id.setting_alway_play_audio), newValue);
        AppPreferences.setAlwaysPlayAudio(newValue);
        VolumeUtils.handleVolumeInApp(mainActivity, newValue);
    }

    protected void openSettingsScreen(){
        mainActivity.showBluetoothDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the TTS dialog first, whatever its request code, so the dialog's
        // package check can complete.
        if (ttsDialog != null) {
            ttsDialog.onActivityResult(requestCode, resultCode, data);
        }
        LogUtils.logDebug("requestCode ==" + requestCode + ";resultCode ==" + resultCode);
        switch (requestCode){
            // Return from the DND access request. toggleAudioAlert runs again with the preference
            // still off. If access is now granted, the switch turns on. If not, and memory is not
            // low, the request dialog appears again.
            case 173:
                if (VolumeUtils.isDndPolicyGranted(mainActivity)) {
                    VolumeUtils.enableDnd(mainActivity);
                }
                toggleAudioAlert();
                break;
        }
    }

    private void sendErrorReport(){
        String subject = MiscUtil.newBuilder("[Report Error] ").append(mainActivity.user.plate).toString();
        String driverInfo = MiscUtil.newBuilder("Thông tin lái xe: \n mã lái xe: ")
                .append(mainActivity.user.driverCode)
                .append("\ntên lái xe: ").append(mainActivity.user.name)
                .append("\nSố điện thoại: ").append(mainActivity.user.phone)
                .append("\nThông tin xe: biển số xe: ").append(mainActivity.user.plate)
                .append("\nsố hiệu: ").append(mainActivity.user.vehicleNo)
                .append("\nThông tin tài khoản: tên đăng nhập: ").append(mainActivity.user.username)
                .toString();

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("plain/text");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"report@company.example"});
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, driverInfo);

        try {
            File f = LogUtils.logFile;
            if (f != null) {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                String str = simpleDateFormat.format(calendar.getTime());
                ArrayList<Uri> attachments = new ArrayList<>();
                File[] list = f.getParentFile().listFiles();
                for (File file : list) {
                    if (file.isFile() && file.getName().startsWith(str)) {
                        attachments.add(Uri.fromFile(file));
                    }
                }
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
            }

            startActivity(Intent.createChooser(intent, "Gửi báo cáo lỗi qua Gmail"));
        } catch (Exception e){
            MiscUtil.logException(e, MiscUtil.newBuilder("SettingFragment - sentReportError "));
        }
    }

    /**
     * Flushes pending log output before the network check, so logs are written even when offline.
     * Only with a network connection does it start an FTP upload to the default log server, with
     * FileSender listening to the transfer.
     */
    private void uploadLogs(){
        try {
            LogUtils.flushPending();
            if (!mainActivity.isNetworkAvailable()){
                return;
            }
            FtpServerConfig ftpCfg = AppPreferences.getDefaultLogServer();
            FtpTransfer ftpTransfer = new FtpTransfer(ftpCfg);
            ftpTransfer.listener = new FileSender(this,ftpTransfer);
            ftpTransfer.start();
        } catch (Exception e){
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the developer menu item that onPreViewReady shows, then hands navigation back to
        // the app with an empty argument array.
        mainActivity.setMenuItemVisible(R.id.menu_developer, false);
        mainActivity.forwardToApp(new Object[0]);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){


            // The report row triggers the FTP log upload.
            case R.id.setting_sent_report_error:
                uploadLogs();
                break;

            case R.id.setting_sync_data_btn:
                // Calls setDisabled(false) before the sync dialog is shown; onPreViewReady calls
                // setDisabled(true).
                setDisabled(false);
                SyncDialog syncDialog = new SyncDialog(mainActivity, mainActivity.getDriverUser(), new SyncCallbackListener(this));
                mainActivity.showDialogInstance(syncDialog);
                // The dialog is shown before sync starts, and SyncCallbackListener holds this
                // fragment to receive the outcome.
                syncDialog.startSync();
                break;

            case R.id.setting_clear_ram:
                // Kills background apps except those SettingManager lists as not to be killed,
                // then confirms with a toast.
                UiUtils.killBackgroundApps(mainActivity,null, SettingManager.getNotKilledApps());
                Toaster.show(mainActivity,"Bạn đã thực hiện thành công");
                break;
        }
    }

    /**
     * The whole section is visible only when bindTts reports that its TTS row was enabled.
     */
    protected void bindOtherLayout(View root){
        View otherLayout = root.findViewById(R.id.setting_other_layout);
        boolean isNotEmpty =  bindTts(root);
        if (isNotEmpty) {
            otherLayout.setVisibility(View.VISIBLE);
        } else otherLayout.setVisibility(View.GONE);
    }

    /**
     * Returns false without touching the row when the ENABLE_SETTING_TEXT_TO_SPEECH setting is
     * off. Otherwise it shows the row, paints it from the stored TTS preference and returns true.
     */
    protected boolean bindTts(View root){
        if (!SettingManager.getSettingBoolean("ENABLE_SETTING_TEXT_TO_SPEECH")) return false;
        SettingItemView settingItemView = root.findViewById(R.id.setting_enable_tts);
        settingItemView.setVisibility(View.VISIBLE);
        setSwitchState(settingItemView,AppPreferences.isTextToSpeechEnabled());
        // When the Pico TTS package is installed, a language-support note is appended to the row's
        // hint.
        if (UiUtils.isPackageInstalled(mainActivity,getString(R.string.TTS_PACKAGE_PICO))){
            settingItemView.hintView.append(getString(R.string.setting_support_language_tts_pico_alert));
        }
        // Disabling is immediate through toggleTts. Enabling instead opens a fresh GoogleTtsDialog
        // that checks the TTS package, with LanguageCheckCallback holding this fragment and the
        // row for the outcome.
        settingItemView.setOnClickListener(view -> {
            if (AppPreferences.isTextToSpeechEnabled()){
                toggleTts(settingItemView,false);
            } else {
                ttsDialog = new GoogleTtsDialog(mainActivity);
                ttsDialog.setClickListener(view1 -> ttsDialog.dismiss());
                ttsDialog.listener = new LanguageCheckCallback(this, settingItemView);
                ttsDialog.checkTtsPackage();
            }
        });
        return true;
    }

    /**
     * Hidden and returned without a click handler when keep-screen-on is off in featureConfig.
     */
    public SettingItemView bindScreenOn(View root){
        SettingItemView settingItemView = (SettingItemView) findViewById2(R.id.setting_screen_on_btn);
        if (!featureConfig.enableKeepScreenOn ){
            UiUtils.hideView(settingItemView);
            return settingItemView;
        }

        UiUtils.showView(settingItemView);
        setSwitchState(settingItemView, AppPreferences.getKeepScreenMode() == KeepScreenMode.SCREEN_ON);
        settingItemView.setOnClickListener(view -> {
            KeepScreenMode oldMode = AppPreferences.getKeepScreenMode();
            // SCREEN_ON becomes SCREEN_OFF, and any other mode becomes SCREEN_ON. The icon, the
            // stored mode and the window flag are then updated in that order.
            KeepScreenMode newMode = oldMode == KeepScreenMode.SCREEN_ON ? KeepScreenMode.SCREEN_OFF  : KeepScreenMode.SCREEN_ON;
            boolean isEnabled = newMode == KeepScreenMode.SCREEN_ON;
            setSwitchState(settingItemView,isEnabled);
            AppPreferences.setKeepScreenMode(newMode);
            mainActivity.setScreenOnFlag(newMode);
        });
        return settingItemView;
    }

    protected void bindAudioAlert(View root) {
        SettingItemView settingItemView = (SettingItemView) findViewById2(R.id.setting_alway_play_audio);
        // Hidden and left without a click handler when play-max-audio is off in featureConfig.
        if (!featureConfig.enablePlayMaxAudio){
            UiUtils.hideView(settingItemView);
            return;
        }
        UiUtils.showView(settingItemView);
        setSwitchState(settingItemView, AppPreferences.isAlwaysPlayAudio());
        settingItemView.setOnClickListener(view-> toggleAudioAlert());
    }

    /**
     * Checked paints the positive colour with a ticked icon; unchecked paints dark gray with an
     * empty box.
     */
    protected void setSwitchState(SettingItemView settingItemView, boolean isChecked){
        if (isChecked){
            setSwitchColorAndIcon(settingItemView
                    ,R.color.positive_btn_bg
                    ,R.drawable.ic_checked);
        } else {
            setSwitchColorAndIcon(settingItemView
                    ,R.color.gray_dark_sub
                    ,R.drawable.ic_check_box);
        }
    }

    protected void bindBlackboxLayout(View root){
        View blackboxLayout = root.findViewById(R.id.setting_blackbox_connection_layout);
        SettingManager.BluetoothConfig config = SettingManager.getBlackboxSettingConfig();
        // Shown only when the device has a Bluetooth adapter and the driver passes the blackbox
        // config check. Otherwise the section is hidden and left unbound.
        if (BluetoothAdapter.getDefaultAdapter() != null
                && MainActivityHelper.isSendAllowed(mainActivity.getDriverUser(), config)) {
            blackboxLayout.setVisibility(View.VISIBLE);
        } else {
            blackboxLayout.setVisibility(View.GONE);
            return;
        }
        SettingItemView enableSettingItem = root.findViewById(R.id.setting_enable_bb_bluetooth);
        enableSettingItem.setVisibility(View.VISIBLE);
        // The icon reflects canUseOffline and uses gray_main for the off state, not the
        // gray_dark_sub used by setSwitchState.
        if (MainActivityHelper.canUseOffline(mainActivity)) {
            setSwitchColorAndIcon(enableSettingItem
                    , R.color.positive_btn_bg
                    , R.drawable.ic_checked);
        } else {
            setSwitchColorAndIcon(enableSettingItem
                    , R.color.gray_main
                    , R.drawable.ic_check_box);
        }
        // Tapping opens the Bluetooth dialog instead of flipping a stored value.
        enableSettingItem.setOnClickListener(view->openSettingsScreen());
    }

    protected void bindClearRam(View view){
        view.findViewById(R.id.setting_clear_ram).setOnClickListener(this);
    }

    /**
     * Binds the rows that need no blackbox or TTS checks; initViews binds those two sections
     * afterwards.
     */
    public void bindViews(View root) {
        bindScreenOn(root);
        bindAudioAlert(root);
        bindClearRam(root);
        bindCheckApplication(root);
        bindSyncButton(root);
        bindSendReport(root);
    }

    /**
     * Always hides the check-application row.
     */
    protected void bindCheckApplication(View view) {
        View version = view.findViewById(R.id.setting_check_application);
        version.setVisibility(View.GONE);
    }

    protected void bindSendReport(View root){
        View sentReportError = root.findViewById(R.id.setting_sent_report_error);
        sentReportError.setOnClickListener(this);
        sentReportError.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPreViewReady(View contentView) {
        super.onPreViewReady(contentView);
        mainActivity.setupBackNavigation();
        mainActivity.setToolbarVisibility(View.VISIBLE);
        mainActivity.setDrawerVisibility(View.VISIBLE);
        mainActivity.setMenuItemVisible(R.id.menu_developer, true);
        // Must be loaded here, before the rows that read it are bound.
        featureConfig = SettingManager.getSettingTempleConfig();
        setDisabled(true);
    }

    @Override
    public void initViews(View contentView) {
        bindViews(contentView);
        bindBlackboxLayout(contentView);
        bindOtherLayout(contentView);
    }

    @Override
    protected ConfirmTripPacket.Reason getDefaultMode() {
        return ConfirmTripPacket.Reason.SETTING;
    }

    /**
     * Stores the TTS flag and repaints the row, then shows a restart-required dialog whose click
     * restarts the app.
     */
    public void toggleTts(SettingItemView settingItemView,boolean isEnabled){
        AppPreferences.setTextToSpeechEnabled(isEnabled);
        setSwitchState(settingItemView,isEnabled);
        new SimpleDialog.Builder()
                .setContent(R.string.setting_require_restart_app)
                .setOnClickListener((view) ->mainActivity.restartApp())
                .show(mainActivity);
    }

    /**
     * Resolves the colour resource against the activity before tinting the icon.
     */
    private void setSwitchColorAndIcon(SettingItemView settingItemView, int colorId, @DrawableRes int drawable) {
        settingItemView.setIconTint(ContextCompat.getColor(mainActivity, colorId));
        settingItemView.setIconResource(drawable);
    }
}
