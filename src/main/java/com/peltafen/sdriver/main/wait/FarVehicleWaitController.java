package com.peltafen.sdriver.main.wait;

import com.peltafen.sdriver.main.DriverStateStore;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.common.VehicleProximityTracker;
import com.peltafen.widget.alert.AlertItem;

import unnamed.AppUtils;
import unnamed.R;
import unnamed.SettingManager;
import unnamed.SimpleDialog;

/**
 * Bộ điều khiển cho danh sách cảnh báo xe đến xa
 */
public class FarVehicleWaitController implements VehicleProximityTracker.WaitCallback {

    private TripWaitScreen parent;
    private MainActivity mainActivity;
    protected SettingManager.TripFlagsConfig session;

    public FarVehicleWaitController(TripWaitScreen parent) {
        this.parent = parent;
        mainActivity = parent.getMainActivity();
        session = SettingManager.getBlackboxStatusConfig();
    }

    /**
     * Cập nhật giao diện/dữ liệu trên màn hình chờ theo trạng thái theo dõi gần đến nhất mới nhất
     */
    public void handleWaitAction(int alert) {
        // The int is mapped to FarVehicleAlert by AppUtils.enumAt. NONE is the all-clear: it stops
        // the tracker and removes the alert.
        DriverStateStore.FarVehicleAlert enumAlert =
                (DriverStateStore.FarVehicleAlert) AppUtils.enumAt(DriverStateStore.FarVehicleAlert.class, alert);
        if (enumAlert != DriverStateStore.FarVehicleAlert.NONE) {
            if (enumAlert == DriverStateStore.FarVehicleAlert.FAR_VEHICLE_BY_CLIENT) {
                // Client-side alerts return early without adding an alert here.
                // handleFarVehicleAction either keeps the running count or posts the alert itself.
                handleFarVehicleAction(enumAlert);
                return;
            }

            AlertItem alertItem = new AlertItem(WaitAlertType.FAR_VEHICLE_PRIORITY, enumAlert.getResId());
            alertItem.clickListener = v -> SimpleDialog.show(mainActivity, enumAlert.getResId());
            parent.alertAdapter.addAlert(alertItem);

            // xa xe do blackbox khi chưa nhận chuyến
            if (enumAlert == DriverStateStore.FarVehicleAlert.FAR_VEHICLE_BY_BB &&
                    !session.receiveTrip) {
                // This runs only for the blackbox alert when no trip is accepted. The
                // connect-state alert is removed, and the countdown and stopwatch switch to the
                // far-vehicle type.
                parent.removeAlert(WaitAlertType.BB_CONNECT_STATE);

                parent.waitCountdown.update(alertItem.priority, false);
                parent.updateStopwatch(WaitAlertType.FAR_VEHICLE_PRIORITY, false);
            }

        } else {
            mainActivity.getProximityTracker().reset(); // dừng timer (nếu có)
            parent.removeAlert(WaitAlertType.FAR_VEHICLE_PRIORITY); // xóa cảnh báo
        }
    }

    /**
     * A running count keeps its timer and only rebinds the callback, so onTick and onFinished
     * reach this controller.
     */
    public void handleFarVehicleAction(DriverStateStore.FarVehicleAlert alert) {
        // đang đếm
        if (mainActivity.getProximityTracker().getWaitStartedAt() > 0) {
            // update lại callback vì màn hình có thể đã xoay dọc/ngang
            mainActivity.getProximityTracker().getWaitTimer().startWait(this);

        } else { // Chưa bật đếm -> Reset lại giao diện
            onMessage(alert.getResId());
        }
    }

    /**
     * Hiển thị cảnh báo có màu
     */
    @Override
    public void onMessage(Object message) {
        // The message goes unchanged to both the alert row and the dialog, so it may be a string
        // resource id, as onFinished passes.
        AlertItem alertItem = new AlertItem(WaitAlertType.FAR_VEHICLE_PRIORITY, message);
        alertItem.clickListener = v -> SimpleDialog.show(mainActivity, message);
        parent.alertAdapter.addAlert(alertItem);
    }

    /**
     * Cập nhật giao diện đếm thời gian của cảnh báo
     */
    @Override
    public void onTick(long millisUntilFinish) {
        // A tick rewrites only a far-vehicle alert on top. If another alert is on top, that tick
        // is dropped.
        AlertItem alertItem = parent.alertAdapter.getTopAlert();
        if (alertItem == null || // không có
                alertItem.priority != WaitAlertType.FAR_VEHICLE_PRIORITY) { // có nhưng không phải xa xe
            return;
        }

        // Seconds are truncated, e.g. 4999 ms shows as 4.
        alertItem.content = mainActivity.getString(R.string.trip_wait_timer_far_car, millisUntilFinish / 1000);
        parent.alertAdapter.updateAlert(alertItem, false);
    }

    /**
     * Khi hết thời gian đếm cảnh báo xa xe.
     */
    @Override
    public void onFinished() {
        // set cảnh báo này thành xa xe, chỉ khác text
        onMessage(R.string.trip_wait_timer_finish_far_car);

        // The text is replaced first, then the countdown and stopwatch are updated as in the
        // blackbox branch.
        parent.waitCountdown.update(WaitAlertType.FAR_VEHICLE_PRIORITY, false);

        parent.updateStopwatch(WaitAlertType.FAR_VEHICLE_PRIORITY, false);
    }
}
