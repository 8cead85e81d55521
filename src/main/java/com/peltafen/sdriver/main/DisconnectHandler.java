/*
 * Handles relogin attempts after the server link drops by rebuilding the TCP connection and timing
 * how long failures last. processRelogin runs the attempt on the caller's thread and posts UI
 * effects as messages to a Handler on the main looper, which handleMessage then acts on. Failures
 * start a five-minute window: alerts repeat every alertIntervalMs within it, and connection-lost
 * is posted once it passes. A successful reconnect sends the relogin event with acknowledgement
 * and clears both timers. reset clears the timers and the processing flag.
 */
package com.peltafen.sdriver.main;

import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.peltafen.base.base.AlertPlayer;

import unnamed.AppPreferences;
import unnamed.ConnectionManager;
import unnamed.LogUtils;
import unnamed.MiscUtil;
import unnamed.R;
import unnamed.ReloginMessage;
import unnamed.ServerAddress;
import unnamed.SettingManager;
import unnamed.TcpManager;

public class DisconnectHandler implements Handler.Callback {

    /**
     * Message codes for handleMessage: network marked disconnected, connection given up, and
     * periodic disconnect alert.
     */
    private static final int MSG_DISCONNECTED = 1, MSG_CONNECTION_LOST = 2, MSG_ALERT_GPS = 3;
    /**
     * Five minutes, that is 300000 ms, of continuous failure before connection-lost is posted.
     */
    public static final int DISCONNECT_TIMEOUT_MS = 5 * 60 * 1000;

    private MainActivity activity;
    private long lastAlertTime;
    private long disconnectedSince = 0L;
    private ServerAddress connectionInfo;
    /**
     * Read once in the constructor, so later changes to DISCONNECT_ALERT_TIMER take effect only in
     * a new handler.
     */
    public final int alertIntervalMs;
    public boolean processing;

    protected Handler handler;

    public DisconnectHandler(MainActivity menuActivity) {
        activity = menuActivity;
        processing = false;
        handler = new Handler(menuActivity.getMainLooper(), this);
        alertIntervalMs = SettingManager.getSettingInt("DISCONNECT_ALERT_TIMER");
    }

    private boolean reconnect(ReloginMessage event) {
        // Without network the old connection is left untouched and the attempt counts as a
        // failure.
        if (!activity.isNetworkAvailable()) {
            LogUtils.logDebug(MiscUtil.newBuilder("ProcessRelogin: Kết nối mạng đã bị ngắt TCPManager ID ==== ")
                    .append(ConnectionManager.getInstance().getTcpId())
                    .append("; Disconnected time: ").append(disconnectedSince).toString());
            return false;
        }

        if (connectionInfo == null) {
            connectionInfo = AppPreferences.getServerConfig();
        }

        // The current connection is dropped before a new TcpManager is built with its session key
        // and made active. The result of connect decides success.
        ConnectionManager.getInstance().disconnect();
        TcpManager tcp = new TcpManager(ConnectionManager.getInstance().sessionKey);
        ConnectionManager.setActiveConnection(tcp);
        return tcp.connect(connectionInfo.getHost(), connectionInfo.getPort());
    }

    public synchronized boolean processRelogin(ReloginMessage event) {
        // processing is set here but cleared only by reset.
        processing = true;
        handler.sendEmptyMessage(MSG_DISCONNECTED);

        try {
            if (!reconnect(event)) {
                // failed to reconnect
                long now = System.currentTimeMillis();
                // The first failure starts the window and the alert clock at the same moment, so
                // no alert fires on that attempt.
                if (disconnectedSince == 0L) {
                    disconnectedSince = now;
                    lastAlertTime = now;
                }

                // Example with alertIntervalMs 60000: first failure at t, an alert is posted at
                // t+61s, and connection-lost is posted at t+301s. disconnectedSince is then
                // cleared so the next failure opens a new window, while lastAlertTime keeps its
                // old value.
                if ((now - disconnectedSince) > DISCONNECT_TIMEOUT_MS) {
                    disconnectedSince = 0L;
                    handler.sendEmptyMessage(MSG_CONNECTION_LOST);
                    return true;
                }

                if ((now - lastAlertTime) > alertIntervalMs) {
                    lastAlertTime = now;
                    handler.sendEmptyMessage(MSG_ALERT_GPS);
                }
            } else {
                activity.getTimeoutManager().sendWithAck(event, activity.getString(R.string.reconnect_relogin_wait));
                lastAlertTime = 0L;
                disconnectedSince = 0L;
            }
        } catch (Exception e) {
            // An exception anywhere in the attempt is only logged; the timers are not updated and
            // true is still returned.
            LogUtils.logException("", e);
        }

        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the main looper. Returning false lets the Handler's own handleMessage run too,
        // and for a plain Handler that method does nothing.
        switch (msg.what) {
            case MSG_DISCONNECTED:
                activity.getStateStore().setNetworkState(NetworkInfo.State.DISCONNECTED);
                break;
            case MSG_CONNECTION_LOST:
                activity.onEvent2(1011, null);
                break;
            case MSG_ALERT_GPS:
                // GPS status is always checked here; the disconnect alert plays only when
                // ALERT_DISCONNECT_NETWORK_GPS is on.
                activity.checkGpsStatus();
                if (SettingManager.getSettingBoolean("ALERT_DISCONNECT_NETWORK_GPS")) {
                    AlertPlayer.showDisconnectAlert(activity);
                }
                break;
        }
        return false;
    }

    public void reset() {
        disconnectedSince = 0L;
        lastAlertTime = 0L;
        processing = false;
    }
}
