/*
 * Watches blackbox frames during a paid trip and decides when to end it, leave it or warn the
 * driver. onEvent sends trip events and periodic status packets to two handlers, which share the
 * counters, the pause flag and the trip state taken from the current payment fragment. Status
 * packets count consecutive idle, standby and mismatch readings, and a trip event always clears
 * the pause first. Ending paths go through finishTrip, which closes dialogs and backs out of the
 * session, or leaveTrip, which clears the guest state and may pause further processing.
 */
package unnamed;

import com.peltafen.sdriver.main.DriverStateStore;
import com.peltafen.sdriver.main.MainActivity;

public class BlackboxTripWatcher extends RetryCounter implements BlackboxEventCallback {

    protected MainActivity activity;
    protected PaymentFragmentInTaxi session;
    protected DriverState tripState;

    /**
     * Số lần liên tiếp gói tin mang mã không khớp với chuyến đi hiện tại
     */
    private int offRouteCounter;

    private int pauseCounter;

    private SimpleDialog pendingNotification;
    protected SettingManager.TripFlagsConfig settings;
    protected boolean paused = false;

    public BlackboxTripWatcher(MainActivity activity) {
        this.activity = activity;
        // The activity's current fragment must be a PaymentFragmentInTaxi at construction, or this
        // cast throws ClassCastException.
        session = (PaymentFragmentInTaxi) activity.getCurrentFragment();
        settings = SettingManager.getBlackboxStatusConfig();
        tripState = session.getTripState();
    }

    @Override
    public <T> void onUpdate(T param) {
    }

    /**
     * Needs a pending trip code above zero and no pause; otherwise every packet is ignored.
     */
    private void handleTimerEvent(BlackBoxFrame message) {
        StatusPacket packet = (StatusPacket) message.payload;
        if (tripState.pendingCode <= 0)
            return;
        // XXX Không xử lý gì khi bị pause
        if (paused)
            return;

        // Xe không chuyển động
        if (!packet.isMoving()) {
            // retryCount comes from RetryCounter and is not reset here, so the idle steps below
            // count across calls.
            retryCount++;
            final BaseDialog dialog = buildNotification();
            // From the third idle packet on, the shared dialog is shown if it is not already
            // visible and endTrip is set; from the fifth, reschedule also runs.
            if (retryCount >= 3) {
                if (!dialog.isShowing() && settings.endTrip) {
                    activity.showDialogInstance(dialog);
                    activity.alertDriver();
                }
            }
            if (retryCount >= 5) {
                reschedule();
            }
            return;
        }

        // Lưu ý: Phải đảm bảo packet phải có tồn tại speed
        if (!packet.hasSpeed())
            return;
        // Four consecutive standby packets with a matching value end the trip: pauseCounter goes
        // 0→1→2→3, and the fourth call sees 3 and finishes.
        if (packet.speed == tripState.pendingCode) {
            offRouteCounter = 0;

            if (packet.isStandby()) {
                if (pauseCounter < 3) {
                    pauseCounter = pauseCounter + 1;
                } else {
                    finishTrip();
                }
            } else {
                pauseCounter = 0;
            }
            return;
        }

        // A mismatching packet resets the standby count, and the fourth consecutive mismatch
        // leaves the trip by force. Example: 0→1→2→3, then leaveTrip(true).
        pauseCounter = 0;
        if (offRouteCounter < 3) {
            offRouteCounter = offRouteCounter + 1;
        } else {
            leaveTrip(true);
        }
    }

    private void handleTripEvent(BlackBoxFrame message) {
        TripStateEvent action = (TripStateEvent) message.payload;
        // Any trip event clears the pause before it is checked, so even an ignored event
        // re-enables status handling.
        resume();
        if (action.isOn()) {
            leaveTrip(true);
            return;
        }
        // XXX: Không khớp phiên chuyến đi
        if (tripState.pendingCode != action.reserved) {
            return;
        }
        // CASE1: Dừng lại lần 2 thì sẽ finish chuyến đi
        if (action.isStopAgain()) {
            finishTrip();
            activity.alertDriver();
            return;
        }
        // CASE2: Reschedule
        if (action.isOff() && settings.endTrip) {
            reschedule();
        }
    }

    /**
     * The pending notification and any AddFeeFragment on top are dismissed before backing out, so
     * none of them stays over the closed session.
     */
    private void finishTrip() {
        // XXX: Ẩn dialog thông báo nếu có
        if (pendingNotification != null)
            activity.dismissDialogById(pendingNotification.getInstanceCount());
        if (activity.getLastFragmentDialog() instanceof AddFeeFragment) {
            activity.dismissTopDialog();
        }
        session.onBackPressed();
    }

    /**
     * Cho phép user kết thúc hiệp chuyến đi của mình
     */
    private SimpleDialog buildNotification() {
        // Built lazily once and reused, so isShowing in the timer handler checks the same dialog
        // each time.
        if (pendingNotification == null) {
            SimpleDialog.Builder builder = new SimpleDialog.Builder();
            builder.setContent(R.string.PaymentFragment_notify_trip_of_clock_finished);
            builder.setButtonText(R.string.btn_complete);
            builder.setOnClickListener(v -> {
                onUpdate(0);
                reschedule();
            });
            pendingNotification = builder.build();
        }
        return pendingNotification;
    }

    /**
     * Rời chuyến đi theo cấu hình kết thúc chuyến đi
     */
    private void reschedule() {
        // Forces the trip to end only when endTrip is set; otherwise leaveTrip only calls
        // onUpdate.
        leaveTrip(settings.endTrip);
    }

    /**
     * Synchronized, so the counters and pause flag are updated by one frame at a time. Frame types
     * other than ordinal 9 and 4 are ignored.
     */
    @Override
    public synchronized void onEvent(BlackBoxFrame msg) {
        // 9: sự kiện chuyến đi, 4: gói tin trạng thái định kỳ
        switch (msg.type.ordinal()) {
            case 9:
                handleTripEvent(msg);
                break;
            case 4:
                handleTimerEvent(msg);
                break;
        }
    }

    public void setOffRouteCount(int offRouteCount) {
        this.offRouteCounter = offRouteCount;
    }

    public boolean isEnabled() {
        return settings.finishWhenHasUser;
    }

    public int getOffRouteCount() {
        return offRouteCounter;
    }

    public void pause() {
        setPaused(true);
    }

    public void resume() {
        setPaused(false);
    }

    /**
     * The guest state is cleared in both cases. With force, the value returned by finishPayment
     * decides whether later packets are ignored.
     */
    protected void leaveTrip(boolean force) {
        activity.getStateStore().setGuestState(DriverStateStore.GuestState.NO_GUEST);
        if (!force) {
            onUpdate(0);
            return;
        }
        final boolean freeze = session.finishPayment();
        setPaused(freeze);
    }

    protected void setPaused(boolean paused) {
        AppLog.debug("setPause =======================" + paused);
        this.paused = paused;
    }
}
