package unnamed;

import android.os.Handler;

import com.peltafen.sdriver.main.wait.WaitFragment;

import java.util.ArrayList;

/**
 * Feeds recorded positions to the black box one per run, removing each from the shared list, and
 * reposts itself until the list is empty.
 */
class TestRouteReplayTask implements Runnable {
    final ArrayList positions;
    final Handler handler;
    final LogFileFragment.LoadFileTask owner;

    TestRouteReplayTask(LogFileFragment.LoadFileTask owner, ArrayList positions, Handler handler) {
        this.owner = owner;
        this.positions = positions;
        this.handler = handler;
    }

    @Override
    public void run() {
        long delay = 1000L;
        // While a WaitFragment is current, nothing is consumed and the task is not reposted, so
        // the replay stops for good.
        if (!(this.owner.fragment.activity.getCurrentFragment() instanceof WaitFragment)) {
            if (this.owner.fragment.activity.getTrip() != null && this.owner.fragment.activity.getTrip().hasStarted() && this.positions.size() > 0) {
                LogEntry entry = (LogEntry) this.positions.remove(0);
                StatusPacket packet = new StatusPacket();
                packet.odometer = 0;
                packet.location = entry.location;
                packet.fixQuality = (byte) ((int) entry.signalLevel);
                BlackBoxFrame message = new BlackBoxFrame();
                message.type = BlackBoxMessageType.ACK_PING;
                message.payload = packet;
                Toaster.showLong(this.owner.fragment.activity, "Bắt đầu chạy test vị trí theo hộp đen \n" + entry.dateTimeText + "\n" + entry.location.latitude + "," + entry.location.longitude + "\n" + entry.info);
                ((BlackBoxConnection) this.owner.fragment.activity.getBlackboxConnection()).dispatchEvent(message);
                // wait as long as the gap between consecutive recorded timestamps
                if (this.positions.size() > 0) {
                    // Entries at 5000 and 7000 give a 2000 ms wait before the second. The last
                    // entry, with none after it, keeps the 1000 ms default.
                    delay = ((LogEntry) this.positions.get(0)).timeMillis - entry.timeMillis;
                }

                this.owner.fragment.startTimeMillis = entry.timeMillis;
            }

            // If no trip has started but positions remain, the task keeps reposting every 1000 ms
            // without consuming anything.
            if (this.positions.size() > 0) {
                this.handler.postDelayed(this, delay);
            } else {
                Toaster.showLong(this.owner.fragment.activity, "kết thúc chạy test vị trí theo hộp đen");
                this.owner.fragment.activity.getPresenter().showLinkedFragment(true, new Object[0]);
            }

        }
    }
}
