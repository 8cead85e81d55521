package com.peltafen.sdriver.main.common;

import android.content.Context;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.peltafen.module.blackbox.BlackboxState;
import com.peltafen.sdriver.main.DriverStateStore;

import unnamed.R;

/**
 * Status icons over the map of the trip screens: network, blackbox and GPS, with the icons and
 * colours of the main menu's status items. Values come from the DriverStateStore events (20
 * network, 21 GPS/connection type, 24 blackbox); refresh reads the stored values again.
 * getContentView is the whole box, getStateView the row of icons inside it.
 */
public class StateViewOnMapWidget extends FrameLayout implements Refreshable {
    private LinearLayout contentView;
    private LinearLayout stateView;
    private ImageView networkIcon;
    private ImageView blackboxIcon;
    private ImageView gpsIcon;

    public StateViewOnMapWidget(Context context) {
        super(context);
        initViews(context);
    }

    public StateViewOnMapWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        contentView = new LinearLayout(context);
        addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        stateView = new LinearLayout(context);
        stateView.setOrientation(LinearLayout.HORIZONTAL);
        contentView.addView(stateView);
        networkIcon = addIcon(context);
        blackboxIcon = addIcon(context);
        gpsIcon = addIcon(context);
    }

    private ImageView addIcon(Context context) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        ImageView icon = new ImageView(context);
        stateView.addView(icon, new LinearLayout.LayoutParams(size, size));
        return icon;
    }

    public View getContentView() {
        return contentView;
    }

    public View getStateView() {
        return stateView;
    }

    @Override
    public void refresh() {
        updateNetwork(DriverStateStore.getNetworkState());
        updateBlackbox(DriverStateStore.getBlackboxState());
        updateConnection(DriverStateStore.getConnectionType());
    }

    /**
     * eventId is the DriverStateStore event that carries value; other events are ignored.
     */
    public void updateState(int eventId, int value) {
        switch (eventId) {
            case 20:
                updateNetwork(value);
                break;
            case 21:
                updateConnection(value);
                break;
            case 24:
                updateBlackbox(value);
                break;
            default:
                break;
        }
    }

    /**
     * status is a NetworkInfo.State ordinal.
     */
    public void updateNetwork(int status) {
        if (status == NetworkInfo.State.CONNECTED.ordinal()) {
            setIcon(networkIcon, R.drawable.ic_connect, R.color.menu_net_active);
        } else if (status == NetworkInfo.State.DISCONNECTED.ordinal()) {
            setIcon(networkIcon, R.drawable.ic_connect_disable, R.color.menu_net_inactive);
        }
    }

    /**
     * status is a BlackboxState ordinal.
     */
    public void updateBlackbox(int status) {
        if (status == BlackboxState.BLACKBOX_CONNECTED.ordinal()) {
            setIcon(blackboxIcon, R.drawable.ic_car, R.color.menu_blackbox_active);
        } else if (status == BlackboxState.BLACKBOX_CONNECTING.ordinal()) {
            setIcon(blackboxIcon, R.drawable.ic_car, R.color.menu_blackbox_activing);
        } else {
            setIcon(blackboxIcon, R.drawable.ic_car, R.color.menu_blackbox_inactive);
        }
    }

    /**
     * Same values as the menu's GPS item: 4 on, 2 off; others leave the icon as it is.
     */
    public void updateConnection(int status) {
        if (status == 4) {
            setIcon(gpsIcon, R.drawable.ic_location_on_white_36dp, R.color.menu_gps_active);
        } else if (status == 2) {
            setIcon(gpsIcon, R.drawable.ic_location_off_white_36dp, R.color.menu_gps_inactive);
        }
    }

    private void setIcon(ImageView icon, @DrawableRes int iconRes, @ColorRes int colorRes) {
        icon.setImageResource(iconRes);
        icon.setColorFilter(ContextCompat.getColor(getContext(), colorRes));
    }
}
