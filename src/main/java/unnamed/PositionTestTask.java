/*
 * Replays queued log entries to the black box connection as ping frames, one per second. It
 * reposts itself on the given handler until the queue is empty, then shows a closing toast and the
 * linked fragment.
 */
package unnamed;

import android.os.Handler;

import com.peltafen.sdriver.main.wait.WaitFragment;

import java.util.ArrayList;

class PositionTestTask implements Runnable {
    final LogFileFragment.LoadFileTask owner;
    final ArrayList queue;
    final Handler handler;

    PositionTestTask(LogFileFragment.LoadFileTask owner, ArrayList queue, Handler handler) {
        this.owner = owner;
        this.queue = queue;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Returning here also skips the repost, so the replay stops for good while a WaitFragment
        // is showing.
        if (owner.fragment.activity.getCurrentFragment() instanceof WaitFragment) {
            return;
        }

        // When the box is not connected, the head entry stays queued and is tried again on the
        // next tick.
        if ((owner.fragment.activity.getBlackboxConnection() != null && owner.fragment.activity.isBlackboxConnected()) && this.queue
                .size() > 0) {
            LogEntry logEntry = (LogEntry) this.queue.remove(0);
            StatusPacket sample = new StatusPacket();
            // The entry's bbId goes in the odometer field and its location in the location field
            // of the simulated status sample.
            sample.odometer = logEntry.bbId;
            sample.location = logEntry.location;

            BlackBoxFrame message = new BlackBoxFrame();
            message.type = BlackBoxMessageType.ACK_PING;
            message.payload = sample;

            Toaster.show(owner.fragment.activity,
                    MiscUtil.newBuilder("Bắt đầu chạy test vị trí theo hộp đen\n ").append(logEntry.dateTimeText).append("\n")
                            .append(logEntry.location.latitude).append(",").append(logEntry.location.longitude).append("\n")
                            .append(logEntry.bbId).toString());
            BlackBoxConnection connection = (BlackBoxConnection) owner.fragment.activity.getBlackboxConnection();

            connection.dispatchEvent(message);
        }
        if (this.queue.size() > 0) {
            handler.postDelayed(this, 1000l);
        } else {
            Toaster.show(owner.fragment.activity, "kết thúc chạy test vị trí theo bbSign");
            owner.fragment.activity.getPresenter().showLinkedFragment(true);
        }
    }
}
