package com.peltafen.base.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import unnamed.AppConfig;

/**
 * Listens for connectivity changes. Each report stores the kind of network in AppConfig and tells
 * the listener CONNECTED or DISCONNECTED, but only when that differs from the last state told.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {
    /**
     * Kind of the active network. The first four ordinals fit the 2 bits of the vehicle state;
     * UNKNOW is never sent.
     */
    public enum NetworkType {
        WIFI, GSM, WCDMA, LTE, UNKNOW
    }

    private final Listener listener;
    private NetworkInfo.State lastState;

    public NetBroadcastReceiver(Listener listener) {
        this.listener = listener;
    }

    /**
     * connected is the state known now; only a later change reaches the listener.
     */
    public void register(Context context, boolean connected) {
        lastState = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        AppConfig.getInstance().netType = connected ? typeOf(info) : NetworkType.UNKNOW;
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        if (state != lastState) {
            lastState = state;
            listener.onStateChanged(state);
        }
    }

    private static NetworkType typeOf(NetworkInfo info) {
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkType.LTE;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return NetworkType.WCDMA;
            default:
                return NetworkType.GSM;
        }
    }

    public interface Listener {
        void onStateChanged(NetworkInfo.State state);
    }
}
