/*
 * Runnable that drives one request on the owner's handler. On each run it stops polling once the
 * request is connected, or fails it when its counter reaches 3 or the box is not connected.
 * Otherwise it resends the request and posts itself again after the request's timeout.
 */
package unnamed;

import com.peltafen.module.blackbox.BlackboxState;

class BlackboxPollTask implements Runnable {
    final BlackBoxConnection owner;
    final AbstractRequest request;

    BlackboxPollTask(BlackBoxConnection bh, AbstractRequest hc) {
        owner = bh;
        request = hc;
    }

    @Override
    public void run() {
        AbstractRequest hc = this.request;
        if (hc.connected) {
            // Clears every pending callback and message on the shared handler, not only this task.
            owner.handler.removeCallbacksAndMessages(null);
        } else if (hc.counter >= 3) {
            owner.onRequestFailed(hc);
        } else if (owner.connectionState.action != BlackboxState.BLACKBOX_CONNECTED) {
            owner.onRequestFailed(hc);
        } else {
            if (owner.sendMessage(hc) && this.request.getListener() != null && !this.request.getListener().shouldClose(owner.activity)) {
                this.request.getListener().shouldRetry(owner.activity);
            }
            // Reposts even when sendMessage returns false.
            owner.handler.postDelayed(this, this.request.getTimeout());
        }
    }
}
