/*
 * Receives black box frames, keeps the pulse factor and the current pulse count, and derives
 * distance from odometer pulses. routeEvent dispatches each frame: start acknowledgements go to
 * validateAndForward, which stores and persists the factor, and status packets go to handleAck,
 * which stamps and applies them. The pulse factor is a static value shared with the static
 * calcSpeed and hasPulseFactor, so calcSpeed returns 0 until a factor has been received or loaded
 * from preferences.
 */
package unnamed;

import com.peltafen.module.blackbox.BlackboxState;
import com.peltafen.sdriver.main.MainActivity;

public class BlackboxDataHandler extends BlackBoxConnection {

    /**
     * Pulses per distance unit used as the divisor in calcSpeed; 0 or less means not known yet.
     */
    private static int pulseFactor;

    public BlackboxDataHandler(MainActivity n) {
        super(n);
        ProcessingQueue.active = false;
    }

    /**
     * Loads the factor from preferences lazily on first use and caches it; returns false while
     * neither the cache nor the stored value is positive.
     */
    public static boolean hasPulseFactor() {
        if (pulseFactor <= 0) {
            pulseFactor = AppPreferences.getFactorXung();
            if (pulseFactor <= 0) { // nếu vẫn chưa có thông số thì sẽ phải đợi
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean validateAndForward(BlackBoxFrame message) {
        // Processing is switched off before the frame is checked, so it stays off even if the
        // frame is rejected.
        ProcessingQueue.active = false;
        AckStartMessage as = (AckStartMessage) message.payload;
        if (!validateAck(as)){
            return false;
        }
        // A non-positive factor is rejected with a dialog while the app is not ready; once it is
        // ready, 2540 is used instead.
        if (as.count <= 0) {//factor xung <= 0 -> lỗi
            if (!activity.isAppReady()) {
                activity.showDialogInstance(new SimpleDialog(activity, Integer.valueOf(R.string.blackbox_wrong_factor_xung)));
                return false;
            } else {
                as.count = 2540;// dùng tạm factor mặc định
            }
        }
        // The factor is cached and persisted so hasPulseFactor can restore it later.
        pulseFactor = as.count;
        AppPreferences.setFactorXung(pulseFactor);
        if (activity.isFragmentVisible()) {
            activity.getCurrentFragment().onXcEvent(message);
        }
        return true;
    }

    @Override
    public synchronized void handleAck(BlackBoxFrame message) {
        StatusPacket as = (StatusPacket) message.payload;
        // The frame time is copied onto the packet because calcSpeed subtracts these timestamps.
        as.timeMillis = message.getTimestamp();
        // The working-flag check runs first, but its result does not stop the location and pulse
        // updates that follow.
        applyAck(as);
        updateLocation(as);
        setPulseCount(as.odometer);
        if (activity.isFragmentVisible()) {
            activity.getCurrentFragment().onXcEvent(message);
        }
    }

    public void setPulseCount(int pulseCount) {
        AppConfig.getInstance().pulseCount = pulseCount;
    }

    @Override
    protected void routeEvent(BlackBoxFrame message) {
        // Ordinal 2 is validated, ordinal 4 is applied as a status packet, and every other type
        // goes straight to the visible fragment.
        switch (message.type.ordinal()) {
            case 2:
                validateAndForward(message);
                break;
            case 4:
                handleAck(message);
                break;
            default:
                if (activity.isFragmentVisible()) {
                    activity.getCurrentFragment().onXcEvent(message);
                }
                break;
        }
    }

    @Override
    protected boolean applyWorkingFlag(AckStartMessage as) {
        if (as.enabled) {
            // When the packet reports the enabled flag but the CAR_ENABLE_CLOCK resource is off,
            // the background service is stopped, processing is switched off and a dialog is shown.
            if (!activity.getBooleanRes(R.bool.CAR_ENABLE_CLOCK)) {//không bật thì chưa cho chạy
                activity.stopBackgroundService();
                ProcessingQueue.active = false;
                activity.showDialogInstance(new SimpleDialog(activity, Integer.valueOf(R.string.blackbox_car_driver_has_connect_clock)));
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean applyAck(StatusPacket as) {
        return applyWorkingFlag(as.getAckMessage());
    }

    @Override
    public synchronized boolean onConnectionChanged(BlackboxState connectionState) {
        super.onConnectionChanged(connectionState);
        // Any state other than connected clears the pulse count.
        if (!BlackboxState.BLACKBOX_CONNECTED.equals(connectionState)) {
            setPulseCount(0);
        }
        return true;
    }

    /**
     * Returns the pulse distance between two packets, or 0 when the packets are less than
     * a second apart or the implied speed reaches maxspeed.
     */
    public static float calcSpeed(StatusPacket as, StatusPacket as1, int maxspeed) {
        if (!BlackboxDataHandler.hasPulseFactor()) {
            return 0;
        }
        // Example: packets 2000 ms apart, odometer rising by 254 pulses and a factor of 2540 give
        // 254 * 1000 / 2540 = 100 and a speed of 100 / 2 = 50; with maxspeed 60 the result is 100.
        final long lastupdatetime = as1.timeMillis - as.timeMillis;
        if (lastupdatetime < 1000) {
            return 0;
        }
        float ret = 0;
        float pulseDistant = as1.odometer - as.odometer;//quãng đường chênh lệch giữa 2 mốc thời gian
        // A zero or falling odometer leaves the result at 0.
        if (pulseDistant > 0) {
            pulseDistant = (pulseDistant * 1000) / BlackboxDataHandler.pulseFactor;
            final float speed = (pulseDistant / (((float) lastupdatetime) / 1000));
            if (speed < maxspeed) {
                ret = pulseDistant;
            }
        }
        return ret;
    }
}
