package com.peltafen.sdriver.main.common;

import android.os.CountDownTimer;

/**
 * A countdown that belongs to one trip status (a TripStatus id); subclasses give onTick and
 * onFinish.
 */
public abstract class TripStatusCountdownTimer extends CountDownTimer {
    public final int tripStatusId;

    public TripStatusCountdownTimer(int tripStatusId, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.tripStatusId = tripStatusId;
    }
}
