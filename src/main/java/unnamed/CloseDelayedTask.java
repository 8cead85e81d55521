package unnamed;

import android.os.Handler;

/**
 * Leaves DebugManualTripFragment once its trip was created, if the screen is still shown.
 */
class CloseDelayedTask implements Runnable {
    final DebugManualTripFragment owner;
    final Handler handler;

    CloseDelayedTask(DebugManualTripFragment owner, Handler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (owner.isAdded() && owner.activity.getCurrentFragment() == owner) {
            owner.onBackPressed();
        }
    }
}
