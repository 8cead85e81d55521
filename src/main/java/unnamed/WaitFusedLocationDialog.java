/*
 * Waiting dialog that polls AppConfig's last known location on a countdown timer. configureDialog
 * sets the waiting text and starts the timer; a tick that finds a non-empty location stops the
 * timer, dismisses the dialog and passes that location on, while reaching the timeout dismisses
 * it, shows a toast and passes null.
 */
package unnamed;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.view.Gravity;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.widget.ExtendedTextView;
import com.google.android.gms.maps.model.LatLng;

public class WaitFusedLocationDialog extends BaseDialog {

    private static final int GPS_TIMEOUT_MS = 10 * 1000;
    private static final int TICK_INTERVAL_MS = 2 * 1000;

    public interface LocationCallback {
        void onLocation(LatLng coords);
    }

    private BaseActivity activity;
    /**
     * May be null, from the one-argument constructor; every use is null-checked.
     */
    private LocationCallback callback;

    public WaitFusedLocationDialog(BaseActivity activity) {
        this(activity, null);
    }

    public WaitFusedLocationDialog(BaseActivity activity, LocationCallback callback) {
        super(activity, R.layout.dialog_waiting_request, false, Gravity.CENTER);
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void configureDialog(Dialog dlg) {
        ExtendedTextView reason = (ExtendedTextView) dlg.findViewById(R.id.waiting_reason);
        reason.setText(activity.getResources().getString(R.string.waiting_connected_gps));

        // count down 10s, checking for a location every 2s
        new GpsTimeoutTimer(GPS_TIMEOUT_MS, TICK_INTERVAL_MS).start();
    }

    // ---------------------- Inner CountDownTimer ----------------------

    private class GpsTimeoutTimer extends CountDownTimer {
        public GpsTimeoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (!AppUtils.isEmptyLatLng(AppConfig.getInstance().lastLatLng)) {
                // stop counter
                this.cancel();
                // Cancelling first keeps later ticks and onFinish from dismissing again or
                // reporting a second result.
                dismiss();
                if (callback != null) {
                    callback.onLocation(AppConfig.getInstance().lastLatLng);
                }
            }
        }

        @Override
        public void onFinish() {
            LogUtils.logDebug("WaitFusedLocationDialog onFinish---------------------");
            dismiss();
            Toaster.show(activity, R.string.gps_network_not_get_location);
            // Callbacks must accept null here, which signals that no location was found in time.
            if (callback != null) {
                callback.onLocation(null);
            }

        }
    }
}
