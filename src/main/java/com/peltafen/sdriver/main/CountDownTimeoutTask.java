package com.peltafen.sdriver.main;

import android.os.CountDownTimer;

import unnamed.BaseMessage;

class CountDownTimeoutTask implements Runnable {
    final MessageTimeoutManager manager;
    final BaseMessage message;

    CountDownTimeoutTask(MessageTimeoutManager manager, BaseMessage message) {
        this.manager = manager;
        this.message = message;
    }

    @Override
    public void run() {
// Nếu message đã được xử lý thì không làm gì cả
        if (message.handled) return;

// Hủy countdown UI nếu còn
        manager.activity.hideProgress();
        CountDownTimer countDownTimer = manager.countDownTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            manager.countDownTimer = null;
        }

// Gọi xử lý timeout
        manager.onHandleTimeout(message);
        message.handled = true;
    }
}
