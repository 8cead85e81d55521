/*
 * Handles black box messages while the driver waits, using a local clock state to start a manual
 * trip when the meter turns on and to set no guest when it turns off. onTripState and onAck both
 * reach setStateBusy, which acts once per ON state because it returns early while the state is ON.
 * setStateOff likewise acts once per OFF. A status packet that is not moving with a speed resets
 * the state to NONE, so the next on or off event acts again. Other handlers warn on a clock type
 * mismatch and react to driver info.
 */
package com.peltafen.sdriver.main.wait;

import com.peltafen.sdriver.main.DriverStateStore;
import com.peltafen.sdriver.main.common.ValueChecks;
import com.peltafen.sdriver.main.manualtrip.ManualTripFragment;
import com.google.android.gms.maps.model.LatLng;

import unnamed.AckMessage;
import unnamed.AckStartMessage;
import unnamed.AppConfig;
import unnamed.R;
import unnamed.AppUtils;
import unnamed.ClockType;
import unnamed.DriverInfo;
import unnamed.InfoMessage;
import unnamed.LogUtils;
import unnamed.LogoutMessage;
import unnamed.BlackBoxFrame;
import unnamed.PingMessage;
import unnamed.SimpleDialog;
import unnamed.StatusPacket;
import unnamed.Toaster;
import unnamed.TripStateEvent;

public class WaitClockStateController extends WaitStateHandler {

    protected WaitScreen owner;

    private ClockState state;

    public WaitClockStateController(WaitScreen owner) {
        super(owner.getMainActivity());
        this.owner = owner;
    }

    @Override
    public PingMessage createPingMessage(int pingInterval) {
        // The ping message is built once and then reused, so later calls return the same object
        // and ignore a different pingInterval.
        if (tripInfo == null) {
            tripInfo = new PingMessage();
            tripInfo.clockMode = PingMessage.ClockMode.CLOCK;
            tripInfo.customerState = PingMessage.CustomerState.NO_CUSTOMER;
            tripInfo.pingInterval = pingInterval;
        }
        return tripInfo;
    }

    @Override
    public void onStatus(BlackBoxFrame message) {
        StatusPacket packet = (StatusPacket) message.payload;

        // While moving with a speed, a valid book id for that speed shows the finish-book error.
        // Otherwise an info request is sent unless the clock state is already ON.
        if (packet.isMoving() && packet.hasSpeed()) {
            if (ValueChecks.isValid(activity.getDriverUser().blackboxBookId, packet.speed)) {
                showError(activity, R.string.blackbox_notify_finish_book_on_clock);
            }
            else if (state != ClockState.ON) {
                activity.sendRequest(new InfoMessage());
            }
        }
        else {
            state = ClockState.NONE;
        }
    }

    @Override
    public void onAckStart(BlackBoxFrame message) {
        AckStartMessage msg = (AckStartMessage) message.payload;
        // Warns only when connected and the reported clock type differs; flags is compared with
        // ClockType ordinals.
        if (bbState.hasAddress() && bbState.clockType != msg.flags) {
            // Flags equal to NOT_BINH_ANH's ordinal pick the not-peltafen text, and any other
            // mismatching value picks the peltafen text.
            int reason = msg.flags == ClockType.NOT_BINH_ANH.ordinal() ?
                    R.string.blackbox_bluetooth_clock_not_peltafen :
                    R.string.blackbox_bluetooth_clock_peltafen;

            new SimpleDialog.Builder()
                    .setContent(Integer.valueOf(reason))
                    .setOnClickListener(v -> activity.showBluetoothDialog())
                    .show(activity);
        }
    }

    @Override
    public void onDriverInfo(BlackBoxFrame message) {
        DriverInfo info = (DriverInfo) message.payload;
        // Invalid driver info logs out a logged-in driver and does nothing otherwise. Valid info
        // only shows the refid logout error toast.
        if (!info.isValid()) {
            if (!activity.getDriverUser().isLoggedIn())
                return;
            activity.sendMessage(LogoutMessage.fromTrip(activity, activity.getDriverUser()));
        }
        else {
            Toaster.show(activity, R.string.trip_wait_refid_logout_error);
        }
    }

    @Override
    public void onTripState(BlackBoxFrame message) {
        TripStateEvent event = (TripStateEvent) message.payload;

        if (event.isOn()) {
            setStateBusy(event.reserved, pickValidLocation(event.startLocation, event.endLocation));
        }
        else if (event.isOff()) {
            setStateOff();
        }

        // The dialog is dismissed for every trip state event, including ones that are neither on
        // nor off.
        dismissDialog();
    }

    @Override
    public void onAck(AckMessage ack) {
        // The ack's altitude field is passed on as the reserved id.
        setStateBusy(ack.altitude, pickValidLocation(ack.originPosition, ack.destinationPosition));
    }

    /**
     * Returns the start point if it is non-empty and valid, otherwise the end point under the same
     * test. If neither passes, it logs and returns the last known position from AppConfig.
     */
    public static LatLng pickValidLocation(LatLng start, LatLng end) {
        if (!AppUtils.isEmptyLatLng(start) && AppUtils.isValidLatLng(start))
            return start;
        if (!AppUtils.isEmptyLatLng(end) && AppUtils.isValidLatLng(end))
            return end;

        LogUtils.logDebug("TripWaitBBConnectClock Toạ độ điểm bắt đầu từ hộp đen gửi lên ko phù hợp");
        return AppConfig.getInstance().lastLatLng;
    }

    private void setStateOff() {
        if (state == ClockState.OFF)
            return;

        state = ClockState.OFF;
        Toaster.show(activity, R.string.trip_wait_ready_state_alert);
        activity.getStateStore().setGuestState(DriverStateStore.GuestState.NO_GUEST);
    }

    private void setStateBusy(int reservedId, LatLng startLocation) {
        if (state == ClockState.ON)
            return;

        // The manual trip input starts with a distance of 0 meters, the flag true, the reserved id
        // and the chosen location.
        float distanceMeter = 0;
        state = ClockState.ON;

        Toaster.show(activity, R.string.trip_wait_busy_state_alert);
        activity.getStateStore().setGuestState(DriverStateStore.GuestState.HAS_GUEST);
        activity.getPresenter().startManualTrip(new ManualTripFragment.ManualTripInput(true, reservedId, distanceMeter, startLocation));
    }

    /**
     * The state field starts as null, not NONE. Both behave the same, because the checks compare
     * only with ON or OFF.
     */
    private enum ClockState {

        NONE,

        /**
         * Trạng thái có khách
         */
        ON,

        STOP,

        /**
         * Không có khách
         */
        OFF
    }
}
