package unnamed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.peltafen.base.base.SdkLevel;
import com.peltafen.module.blackbox.BluetoothBondHelper;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.IconTextButton;
import com.peltafen.widget.NestedListView;
import com.peltafen.widget.SettingItemView;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothDeviceDialogFragment extends BaseDialogFragment {
    private NestedListView pairedList;
    private ExtendedTextView alertText;
    DeviceListAdapter deviceAdapter;
    MainActivity activity;
    private IconTextButton finishButton;
    private SettingItemView settingItem;
    private WaitingDialog searchingDialog;
    private List<BluetoothDevice> devices;
    protected com.peltafen.module.blackbox.BluetoothSettings.BluetoothConfig config;
    BluetoothAdapter bluetoothAdapter;
    private LeScanner scanner;
    private String nameFilter;

    private final BroadcastReceiver stateReceiver = new DiscoveryReceiver(this);
    private final BroadcastReceiver bondReceiver = new BondStateReceiver(this);

    @Override
    protected void initContent(View v) {
        TextView supportHint = v
                .findViewById(AppResources.id.BluetoothDeviceDialogFragment_notification);
        if (isBleSupported()) {
            supportHint.setVisibility(View.GONE);
        } else {
            supportHint.setVisibility(View.VISIBLE);
        }

        searchingDialog = new WaitingDialog(activity,
                AppResources.StringRes2.setting_bluetooth_searching_alert, new DiscoveryCancelListener(this));
        alertText = v.findViewById(AppResources.id.BluetoothDeviceDialogFragment_alert);
        pairedList = v.findViewById(AppResources.id.setting_paired_listview);

        bindEnableToggle(v);

        View cancelView = v.findViewById(AppResources.id.BluetoothDeviceDialogFragment_cancel_btn);
        if (activity.getUser().isBluetoothRequired()) {
            cancelView.setVisibility(View.GONE);
        } else {
            cancelView.setOnClickListener((view) -> {
                dismiss();
                stopScanning();
                AppPreferences.setBlackboxEnabled(false);
                activity.restartApp();
            });
        }

        finishButton = v
                .findViewById(AppResources.id.BluetoothDeviceDialogFragment_btn_finish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (activity.getIntegerRes(AppResources.IntRes.DEFAULT_CLOCK_TYPE) >= 0) {
                    BaseDialog dialog = new ChoiceClockDialog(activity, (clockType) -> {
                        config.clockType = clockType.ordinal();
                        finishSelection();
                    });
                    dialog.setCancelable(true);
                    activity.showDialogInstance(dialog);

                } else {
                    finishSelection();
                }
            }
        });

        v.findViewById(AppResources.id.BluetoothDeviceDialogFragment_btn_search)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startSearch();
                    }
                });
        loadDevices(v);
    }

    final void startSearch() {

        if (!bluetoothAdapter.isEnabled()) {
            showAlert(AppResources.StringRes2.setting_bluetooth_require_turn_on);
        } else {
            activity.showDialogInstance(searchingDialog);
            showDeviceList();

            removeUnbondedDevices();
            bluetoothAdapter.startDiscovery();
            startScanning();
        }
    }

    private void showOpenSettingsDialog() {
        DialogDuplicateButton.Builder builder = new DialogDuplicateButton.Builder();
        builder.setContent(AppResources.StringRes2.setting_bluetooth_require_setting_os_when_not_device)
                .setPositiveText(AppResources.StringRes2.btn_setting)
                .setPositiveListener(new ButtonClickListener2(this))
                .showIn(activity);
    }

    final void showEnableBluetoothPrompt() {
        settingItem.setIconTint(ContextCompat.getColor(activity, AppResources.drawable.gray_main));
        settingItem.setIconResource(AppResources.DrawableRes2.ic_check_box);
        showAlert(AppResources.StringRes2.setting_bluetooth_require_turn_on_paired);
        activity.refreshBlackbox();
    }

    final void showEnabledState() {
        settingItem.setIconTint(ContextCompat.getColor(activity, AppResources.drawable.positive_btn_bg));
        settingItem.setIconResource(AppResources.DrawableRes2.ic_checked);
        showDeviceList();
    }

    private void showDeviceList() {
        pairedList.setVisibility(View.VISIBLE);
        alertText.setVisibility(View.GONE);
    }

    final void onDiscoveryFinished() {
        activity.dismissAllDialogs();
        stopScanning();
        if (devices.isEmpty()) {
            showOpenSettingsDialog();
            showAlert(AppResources.StringRes2.setting_bluetooth_device_not_found);
        } else {
            showDeviceList();
            deviceAdapter.notifyDataSetChanged();
        }
    }

    private void bindEnableToggle(View v) {
        settingItem = (SettingItemView) v.findViewById(AppResources.id.setting_enable_bb_bluetooth);
        settingItem.setOnClickListener(new EnableBluetoothClickListener(this));
        if (bluetoothAdapter.isEnabled()) {
            showEnabledState();
        } else {
            showEnableBluetoothPrompt();
        }
    }

    public void registerBondReceiver() {
        IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        if (SdkLevel.isAtLeastKitKat()) {
            intent.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        }
        activity.registerReceiver(bondReceiver, intent);
    }

    public void registerDiscoveryReceiver() {
        IntentFilter foundDevice = new IntentFilter();
        foundDevice.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        foundDevice.addAction(BluetoothDevice.ACTION_FOUND);
        foundDevice.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        foundDevice.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        activity.registerReceiver(stateReceiver, foundDevice);
    }

    protected void startScanning() {
        if (!SdkLevel.isAtLeastJellyBeanMr2()) {
            return;
        }
        if (scanner != null) {
            scanner.startScan();
        }
    }

    protected void stopScanning() {
        if (!SdkLevel.isAtLeastJellyBeanMr2()) {
            return;
        }
        if (scanner != null) {
            scanner.stopScan();
        }
    }

    final void handleFoundDevice(BluetoothDevice device) {
        if (activity.getBooleanRes(AppResources.FeatureFlag.REQUIRE_REGISTRY_BLE)) {
            DialogHelper.showProgress(activity, null);
            BluetoothRegisterTask.RegisterRequest request = new BluetoothRegisterTask.RegisterRequest(activity.getUser());
            request.address = device.getAddress();
            request.deviceName = device.getName();
            String[] nameParts = null;
            if (!TextUtils.isEmpty(device.getName())) {
                nameParts = device.getName().split("_");
            }
            if (nameParts != null && nameParts.length >= 2) {
                request.pin = nameParts[1];
            } else {
                request.pin = "";
            }
            BluetoothRegisterTask task = new BluetoothRegisterTask(new BluetoothRegisterCallback(this, device));
            task.start(request);
        } else {
            onDeviceSelected(device);
        }
    }

    final void unpairDevice(BluetoothDevice device) {
        BluetoothBondHelper.removeBond(device);
    }

    private void showAlert(@StringRes int textId) {
        pairedList.setVisibility(View.GONE);
        alertText.setVisibility(View.VISIBLE);
        alertText.setText(textId);
    }

    public static BluetoothDeviceDialogFragment newInstance() {
        return newInstance((DialogCallback) null);
    }

    public static BluetoothDeviceDialogFragment newInstance(DialogCallback callback) {
        BluetoothDeviceDialogFragment fragment = new BluetoothDeviceDialogFragment();
        fragment.setArguments(BaseDialogFragment.createArgumentsWithTitle(AppResources.StringRes2.setting_bluetooth_title,
                AppResources.layout.setting_bluetooth_devices));
        return fragment;
    }

    private void loadDevices(View v) {
        devices = filterDevices(bluetoothAdapter.getBondedDevices());
        if (devices == null) {
            devices = new ArrayList<>();
        }
        if (!TextUtils.isEmpty(config.macAddress)) {
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(config.macAddress);
            addDevice(device);
        }
        deviceAdapter = new DeviceListAdapter(this, devices);
        pairedList.setAdapter(deviceAdapter);
        deviceAdapter.setListener(new BluetoothDeviceListener(this));
        if (!bluetoothAdapter.isEnabled()) {
            showAlert(AppResources.StringRes2.setting_bluetooth_require_turn_on);
        } else {
            showDeviceList();

            Handler handler = new Handler();
            handler.postDelayed(new DelayedLoadRunnable(this, handler), 1000);
        }
    }

    private boolean isBleSupported() {
        return SdkLevel.isAtLeastJellyBeanMr2()
                && activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    final void resetConfig() {
        config = new com.peltafen.module.blackbox.BluetoothSettings.BluetoothConfig();
        com.peltafen.module.blackbox.BluetoothSettings.save(activity, config);
        deviceAdapter.notifyDataSetChanged();
    }

    private void finishSelection() {
        stopScanning();
        com.peltafen.module.blackbox.BluetoothSettings.save(activity, config);
        dismiss();
        activity.refreshBlackbox();
        AppPreferences.setBlackboxEnabled(true);
        activity.restartApp();
    }

    @Override
    public void onBackPressed() {
        cancelRequest();
        if (activity.getBlackboxConnection() != null) {
            activity.getBlackboxConnection().connect();
        }
    }

    @Override
    public void onDestroy() {
        activity.unregisterReceiver(stateReceiver);
        activity.unregisterReceiver(bondReceiver);

        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
        }

        super.onPause();
    }

    /**
     * Xóa tất cả thiết bị hiện có khỏi danh sách.
     */
    public void clearDevices() {
        devices.clear();
        deviceAdapter.notifyDataSetChanged();
    }

    public interface DialogCallback {
        void onCancel();

        void onComplete();
    }

    /**
     * Xóa tất cả thiết bị có trạng thái chưa ghép nối khỏi danh sách.
     *
     * 删除未配对的设备列表
     */
    public void removeUnbondedDevices() {
        List<BluetoothDevice> tmpDevices = new ArrayList<>();
        for (BluetoothDevice bluetoothDevice : devices) {
            if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED || bluetoothDevice.getAddress().equalsIgnoreCase(config.macAddress)) {
                tmpDevices.add(bluetoothDevice);
            }
        }
        devices.clear();
        devices.addAll(tmpDevices);
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void setupViews(View parent) {
        activity = (MainActivity) getBaseActivity();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        registerDiscoveryReceiver();
        registerBondReceiver();
        config = com.peltafen.module.blackbox.BluetoothSettings.load(activity);
        nameFilter = activity.getUser().bluetoothNameFilter.toUpperCase();
        scanner = new LeScanner();

        if (!activity.isBlackboxReady()) {
            activity.refreshBlackbox();
        }

        pinBytes = activity.getString(AppResources.StringRes2.BLUETOOTH_PIN).getBytes(Charset.forName("UTF8"));
    }

    byte[] pinBytes;

    final void onDeviceSelected(final BluetoothDevice device) {
        int typeBluetooth = -1;
        String deviceName = device.getName();

        if (!TextUtils.isEmpty(deviceName)) {
            String[] items = deviceName.split("_");
            try {//It could be failed when blt of item is not integer
                typeBluetooth = Integer.parseInt(items[3]);
                DebugLog.log("Loại module bluetooth: " + typeBluetooth);
            } catch (Exception e) {
                DebugLog.log("Lỗi khi cố lấy loại module bluetooth: " + deviceName);
            }
        }

        if (typeBluetooth < 0) {
            typeBluetooth = SdkLevel.isAtLeastJellyBeanMr2() ? device.getType() : 0;
        }

        if (SettingManager.getSettingBoolean("ENABLE_CHOOSE_BLUETOOTH_TYPE")) {
            BaseDialog dialog = new BluetoothModuleTypeDialog(activity, typeBluetooth,
                    (bluetoothModuleType) -> saveSelectedDevice(device, bluetoothModuleType));
            dialog.setCancelable(false);
            activity.showDialogInstance(dialog);
        } else {
            BluetoothModuleType bluetoothModuleType = BluetoothModuleType.fromValue(typeBluetooth);
            saveSelectedDevice(device, bluetoothModuleType);
        }
    }

    private void saveSelectedDevice(BluetoothDevice device, BluetoothModuleType bluetoothModuleType) {
        config.macAddress = device.getAddress();
        config.deviceName = device.getName();
        config.moduleType = bluetoothModuleType.getValue();
        LogUtil.logBuilderInt(LogUtil.newBuilder("connect Lưu config blt trong callback: mac = ")
                .append(config.macAddress).append("; type = "), config.moduleType);
        com.peltafen.module.blackbox.BluetoothSettings.save(activity, config);
        deviceAdapter.notifyDataSetChanged();

        Toaster.show(activity, AppResources.StringRes2.setting_blt_choice_type_success);
    }

    private ArrayList<BluetoothDevice> filterDevices(Set<BluetoothDevice> devices) {
        if (devices == null || devices.size() == 0) {
            return null;
        }

        ArrayList<BluetoothDevice> filteredDevices = new ArrayList<>();
        for (BluetoothDevice device : devices) {
            BluetoothDevice dev = filterDevice(device);
            if (dev != null) {
                filteredDevices.add(dev);
            }
        }
        return filteredDevices;
    }

    final BluetoothDevice filterDevice(BluetoothDevice device) {
        if (activity.isAppReady()) {
            return device;
        }
        if (TextUtils.isEmpty(device.getAddress())) {
            return null;
        }
        if (TextUtils.isEmpty(device.getName())) {
            return null;
        }
        if (device.getName().toUpperCase().contains(nameFilter)) {
            return device;
        }
        return null;
    }

    protected boolean isSupportedType(BluetoothDevice bluetoothDevice) {
        return SdkLevel.isAtLeastJellyBeanMr2()
                && bluetoothDevice != null
                && (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE ||
                bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_DUAL);
    }

    private void showPairingAlert(BluetoothDevice bluetoothDevice) {
        Toaster.show(activity, AppResources.StringRes2.setting_bluetooth_enable_pairing_alert);
        BluetoothBondHelper.createBond(bluetoothDevice);
    }

    public void addDevice(BluetoothDevice device) {
        for (BluetoothDevice d : devices) {
            if (d.getAddress().equalsIgnoreCase(device.getAddress())) {
                return;
            }
        }
        devices.add(device);
    }

    @SuppressLint("NewApi")
    class LeScanner {
        private BluetoothAdapter.LeScanCallback leCallback;
        private ScanCallback scanCallback;

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        private ScanCallback getScanCallback() {
            if (scanCallback == null) {
                scanCallback = new BluetoothScanCallback(this);
            }
            return scanCallback;
        }

        @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        public BluetoothAdapter.LeScanCallback getLeScanCallback() {
            if (leCallback == null) {
                leCallback = new BleScanListener(this);
            }
            return leCallback;
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        protected void startScan() {
            AppLog.error("startScan ...................................");
            if (!isBleSupported()) {
                return;
            }
            if (SdkLevel.isAtLeastLollipop()) {
                BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
                if (bluetoothLeScanner != null) {
                    bluetoothLeScanner.startScan(getScanCallback());
                }
            } else {
                bluetoothAdapter.startLeScan(getLeScanCallback());
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        protected void stopScan() {
            AppLog.error("stopScan ...................................");
            if (!isBleSupported()) {
                return;
            }
            if (SdkLevel.isAtLeastLollipop()) {
                BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
                if (bluetoothLeScanner != null) {
                    bluetoothLeScanner.stopScan(getScanCallback());
                }
            } else {
                bluetoothAdapter.stopLeScan(getLeScanCallback());
            }
        }
    }
}
