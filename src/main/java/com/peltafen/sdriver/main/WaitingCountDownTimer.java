/*
 * Countdown started by AlertController.startWaitTimer. Each tick forwards the remaining
 * milliseconds to the listener while the trip is WAITING and cancels the timer once it is not; on
 * finish it calls onWaitTimeout.
 */
package com.peltafen.sdriver.main;

import com.peltafen.sdriver.main.common.TripStatusCountdownTimer;

class WaitingCountDownTimer extends TripStatusCountdownTimer {
	final AlertController controller;

	WaitingCountDownTimer(AlertController controller, int forTrip, long millis, long countDown) {
		super(forTrip, millis, countDown);
		this.controller = controller;
	}

	@Override
	public void onFinish() {
		controller.onWaitTimeout();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (controller.isNotWaiting()) {
			controller.cancelTimer();
			return;
		}
		controller.listener.onAlertTick(millisUntilFinished);
	}
}
