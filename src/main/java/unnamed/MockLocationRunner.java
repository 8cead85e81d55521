/*
 * Replays logged entries as live input: each run takes the next LogEntry, feeds it to the location
 * tracker and the black-box connection, and reposts itself after the logged time gap. The pending
 * list is shared with the code that built it and is consumed with remove(0). While no started trip
 * exists, runs consume nothing and repost every 1000 ms. Once the list is empty, a final run ends
 * the replay.
 */
package unnamed;

import android.location.Location;
import android.os.Handler;

import com.peltafen.sdriver.main.wait.WaitFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

class MockLocationRunner implements Runnable {
    final LogFileFragment.LoadFileTask holder;
    final ArrayList pending;
    final Handler handler;

    MockLocationRunner(LogFileFragment.LoadFileTask holder, ArrayList pending, Handler handler) {
        this.holder = holder;
        this.pending = pending;
        this.handler = handler;
    }

    @Override
    public void run() {
        // While WaitFragment is current, the method returns without reposting, so the replay chain
        // ends there.
        if (!(this.holder.fragment.activity.getCurrentFragment() instanceof WaitFragment)) {
            long timeDiff = 1000L;
            // Entries are consumed only during a started trip. Otherwise timeDiff stays 1000 ms,
            // and the list size decides below whether to retry.
            if (this.holder.fragment.activity.getTrip() != null && this.holder.fragment.activity.getTrip().hasStarted() && this.pending.size() > 0) {
                LogEntry entry = (LogEntry) this.pending.remove(0);
                // Only entries with a pulse count of 0 also become a location fix. Every consumed
                // entry is sent as a black-box frame.
                if (entry.pulseCount == 0) {
                    // The provider name is the name of TerminalType.MOBILE, and the fix takes the
                    // entry's coordinates and logged time.
                    Location location = new Location(TerminalType.MOBILE.name());
                    location.setLatitude(entry.location.latitude);
                    location.setLongitude(entry.location.longitude);
                    Toaster.show(this.holder.fragment.activity, MiscUtil.newBuilder("Bắt đầu chạy test vị trí MB\n").append(entry.dateTimeText).append("\n").append(entry.location.latitude).append(",").append(entry.location.longitude).append("\n").append(entry.pulseCount).toString());
                    location.setTime(entry.timeMillis);
                    this.holder.fragment.activity.getLocationTracker().onLocationChanged(location);
                }
                StatusPacket packet = new StatusPacket();
                packet.odometer = entry.pulseCount;
                // The frame's location is zeroed, so only the odometer value carries data from the
                // entry.
                packet.location = new LatLng(0.0d, 0.0d);
                BlackBoxFrame message = new BlackBoxFrame();
                message.type = BlackBoxMessageType.ACK_PING;
                message.payload = packet;
                Toaster.show(this.holder.fragment.activity, MiscUtil.newBuilder("Bắt đầu chạy test vị trí theo hộp đen\n ").append(entry.dateTimeText).append("\n").append(entry.location.latitude).append(",").append(entry.location.longitude).append("\n").append(entry.pulseCount).toString());
                ((BlackBoxConnection) this.holder.fragment.activity.getBlackboxConnection()).dispatchEvent(message);
                // The delay is the gap between consecutive timestamps, so entries at 5000 and 8000
                // ms are replayed 3000 ms apart; with no later entry the delay stays 1000 ms.
                if (this.pending.size() > 0) {
                    timeDiff = ((LogEntry) this.pending.get(0)).timeMillis - entry.timeMillis;
                }
                // Records the replayed entry's logged time on the fragment.
                this.holder.fragment.startTimeMillis = entry.timeMillis;
            }
            // Once the list is empty, a final toast is shown and the presenter shows the payment
            // screen.
            if (this.pending.size() > 0) {
                this.handler.postDelayed(this, timeDiff);
            } else {
                Toaster.show(this.holder.fragment.activity, "kết thúc chạy test");
                this.holder.fragment.activity.getPresenter().showLinkedFragment(true, new Object[0]);
            }
        }
    }
}
