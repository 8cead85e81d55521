/*
 * Countdown that passes ticks to the WaitTimer's callback until the controller is waiting, then
 * cancels the timer; when the time runs out it marks the controller busy.
 */
package com.peltafen.sdriver.main.common;

class TripCountdownTimer extends TripStatusCountdownTimer {
    final VehicleProximityTracker.WaitTimer controller;

    TripCountdownTimer(VehicleProximityTracker.WaitTimer controller, int id, long millis, long interval) {
        super(id, millis, interval);
        this.controller = controller;
    }

    @Override
    public void onFinish() {
        controller.setBusy();
    }

    @Override
    public void onTick(long millis) {
        // Checked on every tick, so a switch to waiting stops the countdown at the next interval,
        // not at once.
        if (controller.isWaiting()) {
            controller.cancelTimer();
        } else {
            controller.callback.onTick(millis);
        }
    }
}
