/*
 * Turns clock connection state changes into wait-screen alerts of the CLOCK_CONNECTION type. When
 * the flags report ready, the alert controller is reset and the alert removed. Otherwise flag 1
 * shows a fixed not-connected message unless receiveNotClockConnect is on, and flag 2 starts the
 * controller's countdown when the meter config enables busy. When neither flag is set, the alert
 * is removed. As the controller's listener, this class shows a countdown text at start, refreshes
 * it on each tick and returns to the fixed message when the countdown clears.
 */
package com.peltafen.sdriver.main.wait;

import com.peltafen.sdriver.main.AlertController;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.alert.AlertItem;

import unnamed.R;
import unnamed.BitFlags;
import unnamed.ClockStateListener;
import unnamed.ClockStatus;
import unnamed.SettingManager;

public class WaitAlertHandler implements ClockStateListener, AlertController.AlertListener {

    private WaitScreen owner;
    private MainActivity             activity;
    private SettingManager.TripFlagsConfig settings;

    WaitAlertHandler(WaitScreen owner) {
        this.owner = owner;
        activity = owner.getMainActivity();
        settings = SettingManager.getBlackboxStatusConfig();
    }

    @Override
    public void onClockStateChanged(int flags) {
        if (ClockStatus.isReady(flags)) {
            activity.getAlertController().reset();
            owner.removeAlert(WaitAlertType.CLOCK_CONNECTION);
        }
        else {
            activity.onClockNotReady();

            // Flag 1 is tested before flag 2, so flags with both set show the fixed alert and
            // never start the countdown.
            if (BitFlags.isSet(flags, 1)) {
                if (settings.receiveNotClockConnect) {
                    return;
                }

                showNotReceiveAlert(flags);
            }
            else if (BitFlags.isSet(flags, 2)) {
                connectClockIfNeeded(flags);
            }
            else {
                owner.removeAlert(WaitAlertType.CLOCK_CONNECTION);
            }
        }
    }

    private void showNotReceiveAlert(int flags) {
        showClockAlert(R.string.wait_alert_not_receive_trip_not_connect_clock);
    }

    private void connectClockIfNeeded(int flags) {
        if (activity.getAlertController().getMeterConfig().enableBusy) {
            activity.getAlertController().start(this);
        }
    }

    @Override
    public void onAlertShown(Object message) {
        // This goes straight to the alert view, while showClockAlert goes through the owner. Both
        // route a click back to the owner's clock alert handler.
        AlertItem item = new AlertItem(WaitAlertType.CLOCK_CONNECTION, message);
        item.clickListener = (v)-> owner.onClockAlertClick();
        owner.alertView.showItem(item);
    }

    public void showClockAlert(Object message) {
        AlertItem item = new AlertItem(WaitAlertType.CLOCK_CONNECTION, message);
        item.clickListener = (v)-> owner.onClockAlertClick();
        owner.showAlert(item);
    }

    /**
     * Updates only when the current alert has the clock type, compared by ordinal. Time is divided
     * by 1000 with integer division, so both 45000 and 45999 ms show as 45.
     */
    @Override
    public void onAlertTick(long time) {
        AlertItem item = owner.alertView.getCurrentAlert();
        if (item != null && item.priority.ordinal() == WaitAlertType.CLOCK_CONNECTION.ordinal()) {
            item.content = activity.getString(R.string.wait_alert_not_receive_trip_not_connect_clock_timer, time / 1000);
            owner.updateAlert(item, false);
        }
    }

    @Override
    public void onAlertStarted(long time) {
        onAlertShown(activity.getString(R.string.wait_alert_not_receive_trip_not_connect_clock_timer, time / 1000));
    }

    @Override
    public void onAlertCleared() {
        showClockAlert(R.string.wait_alert_not_receive_trip_not_connect_clock);
    }
}
