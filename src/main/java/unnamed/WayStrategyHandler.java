/*
 * Prices a trip by passing almost every TripStateHandler call on to current, one of four inner
 * strategies (clock, long way, back way, off way) chosen from the trip's segment record. Each
 * strategy owns one TripSegment, gives it a fixed id in its constructor, and updates it from
 * StatusPacket pulses or from getItem and getDefault calls. A strategy switches the handler's mode
 * itself: it adds a new segment to records and makes that segment's strategy current, for example
 * moving from clock to long way once the distance passes the calculator's base distance. The
 * handler and every strategy share records, calculator and current.
 */
package unnamed;

import android.location.Location;

import androidx.annotation.Nullable;

import unnamed.DriverState.TripRecord;
import unnamed.DriverState.TripSegment;

public class WayStrategyHandler implements TripStateHandler {
    protected ActivityHost context;
    /**
     * The trip's segment record; initStrategy reads it, and the strategies add segments to it and
     * remove segments from it.
     */
    protected TripRecord records;
    protected FareCalculator calculator;
    /**
     * The strategy that receives the passed-on calls; strategies replace it when the trip changes
     * pricing mode.
     */
    protected TripStateHandler current;

    public WayStrategyHandler(ActivityHost context) {
        this.context = context;
        this.records = context.getTrip().getSegmentRecord();
        this.calculator = context.getMainActivity().fareCalculator;
        // Runs last because the strategy constructors read records and calculator, and records
        // must already hold at least one segment.
        initStrategy();
    }

    /**
     * Prefers entry 1, then entry 0, then the first segment, so records must hold at least one
     * segment. Only an id-1 segment gets long-way pricing; every other segment starts on the
     * clock. The strategies keep the ids the segments are made with (clock 0, long way 1, back
     * way 2, off way 3), so a later call finds the same segments again.
     */
    protected void initStrategy() {
        TripSegment segment = records.findSegmentById(1);
        if (segment == null) {
            segment = records.findSegmentById(0);
        }

        if (segment == null) {
            segment = records.getFirstSegment();
        }

        // A segment found by id 0, or taken as the first one, goes to ClockStrategy, whose
        // constructor renumbers it to 0 and removes entries 1, 2 and 3.
        if (segment.getSegmentId() == 1) {
            current = createLongWayStrategy(context, segment);
        } else {
            current = createClockStrategy(context, segment);
        }
    }

    /**
     * Every strategy switch in this class builds its strategy through these four factories, so
     * overriding one changes the strategy built at each matching switch.
     */
    protected LongWayStrategy createLongWayStrategy(ActivityHost context, TripSegment record) {
        return new LongWayStrategy(context, record);
    }

    protected OffWayStrategy createOffWayStrategy(ActivityHost context, TripSegment record) {
        return new OffWayStrategy(context, record);
    }

    protected ClockStrategy createClockStrategy(ActivityHost context, TripSegment record) {
        return new ClockStrategy(context, record);
    }

    protected BackWayStrategy createBackWayStrategy(ActivityHost context, TripSegment record) {
        return new BackWayStrategy(context, record);
    }

    @Override
    public void reset() {
        current.reset();
    }

    @Override
    public int getStatus() {
        return current.getStatus();
    }

    @Override
    public WayType getType() {
        // Always the two-way clock type, whichever strategy is current; getCategory reports the
        // current strategy's own type.
        return WayType.CLOCK_TWO_WAY;
    }

    @Override
    public int getCount() {
        return current.getCount();
    }

    @Override
    public boolean isActive() {
        return current.isActive();
    }

    @Override
    public int getPriority() {
        return current.getPriority();
    }

    /**
     * Drops entry 2 (the back way) and re-picks the strategy from what remains, so current is
     * rebuilt even when nothing was removed.
     */
    @Override
    public TripSegment getCurrent() {
        TripSegment removed = records.removeSegment(2);
        initStrategy();
        return removed;
    }

    @Override
    public int getIndex() {
        return current.getIndex();
    }

    /**
     * Id 3 is the id the off-way strategy gives its segment. Entries 3 and 4 are both dropped,
     * but only the id-3 segment is returned.
     */
    @Override
    public TripSegment getNext() {
        TripSegment removed = records.removeSegment(3);
        records.removeSegment(4);
        initStrategy();
        return removed;
    }

    @Override
    public WayType getCategory() {
        return current.getType();
    }

    @Override
    public TripSegment getPrevious() {
        return current.getPrevious();
    }

    @Override
    public int getWidth() {
        return current.getWidth();
    }

    @Override
    public int getLimit() {
        return current.getLimit();
    }

    @Override
    public boolean isEnabled() {
        return current.isEnabled();
    }

    @Override
    public TripSegment getDefault() {
        return current.getDefault();
    }

    @Override
    public Object start() {
        // The delegate's return value is dropped, and the handler's own type is returned instead.
        current.start();
        return getType();
    }

    @Override
    public int getOffset() {
        return current.getOffset();
    }

    @Override
    public boolean accepts(StatusPacket packet) {
        // The constructor normally sets current; this re-pick runs only if current is still null.
        if (current == null) {
            initStrategy();
        }
        // The packet is stamped with wall-clock time before it is passed on; the pulse checks
        // measure the gaps between these stamps.
        packet.timeMillis = System.currentTimeMillis();
        // The strategy's answer is ignored, so this returns true even when the packet is rejected.
        current.accepts(packet);
        return true;
    }

    @Override
    public boolean matches(Object event) {
        return current.matches(event);
    }

    @Override
    public Object execute(TripAction action, Object... args) {
        return current.execute(action, args);
    }

    @Override
    public TripSegment getItem(int index) {
        return current.getItem(index);
    }

    @Override
    public boolean isNearLocation(Location location) {
        // Always false for this handler, whatever the location.
        return false;
    }

    /**
     * Shared base of the four strategies. Each subclass wraps one segment and can switch the
     * handler to another strategy from execute, getDefault, getItem or accepts.
     */
    protected abstract class BaseStrategy extends AbstractBlackboxFinishAction {
        protected static final int MAX_DELTA_MONEY = 600;
        /**
         * Speed limit for isValidPulse, in distance units (the altitude field) per second.
         */
        protected static final int MAX_VELOCITY = 40;
        /**
         * When pulses are more than this many seconds apart, the remaining pulse checks are
         * skipped.
         */
        protected static final int MAX_DELTA_TIME_SECONDS = 60;
        protected static final int DEFAULT_LEVEL = 1;

        protected final TripSegment segment;

        protected BaseStrategy(ActivityHost activity, TripSegment segment) {
            super(activity, segment);
            this.segment = segment;
        }

        /** The segment this strategy prices, shown by the trip screen. */
        @Override
        public TripSegment getPrevious() {
            return segment;
        }

        @Override
        public Object execute(TripAction action, Object... args) {
            // Adds a back-way segment only once: if entry 2 already exists, the call returns null
            // and nothing changes.
            if (action == TripAction.CALC_BACK_PRICE) {
                TripSegment back = snapshot.findSegmentById(2);
                if (back != null) return null;
                back = new TripSegment(WayType.BACK_WAY, 2);
                TripSegment current = segment;
                if (current != null) {
                    // The back way continues from this segment's end. Its start price is the
                    // segment's end price and its end price is the calculator's discounted fare.
                    // Its distance and wait time start and end at the segment's end values, so
                    // both spans begin at zero.
                    back.startPoint = current.endPoint;
                    back.endPoint = activity.fareCalculator.discountedFare(back.startPoint, current.endDistance);
                    back.startDistance = segment.endDistance;
                    back.endDistance = back.startDistance;
                    back.startWaitTime = segment.endWaitTime;
                    back.endWaitTime = back.startWaitTime;
                    back.setStartLatLng(AppConfig.getInstance().lastLatLng);
                    back.setEndLatLng(back.startLatLng);
                }
                // The new segment is added, the handler switches to BackWayStrategy (which sets id
                // 2 and the quota flag), and the host is told to show the segment.
                session.getSegmentRecord().addSegment(back);
                WayStrategyHandler.this.current = createBackWayStrategy(host, back);
                host.updateTripSegment(back);
                isEnabled();
            }
            // Every path except the early null returns true, including actions this method does
            // not handle.
            return true;
        }

        /**
         * The argument becomes the record's end distance. Returns null below the distance
         * threshold. Otherwise it adds a long-way record with id 1. End state comes from
         * entry 1 when present, else from entry 0. Start state always comes from entry 0, which
         * must exist.
         */
        public TripSegment createLongWayRecord(int distance) {
            float realDistance = distance;
            if (!isDistanceThresholdReached(realDistance)) {
                return null;
            }

            TripSegment longWayRecord = new TripSegment(WayType.LONG_WAY, 4);
            // This gives the record the id that initStrategy and getFirstRecord look for first.
            longWayRecord.setSegmentId(1);
            TripSegment startRecord = snapshot.findSegment(0);
            TripSegment pauseRecord = snapshot.findSegment(1);

            if (pauseRecord != null) {
                longWayRecord.endWaitTime = pauseRecord.endWaitTime;
                longWayRecord.estimatedSeconds = pauseRecord.estimatedSeconds;
                longWayRecord.time = pauseRecord.time;

                longWayRecord.costPoint = pauseRecord.costPoint;
                longWayRecord.endLatLng = AppUtils.copyLatLng(pauseRecord.endLatLng);
                longWayRecord.endWaitPoints = pauseRecord.endWaitPoints;

            } else {
                longWayRecord.endWaitTime = startRecord.endWaitTime;
                longWayRecord.estimatedSeconds = startRecord.estimatedSeconds;
                longWayRecord.time = startRecord.time;

                longWayRecord.costPoint = startRecord.costPoint;
                longWayRecord.endLatLng = AppUtils.copyLatLng(startRecord.endLatLng);
                longWayRecord.endWaitPoints = startRecord.endWaitPoints;

            }
            // All start values come from the end of entry 0, so the long-way span begins where the
            // clock segment stopped.
            longWayRecord.startDistance = startRecord.endDistance;
            longWayRecord.endDistance = distance;
            longWayRecord.startWaitTime = startRecord.endWaitTime;
            longWayRecord.segmentScore = startRecord.estimatedSeconds;
            longWayRecord.startPoint = startRecord.endPoint;
            longWayRecord.startWaitPoints = startRecord.endWaitPoints;
            longWayRecord.startLatLng = AppUtils.copyLatLng(startRecord.endLatLng);
            // This replaces the end location copied above with the last known location.
            longWayRecord.endLatLng = AppUtils.copyLatLng(AppConfig.getInstance().lastLatLng);
            longWayRecord.setEndDistance(distance);
            // The end price is the full distance fare for the argument, for example
            // calculateFare(2500f) for distance 2500.
            longWayRecord.setEndPoint(calculator.calculateFare(realDistance));

            // The threshold already passed above, so only options.quota decides here. With
            // time tracking, quota money and time come from the distance and the milliseconds
            // since the snapshot started. Without it, the quota is zeroed and wait points are
            // recomputed from the end wait time.
            if (shouldTrackTime(distance)) {
                long elapsed = System.currentTimeMillis() - snapshot.startTime;
                int waitFare = calculator.quotaMoney(distance, elapsed, longWayRecord.getEndWaitPoints());
                float waitMillis = calculator.quotaTime(distance, elapsed);
                longWayRecord.setInvalidQueue(true);
                longWayRecord.setQueueTimePoint(waitFare);
                longWayRecord.setQueueOutTime((int) waitMillis);

            } else {
                int linearWaitFare = calculator.waitFee(longWayRecord.endWaitTime);
                longWayRecord.setInvalidQueue(false);
                longWayRecord.setQueueOutTime(0);
                longWayRecord.setQueueTimePoint(0);
                longWayRecord.setEndWaitPoints(linearWaitFare);

            }
            // A record is added to records on every call that passes the threshold; the getItem
            // methods call this before they build their off-way segment.
            records.addSegment(longWayRecord);
            return longWayRecord;
        }

        protected boolean shouldTrackTime(int distance) {
            // True only when options.quota is on and the distance passes
            // isDistanceThresholdReached; if either is false, callers take the linear wait-fee
            // branch.
            return options.quota && isDistanceThresholdReached((float) distance);
        }

        protected TripSegment getFirstRecord() {
            // Looks for the long-way entry first, then the clock entry, and returns null when
            // neither exists. BackWayStrategy.getItem uses the result without a check, so one of
            // the two must be present.
            TripSegment record = records.findSegmentById(1);
            if (record == null)
                record = records.findSegmentById(0);
            return record;
        }

        @Override
        public int getWidth() {
            // ClockStrategy.getOffset and OffWayStrategy.getOffset return this value when no quota
            // applies.
            return segment.getEndWaitPoints();
        }

        @Nullable
        @Override
        public TripSegment getDefault() {
            // Builds a back-way copy of this segment and makes it current; the original segment
            // stays in records.
            TripSegment backPrice = new TripSegment(WayType.BACK_WAY, 2);
            backPrice.copyFrom(segment);

            int totalKm = segment.getEndDistance();
            // Half the segment's end distance (3000 gives 1500.0), used both as the start wait
            // time and as the distance for the start fare.
            float tenPercent = totalKm * 1.0f / 2;

            backPrice.setStartWaitTime((int) tenPercent);
            backPrice.setEndDistance(totalKm);
            backPrice.setStartPoint(calculator.fareForDistanceBase(tenPercent));
            // The end price is the discounted fare from that start price over the full end
            // distance.
            backPrice.setEndPoint(calculator.discountedFare(backPrice.startPoint, segment.endDistance));
            backPrice.setStartLatLng(AppUtils.copyLatLng(AppConfig.getInstance().lastLatLng));
            backPrice.setEndLatLng(AppUtils.copyLatLng(backPrice.startLatLng));

            // Follows the same quota rule as createLongWayRecord, but the money uses this
            // segment's wait points and the linear fee uses this segment's end wait time.
            if (shouldTrackTime(backPrice.getEndDistance())) {
                long elapsed = System.currentTimeMillis() - snapshot.startTime;
                int waitFare = calculator.quotaMoney(backPrice.getEndDistance(), elapsed, segment.getEndWaitPoints());
                float waitMillis = calculator.quotaTime(backPrice.getEndDistance(), elapsed);

                backPrice.setInvalidQueue(true);
                backPrice.setQueueTimePoint(waitFare);
                backPrice.setQueueOutTime((int) waitMillis);

            } else {
                int linearWaitFare = calculator.waitFee(segment.getEndWaitTime());
                backPrice.setInvalidQueue(false);
                backPrice.setQueueOutTime(0);
                backPrice.setQueueTimePoint(0);
                backPrice.setEndWaitPoints(linearWaitFare);

            }

            // The source segment's queue money and time are zeroed before the switch, so only the
            // new back-way segment carries them.
            segment.setQueueOutTime(0);
            segment.setQueueTimePoint(0);
            records.addSegment(backPrice);
            // BackWayStrategy's constructor then sets id 2 and the quota flag from options.
            current = createBackWayStrategy(host, backPrice);
            return backPrice;
        }

        @Override
        public Object start() {
            // Only shows the segment; the handler's start discards the null return.
            host.updateTripSegment(segment);
            LogUtils.logDebug("CalcPriceByGoWay - Đối tượng tính tiền: " + getType());
            return null;
        }

        @Override
        public int getOffset() {
            // Without the quota option, the queue fields are cleared and the offset is just the
            // end wait points.
            if (!options.quota) {
                segment.setInvalidQueue(false);
                segment.setQueueTimePoint(0);
                segment.setQueueOutTime(0);
                return segment.getEndWaitPoints();
            }
            // With the quota option, money and time come from the end distance and the
            // milliseconds since the snapshot started. Unlike shouldTrackTime, this path does not
            // check the distance threshold.
            int distance = segment.endDistance;
            long elapsed = System.currentTimeMillis() - snapshot.startTime;
            int waitFare = calculator.quotaMoney(distance, elapsed, segment.getEndWaitPoints());
            segment.setInvalidQueue(true);
            segment.setQueueOutTime((int) calculator.quotaTime(distance, elapsed));
            segment.setQueueTimePoint(waitFare);
            return waitFare;
        }

        // Rejects clock pulses that arrive too fast, go backwards or imply an impossible speed.
        protected boolean isValidPulse(StatusPacket currentACKPing, StatusPacket previousACKPing) {
            // The first pulse has nothing to compare with and is accepted.
            if (previousACKPing == null) {
                LogUtils.logDebug("Invalid xung đồng hồ, currentACKPing = null");
                return true;
            }
            // The gap in seconds between the two timeMillis stamps, which the handler's accepts
            // sets (and LongWayStrategy sets again).
            float deltaTime = (currentACKPing.timeMillis - previousACKPing.timeMillis) / 1000f;

            // This runs before the sign and speed checks, so a pulse that arrives after a gap of
            // over 60 s (61.5 s, say) is accepted whatever its values.
            if (deltaTime > MAX_DELTA_TIME_SECONDS) {
                LogUtils.logDebug("Chấp nhận xung đồng hồ, thời gian giữa 2 bản tin quá lâu, deltaTime: " + deltaTime + "; maxTime: " + MAX_DELTA_TIME_SECONDS);
                LogUtils.logJson(currentACKPing);
                return true;
            }

            // Gaps of 1 s or less are rejected: 1000 ms gives 1.0 and fails, while 1001 ms passes.
            if (deltaTime <= 1f) {
                LogUtils.logDebug(MiscUtil.newBuilder("Invalid xung đồng hồ, thời gian nhỏ hơn 1s: ").append(currentACKPing.timeMillis - previousACKPing.timeMillis).append(" milli giây").toString());
                return false;
            }

            // In the accepts methods, accuracy carries the meter price and altitude the distance;
            // a negative value in either rejects the pulse.
            if (currentACKPing.accuracy < 0 || currentACKPing.altitude < 0) {
                MiscUtil.logBuilderInt(MiscUtil.newBuilder("Invalid xung đồng hồ, clockPrice = ")
                        .append(currentACKPing.accuracy)
                        .append("; clockDistance = "), currentACKPing.altitude);

                return false;
            }

            float deltaDistance = currentACKPing.altitude - previousACKPing.altitude;

            // Distance must not go backwards between pulses.
            if (deltaDistance < 0) {
                MiscUtil.logBuilderInt(new StringBuilder()
                        .append("Invalid xung đồng hồ, delta distance = : ")
                        .append(deltaDistance)
                        .append(", pre distance: "), previousACKPing.altitude);

                return false;
            }

            // For example, 90 units over 2 s is 45 per second and is rejected, while 78 over 2 s
            // is 39 and passes.
            float velocity = deltaDistance / deltaTime;
            if (velocity >= MAX_VELOCITY) {
                LogUtils.logDebug("Invalid xung đồng hồ, vận tốc quá lớn, velocity: " + velocity + "; deltaTime: " + deltaTime);
                return false;
            }

            return true;
        }

        @Override
        @Nullable
        public TripSegment getItem(int index) {
            // Treats index as a distance; when it passes the threshold, a long-way record is added
            // first.
            createLongWayRecord(index);
            TripSegment offWayRecord = new TripSegment(WayType.OFF_WAY, 3);
            // The off-way segment starts as a copy of this one, with its end distance set to
            // index.
            offWayRecord.copyFrom(segment);
            offWayRecord.setEndDistance(index);
            float realDistance = index;
            // Past the threshold the full fare applies; below it, the calculator's clamped
            // distance fare is used.
            if (isDistanceThresholdReached(realDistance)) {
                offWayRecord.setEndPoint(calculator.calculateFare(realDistance));
            } else {
                offWayRecord.setEndPoint(calculator.fareForDistanceClamped(realDistance));
            }
            // Both ends take the last known location.
            offWayRecord.setStartLatLng(AppUtils.copyLatLng(AppConfig.getInstance().lastLatLng));
            offWayRecord.setEndLatLng(AppUtils.copyLatLng(offWayRecord.startLatLng));
            boolean trackTime = shouldTrackTime(index);
            if (trackTime) {
                long elapsed = System.currentTimeMillis() - snapshot.startTime;
                int waitFare = calculator.quotaMoney(index, elapsed, segment.getEndWaitPoints());
                float waitMillis = calculator.quotaTime(index, elapsed);
                offWayRecord.setInvalidQueue(true);
                offWayRecord.setQueueTimePoint(waitFare);
                offWayRecord.setQueueOutTime((int) waitMillis);

            } else {
                int linearWaitFare = calculator.waitFee(segment.getEndWaitTime());
                offWayRecord.setInvalidQueue(false);
                offWayRecord.setQueueOutTime(0);
                offWayRecord.setQueueTimePoint(0);
                offWayRecord.setEndWaitPoints(linearWaitFare);
            }

            // As in getDefault, the source segment's queue money and time are zeroed, the new
            // segment is added to records, and the handler switches to OffWayStrategy.
            segment.setQueueOutTime(0);
            segment.setQueueTimePoint(0);
            records.addSegment(offWayRecord);
            current = createOffWayStrategy(host, offWayRecord);
            return offWayRecord;
        }

        protected boolean isDistanceThresholdReached(float distance) {
            // All three must hold: the long option, wait steps in the calculator, and a distance
            // of at least baseDistance. With baseDistance 1000, 999 fails and 1000 passes.
            return options.isLong && calculator.hasWaitSteps() && distance >= calculator.baseDistance;
        }
    }

    protected class LongWayStrategy extends BaseStrategy {
        /**
         * Altitude and heading at the last price refresh and wait-fee refresh. A value of 0 means
         * no refresh yet, which forces one on the first valid pulse.
         */
        protected int lastDistance;
        /**
         * The previous accepted pulse, which isValidPulse compares against.
         */
        private StatusPacket previousSample;
        protected long lastTime;

        protected LongWayStrategy(ActivityHost host, TripSegment segment) {
            super(host, segment);
            initRecord();
        }

        /**
         * Entries 2 and 3 are cleared before this segment takes id 1.
         */
        private void initRecord() {
            snapshot.removeSegment(2);
            snapshot.removeSegment(3);
            // The quota flag simply mirrors options.quota.
            segment.setInvalidQueue(options.quota);
            segment.setSegmentId(1);
        }

        @Override
        public boolean accepts(StatusPacket currentACKPing) {
            // Stamps the packet again even though the handler already did; the pulse checks
            // compare these stamps.
            currentACKPing.timeMillis = System.currentTimeMillis();

            if (!isValidPulse(currentACKPing, previousSample))
                return false;

            // Maps pulse fields onto the segment: accuracy to cost point, heading to end wait
            // time, altitude to end distance, and odometer to estimated seconds.
            segment.setCostPoint(currentACKPing.accuracy);
            segment.setEndWaitTime(currentACKPing.heading);
            segment.setEndDistance(currentACKPing.altitude);

            segment.setEndLatLng(currentACKPing.location);
            segment.setEstimatedSeconds(currentACKPing.odometer);

            // Only pulses that pass the check become the comparison point for the next one.
            previousSample = currentACKPing;

            // Price is refreshed every 50 distance units.
            int deltaDistance = currentACKPing.altitude - lastDistance;
            // Example: with lastDistance 1200, altitude 1249 gives 49 and no refresh; 1250
            // triggers a refresh, with end price = startPoint + waitFare(1250 - startDistance).
            if (lastDistance == 0 || deltaDistance >= 50) {
                lastDistance = currentACKPing.altitude;
                int waitFare = activity.fareCalculator.waitFare((float) (lastDistance - segment.startDistance));
                segment.endPoint = waitFare + segment.startPoint;
            }

            // Waiting fee is refreshed every 60 time units.
            long deltaTime = currentACKPing.heading - lastTime;
            // Example: with lastTime 300, heading 359 is skipped; 360 triggers a refresh, with
            // wait points = waitFee(360 - startWaitTime).
            if (lastTime == 0 || deltaTime >= 60) {
                lastTime = currentACKPing.heading;
                segment.endWaitPoints = activity.fareCalculator.waitFee(currentACKPing.heading - segment.startWaitTime);
            }

            host.updateTripSegment(segment);
            return true;
        }

        @Override
        public WayType getType() {
            return WayType.LONG_WAY;
        }

        @Override
        public Object execute(TripAction action, Object... args) {
            // Returns a price for the distance in args[0] without touching the segment: startPoint
            // + waitFare(distance - startDistance). args[0] must be an Integer.
            if (action == TripAction.CALC_BACK_PRICE_MANUAL) {
                int distance = (Integer) args[0];
                return activity.fareCalculator.waitFare((float) (distance - segment.startDistance)) + segment.startPoint;
            } else if (action == TripAction.UPDATE_PRICE_MANUAL) {
                segment.setEndDistance((Integer) args[0]);
                segment.setEndPoint((Integer) args[1]);
                return true;
            }
            return super.execute(action, args);
        }
    }

    protected class OffWayStrategy extends BaseStrategy {
        protected OffWayStrategy(ActivityHost activity, TripSegment segment) {
            super(activity, segment);
            // Sets the quota flag from shouldTrackTime on the segment's end distance, zeroes the
            // queue money and time, and sets id 3.
            segment.setInvalidQueue(shouldTrackTime(segment.endDistance));
            segment.setQueueTimePoint(0);
            segment.setQueueOutTime(0);
            segment.setSegmentId(3);
        }

        @Override
        public WayType getType() {
            return WayType.OFF_WAY;
        }

        @Nullable
        @Override
        public TripSegment getDefault() {
            // Unlike the base version, this does not copy the segment as a whole; cost point, wait
            // time and wait points are copied from this segment one field at a time.
            TripSegment backPrice = new TripSegment(WayType.BACK_WAY, 2);
            int totalKm = segment.getEndDistance();
            // Half the end distance, as in the base version: an end distance of 2000 gives 1000.0.
            float tenPercent = totalKm * 1.0f / 2;
            backPrice.setStartWaitTime((int) tenPercent);
            backPrice.setEndDistance(totalKm);
            backPrice.setStartPoint(calculator.fareForDistanceBase(tenPercent));
            backPrice.setEndPoint(calculator.discountedFare(backPrice.startPoint, segment.endDistance));
            backPrice.setCostPoint(segment.getCostPoint());
            backPrice.setQueueOutTime(segment.getEndWaitTime());
            backPrice.setEndWaitTime(segment.getEndWaitTime());
            backPrice.setStartWaitPoints(segment.getEndWaitPoints());
            backPrice.setEndWaitPoints(segment.getEndWaitPoints());
            backPrice.setStartLatLng(AppUtils.copyLatLng(AppConfig.getInstance().lastLatLng));
            backPrice.setEndLatLng(AppUtils.copyLatLng(backPrice.startLatLng));
            if (shouldTrackTime(totalKm)) {
                long elapsed = System.currentTimeMillis() - snapshot.startTime;
                int waitFare = calculator.quotaMoney(totalKm, elapsed, segment.getEndWaitPoints());
                float waitMillis = calculator.quotaTime(totalKm, elapsed);
                backPrice.setInvalidQueue(true);
                backPrice.setQueueTimePoint(waitFare);
                backPrice.setQueueOutTime((int) waitMillis);
            } else {
                int linearWaitFare = calculator.waitFee(segment.getEndWaitTime());
                backPrice.setInvalidQueue(false);
                backPrice.setQueueOutTime(0);
                backPrice.setQueueTimePoint(0);
                backPrice.setEndWaitPoints(linearWaitFare);
            }

            segment.setQueueOutTime(0);
            segment.setQueueTimePoint(0);
            records.addSegment(backPrice);
            current = createBackWayStrategy(host, backPrice);
            return backPrice;
        }

        @Override
        public int getOffset() {
            // Falls back to the end wait points when the quota flag is off or the end distance is
            // below baseDistance; otherwise the base quota computation runs.
            if (!segment.isInvalidQueue() || segment.endDistance < calculator.baseDistance) {
                return getWidth();
            }
            return super.getOffset();
        }

        @Override
        public boolean accepts(StatusPacket sample) {
            // Off-way pricing ignores pulses, but the handler still returns true; the segment
            // changes only through getItem.
            return false;
        }

        @Nullable
        @Override
        public TripSegment getItem(int index) {
            // Updates this segment in place instead of creating a new one, so repeated calls
            // reprice the same off-way segment with no strategy switch.
            createLongWayRecord(index);
            segment.setEndDistance(index);
            float realDistance = index;
            if (isDistanceThresholdReached(realDistance)) {
                segment.setEndPoint(calculator.calculateFare(realDistance));
            } else {
                segment.setEndPoint(calculator.fareForDistanceClamped(realDistance));
            }

            segment.setEndLatLng(AppUtils.copyLatLng(AppConfig.getInstance().lastLatLng));
            if (shouldTrackTime(index)) {
                long elapsed = System.currentTimeMillis() - snapshot.startTime;
                int waitFare = calculator.quotaMoney(index, elapsed, segment.getEndWaitPoints());
                float waitMillis = calculator.quotaTime(index, elapsed);
                segment.setInvalidQueue(true);
                segment.setQueueTimePoint(waitFare);
                segment.setQueueOutTime((int) waitMillis);
            } else {
                int linearWaitFare = calculator.waitFee(segment.getEndWaitTime());
                segment.setInvalidQueue(false);
                segment.setQueueOutTime(0);
                segment.setQueueTimePoint(0);
                segment.setEndWaitPoints(linearWaitFare);
            }
            return segment;
        }
    }

    protected class BackWayStrategy extends BaseStrategy {
        /**
         * Heading at the last wait-fee refresh; 0 forces a refresh on the first pulse.
         */
        protected long lastRefreshTime;

        public BackWayStrategy(ActivityHost activity, TripSegment segment) {
            super(activity, segment);
            // The quota flag mirrors options.quota; id 2 marks the back way.
            segment.setInvalidQueue(options.quota);
            segment.setSegmentId(2);
        }

        @Override
        public boolean accepts(StatusPacket currentACKPing) {
            // No pulse check runs here, so every pulse is taken. Pulses never change the end
            // price, which stays as it was built.
            segment.setEndWaitTime(currentACKPing.heading);
            segment.setEndDistance(currentACKPing.altitude);

            segment.setCostPoint(currentACKPing.accuracy);
            segment.setEndLatLng(currentACKPing.location);

            // The wait fee refreshes once heading has moved 60 or more since the last refresh, for
            // example from 300 to 360.
            if (lastRefreshTime == 0 || currentACKPing.heading - lastRefreshTime >= 60) {
                lastRefreshTime = currentACKPing.heading;
                segment.setEndWaitPoints(activity.fareCalculator.waitFee(currentACKPing.heading - segment.startWaitTime));
            }

            host.updateTripSegment(segment);
            return true;
        }

        @Override
        public WayType getType() {
            return WayType.BACK_WAY;
        }

        @Nullable
        @Override
        public TripSegment getItem(int index) {
            createLongWayRecord(index);
            // Built from scratch rather than copied from the back-way segment.
            TripSegment offBackWay = new TripSegment(WayType.OFF_WAY, 3);
            offBackWay.setEndDistance(index);
            float realDistance = index;

            if (isDistanceThresholdReached(realDistance)) {
                offBackWay.setEndPoint(calculator.calculateFare(realDistance));
            } else {
                offBackWay.setEndPoint(calculator.fareForDistanceClamped(realDistance));
            }

            offBackWay.setStartLatLng(AppUtils.copyLatLng(AppConfig.getInstance().lastLatLng));
            offBackWay.setEndLatLng(AppUtils.copyLatLng(offBackWay.startLatLng));

            // Start and wait values come from the long-way entry if present, else from the clock
            // entry; createLongWayRecord above may have just added the long-way one.
            TripSegment record = getFirstRecord();
            offBackWay.setStartWaitTime(record.getEndDistance());
            offBackWay.setStartPoint(record.getEndPoint());
            offBackWay.setQueueOutTime(record.getEndWaitTime());
            offBackWay.setEndWaitTime(record.getEndWaitTime());
            offBackWay.setStartWaitPoints(record.getEndWaitPoints());
            offBackWay.setEndWaitPoints(record.getEndWaitPoints());
            offBackWay.setCostPoint(record.getCostPoint());

            // The quota money uses the back-way segment's wait points, while the linear fee uses
            // the first record's end wait time.
            if (shouldTrackTime(index)) {
                long elapsed = System.currentTimeMillis() - snapshot.startTime;
                int waitFare = calculator.quotaMoney(index, elapsed, segment.getEndWaitPoints());
                float waitMillis = calculator.quotaTime(index, elapsed);
                offBackWay.setInvalidQueue(true);
                offBackWay.setQueueTimePoint(waitFare);
                offBackWay.setQueueOutTime((int) waitMillis);
            } else {
                int linearWaitFare = calculator.waitFee(record.getEndWaitTime());
                offBackWay.setInvalidQueue(false);
                offBackWay.setQueueOutTime(0);
                offBackWay.setQueueTimePoint(0);
                offBackWay.setEndWaitPoints(linearWaitFare);
            }

            // Zeroes this segment's queue fields, adds the off-way segment and switches to
            // OffWayStrategy, which sets id 3.
            segment.setQueueOutTime(0);
            segment.setQueueTimePoint(0);
            records.addSegment(offBackWay);
            current = createOffWayStrategy(host, offBackWay);
            return offBackWay;
        }
    }

    protected class ClockStrategy extends BaseStrategy {
        private StatusPacket previousPulse;
        /**
         * Set when the calculator has wait steps and the long option is on; only then can pulses
         * switch the trip to long-way pricing.
         */
        private boolean useClockTracking;
        /**
         * Set after a gap of over 60 s, so that the next pulse skips the money check once.
         */
        private boolean timeoutFlag = false;

        protected ClockStrategy(ActivityHost host, TripSegment segment) {
            super(host, segment);
            useClockTracking = activity.fareCalculator.hasWaitSteps() && options.isLong;
            initClockRecord();
        }

        private void initClockRecord() {
            // Entries 1, 2 and 3 are cleared before this segment takes id 0.
            records.removeSegment(1);
            snapshot.removeSegment(2);
            snapshot.removeSegment(3);

            // Clock segments carry no queue quota: the flag is off, and the money and time are
            // zero.
            segment.setPointsFrom(WayType.CLOCK);
            segment.setInvalidQueue(false);
            segment.setQueueOutTime(0);
            segment.setQueueTimePoint(0);
            segment.setSegmentId(0);

            // An empty start location takes the last known one, and an empty end location copies
            // the start.
            if (AppUtils.isEmptyLatLng(segment.startLatLng))
                segment.setStartLatLng(AppUtils.copyLatLng(AppConfig.getInstance().lastLatLng));
            if (AppUtils.isEmptyLatLng(segment.endLatLng))
                segment.setEndLatLng(AppUtils.copyLatLng(segment.startLatLng));
        }

        @Override
        public boolean accepts(StatusPacket currentPulse) {
            // This method does not stamp the packet, so it relies on the timestamp set by the
            // handler's accepts.
            if (!isValidPulse(currentPulse, previousPulse))
                return false;

            // The meter's price (accuracy) serves as both end price and cost; clock pricing has no
            // separate wait points, so they are set to 0.
            segment.setEndPoint(currentPulse.accuracy);
            segment.setCostPoint(currentPulse.accuracy);
            segment.setEndDistance(currentPulse.altitude);
            segment.setEndWaitTime(currentPulse.heading);
            segment.setEndWaitPoints(0);
            segment.setEndLatLng(currentPulse.location);
            segment.setEstimatedSeconds(currentPulse.odometer);
            host.updateTripSegment(segment);

            previousPulse = currentPulse;

            // Past the base distance the trip switches from clock pricing to long-way pricing.
            if (useClockTracking && currentPulse.altitude > calculator.baseDistance) {
                // The switch needs a distance strictly above baseDistance: with baseDistance 1000,
                // altitude 1000 stays on the clock and 1001 switches. The long-way segment starts
                // and ends at this pulse, so its spans start at zero and LongWayStrategy's first
                // pulse prices from here. Its constructor sets id 1 and removes entries 2 and 3,
                // while the clock segment stays as entry 0.
                TripSegment longWayRecord = new TripSegment(WayType.LONG_WAY, 1);
                longWayRecord.setEndDistance(longWayRecord.startDistance = currentPulse.altitude);
                longWayRecord.setEndWaitTime(longWayRecord.startWaitTime = currentPulse.heading);
                longWayRecord.setEndPoint(currentPulse.accuracy);
                longWayRecord.setCostPoint(currentPulse.accuracy);
                longWayRecord.startPoint = currentPulse.accuracy;
                longWayRecord.setStartLatLng(AppUtils.copyLatLng(currentPulse.location));
                longWayRecord.setEndLatLng(AppUtils.copyLatLng(currentPulse.location));

                session.getSegmentRecord().addSegment(longWayRecord);
                current = createLongWayStrategy(host, longWayRecord);
                isEnabled();
            }

            return true;
        }

        @Override
        public WayType getType() {
            return WayType.CLOCK;
        }

        @Override
        public int getOffset() {
            // The clock never adds quota money; this returns the end wait points, which accepts
            // sets to 0.
            return getWidth();
        }

        @Override
        protected boolean isValidPulse(StatusPacket currentPulse, StatusPacket previousPulse) {
            // Base checks run first; a first pulse is then accepted without the money check.
            if (!super.isValidPulse(currentPulse, previousPulse)) {
                return false;
            } else if (previousPulse == null) {
                return true;
            }

            // Whole seconds, truncated: 1500 ms gives 1.
            int deltaTime = (int) ((currentPulse.timeMillis - previousPulse.timeMillis) / 1000l);

            // Truncated gaps of 61 s or more set timeoutFlag and are accepted. A 60.5 s gap passes
            // the base check but truncates to 60, so it still faces the money check.
            if (deltaTime > 60) {
                timeoutFlag = true;
                return true;
            }

            int deltaMoney = currentPulse.accuracy - previousPulse.accuracy;
            // The price may not fall, nor rise by more than 600 per second of gap: with a 5 s gap,
            // a rise of 3000 passes and 3001 fails. Right after a timeout, this check is skipped
            // once.
            if ((deltaMoney < 0 || deltaMoney > deltaTime * 600) && !timeoutFlag) {
                LogUtils.logDebug(MiscUtil.newBuilderMixed("Invalid xung đồng hồ, sai tiền: deltaMoney = ",
                        deltaMoney,
                        "; pre price = ")
                        .append(previousPulse.accuracy)
                        .append("; deltaTime = ")
                        .append(deltaTime)
                        .toString());
                return false;
            }
            // Cleared on every pulse that reaches this point, so the exemption lasts one pulse.
            timeoutFlag = false;
            return true;
        }

        /**
         * Manual back price on the clock uses calculateRoundedFare for args[0], not the long-way
         * formula.
         */
        @Override
        public Object execute(TripAction action, Object... args) {
            if (action == TripAction.CALC_BACK_PRICE_MANUAL) {
                int distance = (Integer) args[0];
                return activity.fareCalculator.calculateRoundedFare(distance);
            } else if (action == TripAction.UPDATE_PRICE_MANUAL) {
                segment.setEndDistance((Integer) args[0]);
                segment.setEndPoint((Integer) args[1]);
                return true;
            }
            return super.execute(action, args);
        }
    }
}
