/*
 * Prices a taxi trip by routing most handler calls to one of four inner meters, each tied to a
 * segment id in the trip record: 0 clock, 1 long way, 2 back way, 3 off way. Status packets enter
 * through accepts, which stamps them and hands them to the active meter. That meter checks the
 * packet against the last accepted one, writes distance, wait time and money into its segment and
 * passes the segment to host.updateTripSegment. Meters replace themselves by writing the outer
 * meter field: a clock meter hands over to a long-way meter past the base distance, and execute
 * and getItem add back-way or off-way segments and switch to them. getCurrent and getNext remove
 * segments, clear the meter and let initCalcMoneySegment pick again, so the segment ids are the
 * shared state linking the record and the active meter.
 */
package unnamed;

import android.location.Location;

import androidx.annotation.Nullable;

public class TaxiMeter implements TripStateHandler {
   /**
    * Cleared by getCurrent and getNext and refilled by initCalcMoneySegment; the inner meters also
    * overwrite it when they switch to another type.
    */
   private BaseMeter meter;
   private ActivityHost context;
   /**
    * The trip record whose segment ids decide which meter runs.
    */
   private DriverState.TripRecord segments;
   /**
    * Shared by all meters for base distance, fares, wait fees and quota amounts.
    */
   private FareCalculator pricing;

   public TaxiMeter(ActivityHost context) {
      this.context = context;
      this.segments = context.getTrip().getSegmentRecord();
      this.pricing = context.getMainActivity().fareCalculator;
      // Needs segments and pricing set first, since picking a meter reads the record and the
      // meters read the calculator.
      this.initCalcMoneySegment();
   }

   private ClockMeter newClockMeter(ActivityHost host, DriverState.TripSegment segment) {
      return new ClockMeter(host, segment);
   }

   @Override
   public void reset() {
      this.meter.reset();
   }

   @Override
   public int getStatus() {
      return this.meter.getStatus();
   }

   @Override
   public WayType getType() {
      // Fixed for this handler, unlike getCategory, which reports the active meter's type.
      return WayType.TAXI_TWO_WAY;
   }

   @Override
   public int getCount() {
      return this.meter.getCount();
   }

   @Override
   public boolean isActive() {
      return this.meter.isActive();
   }

   @Override
   public int getPriority() {
      return this.meter.getPriority();
   }

   @Override
   public DriverState.TripSegment getCurrent() {
      // Drops the back-way segment (id 2), then forces a fresh pick so the meter follows whatever
      // segment is now last.
      DriverState.TripSegment removed = this.segments.removeSegment(2);
      this.meter = null;
      this.initCalcMoneySegment();
      return removed;
   }

   @Override
   public int getIndex() {
      return this.meter.getIndex();
   }

   @Override
   public DriverState.TripSegment getNext() {
      // Drops the off-way segment (id 3) and any id 4 segment before re-picking; only the id 3
      // segment is returned.
      DriverState.TripSegment removed = this.segments.removeSegment(3);
      this.segments.removeSegment(4);
      this.meter = null;
      this.initCalcMoneySegment();
      return removed;
   }

   @Override
   public WayType getCategory() {
      return this.meter.getType();
   }

   @Override
   public DriverState.TripSegment getPrevious() {
      return this.meter.getPrevious();
   }

   @Override
   public int getWidth() {
      return this.meter.getWidth();
   }

   @Override
   public int getLimit() {
      return this.meter.getLimit();
   }

   @Override
   public boolean isEnabled() {
      return this.meter.isEnabled();
   }

   @Override
   public DriverState.TripSegment getDefault() {
      return this.meter.getDefault();
   }

   @Override
   public Object start() {
      // The base start passes the meter's segment to the host; the caller gets this handler's
      // fixed type, not the meter's.
      this.meter.start();
      return this.getType();
   }

   @Override
   public int getOffset() {
      return this.meter.getOffset();
   }

   private OffWayMeter newOffWayMeter(ActivityHost host, DriverState.TripSegment segment) {
      return new OffWayMeter(host, segment);
   }

   private LongWayMeter newLongWayMeter(ActivityHost host, DriverState.TripSegment segment) {
      return new LongWayMeter(host, segment);
   }

   /**
    * This only picks a meter while none is set (getCurrent and getNext clear it first); once one
    * exists, every later call returns at once.
    * With no current segment, the record's default segment is used. Segment id 0 gives a
    * ClockMeter, 1 a LongWayMeter and 2 a BackWayMeter; any other id leaves the meter unset.
    */
   private void initCalcMoneySegment() {
      if (this.meter != null) {
         return;
      }
      DriverState.TripSegment segment = this.segments.getLastSegment();
      if (segment == null) {
         segment = this.segments.getFirstSegment();
      } else if (segment.getSegmentId() == 3) {
         // an off-way segment is dropped before the meter is chosen again
         this.segments.removeSegment(3);
         // The recursive call may already set the meter; control then falls through with the
         // dropped id 3 segment, which matches none of the branches below, so the meter set by the
         // recursion stays.
         this.initCalcMoneySegment();
      }
      LogUtils.logDebug(MiscUtil.newBuilder("initCalcMoneySegment --------------------- segmentID: ").append(segment.getSegmentId()).toString());
      int segmentId = segment.getSegmentId();
      if (segmentId != 0) {
         if (segmentId != 1) {
            if (segmentId == 2 && !(this.meter instanceof BackWayMeter)) {
               this.meter = this.newBackWayMeter(this.context, segment);
            }
         } else if (!(this.meter instanceof LongWayMeter)) {
            this.meter = this.newLongWayMeter(this.context, segment);
         }
      } else if (!(this.meter instanceof ClockMeter)) {
         this.meter = this.newClockMeter(this.context, segment);
      }
   }

   @Override
   public boolean accepts(StatusPacket status) {
      // Builds a meter if none is set, since getCurrent or getNext may have cleared it.
      this.initCalcMoneySegment();
      // Overwrites the packet's time with the receive time; checkAckValid measures gaps between
      // packets with this value, so it must be set before the meter sees the packet.
      status.timeMillis = System.currentTimeMillis();
      this.meter.setTimestamp(status.timeMillis);
      this.meter.setPassedDistance(status.odometer);
      // The meter may replace the outer meter field during this call, e.g. a clock meter handing
      // over to a long-way meter; the call still runs on the meter fetched here.
      return this.meter.accepts(status);
   }

   @Override
   public boolean matches(Object value) {
      return this.meter.matches(value);
   }

   @Override
   public Object execute(TripStateHandler.TripAction action, Object... args) {
      return this.meter.execute(action, args);
   }

   @Override
   public DriverState.TripSegment getItem(int distance) {
      return this.meter.getItem(distance);
   }

   private BackWayMeter newBackWayMeter(ActivityHost host, DriverState.TripSegment segment) {
      return new BackWayMeter(host, segment);
   }

   @Override
   public boolean isNearLocation(Location location) {
      return false;
   }

   /**
    * Shared behaviour of the meters: each wraps one segment and writes packet and pricing results
    * into it, while host, options and snapshot come from the superclass.
    */
   private abstract class BaseMeter extends AbstractBlackboxFinishAction {
      /**
       * checkAckValid applies these limits as literals: speed in distance units per second, money
       * gain per second, and the gap bounds in seconds.
       */
      protected static final int MAX_VELOCITY = 40;
      protected static final int MAX_MONEY_PER_SECOND = 400;
      protected static final int MAX_DELTA_SECONDS = 60;
      protected static final int MIN_DELTA_SECONDS = 1;
      protected final DriverState.TripSegment segment;

      protected boolean isOverBase(float distance) {
         // True only for long-trip options with wait steps configured and a distance at or past
         // the base distance; e.g. base 2000 gives false at 1999 and true at 2000.
         return this.options.isLong && TaxiMeter.this.pricing.hasWaitSteps() && distance >= (float)TaxiMeter.this.pricing.baseDistance;
      }

      protected boolean isLongStop(int distance) {
         // A long stop also needs the quota option.
         return this.options.quota && this.isOverBase((float)distance);
      }

      /**
       * Stored as the segment score, the field getElapsed reads back and getOffset overwrites.
       */
      public void setStopCount(int count) {
         this.segment.setSegmentScore(count);
      }

      /**
       * Stored as end wait points, which getWidth and the non-quota getOffset return.
       */
      public void setSpeed(int value) {
         this.segment.setEndWaitPoints(value);
      }

      @Override
      public int getWidth() {
         return this.segment.getEndWaitPoints();
      }

      @Override
      public Object start() {
         this.host.updateTripSegment(this.segment);
         return null;
      }

      /**
       * Stored as the segment's estimated seconds; accepts feeds it the packet odometer and
       * getLastPrice reads it back.
       */
      public void setPassedDistance(int value) {
         this.segment.setEstimatedSeconds(value);
      }

      @Override
      public void reset() {
         this.isEnabled();
      }

      public int getBaseFare() {
         return this.segment.getEndDistance();
      }

      @Override
      public int getOffset() {
         // With quota on and the segment past base distance, the money owed is derived from the
         // distance, the time since the trip snapshot started and the segment's wait points, and
         // it is stored with the quota time; otherwise those fields are zeroed and plain wait
         // points returned. Each call rewrites the segment, so it is not a pure read.
         if (this.options.quota && this.isOverBase((float)this.segment.endDistance)) {
            int distance = this.segment.endDistance;
            long elapsed = System.currentTimeMillis() - this.snapshot.startTime;
            int money = TaxiMeter.this.pricing.quotaMoney(distance, elapsed, this.segment.getEndWaitPoints());
            this.segment.setInvalidQueue(true);
            this.segment.setSegmentScore((int)TaxiMeter.this.pricing.quotaTime(distance, elapsed));
            this.segment.setQueueTimePoint(money);
            return money;
         } else {
            this.segment.setInvalidQueue(false);
            this.segment.setQueueTimePoint(0);
            this.segment.setSegmentScore(0);
            return this.segment.getEndWaitPoints();
         }
      }

      public int getWaitCount() {
         return this.segment.getEndWaitTime();
      }

      public long getStartTime() {
         return this.segment.getTime();
      }

      /**
       * Stored as the segment's end point, the field the fare recalculations write.
       */
      public void setDistance(int value) {
         this.segment.setEndPoint(value);
      }

      protected DriverState.TripSegment currentSegment() {
         // Prefers the long-way segment (id 1) and falls back to the clock segment (id 0); null if
         // neither exists.
         DriverState.TripSegment segment = this.snapshot.findSegmentById(1);
         if (segment == null) {
            segment = this.snapshot.findSegmentById(0);
         }
         return segment;
      }

      public void setDistanceF(float value) {
         this.segment.addDistance(value);
      }

      public int getElapsed() {
         return this.segment.getSegmentScore();
      }

      /**
       * Fare for a distance within this meter's segment; each subclass uses its own calculator
       * call.
       */
      protected abstract float calcFare(int distance);

      @Override
      public boolean accepts(StatusPacket status) {
         return false;
      }

      public void setTotal(int value) {
         this.segment.addWaitTime(value);
      }

      protected boolean checkAckValid(StatusPacket current, StatusPacket previous) {
         // A first packet has nothing to compare with and is accepted.
         if (previous == null) {
            LogUtils.logDebug("Invalid xung đồng hồ, currentACKPing = null");
            return true;
         } else {
            float deltaTime = (float)(current.timeMillis - previous.timeMillis) / 1000.0F;
            // Packets more than 60 s apart are accepted without the distance checks, so a long gap
            // cannot be judged as too fast.
            if (deltaTime > 60.0F) {
               LogUtils.logDebug("Chấp nhận xung đồng hồ, thời gian giữa 2 bản tin quá lâu, deltaTime: " + deltaTime + "; maxTime: 60");
               LogUtils.logJson(current);
               return true;
            } else if (deltaTime <= 1.0F) {
               LogUtils.logDebug(MiscUtil.newBuilder("Invalid xung đồng hồ, thời gian nhỏ hơn 1s: ").append(current.timeMillis - previous.timeMillis).append(" milli giây").toString());
               return false;
            } else if (current.accuracy >= 0 && current.altitude >= 0) {
               float deltaDistance = (float)(current.altitude - previous.altitude);
               if (deltaDistance < 0.0F) {
                  MiscUtil.logBuilderInt((new StringBuilder()).append("Invalid xung đồng hồ, delta distance = : ").append(deltaDistance).append(", pre distance: "), previous.altitude);
                  return false;
               } else {
                  // Example: distance 1000 to 1100 over 2 s is 50 per second and rejected; 1000 to
                  // 1060 over 2 s is 30 and accepted.
                  float velocity = deltaDistance / deltaTime;
                  if (velocity >= 40.0F) {
                     LogUtils.logDebug("Invalid xung đồng hồ, vận tốc quá lớn, velocity: " + velocity + "; deltaTime: " + deltaTime);
                     return false;
                  } else {
                     return true;
                  }
               }
            } else {
               MiscUtil.logBuilderInt(MiscUtil.newBuilder("Invalid xung đồng hồ, clockPrice = ").append(current.accuracy).append("; clockDistance = "), current.altitude);
               return false;
            }
         }
      }

      public void onAck(StatusPacket status) {
      }

      private BaseMeter(ActivityHost ctx, DriverState.TripSegment initial) {
         super(ctx, initial);
         this.segment = initial;
         LogUtils.logDebug(MiscUtil.newBuilder("Khởi tạo loại tính tiền cho segment id: ").append(initial.getSegmentId()).toString());
      }

      /** The segment this meter prices, shown by the trip screen. */
      @Override
      public DriverState.TripSegment getPrevious() {
         return this.segment;
      }

      public int getLastPrice() {
         // Reads the estimated seconds field, which setPassedDistance writes.
         return this.segment.getEstimatedSeconds();
      }

      public void setPrice(int value) {
         this.segment.setEndDistance(value);
      }

      public void setWaitTime(int value) {
         this.segment.setEndWaitTime(value);
      }

      public void setTimestamp(long time) {
         this.segment.setTime(time);
      }

      @Override
      @Nullable
      public DriverState.TripSegment getItem(int distance) {
         // Closes the current pricing by adding an off-way segment (id 3) that copies this segment
         // and starts and ends at the last known location, then switches the outer meter to an
         // OffWayMeter on it.
         DriverState.TripSegment segment = new DriverState.TripSegment(WayType.OFF_WAY, 3);
         segment.copyFrom(this.segment);
         segment.setStartLatLng(AppUtils.copyLatLng(AppConfig.getInstance().lastLatLng));
         segment.setEndLatLng(AppUtils.copyLatLng(segment.startLatLng));
         int segDist = this.segment.endDistance;
         // A distance below what the segment already covers is raised to it and the copied end
         // distance is kept. Example: end distance 5000 with an argument of 4000 prices 5000.
         if (distance < segDist) {
            distance = segDist;
         } else {
            segment.setEndDistance(distance);
         }

         // The back-way case prices from the segment's start point plus the fare since its start
         // distance, skipping the long-trip rule; other meters past base distance use the rounded
         // fare over the whole distance instead.
         if (TaxiMeter.this.meter.getType() == WayType.BACK_WAY) {
            segDist = (int)(this.segment.startPoint + this.calcFare(distance - this.segment.startDistance));
            segment.setEndPoint(segDist);
         } else if (this.isOverBase((float)distance)) {
            segment.setEndPoint(TaxiMeter.this.pricing.calculateRoundedFareBy((float)distance, true));
         } else {
            segDist = (int)(this.segment.startPoint + this.calcFare(distance - this.segment.startDistance));
            segment.setEndPoint(segDist);
         }

         // A long stop gets quota money and quota time; otherwise the new segment gets a wait fee
         // from this segment's end wait time.
         if (this.isLongStop(distance)) {
            long elapsed = System.currentTimeMillis() - this.snapshot.startTime;
            segment.setInvalidQueue(true);
            segment.setQueueTimePoint(TaxiMeter.this.pricing.quotaMoney(distance, elapsed, this.segment.getEndWaitPoints()));
            segment.setSegmentScore((int)TaxiMeter.this.pricing.quotaTime(distance, elapsed));
         } else {
            segment.setInvalidQueue(false);
            segment.setSegmentScore(0);
            segment.setQueueTimePoint(0);
            segment.setEndWaitPoints(TaxiMeter.this.pricing.waitFee(this.segment.getEndWaitTime()));
         }

         // The quota values now live on the new segment, so they are cleared on the closed one.
         this.segment.setSegmentScore(0);
         this.segment.setQueueTimePoint(0);
         this.snapshot.addSegment(segment);
         TaxiMeter.this.meter = TaxiMeter.this.newOffWayMeter(this.host, segment);
         return segment;
      }

      /**
       * CALC_BACK_PRICE runs only once per record and returns null if an id 2 segment already
       * exists. Both actions take an Integer distance in args[0]. Any other action returns false.
       */
      @Override
      public Object execute(TripStateHandler.TripAction action, Object... args) {
         if (action == TripStateHandler.TripAction.CALC_BACK_PRICE) {
            // A back-way segment already present means the price was already split; null tells the
            // caller nothing changed.
            if (this.snapshot.findSegmentById(2) != null) {
               return null;
            }

            DriverState.TripSegment previous = TaxiMeter.this.meter.getPrevious();
            // With no distance given (an operator's confirm on a black box trip), the previous
            // segment is cut where it ends.
            int distance = args.length > 0 ? (Integer)args[0] : previous.endDistance;
            // The previous segment keeps its old end distance as remaining distance, is cut at the
            // given distance and is repriced with this meter's calcFare over that whole distance.
            // Example: end 8000 and argument 5000 give remaining 8000, end 5000, end point
            // calcFare(5000).
            previous.remainingDistance = previous.endDistance;
            previous.endDistance = distance;
            previous.endPoint = (int)this.calcFare(distance);
            DriverState.TripSegment backWay = new DriverState.TripSegment(WayType.BACK_WAY, 2);
            // The back-way segment copies the cut segment, and the BackWayMeter prices further
            // packets from it.
            backWay.copyFrom(previous);
            this.snapshot.addSegment(backWay);
            TaxiMeter.this.meter = TaxiMeter.this.newBackWayMeter(this.host, backWay);
            this.host.updateTripSegment(backWay);
            this.isEnabled();
            return true;
         } else if (action == TripStateHandler.TripAction.CONFIRM_PAYMENT) {
            // Adds an off-way segment at the given distance and switches the meter; the returned
            // segment is dropped.
            this.getItem((Integer)args[0]);
            return true;
         } else {
            return false;
         }
      }
   }

   private class BackWayMeter extends BaseMeter {
      /**
       * Distance and wait time of the last packet that caused a fare or wait-fee update; 0 means
       * none yet.
       */
      protected int lastAckDistance;
      protected long lastAckTime;
      /**
       * Last accepted packet, the baseline for checkAckValid.
       */
      private StatusPacket lastAck;

      @Override
      public WayType getType() {
         return WayType.BACK_WAY;
      }

      @Override
      public boolean accepts(StatusPacket status) {
         if (!this.checkAckValid(status, this.lastAck)) {
            return false;
         }
         this.segment.setEndDistance(status.altitude);
         this.segment.setEndWaitTime(status.heading);
         this.segment.setCostPoint(status.accuracy);
         this.segment.setEndLatLng(status.location);
         this.segment.setEstimatedSeconds(status.odometer);
         this.lastAck = status;
         int previousDistance = this.lastAckDistance;
         // The fare is redone only on the first packet or after the distance moves by more than 50
         // either way. Example: last 1000, now 1040 keeps the old fare; 1051 recomputes. A stored
         // 0 counts as none, so packets at distance 0 recompute every time.
         if (previousDistance == 0 || Math.abs(status.altitude - previousDistance) > 50.0F) {
            float startPoint = this.segment.startPoint;
            // Back-way fare: start point plus the discounted amount for the distance since the
            // segment's start distance.
            this.segment.setEndPoint((int)(startPoint + this.calcFare(this.segment.endDistance - this.segment.startDistance)));
            this.lastAckDistance = status.altitude;
         }

         long previousTime = this.lastAckTime;
         // The wait fee is redone on the first packet or once wait time differs by 60 or more from
         // the last update, and is charged on wait time since the segment's start wait time.
         if (previousTime == 0L || Math.abs(status.heading - previousTime) >= 60L) {
            int heading = status.heading;
            this.lastAckTime = (long)heading;
            this.segment.endWaitPoints = TaxiMeter.this.pricing.waitFee(heading - this.segment.startWaitTime);
         }

         this.host.updateTripSegment(this.segment);
         return true;
      }

      @Override
      protected float calcFare(int distance) {
         return TaxiMeter.this.pricing.applyDiscount(distance);
      }

      private BackWayMeter(ActivityHost host, DriverState.TripSegment segment) {
         super(host, segment);
         // The segment keeps id 2, the id that initCalcMoneySegment maps back to a BackWayMeter.
         segment.setInvalidQueue(this.options.quota);
         segment.setSegmentId(2);
      }
   }

   private class ClockMeter extends BaseMeter {
      /**
       * Set after a gap over 60 s so the next packet's money skips the money-per-second check.
       */
      private boolean timeExceeded = false;
      /**
       * Fixed at construction: a handover to long way needs both wait steps and the long-trip
       * option.
       */
      private boolean longWayEnabled;
      /**
       * Last packet accepted by checkAckValid, the baseline for the next one.
       */
      private StatusPacket lastPacket;

      @Override
      public boolean accepts(StatusPacket status) {
         if (!this.checkAckValid(status, this.lastPacket)) {
            return false;
         } else {
            // The clock meter takes money straight from the packet (accuracy) instead of computing
            // a fare, and its wait points from batteryLevel.
            this.segment.setEndPoint(status.accuracy);
            this.segment.setCostPoint(status.accuracy);
            this.segment.setEndDistance(status.altitude);
            this.segment.setEndWaitTime(status.heading);
            this.segment.setEndWaitPoints(status.batteryLevel);
            this.segment.setEndLatLng(status.location);
            this.segment.setEstimatedSeconds(status.odometer);
            this.host.updateTripSegment(this.segment);
            // Past base distance (strictly greater, unlike isOverBase) the trip hands over to a
            // long-way segment (id 1) with zeroed start wait time and start point; the packet
            // still counts as accepted. Example: base 2000 keeps the clock at 2000 and switches at
            // 2001.
            if (this.longWayEnabled && status.altitude > TaxiMeter.this.pricing.baseDistance) {
               DriverState.TripSegment longWay = new DriverState.TripSegment(WayType.LONG_WAY, 1);
               longWay.copyFrom(this.segment);
               longWay.setStartWaitTime(0);
               longWay.setStartPoint(0);
               this.snapshot.addSegment(longWay);
               TaxiMeter.this.meter = TaxiMeter.this.newLongWayMeter(this.host, longWay);
               this.isEnabled();
            }

            return true;
         }
      }

      @Override
      protected float calcFare(int distance) {
         return TaxiMeter.this.pricing.distanceFare((float)distance);
      }

      @Override
      protected boolean checkAckValid(StatusPacket current, StatusPacket previous) {
         if (!super.checkAckValid(current, previous)) {
            return false;
         } else if (previous == null) {
            this.lastPacket = current;
            return true;
         } else {
            // Whole seconds, truncated: a 60.9 s gap counts as 60 and goes on to the money check,
            // since the base check only passes gaps over 60.0 s early.
            int deltaSeconds = (int)((current.timeMillis - previous.timeMillis) / 1000L);
            if (deltaSeconds > 60) {
               this.timeExceeded = true;
               this.lastPacket = current;
               return true;
            } else {
               int deltaMoney = current.accuracy - previous.accuracy;
               // Money may only rise, by at most 400 per whole second. Example: a 3 s gap allows
               // up to 1200; a drop is rejected unless the previous packet came after a long gap.
               // Rejected packets leave lastPacket unchanged, so the next one is compared with the
               // last accepted.
               if (deltaMoney >= 0 && deltaMoney <= deltaSeconds * 400 || this.timeExceeded) {
                  this.timeExceeded = false;
                  this.lastPacket = current;
                  return true;
               }

               LogUtils.logDebug(MiscUtil.newBuilderMixed("Invalid xung đồng hồ, sai tiền: deltaMoney = ", deltaMoney, "; pre price = ").append(previous.accuracy).append("; deltaTime = ").append(deltaSeconds).toString());
               return false;
            }
         }
      }

      @Override
      public WayType getType() {
         return WayType.CLOCK;
      }

      @Override
      public int getOffset() {
         // No quota pricing for the clock: plain end wait points.
         return this.getWidth();
      }

      /**
       * The constructor drops segment ids 1, 2 and 3 from the record, gives this segment id 0
       * and clears its flags. Empty start coordinates are filled from the last known location, and
       * an empty end is set to the start.
       */
      private ClockMeter(ActivityHost host, DriverState.TripSegment segment) {
         super(host, segment);
         this.longWayEnabled = TaxiMeter.this.pricing.hasWaitSteps() && this.options.isLong;
         MiscUtil.logBuilderInt(MiscUtil.newBuilder("ShortWay - isEnableLongWay = ").append(this.longWayEnabled).append(";main.quotation.longStartMark = "), TaxiMeter.this.pricing.baseDistance);
         this.snapshot.removeSegment(1);
         this.snapshot.removeSegment(2);
         this.snapshot.removeSegment(3);
         this.segment.setPointsFrom(WayType.CLOCK);
         this.segment.setInvalidQueue(false);
         this.segment.setSegmentScore(0);
         this.segment.setQueueTimePoint(0);
         this.segment.setSegmentId(0);
         if (AppUtils.isEmptyLatLng(this.segment.startLatLng)) {
            this.segment.setStartLatLng(AppUtils.copyLatLng(AppConfig.getInstance().lastLatLng));
         }

         if (AppUtils.isEmptyLatLng(this.segment.endLatLng)) {
            this.segment.setEndLatLng(AppUtils.copyLatLng(this.segment.startLatLng));
         }

      }
   }

   private class LongWayMeter extends BaseMeter {
      protected int lastAckDistance;
      protected long lastAckTime;
      private StatusPacket lastAck;

      @Override
      public WayType getType() {
         return WayType.LONG_WAY;
      }

      @Override
      public boolean accepts(StatusPacket status) {
         if (!this.checkAckValid(status, this.lastAck)) {
            return false;
         }
         this.segment.setEndDistance(status.altitude);
         this.segment.setEndWaitTime(status.heading);
         this.segment.setCostPoint(status.accuracy);
         this.segment.setEndLatLng(status.location);
         this.segment.setEstimatedSeconds(status.odometer);
         this.lastAck = status;
         int previousDistance = this.lastAckDistance;
         // Unlike the back-way meter, only a rise of 50 or more triggers a recompute, and the fare
         // is the rounded long-trip fare over the whole end distance, not added to a start point.
         // Example: last 2000, now 2050 recomputes; 1990 does not.
         if (previousDistance == 0 || status.altitude - previousDistance >= 50.0F) {
            this.lastAckDistance = status.altitude;
            this.segment.setEndPoint((int)this.calcFare(this.segment.getEndDistance()));
         }

         long previousTime = this.lastAckTime;
         // The wait fee is redone once wait time has grown by 60 or more since the last update.
         if (previousTime == 0L || status.heading - previousTime >= 60L) {
            int heading = status.heading;
            this.lastAckTime = (long)heading;
            this.segment.endWaitPoints = TaxiMeter.this.pricing.waitFee(heading - this.segment.startWaitTime);
         }

         this.host.updateTripSegment(this.segment);
         return true;
      }

      @Override
      protected float calcFare(int distance) {
         return TaxiMeter.this.pricing.calculateRoundedFareBy((float)distance, true);
      }

      /**
       * Any id 2 and id 3 segments are dropped, and this segment keeps id 1.
       */
      private LongWayMeter(ActivityHost host, DriverState.TripSegment segment) {
         super(host, segment);
         this.snapshot.removeSegment(2);
         this.snapshot.removeSegment(3);
         segment.setInvalidQueue(this.options.quota);
         segment.setSegmentId(1);
      }
   }

   private class OffWayMeter extends BaseMeter {
      @Override
      public WayType getType() {
         return WayType.OFF_WAY;
      }

      @Override
      public int getOffset() {
         // Quota pricing applies only while the segment is flagged a long stop and still reaches
         // base distance; the base getOffset then rechecks quota and the long-trip rule itself.
         if (this.segment.isInvalidQueue() && this.segment.endDistance >= TaxiMeter.this.pricing.baseDistance) {
            return super.getOffset();
         } else {
            this.segment.setInvalidQueue(false);
            this.segment.setQueueTimePoint(0);
            this.segment.setSegmentScore(0);
            return this.segment.getEndWaitPoints();
         }
      }

      @Override
      protected float calcFare(int distance) {
         // An off-way segment adds no distance fare, so getItem on this meter prices at the start
         // point unless the long-trip rule applies.
         return 0.0F;
      }

      private OffWayMeter(ActivityHost host, DriverState.TripSegment segment) {
         super(host, segment);
         // The flag is set at creation only for a long stop, and the segment keeps id 3, the id
         // that getNext removes and initCalcMoneySegment drops.
         segment.setInvalidQueue(this.isLongStop(segment.endDistance));
         segment.setSegmentId(3);
      }
   }
}
