/*
 * Prices a metered trip as a chain of segments. One active inner calculator receives almost every
 * query and setter. Each inner calculator is bound to one segment: it writes incoming status
 * packets into that segment and refreshes its distance fare and wait fee. When the trip changes
 * state, the calculator builds the next segment, adds it to the snapshot and replaces the outer
 * calculator field with a new calculator for it. A clock segment hands over to long way once its
 * distance passes the base distance; back-way segments come from execute or getDefault, and
 * off-way segments from getItem.
 */
package unnamed;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.peltafen.sdriver.main.MainActivity;

/**
 * Every calculator swap, including the ones made inside the inner classes, goes through the four
 * public create methods, so a subclass can supply its own calculator types by overriding them.
 */
public abstract class PriceCalculator extends BaseTripController {
    /**
     * The active calculator. The inner calculators reassign this field themselves when the trip
     * moves to another segment type, so a reference taken before getItem, getDefault or execute
     * may point to a replaced calculator afterwards.
     */
    protected BasePriceCalc calculator;

    /**
     * initCalculator runs inside the constructor and dereferences the segment it picks. The
     * superclass must therefore have set tripInfo and context by the time super(main) returns, and
     * the trip must yield a segment.
     */
    public PriceCalculator(Prioritized main) {
        super(main);
        initCalculator();
    }

    @Override
    @CallSuper
    public Object execute(TripStateHandler.TripAction action, Object... args) {
        // Among the inner calculators shown, only CALC_BACK_PRICE changes anything. It can replace
        // the calculator field, so later calls go to the new back-way calculator.
        return calculator.execute(action, args);
    }

    public void setTimeSpan(long offsetMillis) {
        calculator.setTimeSpan(offsetMillis);
    }

    /**
     * The value is stored as the active segment's estimated seconds, the same field that
     * getDistance and setOdometer use.
     */
    public void setDistance(int distanceMeters) {
        calculator.setTotalDistance(distanceMeters);
    }

    /**
     * Reads the active segment's estimated seconds through getOdometer; the end distance comes
     * from getDistanceValue instead.
     */
    public int getDistance() {
        return calculator.getOdometer();
    }

    /**
     * The value becomes the active segment's end point, the field where the distance fare is kept.
     */
    public void setWaitTime(int waitTime) {
        calculator.setDistancePrice(waitTime);
    }

    @Override
    public void reset() {
        calculator.reset();
    }

    @Override
    public int getIndex() {
        return calculator.getIndex();
    }

    /**
     * This type is fixed for the whole controller; getCategory reports the type of the active
     * inner calculator instead.
     */
    @Override
    public WayType getType() {
        return WayType.CLOCK_TWO_WAY;
    }

    @Override
    public int getCount() {
        return calculator.getCount();
    }

    @Override
    public boolean isActive() {
        return calculator.isActive();
    }

    @Override
    public int getPriority() {
        return calculator.getPriority();
    }

    /**
     * Removes segment 2 from the trip info and rebuilds the calculator from the segments left, so
     * pricing returns to segment 1 or 0. The removed segment is handed back to the caller.
     */
    @Override
    public DriverState.TripSegment getCurrent() {
        DriverState.TripSegment segment = tripInfo.removeSegment(2);
        initCalculator();
        return segment;
    }

    @Override
    public int getStatus() {
        return calculator.getStatus();
    }

    /**
     * Removes segments 3 and 4, then rebuilds the calculator; only the segment removed under 3 is
     * returned.
     */
    @Override
    public DriverState.TripSegment getNext() {
        DriverState.TripSegment segment = tripInfo.removeSegment(3);
        tripInfo.removeSegment(4);
        initCalculator();
        return segment;
    }

    /**
     * Reports the active inner calculator's type, such as CLOCK, LONG_WAY, BACK_WAY or OFF_WAY,
     * unlike getType.
     */
    @Override
    public WayType getCategory() {
        return calculator.getType();
    }

    @Override
    public DriverState.TripSegment getPrevious() {
        return calculator.getPrevious();
    }

    @Override
    public int getWidth() {
        return calculator.getWidth();
    }

    @Override
    public int getLimit() {
        return calculator.getLimit();
    }

    /**
     * The inner isEnabled starts saveRunnable on a new thread and returns true, so this call also
     * triggers a background save.
     */
    @Override
    public boolean isEnabled() {
        return calculator.isEnabled();
    }

    /**
     * The inner calculator builds a back-way segment, stores it and replaces the calculator field
     * before returning it.
     */
    @Override
    public DriverState.TripSegment getDefault() {
        return calculator.getDefault();
    }

    /**
     * With quota pricing, the inner getOffset also writes the queue fields of the active segment,
     * so this getter changes state.
     */
    @Override
    public int getOffset() {
        return calculator.getOffset();
    }

    public long getTimestamp() {
        return calculator.getTimeSpan();
    }

    /**
     * Returns the start odometer, which is kept in the segment's score; accepts treats a negative
     * value as not yet set.
     */
    public int getLevel() {
        return calculator.getStartOdometer();
    }

    @Override
    public boolean matches(Object context) {
        return false;
    }

    /**
     * Starting the inner calculator pushes its segment to the host; the value returned is the
     * fixed outer type, not the inner one.
     */
    @Override
    public Object start() {
        calculator.start();
        return getType();
    }

    /**
     * Picks segment 1, then 0, then the default segment. getDefaultSegment must not return null,
     * because the segment is dereferenced right after. A segment id of 1 (the long way's slot)
     * selects LongWayCalc; any other value selects ClockCalc.
     */
    protected void initCalculator() {
        // When both exist, the long-way segment (id 1) wins over the clock segment (id 0).
        DriverState.TripSegment segment = tripInfo.findSegmentById(1);
        if (segment == null) {
            segment = tripInfo.findSegmentById(0);
        }
        if (segment == null) {
            segment = tripInfo.getFirstSegment();
        }
        if (segment.getSegmentId() == 1) {
            calculator = createLongWayCalc(context, segment);
        } else {
            calculator = createClockCalc(context, segment);
        }
    }

    @Override
    public DriverState.TripSegment getItem(int distance) {
        // Every inner getItem stores a long-way segment first when long way applies. Every inner
        // calculator except the off-way one also switches the calculator to off way.
        return calculator.getItem(distance);
    }

    public void setSpeedRate(float speedMultiplier) {
        // Adds the value to the inner calculator's lastDistance, which moves the point from which
        // the next distance-fare refresh (more than 50 further) is measured.
        calculator.addDistance(speedMultiplier);
    }

    public void setDistanceRate(float distanceMultiplier) {
        calculator.setDistanceRate(distanceMultiplier);
    }

    public void setCurrentDistance(int distance) {
        // Sets the active segment's end distance. getDistanceValue returns this value, and
        // updateTracking adds packet deltas to it.
        calculator.setCurrentDistance(distance);
    }

    public int getDuration() {
        return calculator.getDuration();
    }

    public void setOdometer(int odometer) {
        calculator.setOdometer(odometer);
    }

    public void setDuration(int duration) {
        calculator.setDuration(duration);
    }

    public void setTimePrice(int price) {
        calculator.setTimePrice(price);
    }

    public void setStartOdometer(int odometer) {
        calculator.setStartOdometer(odometer);
    }

    /**
     * Moves lastTime forward, which delays the next wait-fee refresh by the same amount: with
     * lastTime 120 and 30 added, a packet needs a duration of 210 or more.
     */
    public void addTime(long offsetMillis) {
        calculator.addTime(offsetMillis);
    }

    /**
     * Treats packet values as totals. A distance or duration of zero or less is replaced by the
     * active segment's current value, so an empty packet leaves those totals unchanged. The packet
     * object is modified in place.
     */
    public void applyPacket(@NonNull StatusPacket packet, boolean isOffWay) {
        // Initializes lazily in case the calculator field is still unset.
        if (calculator == null) {
            initCalculator();
        }
        if (packet.distance <= 0) {
            packet.distance = getDistanceValue();
        }
        if (packet.duration <= 0) {
            packet.duration = getDuration();
        }
        // Sends the packet to the active calculator. The base and off-way calculators return false
        // and leave the segment untouched.
        calculator.updateTracking(packet, isOffWay);
    }

    public int getDistanceValue() {
        return calculator.getCurrentDistance();
    }

    /**
     * Zeroing both markers makes the next refresh checks compare against 0, so any duration of 60
     * or more, or any distance over 50, reprices at once. The packet itself is then treated as a
     * delta by updateTracking.
     */
    public void resetAndCalc(@NonNull StatusPacket packet) {
        calculator.resetLastDistance();
        calculator.resetLastTime();
        updateTracking(packet);
    }

    /**
     * Treats positive packet values as increments on the active segment's totals: an end distance
     * of 1200 plus a packet distance of 300 gives 1500. Zero or negative values keep the current
     * total, and the result is then passed through applyPacket.
     */
    public void updateTracking(@NonNull StatusPacket packet, boolean isOffWay) {
        // A null packet is ignored.
        if (packet == null) {
            return;
        }
        if (packet.distance > 0) {
            packet.distance = getDistanceValue() + packet.distance;
        } else {
            packet.distance = getDistanceValue();
        }
        if (packet.duration > 0) {
            packet.duration = getDuration() + packet.duration;
        } else {
            packet.duration = getDuration();
        }
        applyPacket(packet, isOffWay);
    }

    public void applyPacket(@NonNull StatusPacket packet) {
        applyPacket(packet, false);
    }

    public void updateTracking(@NonNull StatusPacket packet) {
        updateTracking(packet, false);
    }

    /**
     * A negative start odometer counts as unset: the packet's odometer becomes the start and the
     * trip is saved in the background. The packet is accepted either way.
     */
    @Override
    public boolean accepts(StatusPacket packet) {
        if (getLevel() < 0) {
            setStartOdometer(packet.odometer);
            // Called only for its side effect, the background save; the boolean result is ignored.
            isEnabled();
            LogUtils.logDebug("doAckPing mTracking.startSign =" + getLevel());
        }
        return true;
    }

    public OffWayCalc createOffWayCalc(ActivityHost host, DriverState.TripSegment segment) {
        return new OffWayCalc(host, segment);
    }

    public BackWayCalc createBackWayCalc(ActivityHost host, DriverState.TripSegment segment) {
        return new BackWayCalc(host, segment);
    }

    public LongWayCalc createLongWayCalc(ActivityHost host, DriverState.TripSegment segment) {
        return new LongWayCalc(host, segment);
    }

    public ClockCalc createClockCalc(ActivityHost host, DriverState.TripSegment segment) {
        return new ClockCalc(host, segment);
    }

    /**
     * Base for the four segment calculators. Each instance prices one segment, current.
     * lastDistance and lastTime record where the last distance-fare and wait-fee refreshes
     * happened, so subclasses reprice only after enough change.
     */
    protected abstract class BasePriceCalc extends AbstractBlackboxFinishAction implements Dimensions {
        protected float lastDistance = 0.0f;
        protected long lastTime = 0;

        /**
         * The priced segment. The outer setters write straight into it, and getPrevious exposes
         * it.
         */
        protected final DriverState.TripSegment current;

        protected BasePriceCalc(ActivityHost host, DriverState.TripSegment segment) {
            super(host, segment);
            this.current = segment;
        }

        /** The segment this calculator prices, shown by the trip screen. */
        @Override
        public DriverState.TripSegment getPrevious() {
            return current;
        }

        @Override
        public Object execute(TripStateHandler.TripAction action, Object... args) {
            // Only CALC_BACK_PRICE acts. If the snapshot already holds segment 2, the call returns
            // null instead of creating a second back-way segment.
            if (action == TripStateHandler.TripAction.CALC_BACK_PRICE) {
                if (snapshot.findSegmentById(2) != null) {
                    return null;
                }
                // The back-way segment starts where the current one ends and has zero length: its
                // start and end distance, wait time, wait points and point all take the current
                // end values. The current odometer (estimated seconds) also becomes its start
                // odometer (segment score).
                DriverState.TripSegment segment2 = new DriverState.TripSegment(WayType.BACK_WAY, 2);
                DriverState.TripSegment segment1 = current;
                if (segment1 != null) {
                    segment2.setStartDistance(current.getEndDistance());
                    segment2.setEndDistance(current.getEndDistance());
                    segment2.setStartWaitTime(current.getEndWaitTime());
                    segment2.setEndWaitTime(current.getEndWaitTime());
                    segment2.setStartWaitPoints(current.getEndWaitPoints());
                    segment2.setEndWaitPoints(current.getEndWaitPoints());
                    segment2.setStopTime(current.getStopTime());
                    segment2.setStartPoint(current.getEndPoint());
                    segment2.setEndPoint(current.getEndPoint());
                    segment2.setSegmentScore(current.getEstimatedSeconds());
                    segment2.setEstimatedSeconds(current.getEstimatedSeconds());
                    segment2.setStartLatLng(AppUtils.copyLatLng(current.endLatLng));
                    segment2.setEndLatLng(AppUtils.copyLatLng(current.endLatLng));
                }
                // Adds the segment, switches the outer calculator to back way, shows the segment
                // and saves in the background; the BackWayCalc constructor assigns the segment id
                // 2.
                snapshot.addSegment(segment2);
                calculator = createBackWayCalc(host, segment2);
                host.updateTripSegment(segment2);
                isEnabled();
            }
            return true;
        }

        // Stores a long-way segment for the given distance, or returns null when long way does not apply.
        protected DriverState.TripSegment createLongWaySegment(int distance) {
            if (!isLongWayValid(distance)) {
                return null;
            }
            DriverState.TripSegment segment = new DriverState.TripSegment(WayType.LONG_WAY, 4);
            segment.setSegmentId(1);
            // This local current shadows the field: it is snapshot segment 0. It must not be null,
            // because its end values are read below whichever branch runs.
            DriverState.TripSegment current = snapshot.findSegment(0);
            DriverState.TripSegment previous1 = snapshot.findSegment(1);
            // End values come from segment 1 when it exists, otherwise from segment 0; the start
            // values always come from segment 0.
            if (previous1 != null) {
                segment.endWaitTime = previous1.endWaitTime;
                segment.estimatedSeconds = previous1.estimatedSeconds;
                segment.time = previous1.time;
                segment.costPoint = previous1.costPoint;
                segment.endLatLng = AppUtils.copyLatLng(previous1.endLatLng);
                segment.endWaitPoints = previous1.endWaitPoints;
            } else {
                segment.endWaitTime = current.endWaitTime;
                segment.estimatedSeconds = current.estimatedSeconds;
                segment.time = current.time;
                segment.costPoint = current.costPoint;
                segment.endLatLng = AppUtils.copyLatLng(current.endLatLng);
                segment.endWaitPoints = current.endWaitPoints;
            }
            segment.startDistance = current.endDistance;
            segment.endDistance = distance;
            segment.startWaitTime = current.endWaitTime;
            segment.segmentScore = current.estimatedSeconds;
            segment.startPoint = current.endPoint;
            segment.startWaitPoints = current.endWaitPoints;
            segment.startLatLng = AppUtils.copyLatLng(current.endLatLng);
            // The end location copied above is replaced here by the last known location.
            segment.endLatLng = AppUtils.copyLatLng(AppConfig.getInstance().lastLatLng);
            segment.setEndDistance(distance);
            // The end point is calculateFare applied to the whole distance passed in.
            segment.setEndPoint(data.calculateFare((float) distance));
            // With quota timing, the segment carries a quota price and quota time based on the
            // milliseconds since the snapshot started. Otherwise it is charged the wait fee for
            // its end wait time, and the queue fields are zeroed.
            if (isLongWayTimed((float) distance)) {
                long durationMillis = System.currentTimeMillis() - snapshot.startTime;
                int price = data.quotaMoney(distance, durationMillis, segment.getEndWaitPoints());
                float f = data.quotaTime(distance, durationMillis);
                segment.setInvalidQueue(true);
                segment.setQueueTimePoint(price);
                segment.setQueueOutTime((int) f);
            } else {
                int price = data.waitFee(segment.endWaitTime);
                segment.setInvalidQueue(false);
                segment.setQueueOutTime(0);
                segment.setQueueTimePoint(0);
                segment.setEndWaitPoints(price);
            }
            // The segment is stored even though the getItem callers ignore the returned value.
            snapshot.addSegment(segment);
            return segment;
        }

        /**
         * Long way applies only when wait steps are configured, the long option is on and the
         * distance has reached the base distance. With a base of 5000, a distance of 5000
         * qualifies and 4999 does not.
         */
        protected boolean isLongWayValid(float distance) {
            return data.hasWaitSteps() && options.isLong && distance >= data.baseDistance;
        }

        /**
         * Timed long way also requires the quota option.
         */
        protected boolean isLongWayTimed(float distance) {
            return options.quota && isLongWayValid(distance);
        }

        /**
         * These accessors map the odometer to the segment's estimated seconds, the start odometer
         * to its segment score, duration to its end wait time, and the time price to its end wait
         * points.
         */
        public int getOdometer() {
            return current.getEstimatedSeconds();
        }

        public void setOdometer(int odometer) {
            current.setEstimatedSeconds(odometer);
        }

        public void setDuration(int duration) {
            current.setEndWaitTime(duration);
        }

        public void setTimePrice(int price) {
            current.setEndWaitPoints(price);
        }

        public void setStartOdometer(int odometer) {
            current.setSegmentScore(odometer);
        }

        @Override
        public int getWidth() {
            return current.getEndWaitPoints();
        }

        @Override
        public boolean isEnabled() {
            // Starts saveRunnable on a new thread on every call; the callers shown use it as a
            // save trigger and ignore the result.
            new Thread(saveRunnable).start();
            return true;
        }

        /**
         * Builds a back-way segment covering the second half of the current distance. For an end
         * distance of 1501, the midpoint 750.5 is truncated to a start distance of 750, and the
         * end stays 1501. The start point is the base fare at the midpoint, and the end point is a
         * discounted fare computed from it.
         */
        @Override
        @Nullable
        public DriverState.TripSegment getDefault() {
            DriverState.TripSegment segment = new DriverState.TripSegment(WayType.BACK_WAY, 2);
            segment.copyFrom(current);
            int totalDistance = current.getEndDistance();
            float midDistance = totalDistance * 1.0f / 2.0f;
            segment.setStartDistance((int) midDistance);
            segment.setEndDistance(totalDistance);
            segment.setStartPoint(data.fareForDistanceBase(midDistance));
            segment.setEndPoint(data.discountedFare(segment.startPoint, current.endDistance));
            segment.setStartLatLng(AppUtils.copyLatLng(AppConfig.getInstance().lastLatLng));
            segment.setEndLatLng(AppUtils.copyLatLng(segment.startLatLng));
            if (isLongWayTimed((float) segment.getEndDistance())) {
                long durationMillis = System.currentTimeMillis() - snapshot.startTime;
                int price = data.quotaMoney(segment.getEndDistance(), durationMillis, current.getEndWaitPoints());
                float f = data.quotaTime(segment.getEndDistance(), durationMillis);
                segment.setInvalidQueue(true);
                segment.setQueueTimePoint(price);
                segment.setQueueOutTime((int) f);
            } else {
                int price = data.waitFee(current.getEndWaitTime());
                segment.setInvalidQueue(false);
                segment.setQueueOutTime(0);
                segment.setQueueTimePoint(0);
                segment.setEndWaitPoints(price);
            }
            // The quota values move off the current segment: they are zeroed here after being set
            // on the new one.
            current.setQueueOutTime(0);
            current.setQueueTimePoint(0);
            snapshot.addSegment(segment);
            // Switches the outer calculator to back way; this instance stays bound to its old
            // segment.
            calculator = createBackWayCalc(host, segment);
            return segment;
        }

        @Override
        public Object start() {
            host.updateTripSegment(current);
            LogUtils.logDebug("Đối tượng tính tiền: " + PriceCalculator.this.getType() + "; loại segment: " + calculator.getCategory());
            return null;
        }

        /**
         * Without quota, clears the queue fields and returns the wait points. With quota, computes
         * the quota price for the end distance and the milliseconds since the snapshot started,
         * stores it with its quota time and returns it.
         */
        @Override
        public int getOffset() {
            if (!options.quota) {
                current.setInvalidQueue(false);
                current.setQueueTimePoint(0);
                current.setQueueOutTime(0);
                return current.getEndWaitPoints();
            }
            int distance = current.endDistance;
            long durationMillis = System.currentTimeMillis() - snapshot.startTime;
            int price = data.quotaMoney(distance, durationMillis, current.getEndWaitPoints());
            current.setInvalidQueue(true);
            current.setQueueOutTime((int) data.quotaTime(distance, durationMillis));
            current.setQueueTimePoint(price);
            return price;
        }

        public int getDuration() {
            return current.getEndWaitTime();
        }

        public long getTimeSpan() {
            return current.getTime();
        }

        /**
         * Prefers segment 1 over segment 0, and returns null when the snapshot holds neither.
         */
        protected DriverState.TripSegment getPreviousSegment() {
            DriverState.TripSegment segment = snapshot.findSegmentById(1);
            if (segment == null) {
                segment = snapshot.findSegmentById(0);
            }
            return segment;
        }

        public int getStartOdometer() {
            return current.getSegmentScore();
        }

        protected boolean isChargedByTime() {
            return current.isInvalidQueue();
        }

        public void resetLastDistance() {
            lastDistance = 0.0f;
        }

        public void resetLastTime() {
            lastTime = 0L;
        }

        public void setTimeSpan(long offsetMillis) {
            current.setTime(offsetMillis);
        }

        /**
         * Dimensions: -1 for both the width and the height means no bound.
         */
        @Override
        public int getWidth2() {
            return -1;
        }

        @Override
        public int getHeight() {
            return -1;
        }

        public void setTotalDistance(int distance) {
            current.setEstimatedSeconds(distance);
        }

        public int getCurrentDistance() {
            return current.getEndDistance();
        }

        public void setDistancePrice(int price) {
            current.setEndPoint(price);
        }

        public void setCurrentDistance(int distance) {
            current.setEndDistance(distance);
        }

        /**
         * Stores a long-way segment first when one applies, then opens an off-way segment copied
         * from the current one and ending at the given distance. Its fare is the long-way fare
         * when long way applies, otherwise the clamped fare for the distance.
         */
        @Override
        @Nullable
        public DriverState.TripSegment getItem(int distance) {
            createLongWaySegment(distance);
            DriverState.TripSegment segment = new DriverState.TripSegment(WayType.OFF_WAY, 3);
            segment.copyFrom(current);
            segment.setEndDistance(distance);
            if (isLongWayValid(distance)) {
                segment.setEndPoint(data.calculateFare((float) distance));
            } else {
                segment.setEndPoint(data.fareForDistanceClamped((float) distance));
            }
            segment.setStartLatLng(AppUtils.copyLatLng(AppConfig.getInstance().lastLatLng));
            segment.setEndLatLng(AppUtils.copyLatLng(segment.startLatLng));
            if (isLongWayTimed((float) distance)) {
                long durationMs = System.currentTimeMillis() - snapshot.startTime;
                int price = data.quotaMoney(distance, durationMs, current.getEndWaitPoints());
                float fareAmount = data.quotaTime(distance, durationMs);
                segment.setInvalidQueue(true);
                segment.setQueueTimePoint(price);
                segment.setQueueOutTime((int) fareAmount);
            } else {
                int price = data.waitFee(current.getEndWaitTime());
                segment.setInvalidQueue(false);
                segment.setQueueOutTime(0);
                segment.setQueueTimePoint(0);
                segment.setEndWaitPoints(price);
            }
            // Quota values are cleared on the segment being left, as in getDefault.
            current.setQueueOutTime(0);
            current.setQueueTimePoint(0);
            snapshot.addSegment(segment);
            // After this, packets no longer move the trip: the off-way calculator's accepts
            // returns false, and its updateTracking is the base version that does nothing.
            calculator = createOffWayCalc(host, segment);
            return segment;
        }

        public void setDistanceRate(float distanceMultiplier) {
            current.addDistance(distanceMultiplier);
        }

        public void addTime(long offsetMillis) {
            lastTime += offsetMillis;
        }

        public void addDistance(float distance) {
            lastDistance += distance; }

        /**
         * Base tracking does nothing and reports false; OffWayCalc keeps this behaviour.
         */
        public boolean updateTracking(StatusPacket packet, boolean isOffWay) {
            return false;
        }
    }

    /**
     * Meters the first segment, id 0, by time and distance until the distance passes the base
     * distance.
     */
    protected class ClockCalc extends BasePriceCalc {
        /**
         * Evaluated once, when the calculator is built and after the superclass constructor has
         * set data and options; later option changes do not reach this instance.
         */
        private boolean validLongWay = data.hasWaitSteps() && options.isLong;

        protected ClockCalc(ActivityHost host, DriverState.TripSegment segment) {
            super(host, segment);
            MiscUtil.logBuilderInt(MiscUtil.newBuilder("isValidLongWay = ").append(validLongWay).append(";main.quotation.longStartMark = "), activity.fareCalculator.baseDistance);
            current.setPointsFrom(WayType.CLOCK);
            current.setInvalidQueue(false);
            current.setQueueOutTime(0);
            current.setQueueTimePoint(0);
            // Becoming the clock segment drops snapshot segments 1, 2 and 3, which discards any
            // long-way, back-way or off-way segment.
            current.setSegmentId(0);
            snapshot.removeSegment(1);
            snapshot.removeSegment(2);
            snapshot.removeSegment(3);
            // An empty start location takes the last known location, and an empty end location
            // then takes the start location.
            if (AppUtils.isEmptyLatLng(current.startLatLng)) {
                current.setStartLatLng(AppUtils.copyLatLng(AppConfig.getInstance().lastLatLng));
            }
            if (AppUtils.isEmptyLatLng(current.endLatLng)) {
                DriverState.TripSegment segment2 = current;
                segment2.setEndLatLng(AppUtils.copyLatLng(segment2.startLatLng));
            }
        }

        @Override
        public boolean accepts(StatusPacket packet) {
            return updateTracking(packet, false);
        }

        @Override
        public WayType getType() {
            return WayType.CLOCK;
        }

        @Override
        public int getOffset() {
            return getWidth();
        }

        @Override
        public boolean updateTracking(StatusPacket packet, boolean isOffWay) {
            // Packet values are totals and overwrite the segment's end values before any fare
            // check.
            current.setEndDistance(packet.distance);
            current.setEndWaitTime(packet.duration);
            current.setEndLatLng(packet.location);
            current.setEstimatedSeconds(packet.odometer);
            current.setStopTime(0);
            // Past the long start mark the clock segment is closed and long-way pricing takes over.
            if (validLongWay && packet.distance > data.baseDistance) {
                // Example with a base distance of 10000 and a packet at 10350: the clock segment
                // is cut at 10000 and priced there, and the long-way segment is copied from it.
                // The same packet is then replayed into the new calculator, so the long-way
                // segment ends at 10350.
                current.setEndDistance(data.baseDistance);
                DriverState.TripSegment segment = current;
                segment.setEndPoint(data.calculateRoundedFare((float) segment.getEndDistance()));
                DriverState.TripSegment segment2 = current;
                segment2.setEndWaitPoints(data.waitFee(segment2.getEndWaitTime()));
                // The closed clock segment is shown before the hand-over, because getPrevious
                // returns current.
                host.updateTripSegment(getPrevious());
                DriverState.TripSegment segment3 = new DriverState.TripSegment(WayType.LONG_WAY, 1);
                segment3.copyFrom(current);
                segment3.setStartLatLng(AppUtils.copyLatLng(packet.location));
                segment3.setEndLatLng(AppUtils.copyLatLng(packet.location));
                snapshot.addSegment(segment3);
                calculator = createLongWayCalc(host, segment3);
                // calculator now refers to the new LongWayCalc, so accepts runs its updateTracking
                // with isOffWay false.
                calculator.accepts(packet);
                // The save runs through this old clock instance's isEnabled.
                isEnabled();
                return true;
            }
            // The wait fee is refreshed once duration has grown by 60 or more since the last
            // refresh: with lastTime 120, a duration of 180 refreshes and 179 does not. Off-way
            // packets skip both refreshes.
            if (!isOffWay && packet.duration - lastTime >= 60) {
                DriverState.TripSegment segment = current;
                segment.setEndWaitPoints(data.waitFee(segment.getEndWaitTime()));
                lastTime = packet.duration;
            }
            // The distance fare is refreshed only when distance exceeds the last refresh point by
            // more than 50: from 1000, a packet at 1050 does not refresh and one at 1051 does.
            if (!isOffWay && packet.distance - lastDistance > 50.0f) {
                DriverState.TripSegment segment = current;
                segment.setEndPoint(data.calculateRoundedFare((float) segment.getEndDistance()));
                lastDistance = packet.distance;
            }
            host.updateTripSegment(getPrevious());
            return true;
        }
    }

    /**
     * Prices the part of the trip past the base distance as segment id 1. It charges only what
     * accrues after the segment's start and adds that to the start values.
     */
    protected class LongWayCalc extends BasePriceCalc {
        protected LongWayCalc(ActivityHost host, DriverState.TripSegment segment) {
            super(host, segment);
            // Becoming long way drops segments 2 and 3 but keeps clock segment 0.
            snapshot.removeSegment(2);
            snapshot.removeSegment(3);
            // Whether the segment is quota-timed follows the quota option.
            segment.setInvalidQueue(options.quota);
            segment.setSegmentId(1);
        }

        @Override
        public boolean accepts(StatusPacket packet) {
            return updateTracking(packet, false);
        }

        @Override
        public WayType getType() {
            return WayType.LONG_WAY;
        }

        @Override
        public boolean updateTracking(StatusPacket packet, boolean isOffWay) {
            current.setEndDistance(packet.distance);
            current.setEndWaitTime(packet.duration);
            current.setEndLatLng(packet.location);
            current.setEstimatedSeconds(packet.odometer);
            current.setStopTime(0);
            if (!isOffWay && packet.duration - lastTime >= 60) {
                DriverState.TripSegment segment = current;
                // The wait fee covers only the wait time since the segment start: a start of 120
                // and an end of 300 charge waitFee(180), which is added to the start wait points.
                int price = data.waitFee(segment.getEndWaitTime() - current.getStartWaitTime());
                segment.setEndWaitPoints(current.getStartWaitPoints() + price);
                lastTime = packet.duration;
            }
            if (!isOffWay && packet.distance - lastDistance > 50.0f) {
                DriverState.TripSegment segment2 = current;
                // The distance fare applies data.waitFare to the distance covered in this segment
                // and adds the result to the start point.
                int price2 = data.waitFare((float) (segment2.getEndDistance() - current.getStartDistance()));
                segment2.setEndPoint(current.getStartPoint() + price2);
                lastDistance = packet.distance;
            }
            host.updateTripSegment(current);
            return true;
        }
    }

    /**
     * Prices a back-way segment, id 2. Packets update only its wait fee; the distance fare stays
     * as the segment was built.
     */
    protected class BackWayCalc extends BasePriceCalc {
        public BackWayCalc(ActivityHost host, DriverState.TripSegment segment) {
            super(host, segment);
            segment.setInvalidQueue(options.quota);
            segment.setSegmentId(2);
        }

        @Override
        public boolean accepts(StatusPacket packet) {
            return updateTracking(packet, false);
        }

        /**
         * Resetting here only looks up the activity's current trip by id on a new thread; the
         * calculator's state is left as it is.
         */
        @Override
        public void reset() {
            new Thread(() -> {
                    MainActivity main = activity;
                    TripTable.getTripById(main, main.getTrip().tripId);
            }).start();
        }

        @Override
        public WayType getType() {
            return WayType.BACK_WAY;
        }

        @Override
        public boolean updateTracking(StatusPacket packet, boolean isOffWay) {
            current.setEndWaitTime(packet.duration);
            current.setEndDistance(packet.distance);
            current.setEstimatedSeconds(packet.odometer);
            current.setEndLatLng(packet.location);
            current.setStopTime(0);
            // lastTime 0 forces a refresh on the first packet that is not off way; after that the
            // 60-step rule applies. The fee covers wait time since the segment start and replaces
            // the wait points instead of adding to the start value.
            if (!isOffWay && (lastTime == 0 || packet.duration - lastTime >= 60)) {
                DriverState.TripSegment segment1 = current;
                segment1.setEndWaitPoints(data.waitFee(segment1.getEndWaitTime() - current.getStartWaitTime()));
                lastTime = packet.duration;
            }
            host.updateTripSegment(current);
            return true;
        }

        /**
         * The off-way segment is built fresh, not copied from the back-way segment. Its start
         * values come from segment 1 or 0; when neither exists, only its end distance, end point
         * and locations are set.
         */
        @Override
        @Nullable
        public DriverState.TripSegment getItem(int distance) {
            createLongWaySegment(distance);
            DriverState.TripSegment segment2 = new DriverState.TripSegment(WayType.OFF_WAY, 3);
            segment2.setEndDistance(distance);
            if (isLongWayValid(distance)) {
                segment2.setEndPoint(data.calculateFare((float) distance));
            } else {
                segment2.setEndPoint(data.fareForDistanceClamped((float) distance));
            }
            segment2.setStartLatLng(AppUtils.copyLatLng(AppConfig.getInstance().lastLatLng));
            segment2.setEndLatLng(AppUtils.copyLatLng(segment2.startLatLng));
            DriverState.TripSegment previous1 = getPreviousSegment();
            if (previous1 != null) {
                segment2.setStartDistance(previous1.getEndDistance());
                segment2.setStartPoint(previous1.getEndPoint());
                segment2.setStartWaitTime(previous1.getEndWaitTime());
                segment2.setEndWaitTime(previous1.getEndWaitTime());
                segment2.setStartWaitPoints(previous1.getEndWaitPoints());
                segment2.setEndWaitPoints(previous1.getEndWaitPoints());
                segment2.setStopTime(previous1.getStopTime());
                if (isLongWayTimed((float) distance)) {
                    long durationMillis = System.currentTimeMillis() - snapshot.startTime;
                    // The timed price uses this back-way segment's wait points, while the untimed
                    // fee below uses the previous segment's end wait time.
                    int price = data.quotaMoney(distance, durationMillis, current.getEndWaitPoints());
                    float fare = data.quotaTime(distance, durationMillis);
                    segment2.setInvalidQueue(true);
                    segment2.setQueueTimePoint(price);
                    segment2.setQueueOutTime((int) fare);
                } else {
                    int price = data.waitFee(previous1.getEndWaitTime());
                    segment2.setInvalidQueue(false);
                    segment2.setQueueOutTime(0);
                    segment2.setQueueTimePoint(0);
                    segment2.setEndWaitPoints(price);
                }
                current.setQueueOutTime(0);
                current.setQueueTimePoint(0);
            }
            snapshot.addSegment(segment2);
            calculator = createOffWayCalc(host, segment2);
            return segment2;
        }
    }

    /**
     * Holds an off-way segment, id 3, that packets do not advance. It changes only through
     * getItem, and getDefault leaves it for back way.
     */
    protected class OffWayCalc extends BasePriceCalc {
        protected OffWayCalc(ActivityHost host, DriverState.TripSegment segment) {
            super(host, segment);
            // Quota timing applies only when the off-way segment already reaches the base
            // distance.
            segment.setInvalidQueue(options.quota && segment.endDistance >= data.baseDistance);
            segment.setSegmentId(3);
        }

        @Override
        public boolean accepts(StatusPacket packet) {
            // Packets are rejected, so the segment's distance and fees keep the values set by
            // getItem.
            return false;
        }

        @Override
        public WayType getType() {
            return WayType.OFF_WAY;
        }

        /**
         * Builds the same half-distance back-way segment as the base version, but fresh rather
         * than copied. Its wait times and start wait points come from the off-way segment's start
         * values. The untimed branch then sets its end wait points to the fee for the off-way end
         * wait time.
         */
        @Override
        @Nullable
        public DriverState.TripSegment getDefault() {
            DriverState.TripSegment segment = new DriverState.TripSegment(WayType.BACK_WAY, 2);
            int totalDistance = current.getEndDistance();
            float midDistance = 1.0f * totalDistance / 2.0f;
            segment.setStartDistance((int) midDistance);
            segment.setEndDistance(totalDistance);
            segment.setStartPoint(data.fareForDistanceBase(midDistance));
            segment.setEndPoint(data.discountedFare(segment.startPoint, current.endDistance));
            segment.setStopTime(current.getStopTime());
            segment.setStartWaitTime(current.getStartWaitTime());
            segment.setEndWaitTime(current.getStartWaitTime());
            segment.setStartWaitPoints(current.getStartWaitPoints());
            segment.setEndWaitPoints(current.getStartWaitPoints());
            segment.setStartLatLng(AppUtils.copyLatLng(AppConfig.getInstance().lastLatLng));
            segment.setEndLatLng(AppUtils.copyLatLng(segment.startLatLng));
            if (isLongWayTimed((float) totalDistance)) {
                long durationMs = System.currentTimeMillis() - snapshot.startTime;
                int price = data.quotaMoney(totalDistance, durationMs, current.getEndWaitPoints());
                float fareAmount = data.quotaTime(totalDistance, durationMs);
                segment.setInvalidQueue(true);
                segment.setQueueTimePoint(price);
                segment.setQueueOutTime((int) fareAmount);
            } else {
                int price = data.waitFee(current.getEndWaitTime());
                segment.setInvalidQueue(false);
                segment.setQueueOutTime(0);
                segment.setQueueTimePoint(0);
                segment.setEndWaitPoints(price);
            }
            current.setQueueOutTime(0);
            current.setQueueTimePoint(0);
            snapshot.addSegment(segment);
            calculator = createBackWayCalc(host, segment);
            return segment;
        }

        /**
         * Below the base distance, quota pricing is skipped even when the option is on: the queue
         * fields are cleared and the wait points are returned.
         */
        @Override
        public int getOffset() {
            if (current.endDistance >= data.baseDistance) {
                return super.getOffset();
            }
            current.setInvalidQueue(false);
            current.setQueueTimePoint(0);
            current.setQueueOutTime(0);
            return getWidth();
        }

        /**
         * Reprices this off-way segment in place for the new distance instead of opening another
         * one, so the calculator is not replaced; a long-way segment is still stored when one
         * applies.
         */
        @Override
        @Nullable
        public DriverState.TripSegment getItem(int distance) {
            createLongWaySegment(distance);
            current.setEndDistance(distance);
            if (isLongWayValid((float) distance)) {
                current.setEndPoint(data.calculateFare((float) distance));
            } else {
                current.setEndPoint(data.fareForDistanceClamped((float) distance));
            }
            // The end location moves to the last known location, and the start location is kept.
            current.setEndLatLng(AppUtils.copyLatLng(AppConfig.getInstance().lastLatLng));
            if (isLongWayTimed((float) distance)) {
                long durationMs = System.currentTimeMillis() - snapshot.startTime;
                int price = data.quotaMoney(distance, durationMs, current.getEndWaitPoints());
                float fareAmount = data.quotaTime(distance, durationMs);
                current.setInvalidQueue(true);
                current.setQueueTimePoint(price);
                current.setQueueOutTime((int) fareAmount);
            } else {
                int price = data.waitFee(current.getEndWaitTime());
                current.setInvalidQueue(false);
                current.setQueueOutTime(0);
                current.setQueueTimePoint(0);
                current.setEndWaitPoints(price);
            }
            return current;
        }
    }
}
