/*
 * Decides whether a taxi-meter disconnect alert is raised for the current trip. onCommand
 * throttles commands and turns each into a state through computeState. It debounces state 1,
 * pushes the result into the activity's DriverStateStore event value, and may call sendAlert,
 * which sends a TaxiMeterDisconnectAlert over TCP. Separately, start runs a WaitingCountDownTimer
 * whose ticks and finish come back through the AlertListener and onWaitTimeout, which moves state
 * to 2 and persists it. The saved state survives construction only if the app stopped less than
 * timeReady seconds earlier, and start must run before the timer or timeout paths, since they use
 * listener.
 */
package com.peltafen.sdriver.main;

import com.peltafen.sdriver.main.common.TripStatusCountdownTimer;
import com.peltafen.sdriver.main.common.TripStatus;

import unnamed.AppConfig;
import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.BitFlags;
import unnamed.CommandData;
import unnamed.LocationTracker3;
import unnamed.SettingManager;
import unnamed.TaxiMeterDisconnectAlert;

/**
 * Bộ điều khiển cảnh báo đồng hồ kết nối
 */
public class AlertController {
	/**
	 * Number of commands computeState may reject with -1 while the location is still empty.
	 */
	private final int thresholdA = 3;
	/**
	 * Number of consecutive state-1 results swallowed before one is reported, so the fourth in a
	 * row gets through.
	 */
	private final int thresholdB = 3;
	private final int thresholdC = 1;
	private MainActivity activity;
	/**
	 * Cấu hình đồng hồ kết nối
	 */
	private SettingManager.MeterConfig meterConfig;
	/**
	 * Thời điểm bắt đầu chờ
	 */
	private long waitStart;
	/**
	 * Trạng thái hiện tại.
	 * @see AppPreferences#getClockConnection()
	 */
	public int state;
	/**
	 * Tracker timestamp of the last command that passed the 3-second throttle; 0 until the first
	 * one.
	 */
	private long lastCheckTime;
	private TripStatusCountdownTimer timer;
	private int gpsRetry = 0;
	private int pendingCount = 0;
	AlertListener listener;

	public AlertController(MainActivity activity) {
		this.activity = activity;
		this.meterConfig = SettingManager.getMeterConfig();
		// Example: with timeReady 60, the saved state is restored if the app stopped under 60000
		// ms ago; otherwise the saved value is cleared to 0.
		if (System.currentTimeMillis() - AppPreferences.getDriverStopAppTime() < meterConfig.timeReady * 1000) {
			state = AppPreferences.getClockConnection();
		} else {
			AppPreferences.setClockConnection(0);
			state = 0;
		}

		if (state == 2) {
			// Passing false stores event value 2 without raising event 29 on the activity.
			activity.getStateStore().setEventValue(state, false);
		}
	}

	final boolean isNotWaiting() {
		return activity.getTrip().getStatusId() != TripStatus.WAITING.getId();
	}

	final void onWaitTimeout() {
		// Acts only while the trip is WAITING, and uses listener, so start must have run.
		if (isNotWaiting()) {
			return;
		}
		listener.onAlertCleared();
		if (state != 2) {
			state = 2;
			AppPreferences.setClockConnection(state);
		}
	}

	public void resetState() {
		if (state != 0) {
			state = 0;
			AppPreferences.setClockConnection(state);
		}
	}

	public void cancelTimer() {
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
	}

	public void onCommand(CommandData command) {
		if (!activity.isInactive()) {

			if (meterConfig.state == 1) {
				// Drops commands arriving under 3000 ms after the last accepted one, measured on
				// the tracker's timestamp; the first command always passes.
				if (lastCheckTime != 0 && LocationTracker3.getInstance().timestamp - lastCheckTime < 3000) {
					return;
				}
				lastCheckTime = LocationTracker3.getInstance().timestamp;
				final boolean hasBlackboxAlert = BitFlags.isSet(command.extra, 0x10);
				// This local shadows the state field, which onCommand leaves untouched.
				final int state = computeState(command);
				if (state == -1) {
					return;
				}
				if (state == 1) {
					// On the first three state-1 results, pendingCount goes 0, 1, 2 and the method
					// returns; the fourth, at 3, passes, and any other state resets the count.
					if (pendingCount < thresholdB) {
						pendingCount++;
						return;
					}
				} else {
					pendingCount = 0;
				}
				activity.getStateStore().setEventValue(state == 1 ? 2 : 0);
				// sendAlert runs only when AppUtils.xnor of the 0x10 bit and state == 1 is false;
				// the event value above is set either way.
				if (AppUtils.xnor(hasBlackboxAlert, state == 1)) {
					return;
				}
				sendAlert(state, command);
			}
		}
	}

	public SettingManager.MeterConfig getMeterConfig() {
		return meterConfig;
	}

	public long getWaitStart() {
		return waitStart;
	}

	/**
	 * @return -1 nếu còn chờ vị trí, 1 hoặc 0 theo lệnh khi dữ liệu còn mới, ngược lại 0
	 */
	private int computeState(CommandData command) {
		// Up to thresholdA commands with flags 0 and an empty location return -1. After that,
		// gpsRetry is pinned at thresholdA, and nothing here lowers it, so no further waiting is
		// granted.
		if (gpsRetry < thresholdA && command.flags == 0 && AppUtils.isEmptyLatLng(LocationTracker3.getInstance().location)) {
			gpsRetry++;
			return -1;
		}
		gpsRetry = thresholdA;
		// Location counts as fresh when lastUpdate is set and lies within lostTime seconds of the
		// timestamp; for example, lostTime 30 allows 30000 ms either way.
		if (LocationTracker3.getInstance().lastUpdate != 0 && Math.abs(LocationTracker3.getInstance().timestamp -
				LocationTracker3.getInstance().lastUpdate) <= meterConfig.lostTime * 1000) {
			return command.isHidden() ? 1 : 0;
		}

		return 0;
	}

	/**
	 * Start timer
	 *
	 * @param timeLeft thời gian còn lại (ms)
	 */
	private void startWaitTimer(long timeLeft) {
		cancelTimer();
		listener.onAlertStarted(timeLeft);
		timer = new WaitingCountDownTimer(this, TripStatus.WAITING.getId(), timeLeft, 1000);
		timer.start();
	}

	public void sendAlert(int state, CommandData command) {
		// Alerts are dropped, not queued, while the network state is not CONNECTED.
		if (!DriverStateStore.isNetworkConnected()) {
			return;
		}
		String rawData;
		LocationTracker3 tracker = LocationTracker3.getInstance();
		final TaxiMeterDisconnectAlert alert = new TaxiMeterDisconnectAlert(state);
		alert.destination = command.location;
		alert.distance = command.flags;
		alert.duration = command.timestamp;
		alert.status = command.limit;
		alert.location = AppConfig.getInstance().lastLatLng;
		alert.timestamp = tracker.timestamp / 1000L;
		rawData = meterConfig.rawValue;
		alert.note = rawData;
		activity.sendTcp(alert);
	}

	public void start(AlertListener listener) {
		this.listener = listener;
		if (state == 2) {
			// The timeout was already reached earlier, so it is applied again at once without a
			// timer.
			onWaitTimeout();
			return;
		}
		final int timeOut = meterConfig.timeTowardBusy;
		if (timeOut <= 0) { // Thời gian <= 0
			onWaitTimeout();
			return;
		}

		final long time = timeOut * 1000;
		// Resumes a wait begun earlier: with timeOut 120 and waitStart 50000 ms ago, the timer
		// runs 70000 ms, and past 120000 ms it times out at once.
		if (waitStart > 0) {
			long startedTime = System.currentTimeMillis() - waitStart;
			if (startedTime >= time) {
				onWaitTimeout();
				return;
			}
			startWaitTimer(time - startedTime);
			return;
		} else {
			waitStart = System.currentTimeMillis();
			startWaitTimer(time);
		}
	}

	private void notifyAlert(Object o1) {
		listener.onAlertShown(o1);
	}

	public void setWaitStart(long waitStart) {
		this.waitStart = waitStart;
	}

	public void reset() {
		// Clearing waitStart makes the next start begin a full wait.
		waitStart = 0;
		cancelTimer();
		resetState();
	}

	public interface AlertListener {
		void onAlertStarted(long timeLeft);

		void onAlertTick(long timeUntil);

		void onAlertCleared();

		void onAlertShown(Object alert);
	}
}
