/*
 * Prices a trip that may have an outbound and a return leg. It keeps one active fee segment and
 * forwards most controller calls to it. The four segment classes set stored ids 0 to 3 (clock,
 * long way, back way, off way), and initSegment maps the id of the last stored segment back to a
 * class. Segments replace themselves by writing this.segment directly: a clock segment does so
 * when it passes the base distance, and so do the back-price and payment actions. Each status
 * packet first goes through the distance tracker and the ack handler, and only packets that the
 * handler marks usable reach the active segment. Several paths save state by starting a new thread
 * on saveRunnable.
 */
package unnamed;

import android.location.Location;

import androidx.annotation.Nullable;

public class TwoWayFeeCalculator extends BaseTripController {

    /**
     * Built in the constructor and seeded with a resumed segment's odometer and time. accepts asks
     * it whether each packet is usable, and STOP_SIGN resets it.
     */
    private XungCalculator ackHandler;
    /**
     * The active fee rule. initSegment replaces it, getCurrent and getNext clear it before
     * rebuilding, and the segment classes swap it themselves. Every delegating override reads it
     * without a null check.
     */
    private BaseSegment segment;
    /**
     * accepts reads its pendingDistance and then clears it.
     */
    private LocationDeltaCalculator pingTracker;

    private ClockSegment createClockSegment(ActivityHost baseActivity, final DriverState.TripSegment tripSegment) {
        return new ClockSegment(baseActivity, tripSegment);
    }

    @Override
    public void reset() {
        segment.reset();
    }

    @Override
    public int getIndex() {
        return this.segment.getIndex();
    }

    @Override
    public WayType getType() {
        return WayType.CAR_TWO_WAY;
    }

    @Override
    public int getCount() {
        return this.segment.getCount();
    }

    @Override
    public boolean isActive() {
        return this.segment.isActive();
    }

    @Override
    public int getPriority() {
        return this.segment.getPriority();
    }

    @Override
    public DriverState.TripSegment getCurrent() {
        // Drops the stored back-way segment (id 2) and rebuilds from whatever is now last, so
        // pricing falls back to the long-way or clock rule. The removed segment is returned.
        final DriverState.TripSegment getCurrent = this.tripInfo.removeSegment(2);
        this.segment = null;
        initSegment();
        return getCurrent;
    }

    @Override
    public int getStatus() {
        return this.segment.getStatus();
    }

    @Override
    public DriverState.TripSegment getNext() {
        // Removes the off-way segment (id 3) and also id 4, then rebuilds. Only the id 3 segment
        // is returned.
        final DriverState.TripSegment getCurrent = this.tripInfo.removeSegment(3);
        this.tripInfo.removeSegment(4);
        this.segment = null;
        this.initSegment();
        return getCurrent;
    }

    @Override
    public WayType getCategory() {
        return this.segment.getType();
    }

    @Override
    public DriverState.TripSegment getPrevious() {
        return this.segment.getPrevious();
    }

    @Override
    public int getWidth() {
        return this.segment.getWidth();
    }

    @Override
    public int getLimit() {
        return this.segment.getLimit();
    }

    @Override
    public boolean isEnabled() {
        return this.segment.isEnabled();
    }

    @Override
    public DriverState.TripSegment getDefault() {
        return this.segment.getDefault();
    }

    @Override
    public int getOffset() {
        return this.segment.getOffset();
    }

    @Override
    public Object start() {
        // Returns the controller's own type, CAR_TWO_WAY, and not the segment's; getCategory gives
        // the segment's type.
        this.segment.start();
        return this.getType();
    }

    public TwoWayFeeCalculator(final Prioritized mainStrategy) {
        super(mainStrategy);
        // The segment must exist before the discount check below reads it.
        this.initSegment();
        this.pingTracker = new LocationDeltaCalculator(this, getSettings());
        StatusPacket ackInfo;
        // getDiscount reads estimatedSeconds, which accepts fills with the odometer through
        // setEndValue. A positive value means the segment has recorded readings, so its odometer
        // and time seed the ack handler. For example, a stored 15230 gives a packet with odometer
        // 15230; zero or less gives the handler null.
        if (this.segment.getDiscount() > 0) {
            ackInfo = new StatusPacket();
            ackInfo.odometer = this.segment.getDiscount();
            ackInfo.timeMillis = this.segment.getElapsedTime();
        }else {
            ackInfo = null;
        }
        this.ackHandler = new XungCalculator(this, ackInfo);
    }

    // Creates the fee segment that matches the id of the trip's current segment.
    private void initSegment() {
        // Once a segment exists this never rebuilds it (getCurrent and getNext clear it first), so
        // the instanceof checks below always see null and create a fresh segment.
        if (this.segment != null) {
            return;
        }
        // The last stored segment decides the rule, and an empty list falls back to the first
        // segment.
        DriverState.TripSegment currentSegment = this.tripInfo.getLastSegment();
        if (currentSegment == null) {
            currentSegment = this.tripInfo.getFirstSegment();
        } else if (currentSegment.getSegmentId() == 3) {
            // An off-way segment is not resumed. It is removed, and the recursive call builds from
            // the segment beneath it; the switch below has no case for 3, so that result stands.
            this.tripInfo.removeSegment(3);
            initSegment();
        }
        LogUtils.logDebug(MiscUtil.newBuilder("initCalcMoneySegment --------------------- segmentID: ")
                .append(currentSegment.getSegmentId()).toString());
        // Ids with no case here leave segment as it is.
        switch (currentSegment.getSegmentId()) {
            case 0: {
                if (!(this.segment instanceof ClockSegment)) {
                    this.segment = this.createClockSegment(this.context, currentSegment);
                    break;
                }
                break;
            }
            case 1: {
                if (!(this.segment instanceof LongWaySegment)) {
                    this.segment = this.createLongWaySegment(this.context, currentSegment);
                    break;
                }
                break;
            }
            case 2: {
                if (!(this.segment instanceof BackWaySegment)) {
                    this.segment = this.createBackWaySegment(this.context, currentSegment);
                    break;
                }
                break;
            }
        }
    }

    @Override
    public boolean isNearLocation(final Location location) {
        // This controller always answers false.
        return false;
    }

    public void addSegmentTotals(final StatusPacket ackInfo) {
        // Adds the segment's stored end distance (getBaseFee) and end wait time (getDistanceValue)
        // onto the packet, so segment accepts reads them summed with the packet's own values. For
        // example, endDistance 4000 plus packet distance 250 gives 4250.
        ackInfo.distance += this.segment.getBaseFee();
        ackInfo.duration += this.segment.getDistanceValue();
    }

    @Override
    public boolean accepts(final StatusPacket statusPacket) {

        // Builds a segment only when the field is null.
        this.initSegment();

        // A negative score marks a segment with no first reading. The first packet's odometer
        // becomes its start mark, and the state is saved on a background thread.
        if (this.segment.getPrevious().getSegmentScore() < 0) {
            this.segment.getPrevious().setSegmentScore(statusPacket.odometer);
            isEnabled();
            LogUtils.logDebug("doAckPing mTracking.startSign =" + this.segment.getPrevious().getSegmentScore());
        }

        final float totalDistance = pingTracker.pendingDistance;
        // Distance gathered by the tracker reprices the segment once and is then zeroed, so the
        // next packet does not count it again.
        if (totalDistance> 0) {
            this.segment.setFee(this.segment.computeFee((int) totalDistance));
            pingTracker.pendingDistance = 0f;
        }

        this.pingTracker.update();

        // Packets the ack handler rejects leave the segment untouched and make accepts return
        // false.
        final boolean usable = this.ackHandler.processSignal(statusPacket);

        if (usable) {
            // Totals are added before segment accepts reads distance and duration. Segment accepts
            // may swap this.segment (a clock rule becoming long way), so the setters just above
            // write to the segment that was active on entry.
            this.addSegmentTotals(statusPacket);
            this.segment.setTime(statusPacket.timeMillis);
            this.segment.setEndValue(statusPacket.odometer);
            this.segment.accepts(statusPacket);
        }

        return usable;
    }

    @Override
    public boolean matches(final Object o) {
        return this.segment.matches((Object)o);
    }

    @Override
    public Object execute(final TripStateHandler.TripAction tripAction, final Object... array) {
        // STOP_SIGN goes to the ack handler; every other action goes to the segment.
        if (tripAction == TripStateHandler.TripAction.STOP_SIGN) {
            return this.ackHandler.reset();
        }
        return this.segment.execute(tripAction, array);
    }

    @Override
    public DriverState.TripSegment getItem(final int offset) {
        return this.segment.getItem(offset);
    }

    private BackWaySegment createBackWaySegment(final ActivityHost baseActivity, final DriverState.TripSegment tripSegment) {
        return new BackWaySegment(baseActivity, tripSegment);
    }

    private LongWaySegment createLongWaySegment(final ActivityHost baseActivity, final DriverState.TripSegment tripSegment) {
        return new LongWaySegment(baseActivity, tripSegment);
    }

    private OffWaySegment createOffWaySegment(final ActivityHost baseActivity, final DriverState.TripSegment tripSegment) {
        return new OffWaySegment(baseActivity, tripSegment);
    }

    /**
     * Holds one stored trip segment and maps its getters and setters onto segmentData fields,
     * often under names that differ from the field they touch. Subclasses supply computeFee,
     * accepts and getType, and several paths replace the outer controller's segment with a new
     * subclass instance.
     */
    protected abstract class BaseSegment extends AbstractBlackboxFinishAction {

        /**
         * The stored segment this rule reads and writes. Each subclass constructor sets its id.
         */
        protected final DriverState.TripSegment segmentData;

        private BaseSegment(final ActivityHost activityHost, final DriverState.TripSegment segment) {
            super(activityHost, segment);
            this.segmentData = segment;
            LogUtils.logDebug(MiscUtil.newBuilder("Khởi tạo loại tính tiền segment ")
                    .append(this.getClass().getSimpleName()).toString());
        }

        /** The segment this fee rule prices, as the trip screen and accepts read it. */
        @Override
        public DriverState.TripSegment getPrevious() {
            return this.segmentData;
        }

        protected boolean isLongWayEligible(final float distance) {
            // Long way needs wait steps in the fare data, the isLong option, and a distance at or
            // above baseDistance. This bound is inclusive, whereas ClockSegment's switch uses a
            // strict greater-than.
            return TwoWayFeeCalculator.this.data.hasWaitSteps() && this.options.isLong
                    && distance >= TwoWayFeeCalculator.this.data.baseDistance;
        }

        /**
         * The default ignores its argument and returns the stored end point. BackWaySegment,
         * LongWaySegment and ClockSegment replace it with a fare formula.
         */
        protected int computeFee(final int value) {
            return this.segmentData.getEndPoint();
        }

        public int getBaseFee() {
            return this.segmentData.getEndDistance();
        }

        public int getDiscount() {
            return this.segmentData.getEstimatedSeconds();
        }

        @Override
        public void reset() {
            // reset only triggers a save.
            isEnabled();
        }

        public void setWaitTime(final int value) {
            this.segmentData.setEndWaitTime(value);
        }

        public void setTotalValue(final int value) {
            this.segmentData.setEndWaitPoints(value);
        }

        public void setSpeed(final int value) {
            this.segmentData.setSegmentScore(value);
        }

        @Override
        public int getWidth() {
            return this.segmentData.getEndWaitPoints();
        }

        @Override
        public boolean isEnabled() {
            // Each call starts a new thread running the shared saveRunnable and returns true.
            // Callers use it to save after changes.
            new Thread(TwoWayFeeCalculator.this.saveRunnable).start();
            return true;
        }

        @Override
        public Object start() {
            // Pushes the stored segment to the host and returns null; the outer start returns the
            // controller type instead.
            this.host.updateTripSegment(this.segmentData);
            return null;
        }

        @Override
        public boolean accepts(StatusPacket statusPacket){
            // The base rule takes no packets; BackWaySegment, LongWaySegment and ClockSegment
            // override this.
            return false;
        }

        public void handleLate(StatusPacket statusPacket) {}

        @Override
        @Nullable
        public DriverState.TripSegment getDefault() {
            return (DriverState.TripSegment)null;
        }

        @Override
        public Object execute(final TripStateHandler.TripAction tripAction, final Object... array) {
            if (tripAction == TripStateHandler.TripAction.CALC_BACK_PRICE) {
                // Only one back way per trip: if id 2 is already stored, nothing changes and null
                // is returned.
                final DriverState.TripSegment backSegment = this.snapshot.findSegmentById(2);
                if (backSegment != null) {
                    return null;
                }
                // Reads the outer controller's active segment, which is normally this one.
                final DriverState.TripSegment current = TwoWayFeeCalculator.this.segment.getPrevious();
                if (array != null && array.length > 0) {
                    // The optional first argument, unboxed from Integer, is a new end distance.
                    // The old end distance moves to remainingDistance and this rule reprices the
                    // end point. For example, end 8000 with argument 9500 gives remainingDistance
                    // 8000, endDistance 9500 and endPoint computeFee(9500).
                    final int intValue = (int)array[0];
                    current.remainingDistance = current.endDistance;
                    current.endDistance = intValue;
                    current.endPoint = this.computeFee(intValue);
                }
                // The back-way copy is stored, made the active rule and shown before the save. Its
                // constructor sets id 2 and the quota flag.
                final DriverState.TripSegment backWay = new DriverState.TripSegment(WayType.BACK_WAY, 2);
                backWay.copyFrom(current);
                this.snapshot.addSegment(backWay);
                TwoWayFeeCalculator.this.segment = TwoWayFeeCalculator.this.createBackWaySegment(this.host, backWay);
                this.host.updateTripSegment(backWay);
                isEnabled();
                return Boolean.TRUE;
            }
            if (tripAction == TripStateHandler.TripAction.CONFIRM_PAYMENT) {
                // Payment confirmation creates an off-way snapshot at the distance in the first
                // argument; the returned segment is discarded.
                this.getItem((int) array[0]);
                return Boolean.TRUE;
            }
            // Any other action returns Boolean false.
            return false;
        }

        @Override
        @Nullable
        public DriverState.TripSegment getItem(final int distance) {
            // A snapshot taken at the current position, with start and end both set to that point.
            // The OffWaySegment constructor keeps the id 3 given here.
            final DriverState.TripSegment offWay = new DriverState.TripSegment(WayType.OFF_WAY, 3);
            offWay.copyFrom(this.segmentData);
            offWay.setStartLatLng(AppUtils.copyLatLng(AppConfig.getInstance().lastLatLng));
            offWay.setEndLatLng(AppUtils.copyLatLng(offWay.startLatLng));
            offWay.setEndDistance(distance);
            // Outside a back way, once long way is eligible, the full distance is priced with
            // calculateFareBy. Otherwise this rule prices the distance past the segment start; for
            // example, startDistance 2000 and distance 5000 give computeFee(3000).
            if (TwoWayFeeCalculator.this.segment.getType() != WayType.BACK_WAY && this.isLongWayEligible((float)distance)) {
                offWay.setEndPoint(TwoWayFeeCalculator.this.data.calculateFareBy((float)distance, true));
            } else {
                offWay.setEndPoint(this.computeFee(distance - this.segmentData.startDistance));
            }
            // With quota on and long way eligible, the queue fee and time come from the distance
            // and the milliseconds since the snapshot started. Otherwise the queue values are
            // zeroed and wait points are recomputed from the stored wait time.
            if (this.isLongWayActive((float)distance)) {
                final long elapsed = System.currentTimeMillis() - this.snapshot.startTime;
                offWay.setInvalidQueue(true);
                offWay.setQueueTimePoint(TwoWayFeeCalculator.this.data.quotaMoney(distance, elapsed, this.segmentData.getEndWaitPoints()));
                offWay.setQueueOutTime((int)TwoWayFeeCalculator.this.data.quotaTime(distance, elapsed));
            } else {
                offWay.setInvalidQueue(false);
                offWay.setQueueOutTime(0);
                offWay.setQueueTimePoint(0);
                offWay.setEndWaitPoints(TwoWayFeeCalculator.this.data.waitFee(this.segmentData.getEndWaitTime()));
            }
            // The source segment's queue values are zeroed so they are not counted next to the
            // off-way copy.
            this.segmentData.setQueueOutTime(0);
            this.segmentData.setQueueTimePoint(0);
            this.snapshot.addSegment(offWay);
            // From here on the off-way rule is active.
            TwoWayFeeCalculator.this.segment = TwoWayFeeCalculator.this.createOffWaySegment(this.host, offWay);
            return offWay;
        }

        public void setLevel(final int value) {
            this.segmentData.setPriority(value);
        }

        @Override
        public int getOffset() {
            // Quota pricing applies only when the quota option is on and long way is eligible at
            // the stored end distance; in that case the queue fields are also written onto the
            // segment. Otherwise they are cleared and the stored wait points are returned.
            if (this.options.quota && this.isLongWayEligible((float)this.segmentData.endDistance)) {
                final int distance = this.segmentData.endDistance;
                final long elapsed = System.currentTimeMillis() - this.snapshot.startTime;
                final int fee = TwoWayFeeCalculator.this.data.quotaMoney(distance, elapsed, this.segmentData.getEndWaitPoints());
                this.segmentData.setInvalidQueue(true);
                this.segmentData.setQueueOutTime((int)TwoWayFeeCalculator.this.data.quotaTime(distance, elapsed));
                this.segmentData.setQueueTimePoint(fee);
                return fee;
            }
            this.segmentData.setInvalidQueue(false);
            this.segmentData.setQueueTimePoint(0);
            this.segmentData.setQueueOutTime(0);
            return this.segmentData.getEndWaitPoints();
        }

        public int getDistanceValue() {
            return this.segmentData.getEndWaitTime();
        }

        public void setMeter(final int value) {
            this.segmentData.setEndDistance(value);
        }

        public void setFee(final int value) {
            this.segmentData.setEndPoint(value);
        }

        public long getElapsedTime() {
            return this.segmentData.getTime();
        }
        public void setEndValue(final int value) {
            this.segmentData.setEstimatedSeconds(value);
        }

        public void updateFromAck(StatusPacket statusPacket){
            // Only a larger duration updates the segment. The wait fee covers time since the start
            // wait time and is added to the start wait points. For example, start wait 60, stored
            // end 120 and packet 180 give an end of 180 and points of startWaitPoints +
            // waitFee(120). An equal or smaller duration changes nothing.
            if (statusPacket.duration - this.segmentData.getEndWaitTime() > 0) {
                this.segmentData.setEndWaitTime(statusPacket.duration);
                final DriverState.TripSegment current = this.segmentData;
                final int waitingFee = TwoWayFeeCalculator.this.data.waitFee(current.getEndWaitTime() - this.segmentData.getStartWaitTime());
                current.setEndWaitPoints(this.segmentData.getStartWaitPoints() + waitingFee);
            }
        }

        protected boolean isLongWayActive(final float distance) {
            return this.options.quota && this.isLongWayEligible(distance);
        }
        protected DriverState.TripSegment findPrevSegment() {
            // Prefers the long-way segment and falls back to the clock segment; returns null if
            // neither is stored.
            final DriverState.TripSegment previous = this.snapshot.findSegmentById(1);
            if (previous == null) {
                return this.snapshot.findSegmentById(0);
            }
            return previous;
        }

        public int getStatus2() {
            return this.segmentData.getSegmentScore();
        }

        public void setTime(long time) {
            this.segmentData.setTime(time);
        }

        public void setRate(float rate) {
            this.segmentData.addDistance(rate);
        }
    }

    /**
     * Prices the return leg as its start point plus waitFare on the distance covered since the
     * segment start.
     */
    private class BackWaySegment extends BaseSegment {

        private BackWaySegment(final ActivityHost activityHost, final DriverState.TripSegment tripSegment) {
            super(activityHost, tripSegment);
            // Each constructor sets the id initSegment maps back to its type: back-way 2, long-way
            // 1, clock 0, off-way 3.
            tripSegment.setInvalidQueue(this.options.quota);
            tripSegment.setSegmentId(2);
        }

        @Override
        public void handleLate(final StatusPacket statusPacket) {
            this.accepts(statusPacket);
        }

        @Override
        public boolean accepts(final StatusPacket ackInfo) {
            this.segmentData.setEndDistance(ackInfo.distance);
            this.segmentData.setEndWaitTime(ackInfo.duration);
            this.segmentData.setEndLatLng(ackInfo.location);
            this.segmentData.setEstimatedSeconds(ackInfo.odometer);
            // costPoint takes the packet's accuracy here, while the long-way and clock rules set
            // it to 0.
            this.segmentData.setCostPoint(ackInfo.accuracy);
            this.segmentData.setEndPoint(this.computeFee(this.segmentData.endDistance - this.segmentData.startDistance));
            this.updateFromAck(ackInfo);
            this.host.updateTripSegment(this.segmentData);
            return true;
        }

        @Override
        protected int computeFee(final int distance) {
            // For example, startPoint 50000 and distance 3000 give 50000 + waitFare(3000).
            final int base = this.segmentData.getStartPoint();
            return base + TwoWayFeeCalculator.this.data.waitFare(distance);
        }

        @Override
        public WayType getType() {
            return WayType.BACK_WAY;
        }
    }

    /**
     * Prices the part of the trip past the base distance, using calculateFareBy on the whole end
     * distance.
     */
    private class LongWaySegment extends BaseSegment {

        private LongWaySegment(final ActivityHost activityHost, final DriverState.TripSegment tripSegment) {
            super(activityHost, tripSegment);
            // Entering long way discards any stored back-way and off-way segments.
            this.snapshot.removeSegment(2);
            this.snapshot.removeSegment(3);
            tripSegment.setInvalidQueue(this.options.quota);
            tripSegment.setSegmentId(1);
        }

        @Override
        public void handleLate(final StatusPacket statusPacket) {
            this.accepts(statusPacket);
        }

        @Override
        public boolean accepts(final StatusPacket ackInfo) {
            // Start wait values are zeroed on every packet, so the wait fee below covers the full
            // end wait time.
            this.segmentData.setStartWaitTime(0);
            this.segmentData.setStartWaitPoints(0);
            this.segmentData.setEndDistance(ackInfo.distance);
            this.segmentData.setEndLatLng(ackInfo.location);
            this.segmentData.setEstimatedSeconds(ackInfo.odometer);
            this.segmentData.setCostPoint(0);
            if (ackInfo.duration - this.segmentData.getEndWaitTime() > 0) {
                this.segmentData.setEndWaitTime(ackInfo.duration);
                final DriverState.TripSegment updated = this.segmentData;
                final int waitingFee = TwoWayFeeCalculator.this.data.waitFee(updated.getEndWaitTime() - this.segmentData.getStartWaitTime());
                updated.setEndWaitPoints(this.segmentData.getStartWaitPoints() + waitingFee);
            }
            final DriverState.TripSegment current = this.segmentData;
            // Priced on the total end distance, not on the distance since the segment start.
            current.setEndPoint(this.computeFee(current.getEndDistance()));
            this.host.updateTripSegment(this.segmentData);
            return true;
        }

        @Override
        protected int computeFee(final int distance) {
            return TwoWayFeeCalculator.this.data.calculateFareBy(distance, true);
        }

        @Override
        public WayType getType() {
            return WayType.LONG_WAY;
        }
    }

    /**
     * Prices the trip from its start with calculateRoundedFare. It hands over to a long-way rule
     * once the distance passes the base distance, if long way was enabled when it was built.
     */
    private class ClockSegment extends BaseSegment {

        /**
         * Fixed at construction, so later changes to the options do not reach an existing clock
         * segment.
         */
        private boolean longWayEnabled;

        private ClockSegment(final ActivityHost activityHost, final DriverState.TripSegment tripSegment) {
            super(activityHost, tripSegment);
            this.longWayEnabled = (TwoWayFeeCalculator.this.data.hasWaitSteps() && this.options.isLong);
            MiscUtil.logBuilderInt(MiscUtil.newBuilder("ShortWay - isEnableLongWay = ").append(this.longWayEnabled).append(";main.quotation.longStartMark = "), TwoWayFeeCalculator.this.data.baseDistance);
            this.segmentData.setPointsFrom(WayType.CLOCK);
            this.segmentData.setInvalidQueue(false);
            this.segmentData.setQueueOutTime(0);
            this.segmentData.setQueueTimePoint(0);
            this.segmentData.setSegmentId(0);
            // A clock segment is the trip's first rule, so any later stored segments are removed.
            this.snapshot.removeSegment(1);
            this.snapshot.removeSegment(2);
            this.snapshot.removeSegment(3);
            // An empty start takes the last known location, and an empty end takes a copy of the
            // start.
            if (AppUtils.isEmptyLatLng(this.segmentData.startLatLng)) {
                this.segmentData.setStartLatLng(AppUtils.copyLatLng(AppConfig.getInstance().lastLatLng));
            }
            if (AppUtils.isEmptyLatLng(this.segmentData.endLatLng)) {
                this.segmentData.setEndLatLng(AppUtils.copyLatLng(this.segmentData.startLatLng));
            }
        }

        @Override
        public void handleLate(final StatusPacket statusPacket) {
            this.accepts(statusPacket);
        }

        @Override
        public boolean accepts(final StatusPacket statusPacket) {
            this.segmentData.setEndDistance(statusPacket.distance);
            this.segmentData.setEndWaitTime(statusPacket.duration);
            this.segmentData.setEndLatLng(statusPacket.location);
            this.segmentData.setEstimatedSeconds(statusPacket.odometer);
            this.segmentData.setCostPoint(0);
            this.segmentData.setStartPoint(0);
            this.segmentData.setStartWaitPoints(0);
            this.segmentData.setStartWaitTime(0);
            // Going strictly past baseDistance caps this segment at baseDistance and moves pricing
            // to a new long-way segment. For example, base 2000 and packet 2500 end this segment
            // at 2000, priced by calculateRoundedFare(2000); the long-way copy then prices 2500
            // with calculateFareBy.
            if (this.longWayEnabled && statusPacket.distance > TwoWayFeeCalculator.this.data.baseDistance) {
                this.segmentData.setEndDistance(TwoWayFeeCalculator.this.data.baseDistance);
                this.segmentData.setEndPoint(TwoWayFeeCalculator.this.data.calculateRoundedFare((float)this.segmentData.getEndDistance()));
                this.segmentData.setEndWaitPoints(TwoWayFeeCalculator.this.data.waitFee(this.segmentData.getEndWaitTime()));
                this.host.updateTripSegment(this.getPrevious());
                final DriverState.TripSegment longWay = new DriverState.TripSegment(WayType.LONG_WAY, 1);
                longWay.copyFrom(this.segmentData);
                longWay.setStartWaitTime(0);
                longWay.setStartWaitPoints(0);
                this.snapshot.addSegment(longWay);
                TwoWayFeeCalculator.this.segment = TwoWayFeeCalculator.this.createLongWaySegment(this.host, longWay);
                // Forwarding the same packet lets the new long-way rule set its end from this
                // reading at once.
                TwoWayFeeCalculator.this.segment.accepts(statusPacket);
                this.isEnabled();
                return true;
            }
            this.updateFromAck(statusPacket);
            final DriverState.TripSegment current = this.segmentData;
            current.setEndPoint(this.computeFee(current.getEndDistance()));
            this.host.updateTripSegment(this.getPrevious());
            return true;
        }

        @Override
        protected int computeFee(final int distance) {
            return TwoWayFeeCalculator.this.data.calculateRoundedFare((float)distance);
        }

        @Override
        public WayType getType() {
            return WayType.CLOCK;
        }

        @Override
        public int getOffset() {
            // No queue pricing here: the stored wait points are returned as they are.
            return this.getWidth();
        }
    }

    /**
     * Built by getItem as a snapshot. It inherits the base accepts, which returns false.
     */
    private class OffWaySegment extends BaseSegment {

        private OffWaySegment(final ActivityHost activityHost, final DriverState.TripSegment tripSegment) {
            super(activityHost, tripSegment);
            // The queue flag depends on the quota option and on long-way eligibility at the
            // snapshot's end distance.
            tripSegment.setInvalidQueue(this.isLongWayActive((float)tripSegment.endDistance));
            tripSegment.setSegmentId(3);
        }

        @Override
        public WayType getType() {
            return WayType.OFF_WAY;
        }

        @Override
        public int getOffset() {
            // Queue pricing needs both the flag and an end distance at or above the base distance.
            // super rechecks quota and eligibility, and may still clear the queue fields.
            if (this.segmentData.isInvalidQueue() && this.segmentData.endDistance >= TwoWayFeeCalculator.this.data.baseDistance) {
                return super.getOffset();
            }
            this.segmentData.setInvalidQueue(false);
            this.segmentData.setQueueTimePoint(0);
            this.segmentData.setQueueOutTime(0);
            return this.segmentData.getEndWaitPoints();
        }
    }
}
