/*
 * Retries one blackbox request, reposting itself after the request's timeout until it is
 * connected; a counter of 3 or a blackbox state other than connected ends the loop with a timeout.
 */
package unnamed;

import com.peltafen.module.blackbox.BlackboxState;

class ReconnectRunnable implements Runnable {

    final BlackBoxConnection connector;
    final AbstractRequest task;

    ReconnectRunnable(BlackBoxConnection connector, AbstractRequest task) {
        this.connector = connector;
        this.task = task;
    }

    @Override
    public void run() {
        AbstractRequest pack = task;
        if (pack.connected) {
            // A null token clears every pending callback and message on this handler, not only
            // this runnable.
            connector.handler.removeCallbacksAndMessages(null);
            return;
        }
        if (pack.counter >= 3) {
            connector.onRequestTimeout(pack);
            return;
        }
        BlackBoxConnection connector = this.connector;
        if (connector.connectionState.action != BlackboxState.BLACKBOX_CONNECTED) {
            connector.onRequestTimeout(pack);
            return;
        }

        if (connector.sendMessage(pack) && pack.getListener() != null
                && !pack.getListener().shouldClose(connector.activity)) {
            pack.getListener().shouldRetry(connector.activity);
        }
        // Reposts even when the send failed.
        connector.handler.postDelayed(this, pack.getTimeout());
    }

}
