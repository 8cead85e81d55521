/*
 * Replays recorded log entries as black-box status messages, one per run, and reschedules itself
 * on the handler every second. While a trip has started and the current fragment is not a
 * WaitFragment, each run takes the oldest entry. It wraps that entry's pulse count and location in
 * a StatusPacket inside an ACK_PING frame, shows a toast and dispatches the frame to the
 * activity's black-box connection. When no entries are left, it shows a closing toast and then the
 * linked fragment.
 */
package unnamed;

import android.os.Handler;

import com.peltafen.sdriver.main.wait.WaitFragment;

import java.util.ArrayList;

class TripTestRunner implements Runnable {
	final ArrayList points;
	final LogFileFragment.LoadFileTask owner;
	final Handler handler;

	TripTestRunner(LogFileFragment.LoadFileTask owner, ArrayList<LogEntry> points, Handler handler) {
		this.owner = owner;
		this.points = points;
		this.handler = handler;
	}

	@Override
	public void run() {
		// While a WaitFragment is showing, a run does nothing and does not reschedule itself, so
		// the replay stops for good.
		if (!(owner.fragment.activity.getCurrentFragment() instanceof WaitFragment)) {
			// If the trip has not started, no entry is used up but the run is still rescheduled,
			// so the replay waits for the trip to start.
			if (owner.fragment.activity.getTrip() != null && owner.fragment.activity.getTrip().hasStarted()) {
				if (points.size() > 0) {
					// Taking from the front uses entries in recorded order, so each one is sent
					// exactly once.
					LogEntry entry = (LogEntry) points.remove(0);
					StatusPacket pkt = new StatusPacket();
					pkt.odometer = entry.pulseCount;
					pkt.location = entry.location;

					BlackBoxFrame msg = new BlackBoxFrame();
					msg.type = BlackBoxMessageType.ACK_PING;
					msg.payload = pkt;

					Toaster.showLong(owner.fragment.activity, MiscUtil.newBuilder("Bắt đầu chạy test vị trí theo hộp đen\n ").append(entry.dateTimeText).append("\n").append(entry.location.latitude).append(",").append(entry.location.longitude).append("\n").append(entry.pulseCount).toString());
					((BlackBoxConnection) owner.fragment.activity.getBlackboxConnection()).dispatchEvent(msg);

				}
			}
			if (points.size() > 0) {
				handler.postDelayed(this, 1000);
			} else {
				// With no points left, the presenter shows the payment screen.
				Toaster.showLong(owner.fragment.activity, "kết thúc chạy test");
				owner.fragment.activity.getPresenter().showLinkedFragment(true, new Object[]{});
			}
		}
	}
}
