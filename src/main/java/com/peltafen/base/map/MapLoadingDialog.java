/*
 * A waiting dialog shown while the map loads. Configuring it starts a 30-second countdown that
 * checks once a second whether the activity has a Google map. On the first tick that finds one,
 * the timer stops, the dialog closes and the listener receives the map. If the time runs out, the
 * dialog closes and the listener receives null. The dialog's cancel action stops the timer, and
 * the listener is then never called.
 */
package com.peltafen.base.map;

import android.app.Dialog;
import android.os.CountDownTimer;

import com.peltafen.base.base.BaseActivity;
import com.google.android.gms.maps.GoogleMap;

import unnamed.R;
import unnamed.WaitingDialog;

public class MapLoadingDialog extends WaitingDialog {
    private static final long MAP_LOAD_TIMEOUT_MS = 30000;
    private static final long TICK_INTERVAL_MS = 1000;

    private BaseActivity activity2;
    private MapReadyListener listener;

    public MapLoadingDialog(MapController controller) {
        this(controller, null);
    }

    public MapLoadingDialog(MapController controller, MapReadyListener mapReadyListener) {
        super(controller.activity, R.string.alert_load_map);
        this.activity2 = controller.activity;
        this.listener = mapReadyListener;
    }

    /**
     * map is null when the wait timed out without finding a map.
     */
    public interface MapReadyListener {
        void onMapReady(GoogleMap map);
    }

    @Override
    public void configureDialog(Dialog dialog) {
        super.configureDialog(dialog);
        // Each configureDialog call creates and starts its own timer.
        WaitForMapTimer timer = new WaitForMapTimer(MAP_LOAD_TIMEOUT_MS, TICK_INTERVAL_MS);
        timer.start();
        setCancelListener(new CancelTimerOnClickListener(this, timer));
    }

    class WaitForMapTimer extends CountDownTimer {
        public WaitForMapTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            MapLoadingDialog.this.dismiss();
            if (listener != null) {
                listener.onMapReady(null);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // if map retrieved from activity success then dismiss dialog
            if (activity2.hasGoogleMap()) {
                // The timer is cancelled before dismissing, so no later tick repeats the delivery
                // and onFinish does not report null after the map was given.
                this.cancel();
                MapLoadingDialog.this.dismiss();
                if (listener != null) {
                    listener.onMapReady(activity2.getMap());
                }
            }
        }
    }
}
