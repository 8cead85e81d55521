/*
 * Maps the TripStateHandler queries onto one trip segment. The numeric getters return that
 * segment's end values, and every neighbour lookup (item, next, previous, default) returns null.
 * The constructor first stamps the segment with points for the subclass's getType(), then caches
 * the settings flags, host, trip, activity and segment record. Each isEnabled call saves the host
 * trip's segments on a background thread.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.peltafen.sdriver.main.MainActivity;

public abstract class BaseTripTask implements TripStateHandler {
    protected static final float RETRY_DELAY_SECONDS = 50;
    protected static final int MAX_ATTEMPTS = 60;

    public DriverState session;

    public DriverState.TripRecord snapshot;

    protected SettingManager.TripFlagsConfig options;

    protected ActivityHost host;

    protected MainActivity activity;

    protected DriverState.TripSegment counts;

    protected Runnable saveTask;

    public BaseTripTask(ActivityHost h, DriverState.TripSegment c) {
        this.counts = c;
        // getType() is a subclass override that runs here before the subclass constructor body, so
        // it must not rely on subclass fields.
        this.counts.setPointsFrom(getType());
        options = SettingManager.getBlackboxStatusConfig();
        host = h;
        session = h.getTrip();
        activity = h.getMainActivity();
        snapshot = session.getSegmentRecord();
        // Persists the trip segments of the host's trip
        saveTask = () -> {
            try {
                // Reads h.getTrip() when the task runs rather than the session cached above, so it
                // saves whichever trip the host holds then; any failure is only logged.
                TripTable.updateSegments(activity, h.getTrip());
            }catch( Exception e) {
                MiscUtil.logException(e, MiscUtil.newBuilder("@@@@@@@@saveData:"));
            }
        };
        LogUtils.logDebug(getClass().getSimpleName() + ": isEnableLongWay = " + this.options.isLong + "; isEnableBackWay = " + this.options.back + "; isQuota = " + this.options.quota);
    }

    @Override
    public int getIndex() {
        return this.counts.getEstimatedSeconds();
    }

    @Override
    public int getCount() {
        return this.counts.getEndDistance();
    }

    @Override
    public int getPriority() {
        return this.counts.getEndWaitTime();
    }

    @Override
    public int getStatus() {
        return this.counts.getEndPoint();
    }

    @Override
    public WayType getCategory() {
        return getType();
    }

    @Override
    public @Nullable DriverState.TripSegment getItem(int index) {
        return null;
    }

    @Override
    public DriverState.TripSegment getCurrent() {
        return counts;
    }

    @Override
    public DriverState.TripSegment getNext() {
        return null;
    }

    @Override
    @Nullable
    public DriverState.TripSegment getDefault() {
        return null;
    }
    @Override
    public DriverState.TripSegment getPrevious() {
       return null;
    }
    @Override
    public int getWidth() {
        return this.counts.getEndWaitPoints();
    }
    @Override
    public int getOffset() {
        return getWidth();
    }

    @Override
    public int getLimit() {
        // For example, an end point of 10 and 3 end wait points give a limit of 13.
        return getStatus() +getWidth();
    }

    @Override
    public boolean isEnabled(){
        // Each call starts a new thread, and true is returned before, and regardless of whether,
        // the save succeeds.
        new Thread(saveTask).start();
        return true;
    }
}
