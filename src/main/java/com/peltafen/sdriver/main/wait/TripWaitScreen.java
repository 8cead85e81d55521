package com.peltafen.sdriver.main.wait;

import android.os.SystemClock;
import android.view.View;

import com.peltafen.base.base.ActivityResultListener;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.alert.AlertItem;

import unnamed.CommandData;
import unnamed.R;

/**
 * The wait screen's working part: the ready/busy state with its command handler, the server
 * message handler, and the alert bar with its countdown and stopwatch. As an
 * ActivityResultListener it is given the server's state update acks (DriverMessageHandler).
 */
public abstract class TripWaitScreen extends WaitScreen implements ActivityResultListener {

    public final AlertAdapter alertAdapter = new AlertAdapter();
    public final WaitCountdown waitCountdown = new WaitCountdown();
    protected TripWaitBusyHandler busyHandler;
    protected TripWaitMessageHandler messageHandler;
    protected ExtendedTextView statusView;
    /** The alert type the stopwatch runs for, and since when (elapsed realtime), or 0. */
    protected AlertItem.Priority stopwatchType;
    protected long stopwatchStart;

    /**
     * Builds the handlers once the activity is known; the busy handler refreshes the status line
     * after each switch.
     */
    @Override
    public void onPreViewReady(View v) {
        super.onPreViewReady(v);
        busyHandler = new TripWaitBusyHandler(mainActivity, this::refreshStatus);
        messageHandler = new TripWaitMessageHandler(this);
    }

    public TripWaitBusyHandler getStateCommandHandler() {
        return busyHandler;
    }

    public TripWaitMessageHandler getMessageHandler() {
        return messageHandler;
    }

    /**
     * Server packets reach the screen through BaseFragment; the wait screen hands them to its
     * message handler.
     */
    @Override
    public synchronized void onTeEvent(unnamed.TcpPacket packet) {
        super.onTeEvent(packet);
        if (messageHandler != null) {
            messageHandler.onTeEvent(packet);
        }
    }

    /**
     * The server answered a state update (the ready/busy state went with it).
     */
    public void onStatusUpdate(CommandData data) {
        refreshStatus();
    }

    public void refreshStatus() {
        if (statusView != null) {
            statusView.setValue(Integer.valueOf(mainActivity.getDriverUser().isActive()
                    ? R.string.trip_wait_state_ready : R.string.trip_wait_state_busy));
        }
    }

    /**
     * Starts (running) or clears the stopwatch of an alert type; the type's start time is kept
     * while it runs again.
     */
    public void updateStopwatch(AlertItem.Priority type, boolean running) {
        if (!running) {
            stopwatchType = null;
            stopwatchStart = 0;
        } else if (stopwatchType != type) {
            stopwatchType = type;
            stopwatchStart = SystemClock.elapsedRealtime();
        }
    }

    /**
     * The alert list of the wait screen, over the activity's alert layout.
     */
    public class AlertAdapter {
        public void addAlert(AlertItem item) {
            showAlert(item);
        }

        public AlertItem getTopAlert() {
            return alertView != null ? alertView.getCurrentAlert() : null;
        }

        public void updateAlert(AlertItem item, boolean log) {
            TripWaitScreen.this.updateAlert(item, log);
        }
    }

    /**
     * The alert type the waiting countdown counts for, and whether it counts.
     */
    public static class WaitCountdown {
        public AlertItem.Priority type;
        public boolean running;

        public void update(AlertItem.Priority type, boolean running) {
            this.type = type;
            this.running = running;
        }
    }
}
