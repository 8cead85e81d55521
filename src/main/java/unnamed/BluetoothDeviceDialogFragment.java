/*
 * Dialog for choosing the Bluetooth device the blackbox uses. It lists bonded devices plus the
 * saved one, and it searches with classic discovery and a BLE scan together. The chosen address,
 * name, module type and clock type are saved to BlackBoxPrefs. setupViews must run before
 * initContent, because it sets the activity, adapter, config, name filter and scanner that the
 * other methods read, and it registers the receivers that onDestroy unregisters. Both finishing
 * and cancelling end in restartApp, with the blackbox flag set to true or false.
 */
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
import com.peltafen.module.blackbox.BlackBoxPrefs;
import com.peltafen.module.blackbox.BluetoothUtils;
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
    /**
     * The same list object is given to DeviceListAdapter, so it is changed in place rather than
     * replaced.
     */
    private List<BluetoothDevice> devices;
    /**
     * This is the selection being edited. saveSelectedDevice and finishSelection persist it, and
     * resetConfig swaps in a fresh instance.
     */
    protected BlackBoxPrefs.BluetoothConfig config;
    BluetoothAdapter bluetoothAdapter;
    private LeScanner scanner;
    /**
     * Upper-cased in setupViews so filterDevice can compare it with an upper-cased device name.
     */
    private String nameFilter;
    /**
     * Optional listener set only through newInstance; every use checks it for null.
     */
    private DialogCallback callback;

    /**
     * Both receivers are created with the fragment, registered in setupViews and unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver stateReceiver = new DiscoveryReceiver(this);
    private final BroadcastReceiver bondReceiver = new BondStateReceiver(this);

    @Override
    protected void initContent(View v) {
        TextView supportHint = v
                .findViewById(R.id.BluetoothDeviceDialogFragment_notification);
        // The hint shows only when BLE scanning is unavailable, meaning below API 18 or without
        // FEATURE_BLUETOOTH_LE; startSearch still starts classic discovery in that case.
        if (isBleSupported()) {
            supportHint.setVisibility(View.GONE);
        } else {
            supportHint.setVisibility(View.VISIBLE);
        }

        searchingDialog = new WaitingDialog(activity,
                R.string.setting_bluetooth_searching_alert, new DiscoveryCancelListener(this));
        alertText = v.findViewById(R.id.BluetoothDeviceDialogFragment_alert);
        pairedList = v.findViewById(R.id.setting_paired_listview);

        bindEnableToggle(v);

        View cancelView = v.findViewById(R.id.BluetoothDeviceDialogFragment_cancel_btn);
        // When the driver user's isFlagTwo is set the cancel button is hidden. Otherwise
        // cancelling stops the scan, turns the blackbox off and restarts the app.
        if (activity.getDriverUser().isFlagTwo()) {
            cancelView.setVisibility(View.GONE);
        } else {
            cancelView.setOnClickListener((view) -> {
                dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
                stopScanning();
                AppPreferences.setBlackboxEnabled(false);
                activity.restartApp();
            });
        }

        finishButton = v
                .findViewById(R.id.BluetoothDeviceDialogFragment_btn_finish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A non-negative DEFAULT_CLOCK_TYPE asks for a clock type first; the chosen
                // value's ordinal goes into config.clockType before finishSelection saves
                // everything.
                if (activity.getIntegerRes(R.integer.DEFAULT_CLOCK_TYPE) >= 0) {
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

        v.findViewById(R.id.BluetoothDeviceDialogFragment_btn_search)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startSearch();
                    }
                });
        // Runs last so the list view and alert text looked up above already exist when loadDevices
        // shows one of them.
        loadDevices(v);
    }

    /**
     * With Bluetooth off this only shows the turn-on alert. Otherwise it shows the searching
     * dialog and prunes devices that are no longer bonded, keeping the saved one. It then starts
     * classic discovery and the BLE scan together, and onDiscoveryFinished later closes the dialog
     * and stops the BLE scan.
     */
    final void startSearch() {

        if (!bluetoothAdapter.isEnabled()) {
            showAlert(R.string.setting_bluetooth_require_turn_on);
        } else {
            activity.showDialogInstance(searchingDialog);
            showDeviceList();

            removeUnbondedDevices();
            bluetoothAdapter.startDiscovery();
            startScanning();
        }
    }

    /**
     * Shown when a search finds nothing; its positive button goes through
     * BluetoothSettingsClickListener.
     */
    private void showOpenSettingsDialog() {
        DuplicateButtonDialog.Builder builder = new DuplicateButtonDialog.Builder();
        builder.setContent(R.string.setting_bluetooth_require_setting_os_when_not_device)
                .setPositiveText(R.string.btn_setting)
                .setPositiveListener(new BluetoothSettingsClickListener(this))
                .showIn(activity);
    }

    /**
     * The grey icon marks Bluetooth as off, and this path also asks the activity to reconnect the
     * blackbox.
     */
    final void showEnableBluetoothPrompt() {
        settingItem.setIconTint(ContextCompat.getColor(activity, R.drawable.gray_main));
        settingItem.setIconResource(R.drawable.ic_check_box);
        showAlert(R.string.setting_bluetooth_require_turn_on_paired);
        activity.reconnectBlackbox();
    }

    final void showEnabledState() {
        settingItem.setIconTint(ContextCompat.getColor(activity, R.drawable.positive_btn_bg));
        settingItem.setIconResource(R.drawable.ic_checked);
        showDeviceList();
    }

    private void showDeviceList() {
        pairedList.setVisibility(View.VISIBLE);
        alertText.setVisibility(View.GONE);
    }

    /**
     * dismissAllDialogs also closes searchingDialog. An empty list leads to the settings dialog
     * and the not-found alert; otherwise the list is redrawn from devices.
     */
    final void onDiscoveryFinished() {
        activity.dismissAllDialogs();
        stopScanning();
        if (devices.isEmpty()) {
            showOpenSettingsDialog();
            showAlert(R.string.setting_bluetooth_device_not_found);
        } else {
            showDeviceList();
            deviceAdapter.notifyDataSetChanged();
        }
    }

    private void bindEnableToggle(View v) {
        settingItem = (SettingItemView) v.findViewById(R.id.setting_enable_bb_bluetooth);
        settingItem.setOnClickListener(new BluetoothToggleListener(this));
        // The initial toggle look follows the adapter's current state, and later clicks go to
        // BluetoothToggleListener.
        if (bluetoothAdapter.isEnabled()) {
            showEnabledState();
        } else {
            showEnableBluetoothPrompt();
        }
    }

    public void registerBondReceiver() {
        IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // ACTION_PAIRING_REQUEST is added only on KitKat and later; older versions listen for
        // bond-state changes alone.
        if (SdkLevel.isAtLeastKitKat()) {
            intent.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        }
        activity.registerReceiver(bondReceiver, intent);
    }

    public void registerDiscoveryReceiver() {
        IntentFilter foundDevice = new IntentFilter();
        // One receiver covers adapter on/off changes, found devices, and the start and end of
        // classic discovery.
        foundDevice.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        foundDevice.addAction(BluetoothDevice.ACTION_FOUND);
        foundDevice.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        foundDevice.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        activity.registerReceiver(stateReceiver, foundDevice);
    }

    protected void startScanning() {
        // This is a no-op below API 18, where LE scanning is absent, and also before setupViews
        // has created the scanner.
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

    /**
     * With REQUIRE_REGISTRY_BLE the device is registered first. The PIN is the second
     * underscore-separated part of the name, so "AB_1234_X" gives "1234", while "AB" or an empty
     * name gives "". Without the flag the device is selected at once.
     */
    final void handleFoundDevice(BluetoothDevice device) {
        if (activity.getBooleanRes(R.bool.REQUIRE_REGISTRY_BLE)) {
            DialogHelper.showProgress(activity, null);
            BluetoothRegisterTask.RegisterRequest request = new BluetoothRegisterTask.RegisterRequest(activity.getDriverUser());
            request.deviceAddress = device.getAddress();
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
            // The register result arrives in BluetoothRegisterCallback together with the device it
            // was built for.
            BluetoothRegisterTask task = new BluetoothRegisterTask(new BluetoothRegisterCallback(this, device));
            task.send(request);
        } else {
            onDeviceSelected(device);
        }
    }

    final void unpairDevice(BluetoothDevice device) {
        BluetoothUtils.unpairDevice(device);
    }

    /**
     * The alert and the list are mutually exclusive: this hides the list, and showDeviceList does
     * the reverse.
     */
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
        fragment.setArguments(BaseDialogFragment.createDefaultArgs(R.string.setting_bluetooth_title,
                R.layout.setting_bluetooth_devices));
        // The callback is kept in a field rather than in the arguments bundle, which holds only
        // the title and layout.
        fragment.callback = callback;
        return fragment;
    }

    private void loadDevices(View v) {
        // filterDevices returns null when nothing is bonded, so an empty list is substituted
        // below.
        devices = filterDevices(bluetoothAdapter.getBondedDevices());
        if (devices == null) {
            devices = new ArrayList<>();
        }
        // The saved address is added even when it is not bonded or fails the name filter, so the
        // current choice stays visible; addDevice skips it if it is already listed.
        if (!TextUtils.isEmpty(config.address)) {
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(config.address);
            addDevice(device);
        }
        deviceAdapter = new DeviceListAdapter(this, devices);
        pairedList.setAdapter(deviceAdapter);
        deviceAdapter.setListener(new BluetoothDeviceListener(this));
        if (!bluetoothAdapter.isEnabled()) {
            showAlert(R.string.setting_bluetooth_require_turn_on);
        } else {
            showDeviceList();

            Handler handler = new Handler();
            // With Bluetooth on, DelayedLoadRunnable runs one second later on a Handler for the
            // current thread.
            handler.postDelayed(new DelayedLoadRunnable(this, handler), 1000);
        }
    }

    private boolean isBleSupported() {
        return SdkLevel.isAtLeastJellyBeanMr2()
                && activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Clears the selection both in memory and in BlackBoxPrefs, then redraws the list.
     */
    final void resetConfig() {
        config = new BlackBoxPrefs.BluetoothConfig();
        BlackBoxPrefs.saveBluetoothConfig(activity, config);
        deviceAdapter.notifyDataSetChanged();
    }

    private void finishSelection() {
        // The BLE scan is stopped before the dialog closes. config is stored before the reconnect
        // and restart that follow.
        stopScanning();
        BlackBoxPrefs.saveBluetoothConfig(activity, config);
        dismiss();
        if (callback != null) {
            callback.onComplete();
        }
        activity.reconnectBlackbox();
        AppPreferences.setBlackboxEnabled(true);
        activity.restartApp();
    }

    @Override
    public void onBackPressed() {
        cancelRequest();
        if (callback != null) {
            callback.onCancel();
        }
        if (activity.getBlackboxConnection() != null) {
            activity.getBlackboxConnection().connect();
        }
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, so this relies on setupViews having run.
        stopScanning();
        activity.unregisterReceiver(stateReceiver);
        activity.unregisterReceiver(bondReceiver);

        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (bluetoothAdapter != null) {
            // Classic discovery is cancelled whenever the dialog pauses, while the BLE scan is
            // left to stopScanning.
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
        // Clears in place so the adapter, which holds this same list, sees the change.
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
        // Example: [A bonded, B not bonded, C not bonded but saved in config.address] becomes [A,
        // C]. The address match ignores case, and a null config.address matches nothing.
        List<BluetoothDevice> tmpDevices = new ArrayList<>();
        for (BluetoothDevice bluetoothDevice : devices) {
            if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED || bluetoothDevice.getAddress().equalsIgnoreCase(config.address)) {
                tmpDevices.add(bluetoothDevice);
            }
        }
        // Refilling the same list instead of assigning a new one keeps the adapter's reference
        // valid.
        devices.clear();
        devices.addAll(tmpDevices);
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void setupViews(View parent) {
        // initContent reads activity, bluetoothAdapter and config, which are all set here.
        activity = (MainActivity) getBaseActivity();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        registerDiscoveryReceiver();
        registerBondReceiver();
        config = BlackBoxPrefs.getBluetoothConfig(activity);
        nameFilter = activity.getDriverUser().bluetoothNameFilter.toUpperCase();
        scanner = new LeScanner();

        // A reconnect is requested only when the blackbox is not already active.
        if (!activity.isBlackboxActive()) {
            activity.reconnectBlackbox();
        }

        pinBytes = activity.getString(R.string.BLUETOOTH_PIN).getBytes(Charset.forName("UTF8"));
    }

    /**
     * UTF-8 bytes of the BLUETOOTH_PIN string; null until setupViews runs.
     */
    byte[] pinBytes;

    /**
     * The module type comes from the fourth underscore-separated part of the name, so "AB_12_X_2"
     * gives 2. A shorter name or a non-numeric part throws inside the try and leaves -1, as does
     * an empty name. In that case the platform device type is used on API 18 and later, otherwise
     * 0.
     */
    final void onDeviceSelected(final BluetoothDevice device) {
        int typeBluetooth = -1;
        String deviceName = device.getName();

        if (!TextUtils.isEmpty(deviceName)) {
            String[] items = deviceName.split("_");
            try {//It could be failed when blt of item is not integer
                typeBluetooth = Integer.parseInt(items[3]);
                LogUtils.logDebug("Loại module bluetooth: " + typeBluetooth);
            } catch (Exception e) {
                LogUtils.logDebug("Lỗi khi cố lấy loại module bluetooth: " + deviceName);
            }
        }

        if (typeBluetooth < 0) {
            typeBluetooth = SdkLevel.isAtLeastJellyBeanMr2() ? device.getType() : 0;
        }

        // With ENABLE_CHOOSE_BLUETOOTH_TYPE the user confirms the type in a non-cancelable dialog
        // preset to the detected value; otherwise the value is mapped directly.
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

    /**
     * This persists at once, so the choice stays stored even if the dialog is then left by cancel
     * or back; finishSelection saves config again.
     */
    private void saveSelectedDevice(BluetoothDevice device, BluetoothModuleType bluetoothModuleType) {
        config.address = device.getAddress();
        config.name = device.getName();
        config.type = bluetoothModuleType.getValue();
        MiscUtil.logBuilderInt(MiscUtil.newBuilder("connect Lưu config blt trong callback: mac = ")
                .append(config.address).append("; type = "), config.type);
        BlackBoxPrefs.saveBluetoothConfig(activity, config);
        deviceAdapter.notifyDataSetChanged();

        Toaster.show(activity, R.string.setting_blt_choice_type_success);
    }

    /**
     * Returns null, not an empty list, for a null or empty set; loadDevices replaces that null.
     */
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

    /**
     * Once activity.isAppReady() is true every device passes. Before that, a device needs a
     * non-empty address and a name whose upper-cased form contains nameFilter; for example, filter
     * "BB" accepts "my_bb_01".
     */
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

    /**
     * True only on API 18 and later, for a non-null LE or dual-mode device; classic-only devices
     * fail.
     */
    protected boolean isSupportedType(BluetoothDevice bluetoothDevice) {
        return SdkLevel.isAtLeastJellyBeanMr2()
                && bluetoothDevice != null
                && (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE ||
                bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_DUAL);
    }

    /**
     * Starts bonding through BluetoothUtils after showing the pairing toast.
     */
    void showPairingAlert(BluetoothDevice bluetoothDevice) {
        Toaster.show(activity, R.string.setting_bluetooth_enable_pairing_alert);
        BluetoothUtils.pairDevice(bluetoothDevice);
    }

    /**
     * Skips a device whose address is already listed, ignoring case. It does not notify the
     * adapter, so callers refresh the list themselves.
     */
    public void addDevice(BluetoothDevice device) {
        for (BluetoothDevice d : devices) {
            if (d.getAddress().equalsIgnoreCase(device.getAddress())) {
                return;
            }
        }
        devices.add(device);
    }

    /**
     * Wraps both LE scan APIs: BluetoothLeScanner with ScanCallback on Lollipop and later, and
     * BluetoothAdapter LE scanning with LeScanCallback on API 18 to 20.
     */
    @SuppressLint("NewApi")
    class LeScanner {
        final BluetoothDeviceDialogFragment fragment = BluetoothDeviceDialogFragment.this;
        private BluetoothAdapter.LeScanCallback leCallback;
        private ScanCallback scanCallback;

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        private ScanCallback getScanCallback() {
            // Callbacks are created once and reused, because a scan stops only when stop is given
            // the same callback object that started it.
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
                // getBluetoothLeScanner returns null while Bluetooth is off, so the scan is
                // skipped then.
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
