/*
 * Hosts the driver's main screen. It checks the network and the logged-in user, then wires
 * together location tracking, the black box link, the TCP client with its message handler and
 * timeout manager, the alert bar, notifications and the map, and finally shows the screen for the
 * current trip status. A navigator chosen by vehicle type is built lazily by getPresenter() and
 * creates the screens, the message handler and the timeout manager. Network, GPS, black box and
 * clock events arrive through onEvent2 and the listener callbacks, and each one is passed on to
 * the alert bar, the toolbar icons, the map overlay view and the visible fragment. The current
 * trip lives in one field that clearTrip drops, and the logout paths here end in leaveToLogin,
 * which finishes the activity and stops the TCP client.
 */
package com.peltafen.sdriver.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SimpleArrayMap;
import androidx.core.content.ContextCompat;

import com.peltafen.base.base.AlertPlayer;
import com.peltafen.widget.SlideLeftViewWidget;
import com.peltafen.base.base.BackPressHandler;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.base.map.MapController;
import com.peltafen.base.menu.NavigationItem;
import com.peltafen.base.net.NetBroadcastReceiver;
import com.peltafen.module.advert.NoopPlayerListener;
import com.peltafen.module.advert.PlayerCallback;
import com.peltafen.module.blackbox.BlackBoxPrefs;
import com.peltafen.module.blackbox.BlackboxState;
import com.peltafen.parcelable.LoginModel;
import com.peltafen.parcelable.ReloginModel;
import com.peltafen.sdriver.general.MapWidgetHandler;
import com.peltafen.sdriver.general.NavigationRouter;
import com.peltafen.sdriver.general.NavigationTarget;
import com.peltafen.sdriver.general.NavigationUserActivity;
import com.peltafen.sdriver.general.VolumeUtils;
import com.peltafen.sdriver.login.LeaveAccountType;
import com.peltafen.sdriver.login.WorkedTranferData;
import com.peltafen.sdriver.main.common.NotificationBadge;
import com.peltafen.sdriver.main.common.PairChangeListener;
import com.peltafen.sdriver.main.common.PhoneCallStateListener;
import com.peltafen.sdriver.main.common.PositionChangeListener;
import com.peltafen.sdriver.main.common.Refreshable;
import com.peltafen.sdriver.main.common.StateChangeListener;
import com.peltafen.sdriver.main.common.TripStatus;
import com.peltafen.sdriver.main.common.VehicleProximityTracker;
import com.peltafen.sdriver.main.common.ViewOnMap;
import com.peltafen.widget.alert.AlertItem;
import com.peltafen.widget.alert.AlertLayout;
import com.peltafen.widget.notify.NotifyCommandLayout;
import com.peltafen.widget.notify.NotifyItem;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

import unnamed.AbstractRequest;
import unnamed.AlertHelper;
import unnamed.AppConfig;
import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.BaseMessage;
import unnamed.BlackBoxConnector;
import unnamed.BluetoothDeviceDialogFragment;
import unnamed.CarMapOverlay;
import unnamed.ClockHelper;
import unnamed.Controller;
import unnamed.CountListener;
import unnamed.DebugFragment;
import unnamed.DebugSettings;
import unnamed.BlackBoxData;
import unnamed.DisabledBlackboxConnection;
import unnamed.FareCalculator;
import unnamed.FormulaException;
import unnamed.LocationMode;
import unnamed.LocationTracker3;
import unnamed.LogUtils;
import unnamed.LogoutMessage;
import unnamed.MainActivityPresenter;
import unnamed.MainScreen;
import unnamed.MainScreenFactory;
import unnamed.BlackBoxServiceEvent;
import unnamed.TcpPacket;
import unnamed.MessageType;
import unnamed.MiscUtil;
import unnamed.PasswordDialog;
import unnamed.QuotationTable;
import unnamed.R;
import unnamed.Serializer;
import unnamed.SessionStore;
import unnamed.SettingManager;
import unnamed.SimpleDialog;
import unnamed.SpeechController;
import unnamed.TcpClient;
import unnamed.TimerConfig;
import unnamed.Toaster;
import unnamed.DriverState;
import unnamed.TripTable;
import unnamed.UiUtils;
import unnamed.UserDao;
import unnamed.VehicleType;
import unnamed.WaitFusedLocationDialog;
import unnamed.WayType;

/**
 * Acts as the listener for network position, pairing and Bluetooth state changes, and passes each
 * change on to the map view, the menu icons and the visible fragment when that fragment implements
 * the same interface.
 */
public class MainActivity extends NavigationUserActivity implements StateChangeListener,
        PositionChangeListener, PairChangeListener {
    public CarMapOverlay carMap;
    public DriverMessageHandler messageHandler;
    /**
     * Null means no trip is held, which hasTrip(), isFarCheckSuspended() and the notification
     * layout all read; it is set by restoreRelogin or setTrip and dropped by clearTrip.
     */
    protected DriverState trip;
    protected LocationTracker locationTracker;
    /**
     * After initBlackbox() this always holds either a working connector or a
     * DisabledBlackboxConnection, so most callers dereference it without a null check;
     * isBlackboxActive() is the one exception and still checks for null.
     */
    public BlackBoxConnector blackboxConnection;
    /**
     * Rebuilt by the presenter on every startReceiverThread call; sendTcpWithAck and sendMessage
     * skip sending while it is still null.
     */
    protected MessageTimeoutManager timeoutManager;
    protected ViewOnMap viewOnMap;
    protected DriverStateStore stateStore;
    protected FrameLayout mainFrame;
    public NotifyCommandLayout notifyLayout;          // layout thông báo
    protected NetBroadcastReceiver netReceiver;
    public PhoneCallStateListener phoneListener;
    protected AlertPresenter alertPresenter;
    public FareCalculator fareCalculator;
    public Controller controller;

    /**
     * Set only by startNotificationService and stopped by sendAndStopService; it is kept separate
     * from notificationServiceIntent, which onResume starts and onDestroy stops.
     */
    private Intent serviceIntent;
    private NotificationBadge badge;  // class dùng để hiển thị thông báo mới
    /**
     * Recreated on every onCreateOptionsMenu call, so it is null until the toolbar menu exists;
     * every status handler checks it before updating icons.
     */
    private MenuHelper menuHelper;
    private Intent notificationServiceIntent;
    private VehicleProximityTracker proximityTracker;

    private AlertController alertController;
    /** The map screens' view mode, MapWidgetHandler.VIEW_MODE_ONE or VIEW_MODE_TWO. */
    protected int screenMode = MapWidgetHandler.VIEW_MODE_ONE;
    /**
     * Created lazily on the first showAdvertIfEnabled call when adverts are enabled, and released
     * and nulled in onDestroy.
     */
    protected PlayerCallback advertPlayer = null;

    /**
     * Runs during onDestroy. The ACTIVITY_DESTROY event is sent while the black box connector is
     * still registered, because unregister() comes after it. The TCP client is stopped only if it
     * is still connected.
     */
    private void releaseResources() {
        sendAndStopService(BlackBoxServiceEvent.MessageType.ACTIVITY_DESTROY);
        if (locationTracker != null) {
            locationTracker.stopLocationClient();
        }
        if (blackboxConnection != null) {
            blackboxConnection.unregister();
        }
        if (netReceiver != null) {
            netReceiver.unregister(getApplicationContext());
            netReceiver = null;
        }
        if (phoneListener != null) {
            phoneListener.unregister(getApplicationContext());
        }
        if (controller != null) {
            controller.destroy();
        }
        if (TcpClient.getInstance().isConnected()) {
            TcpClient.getInstance().stopRunning();
        }
    }

    /**
     * Picks the navigator by vehicle type: CAR gives MainScreenFactory, MOTO gives MainScreen,
     * TRAM gives MainActivityPresenter, and every other type, TAXI included, gives the plain
     * MainNavigator. getPresenter() calls this only while router is null, so the choice is made
     * once.
     */
    private void initNavigator() {
        final VehicleType vehicleType = getServiceType();
        if (vehicleType == VehicleType.CAR) {
            router = createCarPresenter();
        } else if (vehicleType == VehicleType.MOTO) {
            router = createMotoPresenter();
        } else if (vehicleType == VehicleType.TRAM) {
            router = createTramPresenter();
        } else {
            router = createDefaultPresenter();
        }
    }

    private void sendBlackboxCommand(int command) {
        blackboxConnection.onSignalChanged(command);
    }

    public MessageTimeoutManager getTimeoutManager() {
        return timeoutManager;
    }

    public SessionManager getSessionManager() {
        return SessionManager.getInstance();
    }

    public DriverStateStore getStateStore() {
        return stateStore;
    }

    public Controller getController() {
        return controller;
    }

    /** The text-to-speech controller, or null when speech is off. */
    public SpeechController getSpeaker() {
        // controller is only ever assigned in initSpeech, where it is a SpeechController, so this
        // returns null exactly when initSpeech left it unset.
        return controller instanceof SpeechController ? (SpeechController) controller : null;
    }

    public AlertPresenter getAlertPresenter() {
        return alertPresenter;
    }

    /**
     * Shows or clears the GPS-off alert from the stored GPS state (2 = off).
     */
    public void checkGpsStatus() {
        if (alertPresenter != null) {
            // The GPS state comes from the static store, not from an event, so this can be called
            // at any time to bring the alert in line with the last known state.
            alertPresenter.updateGpsAlert(DriverStateStore.getConnectionType());
        }
    }

    public ViewOnMap getViewOnMap() {
        return viewOnMap;
    }

    public boolean hasTrip() {
        return trip != null;
    }

    /**
     * True once the screen is finishing, as on leaving to login: later events and fixes are
     * ignored.
     */
    public boolean isInactive() {
        // Goes by Activity.isFinishing(), which becomes true as soon as leaveToLogin calls
        // finish().
        return isFinishing();
    }

    /**
     * The map screens show their detail view in view mode two.
     */
    public boolean isDetailMode() {
        return screenMode == MapWidgetHandler.VIEW_MODE_TWO;
    }

    public View getHeaderView() {
        return headerView;
    }

    public View getFooterView() {
        return footerView;
    }

    public void resetAlertPresenter() {
        if (alertPresenter != null) {
            // Only hides the alert layout; the alert items it holds are left as they are.
            alertPresenter.hideLayout();
        }
    }

    /**
     * Ẩn thông báo
     */
    public void hideNotifications() {
        if (notifyLayout != null) {
            notifyLayout.slideOut();
        }
        AlertPlayer.dismissAlert(this);
    }

    /**
     * Does nothing while the advertisement setting is off. Otherwise it builds the player once and
     * then shows an advert keyed to the driver's username, company code and vehicle plate on every
     * call.
     */
    public void showAdvertIfEnabled() {
        final SettingManager.AdvertisementConfig advertConfig = SettingManager.getAdvertisementConfig();
        if (!advertConfig.enableAdvert) {
            return;
        }
        if (advertPlayer == null) {
            initAdvertPlayer(advertConfig);
        }
        advertPlayer.showAdvert(getDriverUser().username, getDriverUser().companyCode, getDriverUser().vehiclePlate);
    }

    /**
     * Three outcomes. If sending is not allowed for this user and config, the stored alert type is
     * reset to 0 and a disabled connector is used. If offline use is possible, the presenter
     * builds the connector and Bluetooth is registered. Otherwise a disabled connector is used, so
     * blackboxConnection is never left null.
     */
    public void initBlackbox() {
        final SettingManager.BluetoothConfig bluetoothConfig = SettingManager.getBlackboxSettingConfig();
        if (!MainActivityHelper.isSendAllowed(user, bluetoothConfig)) {
            BlackBoxPrefs.setAlertType(this, 0);
            blackboxConnection = new DisabledBlackboxConnection();
            return;
        }
        if (MainActivityHelper.canUseOffline(this)) {
            blackboxConnection = getPresenter().createMenuHelper();
            MainActivityHelper.registerBluetooth(this);
        } else {
            blackboxConnection = new DisabledBlackboxConnection();
        }
    }

    /**
     * isAppReady() returns the developer-mode preference, so the debug button is handled only for
     * developers. The button is hidden first and then handed to the visible fragment, which may
     * show it again.
     */
    public void setupDebugButton() {
        if (!isAppReady()) {
            return;
        }
        final View debugFab = findViewById(R.id.fab_debug_action);
        UiUtils.hideView(debugFab);
        if (isFragmentVisible()) {
            getCurrentFragment().onViewAttached(debugFab);
        }
    }

    public void initLocationTracker() {
        locationTracker = new LocationTracker(this);
    }

    /**
     * Stores the configured price method in the session, then adjusts it for taxis. For example, a
     * taxi set to CLOCK whose trip flags have back or isLong set is switched to CLOCK_TWO_WAY, and
     * a taxi set to CLOCK_TWO_WAY with neither flag is switched back to CLOCK. A taxi with NONE,
     * or whose final state is not two-way, returns before loading the fare table. Every other
     * vehicle type always loads it.
     */
    public void initQuotation() throws JSONException, FormulaException {
        WayType wayType = SettingManager.getPriceCalcMethod();
        SessionManager.getInstance().setState(wayType);
        // NONE means the taxi uses no price formula, so the state is stored but nothing is loaded.
        if (getServiceType() == VehicleType.TAXI && wayType == WayType.NONE) {
            return;
        }
        if (getServiceType() == VehicleType.TAXI && !wayType.isTwoWay()) {
            final SettingManager.TripFlagsConfig tripFlags = SettingManager.getBlackboxStatusConfig();
            if (wayType == WayType.CLOCK && (tripFlags.back || tripFlags.isLong)) {
                SessionManager.getInstance().setState(WayType.CLOCK_TWO_WAY);
            } else if (wayType == WayType.CLOCK_TWO_WAY && !tripFlags.back && !tripFlags.isLong) {
                SessionManager.getInstance().setState(WayType.CLOCK);
            }
        }
        LogUtils.logDebug("initQuotation before== " + SessionManager.getInstance().getState());
        // The state is read again here because the flag check above may have replaced it.
        if (getServiceType() == VehicleType.TAXI && !SessionManager.getInstance().getState().isTwoWay()) {
            return;
        }
        loadQuotation();
    }

    /**
     * When the global text-to-speech setting is off, the user preference is forced off too, so it
     * cannot stay enabled from an earlier session. When the setting is on, the controller is
     * created only if the driver enabled speech.
     */
    public void initSpeech() {
        if (!SettingManager.getSettingBoolean("ENABLE_SETTING_TEXT_TO_SPEECH")) {
            AppPreferences.setTextToSpeechEnabled(false);
            return;
        }
        if (AppPreferences.isTextToSpeechEnabled()) {
            controller = new SpeechController(this, true);
        }
    }

    public void initAlertPresenter() {
        final AlertLayout layout = findViewById(R.id.main_alert_view);
        // The trip wait flags decide the presenter. Network-only flags select
        // NetworkAlertPresenter, which ignores GPS alerts and never shows the server-disconnect
        // alert.
        if (AlertHelper.isNetworkOnly(getPresenter().buildTripWaitInput().flags)) {
            alertPresenter = new NetworkAlertPresenter(layout);
        } else {
            alertPresenter = new AlertPresenter(layout);
        }
    }

    /**
     * Reads the "Message" parcelable passed by the launching screen. A LoginModel restores the
     * lock status, and a ReloginModel reloads the saved trip. A missing extra is not an error.
     */
    protected void restoreFromIntent() {
        try {
            final Parcelable message = getIntent().getParcelableExtra("Message");
            if (message == null) {
                return;
            } else if (message instanceof LoginModel) {
                restoreLogin((LoginModel) message);
            } else if (message instanceof ReloginModel) {
                restoreRelogin((ReloginModel) message);
            }
        } catch (Exception ex) {
            // On failure the activity leaves to login and rethrows, so the caller's try block
            // skips the rest of its setup steps.
            LogUtils.logError("Lỗi không lấy được thông tin mCurrentBook", ex);
            leaveWithReason(LeaveAccountType.ERROR_INIT_MAIN_VIEW);
            throw ex;
        }
    }

    /**
     * Without a trip the wait screen is shown through resetScreen; with a trip, the trip's status
     * object rebuilds its own screen. restoreFromIntent must run first, because it sets trip.
     */
    protected void initMainView() {
        try {
            if (trip == null) {
                resetScreen();
            } else {
                trip.tripStatus.restoreView(this, trip, true);
            }
        } catch (Exception ex) {
            LogUtils.logError("Lỗi không khởi tạo được giao diện", ex);
            leaveWithReason(LeaveAccountType.ERROR_INIT_MAIN_VIEW);
            throw ex;
        }
    }

    public void initNotifyLayout() {
        notifyLayout = findViewById(R.id.view_notification);
        notifyLayout.setOnItemClickListener((parent, view, position, id) -> {

        });
        // The badge is created before onAlertResult runs, and clearTrip, addNotification and
        // pushArticleNotice rely on it being present.
        badge = new NotificationBadge(this);     // Khởi tạo Notification Badge
        onAlertResult();
    }

    public void initMapView() {
        viewOnMap = findViewById(R.id.view_on_map);
        // The overlay view is refreshed once here so it starts from the current stored states
        // before any event arrives.
        viewOnMap.refresh();
    }

    /**
     * Check trạng thái kết nối của blackbox
     */
    public boolean isBlackboxConnected() {
        return blackboxConnection.getConnectionState() == BlackboxState.BLACKBOX_CONNECTED;
    }

    public boolean isBlackboxTurnedOff() {
        // True only while the connector is ready and reports HW_TURN_OFF; a disabled connector
        // that is not ready never counts as turned off.
        return blackboxConnection.isReady() && blackboxConnection.getConnectionState() == BlackboxState.HW_TURN_OFF;
    }

    public boolean isTripStarted() {
        return trip != null && trip.hasStarted();
    }

    public boolean isBlackboxActive() {
        // The null check lets the menu code ask this before initBlackbox has run.
        return blackboxConnection != null && blackboxConnection.isReady();
    }

    public boolean hasReachedGoing() {
        return trip != null && trip.isGoing();
    }

    /**
     * A manual trip needs a connected black box; without one the driver sees a toast and false is
     * returned.
     */
    public boolean canCreateManualTrip() {
        if (!isBlackboxConnected()) {
            Toaster.show(this, R.string.manual_trip_cant_create_when_not_blackbox);
            return false;
        }
        return true;
    }

    protected boolean checkVehicleType() {
        // A user without vehicle info cannot load a fare table or choose a vehicle strategy, so
        // the activity logs out at once and setup stops.
        if (user.vehicleInfo == null) {
            logout(LeaveAccountType.ERROR_VEHICLE_TYPE);
            return false;
        }
        return true;
    }

    /**
     * Đăng xuất
     */
    public void logoutWithMessage(LeaveAccountType leaveReason, String password) {
        // Stops the black box service first, then marks the user record active with the current
        // update time, deletes every stored trip and leaves to login with the given reason and
        // password. An exception at any step is logged, and the steps after it do not run.
        stopBackgroundService();
        try {
            user.updateDate = System.currentTimeMillis();
            user.setActive(true);
            UserDao.updateStatus(this, user);
            TripTable.deleteAllTrips(this);
            WorkedTranferData data = new WorkedTranferData();
            data.leaveAccountType = leaveReason;
            data.password = password;
            leaveToLogin(data);
        } catch (Exception ex) {
            LogUtils.logError("leaveWorkedOut:", ex);
        }
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
    }

    @Override
    @CallSuper
    public void onPostInit(final Bundle savedInstanceState) {
        // Initialisation runs in a fixed order. First come the log flags, then guards for network,
        // the user session and vehicle type, each of which leaves or returns early. Next come
        // stores and trackers, then the layout and receivers, then alerts, notifications and the
        // map, and last the intent data, the TCP thread, the fare table, adverts and the first
        // screen.
        final SettingManager.LogMessageConfig logConfig = SettingManager.getLogConfig();
        LogUtils.initWithFlags(getApplicationContext(), logConfig.updateState, logConfig.pingBB);
        if (!isNetworkAvailable()) {
            leaveWithReason(LeaveAccountType.NOT_NETWORK_IN_MAIN);
            return;
        } else if (user == null || !user.isLoggedIn() || user.operatorInfo == null || user.isExpired()) {
            leaveWithReason(LeaveAccountType.ERROR_LOAD_USER);
            return;
        } else if (!checkVehicleType()) {
            return;
        }
        // If the process was killed while a fragment other than the waiting one survived, that
        // fragment is shown and the whole app is restarted instead of rebuilding state around it.
        BaseFragment fragment = findCurrentFragment();
        if (fragment != null && fragment.getControllerId() != TripStatus.WAITING.getId()) {
            showFragmentDefault(fragment);
            LogUtils.logDebug("MainActivity restartActivity: xử lý khi app bị kill nhưng fragment vẫn tồn tại");
            restartApp();
            return;
        }
        Serializer.setVersion(user.getVersionServer());
        stateStore = new DriverStateStore(this);
        LocationTracker3.reset();
        proximityTracker = new VehicleProximityTracker(this);
        alertController = new AlertController(this);
        initSpeech();
        initLocationTracker();
        initBlackbox();
        // The home layout is inflated into the fragment container before mainFrame is looked up,
        // because the container id belongs to that layout.
        FrameLayout.inflate(this, R.layout.home_activity, fragmentContainer);
        mainFrame = (FrameLayout) findViewById(getContainerId());
        updateTitle();
        // Network receiver changes arrive as event 28 with the state's ordinal. updateNetworkIcon
        // treats event 28 specially: it updates the network alert for every status, while other
        // events update it only on CONNECTED.
        netReceiver = new NetBroadcastReceiver(state -> onPositionChanged(28, state.ordinal()));
        netReceiver.register(getApplicationContext(), isNetworkAvailable());
        // The phone listener hands back a number; a non-empty one is passed to requestWakeApp, and
        // an empty one is ignored.
        phoneListener = new PhoneCallStateListener((callerNumber) -> {
            if (!TextUtils.isEmpty(callerNumber)) {
                requestWakeApp(callerNumber);
            }
        });
        phoneListener.register(getApplicationContext());
        // The alert presenter has to exist before the toolbar menu is built, because
        // onCreateOptionsMenu passes it to the MenuHelper; the notify layout and map view follow
        // because clearTrip and resetScreen use them.
        initAlertPresenter();
        initNotifyLayout();
        initMapView();
        final SupportMapFragment googleMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        carMap = new CarMapOverlay(this, googleMapFragment);
        carMap.setMapListener((MapController.MapListener) this);
        // The session is marked active before the receiver thread starts, so incoming messages are
        // handled against an active session.
        SessionManager.getInstance().setActive(true);
        try {
            // Any failure in these steps is logged and the rest are skipped. Steps that fail with
            // their own leave reason have already sent the driver to login before rethrowing.
            restoreFromIntent();
            startReceiverThread(true);
            initQuotation();
            showAdvertIfEnabled();
            initMainView();
        } catch (Exception ex) {
            MiscUtil.logException(ex, MiscUtil.newBuilder("Khởi tạo lỗi: "));
        }
    }

    @Override
    protected List<NavigationItem> loadNavigationItems() {
        List<NavigationItem> items = super.loadNavigationItems();
        final Iterator<NavigationItem> iterator = items.iterator();
        final SimpleArrayMap<Integer, Boolean> accessMap = new FeatureFlagMap(this, 3);
        while (iterator.hasNext()) {
            final NavigationItem item = iterator.next();
            final int id = item.id;
            if (id == 1) {
                item.iconRes = getServiceType().getStrategy().getMenuIcon();
                continue;
            }
            final Boolean accessControl = accessMap.get(id);
            if (accessControl != null && !accessControl) {
                iterator.remove();
            }
        }
        return items;
    }

    protected void onAlertResult() {
        MainActivityHelper.processAlertResult(this);
    }

    /**
     * Fails fast when no network is stored: the message's send listener, if any, gets SENT_FAIL, a
     * toast is shown and false is returned. Otherwise it returns true even when no timeout manager
     * exists yet and nothing is queued.
     */
    public boolean sendMessage(final BaseMessage message) {
        if (!hasConnectedOperator()) {
            if (message.getSendListener() != null) {
                message.getSendListener().onSendResult(TcpPacket.SendResult.SENT_FAIL, null);
            }
            return false;
        } else if (timeoutManager != null) {
            timeoutManager.sendMessage(message);
        }
        return true;
    }

    /**
     * Load bảng tính giá từ db
     */
    protected void loadQuotation() throws JSONException, FormulaException {
        // The fare table is looked up by the user's vehicle type id. A missing table logs the
        // driver out instead of continuing without prices.
        fareCalculator = QuotationTable.findByVehicleTypeId(this, user.vehicleInfo.vehicleType);
        try {
            if (fareCalculator == null) {
                LogUtils.logDebug("Không đồng bộ được bảng giá");
                logout(LeaveAccountType.ERROR_LOAD_QUOTATION);
                return;
            }
            // The DISABLE_LONG_QUOTATION resource tells loadFormula whether to skip the
            // long-distance formula.
            final boolean skipLongQuotation = getBooleanRes(R.bool.DISABLE_LONG_QUOTATION);
            fareCalculator.loadFormula(getServiceType(), skipLongQuotation);
        } catch (Exception ex) {
            // A formula that fails to load also logs out, and the exception is rethrown so
            // initQuotation's caller stops setup.
            MiscUtil.logException(ex, MiscUtil.newBuilder("ERROR_LOAD_QUOTATION: "));
            logout(LeaveAccountType.ERROR_LOAD_QUOTATION);
            throw ex;
        }
    }

    /**
     * Returns the held trip only when the id is non-empty and matches it; otherwise returns null,
     * including when no trip is held.
     */
    public DriverState getTripIfSame(String bookId) {
        if (isCurrentTripId(bookId)) {
            return trip;
        }
        return null;
    }

    /**
     * Mở bản đồ
     */
    public void openMapAddress() {
        if (trip != null && trip.hasStarted()) {
            LatLng toLocation = null;
            if (trip.toAddress != null) {
                toLocation = trip.toAddress.location;
            }
            if (!AppUtils.isEmptyLatLng(toLocation)) {
                UiUtils.openMapNavigation(this, toLocation);
            } else {
                Toaster.show(this, R.string.map_no_to_address);
            }
        } else {
            LatLng nowLocation = AppConfig.getInstance().lastLatLng;
            if (trip != null && !AppUtils.isEmptyLatLng(trip.fromAddress.location)) {
                nowLocation = trip.fromAddress.location;
            }
            if (nowLocation != null) {
                UiUtils.openMapNavigation(this, nowLocation);
            } else {
                Toaster.show(this, R.string.map_no_location);
            }
        }
    }

    public boolean isCurrentTripId(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return false;
        }
        return trip != null && trip.isCurrentTrip(bookId);
    }

    public void reconnectBlackbox() {
        blackboxConnection.onConnectClicked();
    }

    /**
     * Connects only when not already connected, so onResume can call it on every resume without
     * reopening a live link.
     */
    protected void connectBlackbox() {
        if (blackboxConnection.getConnectionState() != BlackboxState.BLACKBOX_CONNECTED) {
            blackboxConnection.connect();
        }
    }

    /**
     * Writes the trip's pending code to the trip table as the black box book id before the trip is
     * dropped. It then cancels all pending message timeouts and clears the notification list and
     * badge. It needs onPostInit to have created the timeout manager, notify layout and badge,
     * since none of them is null-checked.
     */
    public void clearTrip() {
        if (trip != null) {
            if (trip.getDetail() != null) {
                trip.getDetail().reset();
            }
            TripTable.updateBlackboxBookId(this, trip.pendingCode);
            trip = null;
        }
        timeoutManager.cancelAll();
        notifyLayout.clearItems();
        badge.resetBadge();
    }

    /**
     * Nhận tin mới -> đánh thức app. Nếu có cuộc gọi thì giữ lại tin
     */
    public boolean requestWakeApp(String notice) {
        final int callState = getCallStateValue();
        if (callState != TelephonyManager.CALL_STATE_IDLE) {
            phoneListener.phoneNumber = notice;
            LogUtils.logDebug("Không thể showWakeApp vì có cuộc gọi, call state = " + callState);
            return !isStopped();
        }
        phoneListener.phoneNumber = null;
        return super.scheduleWakeApp(notice, NavigationTarget.MAIN.getActivityClass());
    }

    /**
     * Unlike sendNoCheck, this shows a toast to the driver when the store reports no network.
     */
    public boolean hasConnectedOperator() {
        if (!DriverStateStore.isNetworkConnected()) {
            Toaster.show(this, R.string.no_connected_operator);
            return false;
        }
        return true;
    }

    public void setLauncherHeaderIcon() {
        setNavigationIconRes(R.drawable.ic_launcher_header);
    }

    /**
     * Also hides the notification menu item; this needs menuHelper to exist, since
     * setMenuItemVisible does not check for null.
     */
    public void clearNotifications() {
        if (notifyLayout != null) {
            notifyLayout.clearItems();
        }
        setMenuItemVisible(R.id.menu_notify, false);
        AlertPlayer.dismissAlert(this);
    }

    public void updateTitle() {
        // Title precedence: the COMPANY_BRAND_NAME setting, then the operator's name, then the app
        // name resource.
        final String brandName = SettingManager.getSettingString("COMPANY_BRAND_NAME");
        if (!TextUtils.isEmpty(brandName)) {
            setTitle(brandName);
        } else if (user.operatorInfo != null && !TextUtils.isEmpty(user.operatorInfo.name)) {
            setTitle(user.operatorInfo.name);
        } else {
            setTitle(R.string.app_name);
        }
    }

    public void confirmExit() {
        // Back-to-exit needs two presses within the DELAY_EXIT_APP interval. The first press shows
        // a toast and arms a flag that a delayed task clears. A second press while the flag is set
        // sends a logout message, but only when the network check passes.
        if (!backPressedOnce) {
            Toaster.show(this, R.string.exit_app_alert_when_back);
            backPressedOnce = true;
            new Handler().postDelayed(() -> backPressedOnce = false, getIntegerRes(R.integer.DELAY_EXIT_APP));
            return;
        }
        // đã hiển thị alert nhấn back lần 1
        if (!hasConnectedOperator()) {
            return;
        }
        sendTcp(LogoutMessage.fromTrip(this, getDriverUser()));
    }

    public void showBluetoothDialog() {
        showDialogAndGetTag(BluetoothDeviceDialogFragment.newInstance());
    }

    @Override
    protected void onPreInit(int action) {
        // Each launch action is handled after the base setup, through the same dispatcher used for
        // drawer actions.
        super.onPreInit(action);
        handleAction(action);
    }

    @Nullable
    public PlayerCallback getAdvertPlayer() {
        return advertPlayer;
    }

    public boolean requestWakeAppUnknown() {
        return requestWakeApp("unknown");
    }

    public BlackBoxConnector getBlackboxConnection() {
        return blackboxConnection;
    }

    public void stopBackgroundService() {
        sendAndStopService(BlackBoxServiceEvent.MessageType.STOP_SERVICE);
    }

    /**
     * Reports idle when no phone listener was registered, so requestWakeApp then never holds
     * notices back.
     */
    public int getCallStateValue() {
        if (phoneListener == null) {
            return TelephonyManager.CALL_STATE_IDLE;
        }
        return phoneListener.getCallState();
    }

    @Override
    public VehicleType getServiceType() {
        return super.getServiceType();
    }

    public AlertController getAlertController() {
        return alertController;
    }

    /**
     * The 3-s tick of the message timeout manager: idle time, the current screen, the black box link check
     * (CHECK_CONNECTION, which reconnects a lost box) and the advert player.
     */
    public void refreshConnectionState(int intervalMillis) {
        onStatusChanged(intervalMillis);
    }

    /**
     * One tick updates four things in turn: idle time on the location tracker, the visible
     * fragment, the black box connector's link check and the advert playback mode. The same value
     * reaches each of them.
     */
    public void onStatusChanged(int status) {
        if (locationTracker != null) {
            locationTracker.addIdleTime(status);
        }
        if (isFragmentVisible()) {
            currentFragment.onControllerDestroyed(status);
        }
        blackboxConnection.onSignalChanged(status);
        if (advertPlayer != null) {
            advertPlayer.setPlaybackMode(status);
        }
    }

    public DriverState getTrip() {
        return trip;
    }

    /**
     * Maps action codes to screens: 1 activates drawer item 1, 2 to 11 open presenter screens, and
     * 12 and 13 open QR and rating. Unknown codes do nothing.
     */
    public void handleAction(int action) {
        switch (action) {
            case 1:
                setItemActive(1, true);
                break;
            case 2:
                getPresenter().showManualTrip();
                break;
            case 4:
                getPresenter().openHistory();
                break;
            case 5:
                // The badge is reset before the article screen opens, so the count clears when the
                // driver views the articles.
                badge.resetBadge();
                getPresenter().openArticle();
                break;
            case 6:
                getPresenter().startMainFragment();
                break;
            case 7:
                getPresenter().startFragmentFromArgs();
                break;
            case 8:
                getPresenter().openSupport();
                break;
            case 9:
                getPresenter().openSurveyForCurrentUser();
                break;
            case 10:
                getPresenter().openWallet();
                break;
            case 11:
                getPresenter().openLockHistory();
                break;
            case 12:
                NavigationRouter.openQRCode(this);
                break;
            case 13:
                NavigationRouter.openRateMark(this);
                break;
            // The online setting takes priority and opens the vehicle heat map. If only the trip
            // setting is on, the trip heat map opens instead; with both off nothing happens.
            case 14: {
                final SettingManager.OnlineConfig config = SettingManager.getMapVehicleOnlineConfig();
                if (config.online) {
                    getPresenter().openHeatMapVehicle();
                    break;
                }
                if (config.trip) {
                    NavigationRouter.openHeatMap((Activity) this);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Null whenever the current fragment is not a map screen; onGpsStatusClick checks the fragment
     * type before calling this.
     */
    public BaseMapFragment getMapFragment() {
        if (currentFragment instanceof BaseMapFragment) {
            return (BaseMapFragment) currentFragment;
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The speech controller sees every result first, before the activity's own handling.
        if (controller != null) {
            controller.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == RESULT_OK) {
            // A successful result for request 4 restarts the location client, and a successful
            // result for request 5 resets the badge.
            if (requestCode == 4) {
                if (locationTracker != null) {
                    locationTracker.startLocationClient();
                }
            }
            if (requestCode == 5) {
                badge.resetBadge();
            }
        }
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
        // Results for requests 169 and 170 are also passed to the last fragment dialog, if one is
        // open.
        if ((requestCode == 170 || requestCode == 169) && getLastFragmentDialog() != null) {
            getLastFragmentDialog().onActivityResult(requestCode, resultCode, data);
        }
        // Request 202 is processed whatever the result code, including RESULT_CANCELED.
        if (requestCode == 202) {
            MainActivityHelper.processAlertResult(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are handled in order: an open drawer is closed, then the current back
        // handler (a fragment or the map overlay view) takes the press, and only without one does
        // confirmExit run.
        if (isDrawerOpen()) {
            drawerLayout.closeDrawer(drawerFrame);
            return;
        } else if (backPressHandler != null) {
            backPressHandler.onBackPressed();
        } else {
            confirmExit();
        }
    }

    @Override
    public void onClickUserNavigation(View view) {
        getPresenter().openUser();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The helper is rebuilt with the current alert presenter, and its icons are filled from
        // the stored network, GPS and black box states. The network seed uses event id 20, so the
        // network alert is updated only when the stored state is CONNECTED.
        getMenuInflater().inflate(R.menu.connection_state, menu);
        menuHelper = new MenuHelper(menu, alertPresenter);
        menuHelper.updateNetworkIcon(this, DriverStateStore.getNetworkState(), 20);
        menuHelper.updateGpsIcon(this, DriverStateStore.getConnectionType());
        menuHelper.updateBlackboxIcon(this, DriverStateStore.getBlackboxState());
        if (badge != null) {
            badge.updateBadge(new View.OnClickListener[0]);
        }
        // Event 1002 hands the new menu helper to the visible fragment so it can add its own menu
        // state.
        if (isFragmentVisible()) {
            currentFragment.onEvent2(1002, menuHelper);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LogUtils.logDebug("MainActivity onDestroy ###############################");
        // The volume observer is released before resources go, and the notification service
        // started in onResume is stopped here.
        VolumeUtils.releaseVolumeObserver(this);
        releaseResources();
        if (notificationServiceIntent != null) {
            stopService(notificationServiceIntent);
        }
        if (advertPlayer != null) {
            // The advert player's location source is detached before the player finishes, and the
            // field is nulled so a later showAdvertIfEnabled would build a new player.
            advertPlayer.attachSource((com.peltafen.module.advert.LocationTracker) null);
            advertPlayer.finish();
            advertPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent into the running activity re-initialises the speech controller when one
        // exists.
        if (controller != null) {
            controller.initialize();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int idb = item.getItemId();
        if (idb == R.id.menu_connect) {
            MenuHelper.showConnectionStatus(this, item);
            return true;
        } else if (idb == R.id.menu_gps_status) {
            MenuHelper.onGpsStatusClick(this, item);
            return true;
        } else if (idb == R.id.menu_developer) {
            MenuHelper.openDeveloper(this, item);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        LogUtils.logDebug("MainActivity onResume ###############################");
        super.onResume();
        // onResume runs on every return to the screen, so the serializer version and GPS callback
        // config are reapplied each time. Missing GPS config means the app's data was lost, so the
        // app restarts instead.
        Serializer.setVersion(user.getVersionServer());
        final TimerConfig config = SettingManager.getGpsConfig();
        if (config == null) {
            LogUtils.logDebug("MainActivity onResume: dữ liệu GpsConfig đã bị kill");
            restartApp();
            return;
        }
        if (locationTracker != null) {
            locationTracker.setLocationCallback(config);
        }
        setScreenOnFlag(AppPreferences.getKeepScreenMode());
        try {
            // If the TCP link dropped while away, the client is told not to close on stop and
            // given 200 ms, the cipher key is cleared and a fresh receiver thread is started.
            // Passing false keeps the new timeout manager's close-on-stop flag off.
            if (!TcpClient.getInstance().isConnected()) {
                TcpClient.getInstance().setCloseOnStop(false);
                Thread.sleep(200);
                SessionStore.clearCipherKey();
                startReceiverThread(false);
            }
        } catch (Exception ex) {
            LogUtils.logDetailed(ex);
        }
        connectBlackbox();
        notificationServiceIntent = new Intent(getApplicationContext(), NotificationService.class);
        startService(notificationServiceIntent);
        VolumeUtils.handleVolumeInApp(this, AppPreferences.isAlwaysPlayAudio());
    }

    @Override
    protected void onStop() {
        LogUtils.logDebug("MainActivity onStop ###############################");
        super.onStop();
        // A refreshable fragment is refreshed on stop, and the in-app volume is restored to the
        // device setting.
        if (currentFragment instanceof Refreshable) {
            ((Refreshable) currentFragment).refresh();
        }
        VolumeUtils.restoreVolume(this);
    }

    /**
     * Adds an article notice stamped with the current time that counts from the first request,
     * puts it in the badge, and sends the badge list to the notify layout. The visible fragment is
     * then told through event 1016.
     */
    public void pushArticleNotice(int type) {
        final NotifyItem notifyItem = new NotifyItem();
        notifyItem.timestamp = System.currentTimeMillis();
        notifyItem.text = getString(R.string.alert_article_number);
        notifyItem.sortTime = System.currentTimeMillis();
        notifyItem.timeSource = NotifyItem.TimeSource.COUNT_FIRST_REQUEST;
        badge.addNotification(notifyItem);
        notifyLayout.setItems(badge.getNotifications(), hasTrip());
        if (isFragmentVisible()) {
            getCurrentFragment().onEvent2(1016, notifyItem);
        }
    }

    public VehicleProximityTracker getProximityTracker() {
        return proximityTracker;
    }

    /**
     * VISIBLE shows the main frame with the toolbar and hides the map, and back presses go to the
     * fragment if it handles them. If it does not, the previous handler stays. Any other value
     * shows the map without the toolbar, and back presses go to the map overlay view.
     */
    public void setMainFrameVisibility(int visibility) {
        mainFrame.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            setMapVisibility(View.GONE);
            setToolbarVisibility(View.VISIBLE);
            carMap.onHideView();
            if (currentFragment instanceof BackPressHandler) {
                setBackPressHandler((BackPressHandler) currentFragment);
            }
        } else {
            setMapVisibility(View.VISIBLE);
            setToolbarVisibility(View.GONE);
            carMap.onShowView();
            setBackPressHandler(getViewOnMap());
        }
    }

    protected com.peltafen.module.advert.LocationTracker createAdvertTracker() {
        return new MainAdvertHandler(this);
    }

    /**
     * The top padding shifts the map's controls and camera center down by that dimension; the
     * padding is set only once the map object exists.
     */
    public void setMapVisibility(int visibility) {
        viewOnMap.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            if (carMap.getMap() != null) {
                carMap.getMap().setPadding(0, dimenToPixels(R.dimen.distance_sixty_four), 0, 0);
            }
            viewOnMap.refresh();
        }
    }

    public synchronized LocationTracker getLocationTracker() {
        return locationTracker;
    }

    /**
     * Called by updateGpsAlert when GPS status 2 is shown. On the waiting screen with no connected
     * black box, the app is woken with an unknown notice. It reads getCurrentFragment()
     * unconditionally, so a current fragment must exist.
     */
    public void onAlertDisplay(int status) {
        if (getCurrentFragment().getControllerId() == TripStatus.WAITING.getId()
                && status == 2 && !isBlackboxConnected()) {
            requestWakeAppUnknown();
        }
    }

    public MenuHelper getMenuHelper() {
        return menuHelper;
    }

    public Menu getMenu() {
        // Null until onCreateOptionsMenu has run.
        if (menuHelper == null) {
            return null;
        }
        return menuHelper.menu;
    }

    protected MainNavigator createCarPresenter() {
        return new MainScreenFactory(this);
    }

    protected MainNavigator createMotoPresenter() {
        return new MainScreen(this);
    }

    protected MainNavigator createDefaultPresenter() {
        return new MainNavigator(this);
    }

    protected MainNavigator createTramPresenter() {
        return new MainActivityPresenter(this);
    }

    public NotificationBadge getNotificationBadge() {
        return badge;
    }

    @Override
    public boolean isAppReady() {
        return AppPreferences.isDeveloper();
    }

    public DriverMessageHandler getMessageHandler() {
        return messageHandler;
    }

    /**
     * Builds the navigator on first use, so callers early in onPostInit, such as initBlackbox and
     * initAlertPresenter, already get one.
     */
    @Override
    public MainNavigator getPresenter() {
        if (router == null) {
            initNavigator();
        }
        return (MainNavigator) router;
    }

    public void navigateMain(Object... args) {
        resetScreen(args);
    }

    public void navigateWait(Object... args) {
        resetScreen(args);
    }

    @Override
    public synchronized <T> void onEvent2(int event, T bundle) {
        switch (event) {
            case 20:
                onPositionChanged(event, (Integer) bundle);
                break;
            case 21:
                onPairChanged(event, (Integer) bundle);
                break;
            case 24:
                updateBluetoothState(event, (Integer) bundle);
                break;
            case 29:
                alertPresenter.updateClockAlert((Integer) bundle);
                if (currentFragment instanceof CountListener && isFragmentVisible()) {
                    ((CountListener) currentFragment).onCountChanged((Integer) bundle);
                }
                break;
            case 1011:
                if (trip == null || !trip.hasStarted()) {
                    leaveWithReason(LeaveAccountType.RELOGIN_TIMEOUT);
                }
                break;
            case 1017:
                if (hasTrip()) {
                    final List items = (List) bundle;
                    notifyLayout.setItems(items);
                    notifyLayout.slideIn();
                } else {
                    getPresenter().openArticle();
                }
                break;
            case 1018:
                setToolbarVisibility(View.VISIBLE);
                break;
            default:
                if (isFragmentVisible()) {
                    currentFragment.onEvent2(event, bundle);
                }
        }
    }

    /**
     * Only the waiting screen reacts, and only to the DISCONNECTED ordinal, by waking the app with
     * an unknown notice.
     */
    public void onNetworkChanged(int status) {
        if (getCurrentFragment().getControllerId() == TripStatus.WAITING.getId()
                && status == NetworkInfo.State.DISCONNECTED.ordinal()) {
            requestWakeAppUnknown();
        }
    }

    public void sendNews(@NonNull NotifyItem notification) {
        addNotification(notification, MessageType.SEND_NEWS);
    }

    public void navigateRoot(Object... args) {
        resetScreen(args);
    }

    @Override
    public void onPositionChanged(int eventId, int status) {
        // The wake check runs first, then the map overlay view while it is showing, then the menu
        // icon and alert, then a fragment that listens for the change.
        onNetworkChanged(status);
        if (viewOnMap.isShowing()) {
            viewOnMap.updateNetwork(status);
        }
        if (menuHelper != null) {
            menuHelper.updateNetworkIcon(this, status, eventId);
        }
        if (currentFragment instanceof PositionChangeListener && isFragmentVisible()) {
            ((PositionChangeListener) currentFragment).onPositionChanged(eventId, status);
        }
    }

    @Override
    public int getContainerId() {
        return R.id.main_frame;
    }

    /**
     * The config argument is not read here; the player is always the no-op listener fed by the
     * advert location tracker from createAdvertTracker.
     */
    protected void initAdvertPlayer(SettingManager.AdvertisementConfig config) {
        advertPlayer = new NoopPlayerListener();
        advertPlayer.attachSource(createAdvertTracker());
    }

    public void setMessageHandler(DriverMessageHandler messageHandler) {
        // The handler is also registered on the shared TCP client, so incoming packets reach the
        // new handler.
        this.messageHandler = messageHandler;
        TcpClient.getInstance().setMessageListener(messageHandler);
    }

    /**
     * Each call asks the presenter for a new timeout manager and message handler. A
     * still-connected client is told not to close on stop and given 200 ms before the client is
     * started with both listeners. A start failure leaves to login and rethrows.
     */
    public void startReceiverThread(boolean closeOnStop) throws InterruptedException {
        timeoutManager = getPresenter().createSidebar();
        messageHandler = getPresenter().createTripHelper();
        try {
            if (TcpClient.getInstance().isConnected()) {
                TcpClient.getInstance().setCloseOnStop(false);
                Thread.sleep(200);
            }
            TcpClient.getInstance().startWithListeners(messageHandler, timeoutManager);
            // The close-on-stop choice is applied to the new timeout manager after the client
            // starts: onPostInit passes true and onResume passes false.
            timeoutManager.setCloseOnStop(closeOnStop);
        } catch (Exception ex) {
            LogUtils.logError("Lỗi khi không start được thread ở MainActivity", ex);
            leaveWithReason(LeaveAccountType.NOT_START_RECEIVED_THREAD);
            throw ex;
        }
    }

    protected void restoreLogin(LoginModel model) {
        getStateStore().setLockStatus(model.flag);
    }

    protected void restoreRelogin(ReloginModel model) {
        // The saved trip is looked up by the relogin id. When found, its counters are reset before
        // the relogin data is applied, so the applied values are not added to stale counts.
        trip = TripTable.getTripById(this, model.tripId);
        if (trip != null) {
            trip.resetCounters();
            trip.applyReloginModel(this, model);
        }
    }

    public boolean sendTcp(final BaseMessage message) {
        return sendTcpWithAck(message, 0);
    }

    /**
     * A non-zero resId is resolved to a label for the acknowledgement. This returns true even when
     * no timeout manager exists yet and nothing is sent.
     */
    public boolean sendTcpWithAck(final BaseMessage message, int resId) {
        String labels = null;
        if (resId != 0) {
            labels = getString(resId);
        }
        if (timeoutManager != null) {
            timeoutManager.sendWithAck(message, labels);
        }
        return true;
    }

    public void setTrip(DriverState trip) {
        this.trip = trip;
    }

    public void forwardText(@NonNull NotifyItem item) {
        addNotification(item, MessageType.FORWARD_TEXT);
    }

    /**
     * Items with empty text are dropped before any vibration. Otherwise the phone vibrates for the
     * message type, and the item goes into the badge, the notify layout and the current fragment
     * through event 1016, which needs a current fragment.
     */
    public void addNotification(NotifyItem item, MessageType msgType) {
        if (TextUtils.isEmpty(item.text)) {
            return;
        }
        MainActivityHelper.vibrate(this, msgType);
        badge.addNotification(item);
        notifyLayout.setItems(badge.getNotifications(), hasTrip());
        getCurrentFragment().onEvent2(1016, item);
    }

    public void leaveWithReason(LeaveAccountType leaveReason) {
        WorkedTranferData data = new WorkedTranferData();
        data.leaveAccountType = leaveReason;
        leaveToLogin(data);
    }

    /**
     * Unlike sendMessage, a missing network is only logged, without a toast. The send listener, if
     * any, still gets SENT_FAIL and false is returned.
     */
    public boolean sendNoCheck(final BaseMessage message) {
        if (!DriverStateStore.isNetworkConnected()) {
            LogUtils.logDebug("sendTcpMessageNoCheck: Mất kết nối " + message.getType());
            if (message.getSendListener() != null) {
                message.getSendListener().onSendResult(TcpPacket.SendResult.SENT_FAIL, null);
            }
            return false;
        } else {
            if (timeoutManager != null) {
                timeoutManager.sendMessage(message);
            }
        }
        return true;
    }

    /**
     * Đăng xuất
     * Hàm dùng chung
     */
    public void leaveToLogin(WorkedTranferData data) {
        // Location updates stop first, then a 3-second sound plays and the login screen opens.
        // finish() is called before the TCP client stops and the session is cleared, so
        // isInactive() already reports true while those run.
        if (locationTracker != null) {
            locationTracker.stopLocationClient();
        }
        AlertPlayer.playRawForSeconds(this, R.raw.staxi_dispatched, 3);
        NavigationRouter.openLogin(this, data);
        finish();
        TcpClient.getInstance().stopRunning();
        SessionStore.clearSession();
        LogUtils.logDebug("leaveAccount >>>>>>>>>>>>>>>>>>>>>>:" + data.leaveAccountType);
    }

    /**
     * Unlike addNotification, this skips the badge and replaces the layout's list with a
     * single-item list, forcing the trip style.
     */
    public void forwardTextLater(@NonNull NotifyItem notification) {
        if (TextUtils.isEmpty(notification.text)) {
            return;
        }
        MainActivityHelper.vibrate(this, MessageType.FORWARD_TEXT);
        NotificationList items = new NotificationList(this, notification);
        notifyLayout.setItems(items, true);
    }

    public void startTripAndReset(DriverState trip, Object... parcelableObjects) {
        resetScreen(parcelableObjects);
    }

    /**
     * Restart lại về màn hình bản đồ
     */
    public void resetScreen(Object... parcelableObjects) {
        if (parcelableObjects != null && parcelableObjects.length > 0 && parcelableObjects[0] != null) {
            showDialogInstance(new SimpleDialog(this, parcelableObjects[0]));
        }
        clearTrip();
        setMainFrameVisibility(View.VISIBLE);
        if (carMap.getMap() != null) {
            carMap.clearMarkers();
            carMap.getMap().setOnMapClickListener(null);
            carMap.getMap().setOnInfoWindowClickListener(null);
            carMap.getMap().setOnCameraChangeListener(null);
        }
        CarMapOverlay.resetCar();
        if (currentFragment != null && isStatus(TripStatus.WAITING)) {
            if (isStatus(TripStatus.WAITING)) {
                currentFragment.onEvent2(25, null);
            }
        } else {
            screenMode = 1;
            getPresenter().showWaitFragment();
        }
    }

    public void logout(LeaveAccountType leaveReason) {
        logoutWithMessage(leaveReason, null);
    }

    /**
     * Requires the menu helper; calling this before the toolbar menu exists throws.
     */
    public void setMenuItemVisible(int itemId, boolean visible) {
        menuHelper.setItemVisible(itemId, visible);
    }

    public void navigateFirst(Object... args) {
        resetScreen(args);
    }

    @Override
    public void updateBluetoothState(int eventId, int status) {
        // The same status goes to the map overlay view while it is showing, to the toolbar icon
        // and alert, and to a listening visible fragment.
        if (viewOnMap.isShowing()) {
            viewOnMap.updateBlackbox(status);
        }
        if (menuHelper != null) {
            menuHelper.updateBlackboxIcon(this, status);
        }
        if (currentFragment instanceof StateChangeListener && isFragmentVisible()) {
            ((StateChangeListener) currentFragment).updateBluetoothState(eventId, status);
        }
    }

    /**
     * A fragment that fails to show sends the driver to login with ERROR_LOADED_FRAGMENT; nothing
     * is rethrown. The debug button is set up again after each successful switch.
     */
    public void showMapFragment(BaseMapFragment fragment, BaseFragment.OnFragmentReadyListener listener) {
        try {
            super.showFragment(fragment, listener);
            setupDebugButton();
        } catch (Exception ex) {
            LogUtils.logError("", ex);
            leaveWithReason(LeaveAccountType.ERROR_LOADED_FRAGMENT);
        }
    }

    public void showMapFragment(BaseMapFragment fragment) {
        showMapFragment(fragment, null);
    }

    /**
     * False when no fragment is shown; otherwise compares the fragment's controller id with the
     * status id.
     */
    public boolean isStatus(TripStatus status) {
        return currentFragment != null && currentFragment.getControllerId() == status.getId();
    }

    public void sendRequest(AbstractRequest request) {
        blackboxConnection.sendRequest(request);
    }

    public void sendBbMessage(BlackBoxServiceEvent message) {
        blackboxConnection.sendCommand(message);
    }

    public void startNotificationService(Intent intent) {
        serviceIntent = intent;
        startService(serviceIntent);
    }

    /**
     * The event is sent only when a connector exists, and the service is stopped only when
     * startNotificationService recorded an intent.
     */
    public void sendAndStopService(BlackBoxServiceEvent.MessageType type) {
        if (blackboxConnection != null) {
            sendBbMessage(new BlackBoxServiceEvent(type));
        }
        if (serviceIntent == null) {
            return;
        }
        stopService(serviceIntent);
    }

    /**
     * Pairing changes update the map overlay's connection view and also the GPS icon and GPS alert
     * through updateGpsIcon.
     */
    @Override
    public void onPairChanged(int eventId, int status) {
        if (viewOnMap.isShowing()) {
            viewOnMap.updateConnection(status);
        }
        if (menuHelper != null) {
            menuHelper.updateGpsIcon(this, status);
        }
        if (currentFragment instanceof PairChangeListener && isFragmentVisible()) {
            ((PairChangeListener) currentFragment).onPairChanged(eventId, status);
        }
    }

    /**
     * Keys for the alert layout: each alert is shown and removed by its constant, so a new item
     * with the same key takes the place of the old one.
     */
    public enum AlertType implements AlertItem.Priority {
        DISABLE_NETWORK,
        DISCONNECT_SERVER,
        BLACKBOX_CONNECTION,
        GPS_CONNECTION,
        BB_DISCONNECT_CLOCK,
        SCHEDULE_BOOK
    }

    /**
     * Created only by the activity in onCreateOptionsMenu. It keeps the menu for icon updates and
     * the alert presenter so that each status update also changes the matching alert.
     */
    public static class MenuHelper {
        private Menu menu;
        private AlertPresenter presenter;

        private MenuHelper(@NonNull Menu m, AlertPresenter presenter) {
            menu = m;
            this.presenter = presenter;
        }

        /**
         * Shows a toast with the time of the last received message and of the last GPS fix, both
         * as hours, minutes and seconds.
         */
        public static void showConnectionStatus(MainActivity activity, @NonNull MenuItem item) {
            final String lastMessageTime = AppUtils.formatTimeHms(activity.messageHandler.lastMessageTime);
            final String lastGpsTime = AppUtils.formatTimeHms(AppConfig.getInstance().getTime());
            Toaster.show(activity, activity.getString(
                    R.string.wait_alert_connection_and_gps, lastMessageTime, lastGpsTime));
        }

        /**
         * Opens the debug screen at once when the debug settings are unlocked; otherwise a
         * password dialog opens it from its callback.
         */
        private static void openDeveloper(MainActivity activity, @NonNull MenuItem item) {
            if (activity.getDebugSettings().isUnlocked()) {
                activity.showFragmentDefault(DebugFragment.newInstance());
            } else {
                activity.showDialogInstance(new PasswordDialog(activity,
                        v -> activity.showFragmentDefault(DebugFragment.newInstance())));
            }
        }

        /**
         * Status 4 sets the "on" icon with the active tint and status 2 the "off" icon with the
         * inactive tint. Other values leave the icon as it was, though the GPS alert is still
         * updated first.
         */
        private void updateGpsIcon(MainActivity activity, int status) {
            if (presenter != null) {
                presenter.updateGpsAlert(status);
            }
            MenuItem item = findMenuItem(R.id.menu_gps_status);
            if (item == null) {
                return;
            }
            if (status == 4) {
                item.setIcon(R.drawable.ic_location_on_white_36dp);
                tintIcon(activity, item, R.color.menu_gps_active);
            } else if (status == 2) {
                item.setIcon(R.drawable.ic_location_off_white_36dp);
                tintIcon(activity, item, R.color.menu_gps_inactive);
            }
        }

        public MenuItem findMenuItem(@IdRes int id) {
            if (menu == null) {
                return null;
            }
            return menu.findItem(id);
        }

        public void setItemVisible(int itemId, boolean visible) {
            if (menu == null) {
                return;
            }
            setVisibleIfChanged(menu.findItem(itemId), visible);
        }

        /**
         * Checks run in order. With location services off, location settings open. With a mode
         * other than high accuracy, a dialog links to settings unless the user has flag 8. With
         * GPS ready, a fused-location wait dialog resets the idle timer on a fix. Otherwise the
         * current screen handles the click, through onMenuClick for map screens.
         */
        public static void onGpsStatusClick(MainActivity activity, @NonNull MenuItem item) {
            if (!UiUtils.isLocationEnabled(activity.getApplicationContext())) {
                UiUtils.openLocationSettings(activity);
                return;
            }
            // set độ chính xác cao nếu chưa set
            if (UiUtils.getLocationMode((Context) activity) != LocationMode.HIGH_ACCURACY
                    && !activity.getDriverUser().hasFlag(8)) {
                new SimpleDialog.Builder()
                        .setContent(R.string.location_mode_gps_alert_v2)
                        .setOnClickListener(new MainActivityClickListener(activity))
                        .setButtonText(R.string.btn_setting)
                        .show(activity);
                return;
            }
            if (AppConfig.getInstance().isGpsReady()) {
                activity.showDialogInstance(new WaitFusedLocationDialog(activity, location -> {
                    if (location != null && activity.getLocationTracker() != null) {
                        activity.getLocationTracker().resetIdleTimer();
                    }
                }));
            } else {
                if (activity.getCurrentFragment() instanceof BaseMapFragment) {
                    activity.getMapFragment().onMenuClick(activity, item);
                } else {
                    activity.getCurrentFragment().onOptionsItemSelected(item);
                }
            }
        }

        /**
         * Changes visibility only when the current state differs, since xnor is true when both
         * values agree.
         */
        void setVisibleIfChanged(MenuItem item, boolean flag) {
            if (item == null) {
                return;
            }
            if (!AppUtils.xnor(item.isVisible(), flag)) {
                item.setVisible(flag);
            }
        }

        /**
         * With DISCONNECTED from the network receiver (event 28), onNetworkState adds the server
         * alert when SHOW_ALERT_NET_LOCATION is set. updateNetworkAlert then adds the network
         * alert and the icon turns inactive. The same status under event 20 skips
         * updateNetworkAlert. Statuses that are neither CONNECTED nor DISCONNECTED leave the icon
         * unchanged.
         */
        private void updateNetworkIcon(MainActivity activity, int status, int eventId) {
            if (presenter != null) {
                if (activity.getBooleanRes(R.bool.SHOW_ALERT_NET_LOCATION)) {
                    presenter.onNetworkState(status);
                }
                if (eventId == 28 || status == NetworkInfo.State.CONNECTED.ordinal()) {
                    presenter.updateNetworkAlert(status);
                }
            }
            MenuItem item = findMenuItem(R.id.menu_connect);
            if (item == null) {
                return;
            }
            if (status == NetworkInfo.State.CONNECTED.ordinal()) {
                item.setIcon(R.drawable.ic_connect);
                tintIcon(activity, item, R.color.menu_net_active);
            } else if (status == NetworkInfo.State.DISCONNECTED.ordinal()) {
                item.setIcon(R.drawable.ic_connect_disable);
                tintIcon(activity, item, R.color.menu_net_inactive);
            }
        }

        /**
         * The black box icon is hidden while the connector is not ready and shown again when it
         * is. It is tinted active when connected, connecting while connecting, and inactive for
         * any other state.
         */
        private void updateBlackboxIcon(MainActivity activity, int status) {
            if (presenter != null) {
                presenter.onBlackboxState(status);
            }
            MenuItem item = findMenuItem(R.id.menu_bb_status);
            if (item == null) {
                return;
            }
            if (!activity.isBlackboxActive()) {
                item.setVisible(false);
                return;
            }
            if (!item.isVisible()) {
                item.setVisible(true);
            }
            if (status == BlackboxState.BLACKBOX_CONNECTED.ordinal()) {
                tintIcon(activity, item, R.color.menu_blackbox_active);
            } else if (status == BlackboxState.BLACKBOX_CONNECTING.ordinal()) {
                tintIcon(activity, item, R.color.menu_blackbox_activing);
            } else {
                tintIcon(activity, item, R.color.menu_blackbox_inactive);
            }
        }

        /**
         * SRC_ATOP paints the color over the icon's visible pixels and keeps its transparent
         * areas.
         */
        private void tintIcon(MainActivity activity, MenuItem item, @ColorRes int color) {
            item.getIcon().setColorFilter(
                    ContextCompat.getColor(activity.getApplicationContext(), color),
                    PorterDuff.Mode.SRC_ATOP
            );
        }
    }

    /**
     * Used when the wait flags are network-only. Connecting clears only the network alert, a
     * disconnect adds no server alert and GPS updates are ignored, so onAlertDisplay is never
     * triggered from here.
     */
    private class NetworkAlertPresenter extends AlertPresenter {

        private NetworkAlertPresenter(AlertLayout layout) {
            super(layout);
        }

        @Override
        public void onNetworkState(int status) {
            if (status == NetworkInfo.State.CONNECTED.ordinal()) {
                layout.removeAlert(AlertType.DISABLE_NETWORK);
            }
        }

        @Override
        public synchronized void updateGpsAlert(int status) {

        }

        @Override
        public boolean shouldShowAlways() {
            return true;
        }
    }

    /**
     * Hiển thị các alert
     * Bao gồm mất kết nối mạng, mất kết nối tcp, mất kết nối bb, mất kết nối gps
     */
    public class AlertPresenter {
        AlertLayout layout;

        /**
         * The layout starts hidden and keeps its top text color.
         */
        AlertPresenter(AlertLayout layout) {
            this.layout = layout;
            layout.setContentColor(R.color.alert_layout_text_color_top);
            hideLayout();
        }

        /**
         * Cập nhật trạng thái bb
         */
        private void updateBlackboxAlert(int status) {
            if (!isBlackboxActive()) {
                layout.removeAlert(AlertType.BLACKBOX_CONNECTION);
            } else if (status == BlackboxState.BLACKBOX_CONNECTED.ordinal()) {
                layout.removeAlert(AlertType.BLACKBOX_CONNECTION);
                Toaster.show(getApplicationContext(), R.string.blackbox_connected_alert);
            } else if (status == BlackboxState.HW_TURN_OFF.ordinal()) {
                final AlertItem item = new AlertItem(AlertType.BLACKBOX_CONNECTION,
                        R.string.blackbox_disconnected_not_allow);
                item.backgroundColor = R.color.alert_layout_inactive;
                item.setClickListener(v -> reconnectBlackbox());
                layout.showItem(item);
            } else {
                final AlertItem item = new AlertItem(AlertType.BLACKBOX_CONNECTION,
                        R.string.blackbox_connecting_alert);
                item.backgroundColor = R.color.alert_layout_connecting;
                layout.showItem(item);
            }
        }

        private synchronized void onBlackboxState(int status) {
            updateBlackboxAlert(status);
        }

        /**
         * Any status other than the CONNECTED ordinal shows the device-network alert, so
         * CONNECTING also counts as disconnected here.
         */
        private void updateNetworkAlert(int status) {
            if (status == NetworkInfo.State.CONNECTED.ordinal()) {
                layout.removeAlert(AlertType.DISABLE_NETWORK);
            } else {
                final AlertItem item = new AlertItem(
                        AlertType.DISABLE_NETWORK,
                        R.string.wait_alert_device_disconnect_network,
                        R.color.alert_layout_inactive
                );
                layout.showItem(item);
            }
        }

        private void hideLayout() {
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
        }

        /**
         * Status 2 shows the GPS-off alert and then gives onAlertDisplay a chance to wake the app;
         * any other status removes the alert.
         */
        public synchronized void updateGpsAlert(int status) {
            if (status == 2) {
                final AlertItem item = new AlertItem(
                        AlertType.GPS_CONNECTION,
                        R.string.main_alert_device_turn_off_gps,
                        R.color.alert_layout_inactive
                );
                layout.showItem(item);
                onAlertDisplay(status);
            } else {
                layout.removeAlert(AlertType.GPS_CONNECTION);
            }
        }

        public void showItem(AlertItem item) {
            if (layout != null) {
                layout.showItem(item);
            }
        }

        /**
         * The condition groups as (no active box and meter state not 1) or clock connected, and
         * either side removes the alert. For example, with no active box, meter state 1 and the
         * clock not connected, the alert is shown.
         */
        private synchronized void updateClockAlert(int status) {
            if (!isBlackboxActive() && alertController.getMeterConfig().state != 1
                    || ClockHelper.isClockConnected(status)) {
                layout.removeAlert(AlertType.BB_DISCONNECT_CLOCK);
                return;
            }
            final AlertItem item = new AlertItem(
                    AlertType.BB_DISCONNECT_CLOCK,
                    R.string.passenger_bb_local_not_connect_clock
            );
            item.backgroundColor = R.color.alert_layout_inactive;
            layout.showItem(item);
        }

        public void removeAlert(AlertItem.Priority priority) {
            if (layout != null) {
                layout.removeAlert(priority);
            }
        }

        /**
         * Unlike removeAlert, this does not check for a missing layout.
         */
        public void clearNetworkAlert() {
            layout.removeAlert(AlertType.DISABLE_NETWORK);
        }

        /**
         * Handles only the server alert: CONNECTED clears it along with the network alert,
         * DISCONNECTED shows it, and other states change nothing.
         */
        public void onNetworkState(int status) {
            if (status == NetworkInfo.State.CONNECTED.ordinal()) {
                layout.removeAlert(AlertType.DISCONNECT_SERVER);
                layout.removeAlert(AlertType.DISABLE_NETWORK);
            } else if (status == NetworkInfo.State.DISCONNECTED.ordinal()) {
                final AlertItem item = new AlertItem(
                        AlertType.DISCONNECT_SERVER,
                        R.string.main_alert_device_disconnect_server,
                        R.color.alert_layout_inactive
                );
                layout.showItem(item);
            }
        }

        public boolean shouldShowAlways() {
            return false;
        }
    }

    /** The trip is priced by the taxi meter (clock) when the price method is one of the clock ways. */
    public boolean isClockEnabled() {
        // Reads the session state that initQuotation stored, so the answer follows any taxi
        // two-way adjustment made there.
        WayType wayType = SessionManager.getInstance().getState();
        return wayType == WayType.CLOCK || wayType == WayType.CLOCK_MB
                || wayType == WayType.CLOCK_TWO_WAY || wayType == WayType.TAXI_TWO_WAY;
    }

    private final DebugSettings debugSettings = new DebugSettings();

    public DebugSettings getDebugSettings() {
        return debugSettings;
    }

    /** Each inbound packet is offered to a visible trip-side screen first; those screens take NEW_TRIP. */
    public void onMessageReceived(TcpPacket packet) {
        // Packets are dropped when no trip screen is visible.
        if (isFragmentVisible() && currentFragment instanceof unnamed.BaseTripFragment) {
            ((unnamed.BaseTripFragment) currentFragment).onMessageReceived(packet);
        }
    }

    /** The clock is not ready: the running countdown stops, and a later start resumes from its start time. */
    public void onClockNotReady() {
        // The timer is owned by the alert controller created in onPostInit.
        alertController.cancelTimer();
    }

    public void onNotifyChanged() {
        // Recounts the badge from its current notification list.
        badge.updateBadge();
    }

    public void closeDrawer() {
        // Safe to call with the drawer closed; nothing happens then.
        if (isDrawerOpen()) {
            drawerLayout.closeDrawer(drawerFrame);
        }
    }

    public void setDrawerVisibility(int visibility) {
        drawerFrame.setVisibility(visibility);
    }

    /** The far-vehicle check only watches a waiting driver: it rests while a trip is held. */
    public boolean isFarCheckSuspended() {
        // Holding any trip suspends the check, whether or not the trip has started.
        return hasTrip();
    }

    /** The finish screen's slide panel, when its layout has one. */
    public SlideLeftViewWidget slidePanel;

    /** Trip screens read getTrip() right after this: the trip's counters and flags come back from preferences. */
    public void prepareState() {
        if (trip != null) {
            // Does nothing without a trip, so callers must still handle a null from getTrip().
            trip.loadFlagsFromPrefs();
        }
    }

    private final BlackBoxData blackBoxData = new BlackBoxData();

    public BlackBoxData getBlackBoxData() {
        return blackBoxData;
    }

    /** The black box went off (HW_TURN_OFF): the driver is told it must be on to work. */
    public void onBlackBoxTurnedOff() {
        Toaster.show(this, R.string.blackbox_disconnected_not_allow);
    }

    /** Sound and vibration to get the driver's attention. */
    public void alertDriver() {
        // Plays the alert with vibration through AlertPlayer using a fixed vibration timing array.
        AlertPlayer.playWithVibration(this, 4, new long[]{0, 3000, 1000});
    }

    public View getContentRoot() {
        return findViewById(android.R.id.content);
    }

    public void setMapMode(int mode) {
        // Changes only the stored mode that isDetailMode() reads; no view is redrawn here.
        screenMode = mode;
    }

    /** Shows the screen of the trip's status (the wait screen without a trip). */
    public void refreshViews(Object... args) {
        // The arguments are not used; the screen is rebuilt from the held trip alone.
        initMainView();
    }

    /** The passenger trip's tracker; null while none is set. */
    protected unnamed.TripTracker tripTracker;

    public unnamed.TripTracker getTracker() {
        return tripTracker;
    }
}
