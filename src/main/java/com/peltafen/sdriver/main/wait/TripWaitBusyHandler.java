/*
 * Switches the driver between ready and busy by sending a status command over TCP and applying the
 * change when the ack arrives. requestBusy picks the path. An active driver first chooses a reason
 * in a list dialog, whose choice goes to sendBusyReason. An inactive driver gets a command with no
 * reason at once. Both senders store the current active flag in busy before sending, and onBusyAck
 * sets the active flag to the opposite value. The onDone callback runs at a different point on
 * each path.
 */
package com.peltafen.sdriver.main.wait;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.common.TripStatus;
import com.google.gson.Gson;

import unnamed.AppConfig;
import unnamed.R;
import unnamed.Callback;
import unnamed.CommandAck;
import unnamed.CommandListFragment;
import unnamed.DriverCommandMessage;
import unnamed.LogUtils;
import unnamed.TripData;
import unnamed.Toaster;

public class TripWaitBusyHandler {

    private MainActivity activity;
    private Callback onDone;
    private boolean busy;
    private TripData pendingBusyState;

    public TripWaitBusyHandler(MainActivity activity, Callback onDone) {
        busy = false;
        this.activity = activity;
        this.onDone = onDone;
    }

    // Gửi lệnh chuyển trạng thái không kèm lý do
    private void sendBusyCommand() {
        // busy records the state at send time, where true means the driver was active and is
        // moving to busy. Since requestBusy calls this only for an inactive driver, it is normally
        // false here.
        busy = activity.getDriverUser().isActive();

        int type = activity.getIntegerRes(R.integer.TripWait_SENT_READY_BUSY_STATE_COMMAND_TYPE);
        DriverCommandMessage command = new DriverCommandMessage(type, "", AppConfig.getInstance().lastLatLng);

        // This path sends the status as JSON with id 0, an empty name and the flag true.
        DriverCommandMessage.CommandSyncStatus status = new DriverCommandMessage.CommandSyncStatus(0, "", true);
        command.extraInfo = new Gson().toJson(status);

        // On timeout a toast is shown, and if the driver was inactive at send time onDone runs
        // anyway. The listener returns false.
        command.setTimeoutListener(msg -> {
            // Thông báo timeout
            Toaster.show(activity, R.string.trip_wait_sent_busy_command_timeout_alert);
            if (!busy && onDone != null) {
                onDone.call();
            }
            return false;
        });

        activity.sendTcpWithAck(command, R.string.trip_wait_sent_busy_command_wait);
    }

    // Mở màn chọn lý do KHÔNG KINH DOANH
    private void showBusyConfirm() {
        // Clears the reason from an earlier request so that a later ack does not show a stale
        // passenger name.
        pendingBusyState = null;

        CommandListFragment list = CommandListFragment.newInstance(
                R.string.trip_wait_sent_busy_command_title,
                TripStatus.WAITING,
                TripData.Status2.WAIT_READY_BUSY);

        list.setListener(this::sendBusyReason);
        activity.showDialog(list);
    }

    // Chuyển trạng thái sẵn sàng / nghỉ kinh doanh
    public void requestBusy() {
        if (activity.getDriverUser().isActive())
            showBusyConfirm();
        else
            sendBusyCommand();
    }

    // Gửi lệnh nghỉ kinh doanh với lý do đã chọn
    private void sendBusyReason(TripData busyState) {
        LogUtils.logDebug("Xử lý nghỉ kinh doanh với lý do");
        LogUtils.logDetailed(busyState);

        if (busyState == null)
            return;

        busy = activity.getDriverUser().isActive();
        pendingBusyState = busyState;

        int type = activity.getIntegerRes(R.integer.TripWait_SENT_READY_BUSY_STATE_COMMAND_TYPE);
        DriverCommandMessage command = new DriverCommandMessage(type, "", AppConfig.getInstance().lastLatLng);

        // The chosen TripData supplies tripId and passengerName, with the flag false, the opposite
        // of the no-reason path.
        DriverCommandMessage.CommandSyncStatus data = new DriverCommandMessage.CommandSyncStatus(
                busyState.tripId,
                busyState.passengerName,
                false);

        command.extraInfo = new Gson().toJson(data);
        command.setTimeoutListener(msg -> {
            // Thông báo timeout
            Toaster.show(activity, R.string.trip_wait_sent_busy_command_timeout_alert);
            return false;
        });

        // On this path onDone runs before the command is even sent, not on ack or timeout.
        if (onDone != null)
            onDone.call();
        activity.sendTcpWithAck(command, R.string.trip_wait_sent_busy_command_wait);
    }

    // Xử lý ACK của lệnh chuyển trạng thái
    public void onBusyAck(CommandAck ack) {
        // Sets active to the inverse of the value saved at send time. For example, busy true means
        // the driver was active, so the driver becomes inactive and the success text shows the
        // chosen passenger name, or an empty name when no reason was stored.
        activity.getDriverUser().setActive(!busy);
        if (busy) {
            TripData trip = pendingBusyState;
            String name = trip != null ? trip.passengerName : "";
            Toaster.show(activity, activity.getString(R.string.trip_wait_sent_busy_command_ack_success_alert, name));
        }
        else {
            Toaster.show(activity, R.string.trip_wait_sent_busy_command_ack_success_alert_2);
        }
        // onDone runs here only for the ready direction, because the busy direction already ran it
        // when sending.
        if (!busy && onDone != null)
            onDone.call();
    }
}
