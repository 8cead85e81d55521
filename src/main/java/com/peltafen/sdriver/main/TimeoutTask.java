/*
 * A handler task that fires after a message's timeout. It hides progress and, unless an ack has
 * already marked the message handled, runs onHandleTimeout.
 */
package com.peltafen.sdriver.main;

import unnamed.BaseMessage;

class TimeoutTask implements Runnable {
    final MessageTimeoutManager manager;
    final BaseMessage message;

    TimeoutTask(MessageTimeoutManager manager, BaseMessage message) {
        this.manager = manager;
        this.message = message;
    }

    @Override
    public void run() {
        manager.activity.hideProgress();
        if (!message.handled)
            manager.onHandleTimeout(message);
        message.handled = true;
    }
}
