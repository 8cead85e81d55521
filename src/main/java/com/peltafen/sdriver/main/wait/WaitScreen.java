package com.peltafen.sdriver.main.wait;

import android.view.View;

import com.peltafen.widget.alert.AlertItem;
import com.peltafen.widget.alert.AlertLayout;

import unnamed.R;

/**
 * The wait screen's alert bar: the activity's alert layout, which the clock and far-vehicle
 * handlers fill with WaitAlertType items.
 */
public abstract class WaitScreen extends WaitFragment {

    public AlertLayout alertView;

    @Override
    public void onPreViewReady(View v) {
        super.onPreViewReady(v);
        alertView = mainActivity.findViewById(R.id.main_alert_view);
    }

    public void showAlert(AlertItem item) {
        if (alertView != null) {
            alertView.showItem(item);
        }
    }

    public void updateAlert(AlertItem item, boolean log) {
        if (alertView != null) {
            alertView.showItem(item, log);
        }
    }

    public void removeAlert(WaitAlertType type) {
        if (alertView != null) {
            alertView.removeAlert(type);
        }
    }

    /**
     * A tap on the clock alert opens the black box settings, where the clock is paired.
     */
    public void onClockAlertClick() {
        mainActivity.showBluetoothDialog();
    }
}
