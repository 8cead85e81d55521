/*
 * Decides how a trip ends when a blackbox is involved, and edits the trip's segment record reached
 * through host. matches either completes at once, pings the blackbox, or asks the driver to
 * connect it. getCurrent and getNext drop segment 2 or 3 and reset counts to the record's last
 * segment. getItem appends a new OFF_WAY segment built from counts and makes it the new counts.
 * start selects counts on host.
 */
package unnamed;

import android.location.Location;

import androidx.annotation.Nullable;

import com.peltafen.sdriver.main.common.DriverSetting;

public abstract class AbstractBlackboxFinishAction extends BaseTripTask {

    protected AbstractBlackboxFinishAction(ActivityHost host, DriverState.TripSegment record) {
        super(host, record);
    }

	@Override
	public boolean isActive() {
		return true;
	}

    /**
     * Returns true in every case. It sets TURN_OFF_BLACKBOX and completes at once when the
     * blackbox is inactive or options.finishTrip is set. A connected blackbox is pinged instead,
     * and otherwise only a dialog asking for a connection is shown.
     */
    @Override
    public boolean matches(Object param) {
        if (!activity.isBlackboxActive()) {
            session.putBoolean(DriverSetting.TURN_OFF_BLACKBOX, true);
            host.onComplete();
            return true;
		}
		if (activity.isBlackboxConnected()) {
            showFinishConfirm();
            return true;
        }
		if (options.finishTrip) {
            session.putBoolean(DriverSetting.TURN_OFF_BLACKBOX, true);
            host.onComplete();
            return true;
		}
		new SimpleDialog.Builder().setContent(Integer.valueOf(R.string.finish_blackbox_require_connect_bb)).show(activity);
		return true;
	}

    protected void showFinishConfirm() {
        AbstractRequest pingMessage = new PingMessage();
        BlackboxFinishCallback callback = new BlackboxFinishCallback(AbstractBlackboxFinishAction.this);
        pingMessage.setListener(callback);
        // The trip is not finished here. The reply to the ping is handled by a BlackboxFinishCallback
        // bound to this action.
        activity.forwardToApp(pingMessage);
    }

    @Override
    public DriverState.TripSegment getCurrent() {
        DriverState.TripSegment segment = host.getTrip().getSegmentRecord().removeSegment(2);
        counts = host.getTrip().getSegmentRecord().getOrCreateLastSegment();
        return segment;
    }

    @Override
    public DriverState.TripSegment getNext() {
		DriverState.TripSegment segment = host.getTrip().getSegmentRecord().removeSegment(3);
        counts = host.getTrip().getSegmentRecord().getOrCreateLastSegment();
        return segment;
    }

    @Override
    public WayType getCategory() {
        return WayType.fromCode(counts.maxCostPoint);
    }

    @Override
    public Object start() {
        LogUtils.logDebug("Đối tượng tính tiền: " + getClass());
        host.selectTripSegment(counts);
        return null;
    }

    @Override
    public Object execute(TripStateHandler.TripAction action, Object... params) {
		return null;
	}

	@Override
	public boolean isNearLocation(Location location) {
		return false;
	}

	/**
	 * Builds and appends a key-3 segment for distance step. counts is copied first, then the end
	 * distance and the fare from fareForDistanceClamped(step) overwrite it. The wait fee is priced
	 * from counts' end wait time, the queue fields are reset to false and 0, and both start and
	 * end positions come from the last known position.
	 */
	@Nullable
	@Override
    public DriverState.TripSegment getItem(int step) {
		FareCalculator fareCalculator = host.getMainActivity().fareCalculator;
        DriverState.TripSegment segment = new DriverState.TripSegment(WayType.OFF_WAY, 3);
		segment.copyFrom(counts);

        segment.setEndDistance(step);
		int fee = fareCalculator.fareForDistanceClamped((float) step);
		segment.setEndPoint(fee);

		segment.setStartLatLng(AppUtils.copyLatLng(AppConfig.getInstance().lastLatLng));
		segment.setEndLatLng(AppUtils.copyLatLng(segment.startLatLng));
        int waitFee = fareCalculator.waitFee(counts.getEndWaitTime());

		segment.setInvalidQueue(false);
		segment.setQueueTimePoint(0);
		segment.setQueueOutTime(0);
		segment.setEndWaitPoints(waitFee);

		host.getTrip().getSegmentRecord().addSegment(segment);
		counts = segment;
        return segment;
    }

	@Override
	public void reset() {

	}
	
}
