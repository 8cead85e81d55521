/*
 * Computes trip fares from a fare table loaded from either a JSON formula or a space-separated
 * text formula, then answers distance, waiting and discount queries against it. loadFormula first
 * reads per-level prices from levelJson, then fills openStep, steps, waitSteps with baseDistance,
 * startConfig and waitConfig. Every fare method reads this state, so loadFormula must succeed
 * before any query. Distance fares charge the opening price up to openStep.toKm and prorate each
 * further step per 1000 units; waiting fares do the same over waitSteps measured from
 * baseDistance. Many results pass through roundUpToUnit, which rounds up to startConfig.roundUnit.
 */
package unnamed;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FareCalculator {
   private static final String SEPARATOR = ";";
   private static final String FORMULA_KEY = "Congthuc";
   private static final String FORMULA_TROGIA_KEY = "CongthucTrogia";
   private static final String STEP_KEY = "BuocNhay";
   private static final String WAIT_KEY = "GioCho";
   private static final String LV_KEY = "lv";
   private static final String KF_KEY = "kf";
   private static final String KT_KEY = "kt";
   private static final String P_KEY = "p";
   private static final int DEFAULT_UNIT_INT = 1000;
   public static final int DEFAULT_UNIT = 1000;
   private static final int DEFAULT_UNIT_FALLBACK = 1000;
   /**
    * Opening segment whose price is charged once for any distance from fromKm to toKm. It is null
    * until a formula is parsed, and distanceFare and calculateFareBy read it without a check.
    */
   private FareCalculator.FareStep openStep;
   /**
    * Distance at which waiting steps take over. It is set from the first wait step's start in
    * parseWaitSteps and stays 0 on the text formula path.
    */
   public int baseDistance;
   @FieldIndex(index = 0)
   public int pricingType;
   @FieldIndex(index = 1)
   public int pricingVersion;
   @FieldIndex(index = 2)
   public List<Integer> zoneIds;
   @FieldIndex(index = 3)
   public long startTime;
   @FieldIndex(index = 4)
   public long endTime;
   @FieldIndex(index = 5)
   public String formulaText;
   @FieldIndex(index = 6)
   public int discountPercent;
   @FieldIndex(index = 7)
   public int minBackDistance;
   @FieldIndex(index = 8)
   public String levelJson;
   @FieldIndex(index = 9)
   public String formulaJson;
   @FieldIndex(index = 10)
   public int kmPerHour;
   @FieldIndex(index = 11)
   public int moneyPerMinute;
   /**
    * Steps after the opening one, walked in list order by sumStepFares. The JSON path sorts them
    * by level; the text path keeps formula order.
    */
   private ArrayList<FareCalculator.FareStep> steps;
   /**
    * Price per level for the text formula, filled by parseLevelLimits. It stays empty when
    * levelJson is empty, and stepLevelLimit then returns 0.
    */
   private ArrayMap<FareCalculator.PriceLevel, Integer> levelLimits;
   /**
    * Waiting segments stored relative to baseDistance, so a step read as 5000..8000 with
    * baseDistance 5000 is kept as 0..3000.
    */
   private ArrayList<FareCalculator.FareStep> waitSteps;
   /**
    * Rounding unit and start distance; null until loaded, and roundUpToUnit dereferences it.
    */
   private StartConfig startConfig;
   public WaitConfig waitConfig;

   public FareCalculator() {
      this.steps = new ArrayList<>();
      this.levelLimits = new ArrayMap<>(5);
      this.waitSteps = new ArrayList<>();
   }

   /**
    * Reads the text between the first '(' and the next ')' as groups of four numbers: from, to,
    * price, and a fourth value not read here. Example '(0,1,12000,0,1,###,0,0)' gives two groups:
    * the open step 0..1 at 12000, and a LEVEL1 step 1..Integer.MAX_VALUE whose price comes from
    * levelLimits, not from the formula.
    */
   private void parseFormula(String formula) throws FormulaException {
      int startInd = formula.indexOf("(");
      String decimalNumber = formula.substring(startInd + 1, formula.indexOf(")", startInd));
      String[] coeffs = decimalNumber.split(",");
      // each segment is described by four comma-separated values
      int total = coeffs.length / 4;
      // Values that do not fill a whole group of four are dropped by the integer division; fewer
      // than two groups is rejected.
      if(total <= 1) {
         throw new IllegalArgumentException(MiscUtil.concatPair("Sai công thức bảng giá ( ít nhất phải có 2 đoạn tính tiền là Open, next): ", formula));
      } else {
         FareCalculator.FareStep prevStep = null;

         for(int i = 0; i < total; ++i) {
            FareCalculator.FareStep newStep = new FareCalculator.FareStep();
            newStep.fromKm = AppUtils.parseIntSafe(coeffs[4 * i]);
            String toKmStr = coeffs[4 * i + 1];
            // '###' marks an open-ended last segment.
            if(toKmStr.contains("###")) {
               newStep.toKm = Integer.MAX_VALUE;
            } else {
               newStep.toKm = AppUtils.parseIntSafe(toKmStr);
            }

            // Groups past the fourth reuse LEVEL3, the last enum value.
            if(i >= FareCalculator.PriceLevel.values().length) {
               newStep.priceLevel = FareCalculator.PriceLevel.values()[FareCalculator.PriceLevel.values().length - 1];
            } else {
               newStep.priceLevel = FareCalculator.PriceLevel.values()[i];
            }

            // Only the first group is given OPEN, so every later group takes this branch, and each
            // must start exactly where the previous one ended.
            if(prevStep != null && newStep.priceLevel != FareCalculator.PriceLevel.OPEN) {
               if(prevStep.toKm != newStep.fromKm) {
                  throw new IllegalArgumentException("Sai giá trị của công thức: giá trị tiếp theo không bằng giá trị trước");
               }

               newStep.price = this.stepLevelLimit(newStep);
               this.steps.add(newStep);
            } else {
               // The opening group is the only one whose price is taken from the formula text.
               newStep.price = AppUtils.parseIntSafe(coeffs[4 * i + 2]);
               this.openStep = newStep;
            }

            prevStep = newStep;
         }

         if(this.steps.size() == 0) {
            throw new FormulaException("Công thức tính giá ít nhất 1 khoảng tính giá (trừ giá mở cửa)");
         }
      }
   }

   /**
    * Values are given in thousands: '(0.5,2)' yields roundUnit 500 and startDistance 2000. Any
    * failure is logged and replaced with 1000 for both, whether it is a missing bracket, a bad
    * number or a non-positive result.
    */
   private void parseStartConfig(String startConfig) {
      this.startConfig = new FareCalculator.StartConfig();

      try {
         int startInd = startConfig.indexOf("(");
         String decimalNumber = startConfig.substring(startInd + 1, startConfig.indexOf(")", startInd));
         String[] coeffs = decimalNumber.split(",");
         this.startConfig.roundUnit = (int)(Float.valueOf(coeffs[0]) * 1000.0F);
         this.startConfig.startDistance = (int)(Float.valueOf(coeffs[1]) * 1000.0F);
         if(this.startConfig.roundUnit <= 0 || this.startConfig.startDistance <= 0) {
            throw new IllegalArgumentException("Bước nhảy khởi tạo phải có giá trị lớn hơn 0");
         }
      } catch (Exception e) {
         LogUtils.logDebug(e.getMessage());
         this.startConfig.roundUnit = 1000;
         this.startConfig.startDistance = 1000;
      }

   }

   /**
    * Reads three integers in the order waitStart, waitInterval, waitTolerance. On any failure all
    * three fall back to 3, 120 and 2, matching WaitConfig's field defaults.
    */
   private void parseWaitConfig(String waitConfig) {
      this.waitConfig = new FareCalculator.WaitConfig();

      try {
         int startInd = waitConfig.indexOf("(");
         String decimalNumber = waitConfig.substring(startInd + 1, waitConfig.indexOf(")", startInd));
         String[] coeffs = decimalNumber.split(",");
         this.waitConfig.waitStart = Integer.parseInt(coeffs[0]);
         this.waitConfig.waitInterval = Integer.parseInt(coeffs[1]);
         this.waitConfig.waitTolerance = Integer.parseInt(coeffs[2]);
      } catch (Exception e) {
         LogUtils.logDebug(e.getMessage());
         this.waitConfig.waitStart = 3;
         this.waitConfig.waitInterval = 120;
         this.waitConfig.waitTolerance = 2;
      }

   }

   /**
    * Expects at least three space-separated parts: formula, wait config, start config. They are
    * parsed start first and formula last. Apart from the part-count check, only the formula part
    * can throw out of this method, since the two config parsers catch their own errors.
    */
   private void parseTextFormula() throws FormulaException {
      String[] formulaBreakDown = this.formulaText.split(" ");
      if(formulaBreakDown.length < 3) {
         throw new IllegalArgumentException(MiscUtil.newBuilder("Công thức tính tiền sai thành phần: ").append(this.formulaText).toString());
      } else {
         this.parseStartConfig(formulaBreakDown[2].trim());
         this.parseWaitConfig(formulaBreakDown[1].trim());
         this.parseFormula(formulaBreakDown[0].trim());
      }
   }

   /**
    * Requires objects under BuocNhay and GioCho and arrays under Congthuc and CongthucTrogia. A
    * missing one makes getJSONObject or getJSONArray throw JSONException, which loadFormula passes
    * on.
    */
   private void parseJsonFormula() throws JSONException {
      if(TextUtils.isEmpty(this.formulaJson)) {
         throw new IllegalArgumentException(MiscUtil.newBuilder("Công thức tính tiền sai thành phần: ").append(this.formulaJson).toString());
      } else {
         JSONObject json = new JSONObject(this.formulaJson);
         this.readStartConfig(json.getJSONObject("BuocNhay"));
         this.readWaitConfig(json.getJSONObject("GioCho"));
         this.parseSteps(json.getJSONArray("Congthuc"));
         this.parseWaitSteps(json.getJSONArray("CongthucTrogia"));
         // Scaled in place on each JSON load, so minBackDistance holds the scaled value after a
         // single load; the text path leaves it unscaled.
         this.minBackDistance *= 1000;
      }
   }

   /**
    * Open and Level1 are required and throw JSONException when absent; Level2 and Level3 are
    * optional, and a stored 0 counts as absent. Example {Open:12000, Level1:10000, Level3:9000}
    * stores LEVEL2 as 10000 and LEVEL3 as 9000.
    */
   private void parseLevelLimits() throws JSONException {
      if(!TextUtils.isEmpty(this.levelJson)) {
         JSONObject json = new JSONObject(this.levelJson);
         this.levelLimits.put(FareCalculator.PriceLevel.OPEN, Integer.valueOf(json.getInt(FareCalculator.PriceLevel.OPEN.getLabel())));
         int limit1 = json.getInt(FareCalculator.PriceLevel.LEVEL1.getLabel());
         this.levelLimits.put(FareCalculator.PriceLevel.LEVEL1, Integer.valueOf(limit1));
         // missing higher levels fall back to the previous level's value
         int limit2 = this.readLevelLimit(json, FareCalculator.PriceLevel.LEVEL2);
         if(limit2 == 0) {
            limit2 = limit1;
         }

         this.levelLimits.put(FareCalculator.PriceLevel.LEVEL2, Integer.valueOf(limit2));
         int limit3 = this.readLevelLimit(json, FareCalculator.PriceLevel.LEVEL3);
         if(limit3 == 0) {
            limit3 = limit2;
         }

         this.levelLimits.put(FareCalculator.PriceLevel.LEVEL3, Integer.valueOf(limit3));
      }

   }

   /**
    * Level limits are read first because the text formula path prices its steps from them.
    * forceUseTextFormula selects the text formula even when formulaJson is present, and an empty
    * formulaJson also leads there. Nothing here clears earlier steps, so a second call on the same
    * instance appends to the lists.
    */
   public void loadFormula(VehicleType vehicleType, boolean forceUseTextFormula) throws JSONException, FormulaException {
      this.parseLevelLimits();
      if(!forceUseTextFormula && !TextUtils.isEmpty(this.formulaJson)) {
         this.parseJsonFormula();
      } else {
         this.parseTextFormula();
      }
   }

   /**
    * Each id is followed by ';', so [3, 7] becomes '3;7;', which parseZoneIds reads back. Null or
    * empty gives an empty string.
    */
   public String zoneIdsToString() {
      if(this.zoneIds != null && !this.zoneIds.isEmpty()) {
         StringBuilder zones = new StringBuilder();

         for(Integer zoneId : this.zoneIds) {
            zones.append(zoneId).append(";");
         }

         return zones.toString();
      } else {
         return "";
      }
   }

   /**
    * Returns 0 when the key is missing or not an int, which parseLevelLimits treats as absent.
    */
   private int readLevelLimit(JSONObject json, FareCalculator.PriceLevel priceLevel) {
      try {
         return json.getInt(priceLevel.getLabel());
      } catch (JSONException e) {
         LogUtils.logDebug(e.getMessage());
         return 0;
      }
   }

   /**
    * Splits the distance at baseDistance. Below it only the distance table applies; at or above it
    * the table is charged for baseDistance and waitSteps for the rest. Example: baseDistance 5000
    * and distance 7000 give distanceFare(5000) plus waitFare(2000). The result is not rounded.
    */
   public synchronized int calculateFare(float totalDistance) {
      if(totalDistance <= 0.0F) {
         return 0;
      } else if(totalDistance < (float)this.baseDistance) {
         return this.fareForDistanceClamped(totalDistance);
      } else {
         int fare = this.distanceFare((float)this.baseDistance);
         int waitingFare = this.waitFare(totalDistance - (float)this.baseDistance);
         return fare + waitingFare;
      }
   }

   /**
    * Distance-table fare for the whole distance, rounded up to roundUnit; waitSteps play no part.
    */
   public synchronized int calculateRoundedFare(float totalDistance) {
      return this.roundUpToUnit(this.distanceFare(totalDistance));
   }

   /**
    * The first array element becomes the opening step whatever its level. The rest are sorted by
    * lv, so sumStepFares walks them by level rather than by array order.
    */
   private void parseSteps(JSONArray steps) throws JSONException {
      boolean isFirstStep = true;
      int size = steps.length();

      for(int i = 0; i < size; ++i) {
         JSONObject json = steps.getJSONObject(i);
         FareCalculator.FareStep fareStep = new FareCalculator.FareStep();
         fareStep.level = json.getInt("lv");
         fareStep.fromKm = json.getInt("kf");
         fareStep.toKm = json.getInt("kt");
         fareStep.price = json.getInt("p");
         if(isFirstStep) {
            this.openStep = fareStep;
            isFirstStep = false;
         } else {
            this.steps.add(fareStep);
         }
      }

      Collections.sort(this.steps);
   }

   /**
    * Same split at baseDistance as calculateFare, with the short branch calling distanceFare
    * directly.
    */
   public synchronized int fareForDistanceBase(float distance) {
      if(distance <= 0.0F) {
         return 0;
      } else if(distance < (float)this.baseDistance) {
         return this.distanceFare(distance);
      } else {
         int fare = this.distanceFare((float)this.baseDistance);
         int waitingFare = this.waitFare(distance - (float)this.baseDistance);
         return fare + waitingFare;
      }
   }

   /**
    * With the defaults 3, 120 and 2, an input of 300 gives 300 - 3 = 297. That is 2 full intervals
    * of 120 with a remainder of 57, which exceeds the tolerance 2, so 3 periods are charged and
    * 3000 is returned. Inputs below waitStart + waitInterval return 0.
    */
   public int waitFee(int waitedSeconds) {
      if(this.waitConfig == null) {
         LogUtils.logDebug("Chưa khởi tạo công thưc giờ chờ hoặc chưa có thời gian chờ");
         return 0;
      } else if(waitedSeconds == 0) {
         return 0;
      } else {
         int waitedMinute = waitedSeconds - this.waitConfig.waitStart;
         if(waitedMinute < this.waitConfig.waitInterval) {
            return 0;
         } else {
            int remain = waitedMinute / this.waitConfig.waitInterval;
            if(waitedMinute % this.waitConfig.waitInterval > this.waitConfig.waitTolerance) {
               ++remain;
            }

            return remain * 1000;
         }
      }
   }

   /**
    * True only when a positive baseDistance was set by the JSON path and at least one wait step
    * was read.
    */
   public boolean hasWaitSteps() {
      return this.baseDistance > 0 && !AppUtils.isEmptyList(this.waitSteps);
   }

   /**
    * distanceFare for positive distances, 0 otherwise.
    */
   public synchronized int fareForDistanceClamped(float distance) {
      return distance <= 0.0F?0:this.distanceFare(distance);
   }

   /**
    * Rounds up to the next multiple of startConfig.roundUnit: with unit 1000, 12300 has remainder
    * 300 and becomes 13000, while 12000 stays. Non-positive values give 0, and startConfig must
    * already be loaded.
    */
   public int roundUpToUnit(int value) {
      if(value <= 0) {
         return 0;
      } else {
         int units = this.startConfig.roundUnit;
         int remainder = value % units;
         return remainder != 0?value - remainder + units:value;
      }
   }

   /**
    * JSON counterpart of parseStartConfig: it reads j and w as they are, without the thousand
    * multiplier, and uses the same 1000 fallback.
    */
   private void readStartConfig(JSONObject json) {
      this.startConfig = new FareCalculator.StartConfig();

      try {
         this.startConfig.roundUnit = json.getInt("j");
         this.startConfig.startDistance = json.getInt("w");
         if(this.startConfig.roundUnit <= 0 || this.startConfig.startDistance <= 0) {
            throw new IllegalArgumentException("Bước nhảy khởi tạo phải có giá trị lớn hơn 0");
         }
      } catch (Exception e) {
         LogUtils.logDebug(e.getMessage());
         this.startConfig.roundUnit = 1000;
         this.startConfig.startDistance = 1000;
      }

   }

   /**
    * Wait-step fare over the given distance, rounded up, with no opening price and no offset by
    * baseDistance.
    */
   public synchronized int fareWithWaitSteps(float distance) {
      int sum = this.sumStepFares(distance, this.waitSteps);
      return this.roundUpToUnit(sum);
   }

   /**
    * baseDistance comes from the first element in array order, before sorting, and every element's
    * kt is shifted by it. Example: a first step with kf 5000 and kt 8000 sets baseDistance 5000
    * and is stored as 0..3000.
    */
   private void parseWaitSteps(JSONArray steps) throws JSONException {
      boolean isFirstStep = true;
      int size = steps.length();

      for(int i = 0; i < size; ++i) {
         JSONObject json = steps.getJSONObject(i);
         FareCalculator.FareStep fareStep = new FareCalculator.FareStep();
         fareStep.level = json.getInt("lv");
         if(isFirstStep) {
            // the first step's start becomes the base distance; steps are stored relative to it
            this.baseDistance = json.getInt("kf");
            fareStep.fromKm = 0;
            isFirstStep = false;
         } else {
            fareStep.fromKm = json.getInt("kf") - this.baseDistance;
         }

         fareStep.toKm = json.getInt("kt") - this.baseDistance;
         fareStep.price = json.getInt("p");
         this.waitSteps.add(fareStep);
      }

      Collections.sort(this.waitSteps);
   }

   /**
    * Inverse of zoneIdsToString: '3;7;' gives [3, 7] because split drops trailing empty strings.
    * Empty or null input returns null, not an empty list, and a non-numeric part throws
    * NumberFormatException.
    */
   public static List<Integer> parseZoneIds(String zoneIds) {
      if(TextUtils.isEmpty(zoneIds)) {
         return null;
      } else {
         String[] zoneIdArray = zoneIds.split(";");
         ArrayList<Integer> ids = new ArrayList<>();

         for(String zoneId : zoneIdArray) {
            ids.add(Integer.valueOf(Integer.parseInt(zoneId)));
         }

         return ids;
      }
   }

   /**
    * Returns 0 when Level1 was never stored, for example when levelJson was empty.
    */
   public int getLevel1Limit() {
      if(this.levelLimits != null) {
         Integer lv1 = this.levelLimits.get(FareCalculator.PriceLevel.LEVEL1);
         if(lv1 != null) {
            return lv1.intValue();
         }
      }

      return 0;
   }

   /**
    * A distance below the opening step's start costs nothing, and one up to its end costs the
    * opening price. Beyond that the opening price is added to sumStepFares over steps, which
    * measures each step from its own fromKm. Example: open 0..2000 at 12000 plus one step
    * 2000..MAX at 10000, at distance 3500, gives 12000 + 1500 / 1000 * 10000 = 27000.
    */
   public synchronized int distanceFare(float distance) {
      if(distance < (float)this.openStep.fromKm) {
         return 0;
      } else {
         int fare;
         if(distance <= (float)this.openStep.toKm) {
            fare = this.openStep.price;
         } else {
            fare = this.openStep.price + 0;
            fare += this.sumStepFares(distance, this.steps);
         }

         return fare;
      }
   }

   /**
    * JSON counterpart of parseWaitConfig, reading f, m and n with the same 3, 120, 2 fallback.
    */
   private void readWaitConfig(JSONObject json) {
      this.waitConfig = new FareCalculator.WaitConfig();

      try {
         this.waitConfig.waitStart = json.getInt("f");
         this.waitConfig.waitInterval = json.getInt("m");
         this.waitConfig.waitTolerance = json.getInt("n");
      } catch (Exception e) {
         LogUtils.logDebug(e.getMessage());
         this.waitConfig.waitStart = 3;
         this.waitConfig.waitInterval = 120;
         this.waitConfig.waitTolerance = 2;
      }

   }

   /**
    * With downVoid, the distance is first reduced by the opening step's end and the opening price
    * is added. For example, open toKm 1000 at 12000 and distance 3000 give waitSteps over 2000
    * plus 12000. Without it, waitSteps are summed over the full distance and no opening price is
    * added.
    */
   public synchronized int calculateFareBy(float currentDistance, boolean downVoid) {
      return downVoid?this.sumStepFares(currentDistance - (float)this.openStep.toKm, this.waitSteps) + this.openStep.price:this.sumStepFares(currentDistance, this.waitSteps);
   }

   /**
    * usesPercentDiscount returns true, so the first expression is taken: fare plus fare scaled by
    * (100 - discountPercent) percent. Fare 10000 with discountPercent 20 gives 10000 + 8000 =
    * 18000. waitFare is read only by the other expression.
    */
   public synchronized int discountedFare(int fare, int waitFare) {
      return this.usesPercentDiscount()?(int)((float)fare + 1.0F * (float)fare * (float)(100 - this.discountPercent) / 100.0F):(int)((float)fare + 1.0F * (float)waitFare * (float)this.discountPercent / 1000.0F);
   }

   /**
    * A missing waitConfig is replaced with defaults; with waitInterval 120 this returns ceil(60000
    * / 120) = 500.
    */
   public int waitPeriodsPerMinute() {
      if(this.waitConfig == null) {
         LogUtils.logDebug("Lỗi mất thông tin khởi tạo công thưc giờ chờ");
         this.waitConfig = new FareCalculator.WaitConfig();
      }

      return (int)Math.ceil((double)(60000.0F / (float)this.waitConfig.waitInterval));
   }

   /**
    * Scales by discountPercent per thousand: fare 50000 with discountPercent 20 gives 1000.
    */
   public synchronized int applyDiscount(int fare) {
      return (int)(1.0F * (float)fare * (float)this.discountPercent / 1000.0F);
   }

   /**
    * Returns seconds: the trip duration in minutes minus the minutes the distance would take at
    * kmPerHour. Example: 10000 at 20 kmPerHour needs 60 * 10000 / 20000 = 30 minutes, so a
    * 40-minute duration (2400000 ms) leaves 10 minutes, returned as 600. The result is negative
    * when the trip was faster. Either setting being 0 gives 0.
    */
   public synchronized float quotaTime(int distance, long duration) {
      if(this.kmPerHour != 0 && this.moneyPerMinute != 0) {
         float durationInMinutes = (float)duration / 60000.0F;
         float pastMins = 60.0F * (float)distance / ((float)this.kmPerHour * 1000.0F);
         float quotaMins = durationInMinutes - pastMins;
         return quotaMins * 60.0F;
      } else {
         LogUtils.logEveryNth("calcQuotaTime", 5, "calcQuotaMoney: kmPerHour = " + this.kmPerHour + "; moneyPerMinute = " + this.moneyPerMinute);
         return 0.0F;
      }
   }

   public synchronized int waitFare(float distance) {
      return this.sumStepFares(distance, this.waitSteps);
   }

   public synchronized int calculateRoundedFareBy(float currentDistance, boolean downVoid) {
      return this.roundUpToUnit(this.calculateFareBy(currentDistance, downVoid));
   }

   public synchronized int roundedDiscountedFare(int fare, int waitFare) {
      return this.roundUpToUnit(this.discountedFare(fare, waitFare));
   }

   /**
    * Fare 50000 with discountPercent 20 gives 40000 before rounding.
    */
   public synchronized int discountRounded(int fare) {
      int discount = (int)((float)fare * (float)(100 - this.discountPercent) / 100.0F);
      return this.roundUpToUnit(discount);
   }

   /**
    * Only positive quota time is charged: 600 seconds at moneyPerMinute 2000 gives 600 / 60 * 2000
    * = 20000, which is then rounded up.
    */
   public synchronized int quotaMoney(int distance, long duration, int discountedFare) {
      float quotaTime = this.quotaTime(distance, duration);
      if(quotaTime <= 0.0F) {
         LogUtils.logDebug("calcQuotaMoney: thời gian cho phép còn lại = " + quotaTime);
         return 0;
      } else {
         int quotaMoney = (int)(quotaTime / 60.0F * (float)this.moneyPerMinute);
         return this.roundUpToUnit(quotaMoney);
      }
   }

   public boolean usesPercentDiscount() {
      return true;
   }

   /**
    * Steps are walked in list order. Each step ending below the distance is charged for its full
    * length; the first step reaching the distance is charged from its start to the distance,
    * truncated to int, and the walk stops. Example: steps 0..2000 at 10000 and 2000..MAX at 8000
    * with distance 3000 give 20000 + 8000 = 28000.
    */
   private synchronized int sumStepFares(float distance, ArrayList<FareCalculator.FareStep> steps) {
      int fare = 0;

      for(FareCalculator.FareStep step : steps) {
         if(distance <= (float)step.toKm) {
            int subDistance1 = (int)distance - step.fromKm;
            fare += this.stepFare(subDistance1, step);
            break;
         }

         int subDistance = step.toKm - step.fromKm;
         fare += this.stepFare(subDistance, step);
      }

      return fare;
   }

   /**
    * Prices are per 1000 distance units: 2500 at price 10000 gives 25000. A negative distance
    * gives 0, and the result is truncated.
    */
   private int stepFare(int distance, FareCalculator.FareStep step) {
      return distance < 0?0:(int)((float)distance * 1.0F / 1000.0F * (float)step.price);
   }

   /** The opening fare; 0 before a formula is loaded. */
   public int getPostage() {
      return this.openStep == null ? 0 : this.openStep.price;
   }

   /** The waiting price per minute (slow-traffic quota). */
   public int getWaitPostage() {
      return this.moneyPerMinute;
   }

   /**
    * Static form of roundUpToUnit that uses 1000 when the calculator is null; a non-null
    * calculator must have a loaded startConfig.
    */
   public static int roundUpBy(FareCalculator calculator, int value) {
      if(value <= 0) {
         return 0;
      } else {
         int units = calculator != null?calculator.startConfig.roundUnit:1000;
         int remainder = value % units;
         return remainder != 0?value - remainder + units:value;
      }
   }

   /**
    * Text-formula price for the step's level, or 0 when levelLimits lacks that level.
    */
   private int stepLevelLimit(FareCalculator.FareStep step) {
      if(this.levelLimits != null) {
         Integer limit = this.levelLimits.get(step.priceLevel);
         if(limit != null) {
            return limit.intValue();
         }
      }

      return 0;
   }

   public static int toSeconds(long millisec) {
      return (int)millisec / 1000;
   }

   /**
    * The labels are the keys read from levelJson. Declaration order decides which formula group
    * gets which level in parseFormula, so reordering the values changes pricing.
    */
   public static enum PriceLevel {
      OPEN("Open"),
      LEVEL1("Level1"),
      LEVEL2("Level2"),
      LEVEL3("Level3");

      String label;

      private PriceLevel(String label) {
         this.label = label;
      }

      public String getLabel() {
         return this.label;
      }
   }

   /**
    * One priced segment. priceLevel is set only by the text parser and level only by the JSON
    * parsers, and ordering compares level alone.
    */
   public static class FareStep implements Comparable<FareCalculator.FareStep> {
      public FareCalculator.PriceLevel priceLevel;
      public int level;
      public int fromKm;
      public int toKm;
      public int price;
      @Deprecated
      public float rate1;
      @Deprecated
      public float rate2;

      @Override
      public int compareTo(@NonNull FareCalculator.FareStep another) {
         return AppUtils.compareNumbers(Integer.valueOf(this.level), Integer.valueOf(another.level));
      }
   }

   /**
    * These defaults match the fallbacks in parseWaitConfig and readWaitConfig, so a fresh instance
    * already behaves like the fallback.
    */
   public static class WaitConfig {
      public int waitStart = 3;
      public int waitInterval = 120;
      public int waitTolerance = 2;

      public WaitConfig() {
      }
   }

   /**
    * Both fields are 0 until a parser sets them. The parsers replace non-positive values with
    * 1000, so after loading roundUnit is positive, as the modulo in roundUpToUnit requires.
    */
   public static class StartConfig {
      public int roundUnit;
      public int startDistance;
   }

   /** Rounded fare for a charged distance; no fare table gives 0. */
   public static int calcPrice(FareCalculator calculator, int distance) {
      return calculator == null ? 0 : calculator.calculateRoundedFare((float) distance);
   }
}
