/*
 * Holds the driver app's state for one trip on top of the booking fields it inherits: trip and
 * cancel status, start time, fare handler, route estimate, surcharges, a GPS and segment record,
 * two persisted bitmasks, cached task packets and results, and countdown timers. Status setters
 * write the trip to TripTable only when the status really changes, and every flag change goes to
 * AppPreferences at once so loadFlagsFromPrefs can restore it. TripSegment carries one stretch's
 * cumulative distance, wait time and points, which FareCalculator fills. TripRecord keeps segments
 * sorted by id beside GPS points that flushPoints folds into an encoded polyline. A trip begins
 * through startTrip or restoreFromRelogin, which copy booking fields by reflection and then set
 * status and start time.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.util.Pair;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.map.MapController;
import com.peltafen.parcelable.Address;
import com.peltafen.parcelable.ReloginModel;
import com.peltafen.sdriver.main.common.CancelState;
import com.peltafen.sdriver.main.common.TripStatusCountdownTimer;
import com.peltafen.sdriver.main.common.TripStatus;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * tripId, fromAddress, toAddress, feeMode, feeValue, promptJson, createdTime and resetCount, used
 * below, come from TripBooking, and copyFieldsFrom writes them by reflection.
 */
public class DriverState extends TripBooking {

    /** Trạng thái chuỗi sự kiện chuyến đi */
    public enum TripEvent implements BitFlags.BitFlag {
        /** Thiết bị blackbox mất kết nối */
        BLACKBOX_DISCONNECT(1),
        /** Tự động tạo chuyến đi */
        AUTO_CREATE_TRIP(2);

        /**
         * getValue and getMask both return this number, so each constant owns the single bit it
         * names: 1 for BLACKBOX_DISCONNECT and 2 for AUTO_CREATE_TRIP.
         */
        private int value;
        private int flags;

        @Override
        public int getValue() {
            return this.value;
        }

        @Override
        public int getMask() {
            return this.value;
        }

        TripEvent(int value, int flags) {
            this.value = value;
            this.flags = flags;
        }

        /**
         * Both constants use this constructor, so flags is 1 for each of them.
         */
        TripEvent(int value) {
            this.value = value;
            this.flags = 1;
        }
    }

    // -----------------------------------------------------------------------
    // Annotations
    // -----------------------------------------------------------------------

    @Retention(RetentionPolicy.SOURCE)
    public @interface TripStatusDef {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface TripEventDef {}

    // -----------------------------------------------------------------------
    // Nested types
    // -----------------------------------------------------------------------

    /** Người khởi tạo chuyến đi */
    public enum Initiator {
        NONE,
        USER,
        DRIVER
    }

    /**
     * Lớp dữ liệu phân đoạn chuyến (static nested).
     *
     * Tọa độ điểm đầu/cuối được serialize sang JSON dưới key "slng"/"elng".
     */
    public static class TripSegment implements Comparable<TripSegment> {

        private static final String KEY_START_LNG = "slng";
        private static final String KEY_END_LNG = "elng";

        @JsonKey(name = "id")
        private int segmentId;

        /**
         * A segment parsed from JSON without "ss" keeps this -1, because parseJson skips missing
         * keys and the field initializer has already run.
         */
        @JsonKey(name = "ss")
        public int segmentScore = -1;

        @JsonKey(name = "sp")
        public int startPoint;

        @JsonKey(name = "ep")
        public int endPoint;

        @JsonKey(name = "swtp")
        public int startWaitPoints;

        @JsonKey(name = "ewtp")
        public int endWaitPoints;

        @JsonKey(name = "sd")
        public int startDistance;

        @JsonKey(name = "ed")
        public int endDistance;

        /**
         * Set from WayType.getCode() by the two-argument constructor and by setPointsFrom.
         */
        @JsonKey(name = "mcp")
        public int maxCostPoint;

        @JsonKey(name = "swt")
        public int startWaitTime;

        @JsonKey(name = "ewt")
        public int endWaitTime;

        @JsonKey(name = "qtp")
        public int queueTimePoint;

        @JsonKey(name = "qot")
        public int queueOutTime;

        @JsonKey(name = "t")
        public long time;

        /**
         * getSegmentWithMaxPriority and parseSegments both order by this value.
         */
        @JsonKey(name = "prt")
        public int priority = 0;

        @JsonKey(name = "rd")
        public int remainingDistance = 0;

        // Tọa độ điểm đầu/cuối, serialize riêng qua BaseTable
        public LatLng startLatLng;
        public LatLng endLatLng;

        @JsonKey(name = "cp")
        public int costPoint;

        @JsonKey(name = "iqt")
        public boolean invalidQueue;

        @JsonKey(name = "es")
        public int estimatedSeconds;

        /** Seconds the car has stood still in this segment (black box meters); not stored. */
        public int stopTime;

        /** Field metadata cho serialize */
        private static List<Pair<JsonKey, Field>> fieldCache;

        // -------------------------------------------------------------------

        private TripSegment() {}

        /**
         * segmentId is the only field set here; every other field keeps its initializer, such as
         * segmentScore -1 and priority 0.
         */
        public TripSegment(int segmentId) {
            this.segmentId = segmentId;
        }

        /**
         * maxCostPoint stores the numeric code of the way type, not the type itself.
         */
        public TripSegment(WayType wayType, int segmentId) {
            this.maxCostPoint = wayType.getCode();
            this.segmentId = segmentId;
        }

        /** Lấy danh sách field có @JsonKey (cache static) */
        private static List<Pair<JsonKey, Field>> fieldsFor(Class<?> clazz) {
            // The first call fills the static cache and later calls return it whatever clazz is.
            // Both callers pass TripSegment.class.
            if (fieldCache != null) {
                return fieldCache;
            }
            fieldCache = BaseTable.collectAnnotatedFields(clazz);
            return fieldCache;
        }

        /**
         * Zero or negative seconds are ignored. For example, endWaitTime 30 plus 15 gives 45,
         * while -5 leaves it at 30.
         */
        public void addWaitTime(int seconds) {
            if (seconds > 0) {
                this.endWaitTime += seconds;
            }
        }

        /** Tính điểm cước theo quãng đường (làm tròn) */
        public void applyStartFee(FareCalculator fareCalculator) {
            // endDistance is the running total carried over from earlier segments (getDistance
            // subtracts startDistance), so the rounded fare covers the whole distance so far. A
            // missing calculator zeroes endPoint.
            if (fareCalculator == null) {
                this.endPoint = 0;
            } else {
                this.endPoint = fareCalculator.calculateRoundedFare(this.endDistance);
            }
        }

        /** Tính điểm chờ theo thời gian chờ */
        public void applyEndFee(FareCalculator fareCalculator) {
            // Prices endWaitTime, the cumulative wait, into endWaitPoints. Without a calculator
            // the wait points become 0.
            if (fareCalculator == null) {
                this.endWaitPoints = 0;
            } else {
                this.endWaitPoints = fareCalculator.waitFee(this.endWaitTime);
            }
        }

        /** Tính điểm cước theo quãng đường */
        public void applyExactFee(FareCalculator fareCalculator) {
            // Like applyStartFee, but it asks for the unrounded fare, passing the distance as a
            // float.
            if (fareCalculator == null) {
                this.endPoint = 0;
            } else {
                this.endPoint = fareCalculator.calculateFare((float) this.endDistance);
            }
        }

        /** Tính điểm chờ theo thời gian chờ */
        public void applyWaitFee(FareCalculator fareCalculator) {
            // A null calculator zeroes endWaitPoints; otherwise the cumulative wait time is
            // priced.
            if (fareCalculator == null) {
                this.endWaitPoints = 0;
            } else {
                this.endWaitPoints = fareCalculator.waitFee(this.endWaitTime);
            }
        }

        /**
         * The sum is cast back to int, so each call drops the fraction. 100 plus 2.7 gives 102,
         * and 0.9 added ten times leaves the total unchanged.
         */
        public void addDistance(float distance) {
            if (distance > 0.0f) {
                this.endDistance = (int) (this.endDistance + distance);
            }
        }

        /** Chuyển sang JSON Object */
        public JSONObject toJsonObject() {
            // Primitive fields never box to null, so every @JsonKey field is written. The two
            // coordinates go separately under slng and elng through BaseTable.
            List<Pair<JsonKey, Field>> fieldList = fieldsFor(TripSegment.class);
            // Each field is tried on its own, so a failure in one is logged and the rest are still
            // written.
            JSONObject obj = new JSONObject();
            for (Pair<JsonKey, Field> pair : fieldList) {
                try {
                    Object value = pair.second.get(this);
                    if (value != null) {
                        obj.put(pair.first.name(), value);
                    }
                } catch (Exception e) {
                    LogUtils.logDebug(e.getMessage());
                }
            }
            // The coordinates share one try. If encoding the start fails, elng is not written, but
            // the @JsonKey fields already put stay in the object.
            try {
                obj.put(KEY_START_LNG, BaseTable.encodeLocation(this.startLatLng));
                obj.put(KEY_END_LNG, BaseTable.encodeLocation(this.endLatLng));
            } catch (Exception e) {
                LogUtils.logDebug(e.getMessage());
            }
            return obj;
        }

        /** Parse từ chuỗi JSON */
        public TripSegment parseJson(String jsonString) throws JSONException {
            // Empty input returns null without touching this. Any other text has to be a JSON
            // object, or the JSONException propagates to the caller.
            if (TextUtils.isEmpty(jsonString)) {
                return null;
            }
            List<Pair<JsonKey, Field>> fieldList = fieldsFor(TripSegment.class);
            JSONObject json = new JSONObject(jsonString);
            for (Pair<JsonKey, Field> pair : fieldList) {
                try {
                    // JSONObject.get throws for a missing key. The catch below logs it, and the
                    // field keeps its current value.
                    Object value = json.get(pair.first.name());
                    if (value == null) {
                        continue;
                    }
                    // A value whose type the field cannot take makes Field.set throw. That is also
                    // caught, so only this field is skipped.
                    pair.second.set(this, value);
                } catch (Exception e) {
                    LogUtils.logDebug(e.getMessage());
                }
            }
            try {
                // If slng is missing or fails to decode, elng is not read either, and both
                // coordinates keep their previous values.
                this.startLatLng = BaseTable.decodeLocation(json.getString(KEY_START_LNG));
                this.endLatLng = BaseTable.decodeLocation(json.getString(KEY_END_LNG));
            } catch (Exception e) {
                LogUtils.logDebug(e.getMessage());
            }
            // The same instance is returned, filled in place.
            return this;
        }

        public void setEndLatLng(LatLng latLng) {
            this.endLatLng = latLng;
        }

        // --- Getters/Setters ---

        public long getTime() {
            return this.time;
        }

        public int getSegmentId() {
            return this.segmentId;
        }

        public int getEndWaitTime() {
            return this.endWaitTime;
        }

        public void setEndWaitTime(int waitTime) {
            this.endWaitTime = waitTime;
        }

        /** Metres driven in this segment. */
        public int getDistance() {
            // Both ends are cumulative counters, so their difference is this segment's own share.
            // For example, 1850 − 1200 gives 650 m.
            return endDistance - startDistance;
        }

        public int getEndDistance() {
            return this.endDistance;
        }

        public int getEndPoint() {
            return this.endPoint;
        }

        public void setEndPoint(int point) {
            this.endPoint = point;
        }

        public int getStartDistance() {
            return this.startDistance;
        }

        public int getEndWaitPoints() {
            return this.endWaitPoints;
        }

        public void setEndWaitPoints(int waitPoints) {
            this.endWaitPoints = waitPoints;
        }

        public int getSegmentScore() {
            return this.segmentScore;
        }

        public int getStartWaitTime() {
            return this.startWaitTime;
        }

        public int getStartPoint() {
            return this.startPoint;
        }

        public int getStartWaitPoints() {
            return this.startWaitPoints;
        }

        /** Tổng điểm = điểm cước + điểm chờ */
        public int getTotalPoints() {
            // Cumulative fare points plus cumulative wait points. For example, 20000 + 3000 gives
            // 23000.
            return this.endPoint + this.endWaitPoints;
        }

        public int getCostPoint() {
            return this.costPoint;
        }

        public boolean isInvalidQueue() {
            return this.invalidQueue;
        }

        public int getEstimatedSeconds() {
            return this.estimatedSeconds;
        }

        public void setEstimatedSeconds(int seconds) {
            this.estimatedSeconds = seconds;
        }

        // Các setter cơ bản
        public void setSegmentScore(int v) { this.segmentScore = v; }
        public void setStartPoint(int v) { this.startPoint = v; }
        public void setStartWaitPoints(int v) { this.startWaitPoints = v; }
        public void setStartDistance(int v) { this.startDistance = v; }
        public void setEndDistance(int v) { this.endDistance = v; }
        public void setPointsFrom(WayType wayType) { this.maxCostPoint = wayType.getCode(); }
        public void setStartWaitTime(int v) { this.startWaitTime = v; }
        public void setQueueTimePoint(int v) { this.queueTimePoint = v; }
        public void setQueueOutTime(int v) { this.queueOutTime = v; }
        public void setSegmentId(int v) { this.segmentId = v; }
        public void setTime(long v) { this.time = v; }
        public void setCostPoint(int v) { this.costPoint = v; }
        public void setPriority(int v) { this.priority = v; }
        public void setStartLatLng(LatLng latLng) { this.startLatLng = latLng; }
        public void setInvalidQueue(boolean v) { this.invalidQueue = v; }
        public int getStopTime() { return this.stopTime; }
        public void setStopTime(int v) { this.stopTime = v; }

        /** Nhân bản dữ liệu phân đoạn khác */
        public void copyFrom(TripSegment other) {
            // Starts this segment where other ended. Each start and end pair takes other's end
            // value, so distance, wait and points are all zero until more is added. segmentId,
            // priority, maxCostPoint, the queue fields, invalidQueue and stopTime are not copied.
            if (other == null) {
                return;
            }
            this.startDistance = other.endDistance;
            this.endDistance = other.endDistance;

            this.startWaitTime = other.endWaitTime;
            this.endWaitTime = other.endWaitTime;

            this.startWaitPoints = other.endWaitPoints;
            this.endWaitPoints = other.endWaitPoints;

            this.estimatedSeconds = other.estimatedSeconds;
            this.segmentScore = other.estimatedSeconds;

            this.time = other.time;
            this.startPoint = other.endPoint;
            this.endPoint = other.endPoint;
            this.costPoint = other.costPoint;

            this.startLatLng = AppUtils.copyLatLng(other.endLatLng);
            this.endLatLng = AppUtils.copyLatLng(other.endLatLng);
        }

        /** So sánh theo segmentId */
        @Override
        public int compareTo(@NonNull TripSegment other) {
            // Ascending id order, which Collections.sort relies on in addSegment and fromJson.
            return AppUtils.compareNumbers(this.segmentId, other.segmentId);
        }
    }

    /**
     * Thông tin đường đi ước tính của chuyến đi.
     */
    public static class RouteEstimate {

        public RouteEstimate() {}

        public RouteEstimate(int type) {
            this.type = type;
        }

        /**
         * The polyline is decoded afresh on every call, and empty text gives null rather than an
         * empty list.
         */
        public List<LatLng> getRoutePoints() {
            if (TextUtils.isEmpty(this.polyline)) {
                return null;
            }
            return PolyUtil.decode(this.polyline);
        }

        /** Tổng khoảng cách */
        @JsonKey(name = "distance", isParamType = true)
        public float distance;

        @JsonKey(name = "type", isParamType = true)
        public int type;

        /**
         * computePrice and hasPriceRange treat any value of 0 or below as no price.
         */
        @JsonKey(name = "minPrice", isParamType = true)
        public float minPrice = -1.0f;

        @JsonKey(name = "maxPrice", isParamType = true)
        public float maxPrice = -1.0f;

        @JsonKey(name = "polyline", isParamType = true)
        public String polyline = "";

        /**
         * costPoint is a percentage surcharge on the base. For example, minPrice 50000 with
         * costPoint 20 gives 50000 × 20 / 100 = 10000, so 60000. costPoint 0 or below returns the
         * base unchanged.
         */
        public float computePriceFor(float minPrice, int costPoint) {
            if (costPoint <= 0) {
                return minPrice;
            }
            return (costPoint * minPrice / 100.0f) + minPrice;
        }

        /**
         * Same formula as computePriceFor, using the stored minPrice. A minPrice of 0 or below,
         * including the -1 default, returns 0.
         */
        public float computePrice(int costPoint) {
            if (this.minPrice <= 0.0f) {
                return 0.0f;
            }
            if (costPoint <= 0) {
                return this.minPrice;
            }
            float extra = costPoint * this.minPrice / 100.0f;
            return this.minPrice + extra;
        }

        /**
         * True as soon as either bound is positive, so a known maximum alone is enough.
         */
        public boolean hasPriceRange() {
            return this.maxPrice > 0.0f || this.minPrice > 0.0f;
        }
    }

    /** Ghi nhận chuỗi điểm GPS và các chặng của chuyến đi */
    public static class TripRecord {

        /**
         * Short keys used by toJsonString, fromJson, toJsonWith and parseSegments. Renaming one
         * breaks reading of records already stored.
         */
        private static final String KEY_START_TIME = "st";
        private static final String KEY_END_TIME = "et";
        private static final String KEY_POLYLINE = "pll";
        private static final String KEY_POLYLINE_POINTS = "pllp";
        private static final String KEY_SEGMENTS = "sms";
        private static final String KEY_STATUS_TYPE = "sot";
        private static final String KEY_STATUS_VALUE = "sov";
        private static final String KEY_MAX_AMOUNT = "maso";
        private static final String KEY_AMOUNT = "mso";
        /**
         * flushPoints does nothing until the point list holds this many entries.
         */
        private static final int MAX_POINTS = 300;

        /**
         * -1 marks a start time not yet recorded.
         */
        @JsonKey(name = KEY_START_TIME)
        public long startTime = -1;

        @JsonKey(name = KEY_END_TIME)
        public long endTime;

        /**
         * Older points in encoded form. The points list holds only the newer ones that flushPoints
         * has not yet folded in.
         */
        public String polylineText = "";
        /**
         * Stays null until addPoint, setPoints or fromJson assigns it.
         */
        private List<LatLng> points;
        private ArrayList<TripSegment> segments;
        public float maxAmount;
        public float amount;

        /**
         * Segments start as an empty list, so the methods that call segments.size() or add()
         * directly do not need a null check.
         */
        public TripRecord() {
            ensureSegments();
        }

        private void ensureSegments() {
            if (segments == null) {
                segments = new ArrayList<>(1);
            }
        }

        @Nullable
        public TripSegment getLastSegment() {
            // The list is kept sorted by id, so this returns the highest id, or null when the list
            // is empty.
            return (segments == null || segments.size() == 0)
                    ? null
                    : segments.get(segments.size() - 1);
        }

        /**
         * -1 stands for "no segment" because real ids start at 0.
         */
        public int getLastSegmentId() {
            TripSegment last = getLastSegment();
            return last == null ? -1 : last.getSegmentId();
        }

        /** Danh sách điểm mới (chưa nén polyline) */
        public List<LatLng> getPoints() {
            return this.points;
        }

        /** Lấy chặng đầu (id 0), bỏ các chặng khác; tạo mới nếu chưa có */
        public TripSegment getFirstSegment() {
            // Every null entry and every segment whose id is not 0 is removed. For ids [0, 1, 2]
            // the list becomes [0]. For [1, 2] it empties, and a fresh segment 0 is added and
            // returned.
            if (segments.size() == 0) {
                addSegment(new TripSegment(0));
            } else {
                Iterator<TripSegment> iter = segments.iterator();
                while (iter.hasNext()) {
                    TripSegment seg = iter.next();
                    if (seg == null || seg.getSegmentId() != 0) {
                        iter.remove();
                    }
                }
                if (segments.size() == 0) {
                    addSegment(new TripSegment(0));
                }
            }
            return segments.get(0);
        }

        /**
         * Removes and returns the first segment with this id. Null means no match or an empty
         * list.
         */
        public TripSegment removeSegment(int segmentId) {
            if (AppUtils.isEmptyList(segments)) {
                return null;
            }
            for (int i = 0; i < segments.size(); i++) {
                TripSegment seg = segments.get(i);
                if (seg != null && seg.getSegmentId() == segmentId) {
                    return segments.remove(i);
                }
            }
            return null;
        }

        @Nullable
        public TripSegment getSegmentWithMaxPriority() {
            TripSegment top = null;
            if (this.segments != null && this.segments.size() != 0) {
                for (TripSegment seg : this.segments) {
                    if (top == null || top.priority < seg.priority) {
                        top = seg;
                    }
                }
            }
            return top;
        }

        /**
         * Replacing by id first keeps at most one segment per id on this path. The sort then
         * restores ascending id order, which getLastSegment depends on.
         */
        public void addSegment(@NonNull TripSegment segment) {
            removeSegment(segment.segmentId);
            this.segments.add(segment);
            Collections.sort(this.segments);
        }

        public TripSegment findSegment(int id) {
            return findSegmentById(id);
        }

        /**
         * Linear scan that skips null entries and returns the first match.
         */
        public TripSegment findSegmentById(int id) {
            if (AppUtils.isEmptyList(segments)) {
                return null;
            }
            for (TripSegment seg : segments) {
                if (seg != null && seg.getSegmentId() == id) {
                    return seg;
                }
            }
            return null;
        }

        /** Có chặng mang id 1 hay không */
        public boolean hasSegmentOne() {
            if (AppUtils.isEmptyList(segments)) {
                return false;
            }
            for (TripSegment seg : segments) {
                if (seg != null && seg.getSegmentId() == 1) {
                    return true;
                }
            }
            return false;
        }

        /**
         * On an empty record this creates segment 0, so callers always get a segment back.
         */
        public TripSegment getOrCreateLastSegment() {
            TripSegment last = getLastSegment();
            if (last == null) {
                last = new TripSegment(0);
                addSegment(last);
            }
            return last;
        }

        /**
         * 0 when there is no segment yet.
         */
        public int getLastEndDistance() {
            TripSegment last = getLastSegment();
            return last == null ? 0 : last.endDistance;
        }

        /**
         * Points that AppUtils.isEmptyLatLng rejects are dropped. The list is created on the first
         * accepted point.
         */
        public void addPoint(LatLng point) {
            if (AppUtils.isEmptyLatLng(point)) {
                return;
            }
            if (this.points == null) {
                this.points = new ArrayList<>();
            }
            this.points.add(point);
        }

        public void clearSegments() {
            this.segments.clear();
        }

        /**
         * Returns the live list. Adding to it directly skips the replace-by-id and the sort that
         * addSegment performs.
         */
        public ArrayList<TripSegment> getSegments() {
            return this.segments;
        }

        /**
         * Cắt bớt dữ liệu GPS khi vượt quá MAX_POINTS:
         * giữ lại điểm cuối, đưa phần còn lại vào polylineText.
         */
        public boolean flushPoints() {
            // Nothing happens below 300 points. At 300 or more, all buffered points, including the
            // last, are appended to the decoded polyline and re-encoded. The buffer then restarts
            // with only the last point, so the next batch joins on from where this one ended.
            if (points.size() < MAX_POINTS) {
                return false;
            }
            LatLng last = points.get(points.size() - 1);
            List<LatLng> composited = PolyUtil.decode(polylineText);
            composited.addAll(points);
            polylineText = PolyUtil.encode(composited);
            points = new ArrayList<>();
            points.add(last);
            return true;
        }

        /**
         * The buffered points are encoded separately under pllp, and an empty or null buffer
         * becomes "". The sms array is written only when the segment list exists.
         */
        public String toJsonString() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(KEY_POLYLINE, polylineText);
            json.put(KEY_POLYLINE_POINTS,
                    AppUtils.isEmptyList(points) ? "" : PolyUtil.encode(points));
            json.put(KEY_END_TIME, endTime);
            json.put(KEY_START_TIME, startTime);
            if (this.segments != null) {
                JSONArray segArray = new JSONArray();
                for (int i = 0; i < this.segments.size(); i++) {
                    TripSegment seg = this.segments.get(i);
                    if (seg != null) {
                        segArray.put(seg.toJsonObject());
                    }
                }
                json.put(KEY_SEGMENTS, segArray);
            }
            return json.toString();
        }

        /**
         * Điền dữ liệu từ chuỗi JSON
         */
        public void fromJson(String jsonString) throws JSONException {
            if (TextUtils.isEmpty(jsonString)) {
                return;
            }
            JSONObject json = new JSONObject(jsonString);
            // Each getString, getLong and getJSONArray here throws for a missing key. Fields read
            // before that key are already overwritten when the exception leaves.
            this.polylineText = json.getString(KEY_POLYLINE);
            this.points = PolyUtil.decode(json.getString(KEY_POLYLINE_POINTS));
            this.endTime = json.getLong(KEY_END_TIME);
            this.startTime = json.getLong(KEY_START_TIME);

            JSONArray segArray = json.getJSONArray(KEY_SEGMENTS);
            // Parsed segments are appended to whatever the list already holds. Nothing is cleared
            // first, and ids are not deduplicated here.
            ensureSegments();
            if (segArray != null && segArray.length() > 0) {
                for (int i = 0; i < segArray.length(); i++) {
                    try {
                        // Each element is taken as text and reparsed by TripSegment.parseJson. A
                        // failing element is logged and skipped, and the rest still load.
                        String segJson = segArray.getString(i);
                        if (!TextUtils.isEmpty(segJson)) {
                            TripSegment seg = new TripSegment();
                            seg.parseJson(segJson);
                            this.segments.add(seg);
                        }
                    } catch (JSONException e) {
                        LogUtils.logDebug("fromJson: " + e.getMessage());
                    }
                }
                // Restores ascending id order after the appends.
                Collections.sort(this.segments);
            }
        }

        public void setPoints(List<LatLng> list) {
            this.points = list;
        }

        /**
         * Serialize kèm cấu hình phụ phí nếu có
         */
        public String toJsonWith(DriverState state) {
            try {
                JSONObject json = new JSONObject();
                json.put(KEY_END_TIME, endTime);
                json.put(KEY_START_TIME, startTime);
                json.put(KEY_MAX_AMOUNT, maxAmount);
                json.put(KEY_AMOUNT, amount);
                if (state != null) {
                    // The fee mode is stored as its ordinal, so reordering the FeeMode constants
                    // changes what stored values mean.
                    json.put(KEY_STATUS_TYPE, state.feeMode.ordinal());
                    json.put(KEY_STATUS_VALUE, state.feeValue);
                }
                if (this.segments != null) {
                    JSONArray segArray = new JSONArray();
                    for (int i = 0; i < this.segments.size(); i++) {
                        TripSegment seg = this.segments.get(i);
                        if (seg != null) {
                            segArray.put(seg.toJsonObject());
                        }
                    }
                    json.put(KEY_SEGMENTS, segArray);
                }
                return json.toString();
            } catch (JSONException e) {
                LogUtils.logDebug("toJsonDone - Lỗi khi parse json done: " + e.getMessage());
                return null;
            }
        }

        /** Parse danh sách segment từ chuỗi JSON */
        public static List<TripSegment> parseSegments(String json) throws JSONException {
            // Empty input gives an empty list. Otherwise the text must be an object with an sms
            // array, or a JSONException reaches the caller.
            if (TextUtils.isEmpty(json)) {
                return new ArrayList<>();
            }
            JSONArray segArray = new JSONObject(json).getJSONArray(KEY_SEGMENTS);
            ArrayList<TripSegment> result = new ArrayList<>();
            if (segArray != null && segArray.length() > 0) {
                for (int i = 0; i < segArray.length(); i++) {
                    try {
                        String segJson = segArray.getString(i);
                        if (!TextUtils.isEmpty(segJson)) {
                            TripSegment seg = new TripSegment();
                            seg.parseJson(segJson);
                            result.add(seg);
                        }
                    } catch (JSONException e) {
                        LogUtils.logDebug(new StringBuilder("getSegmentsFromJson: ").append(e.getMessage()).toString());
                    }
                }
            }
            // Sorted by ascending priority, not by id as elsewhere. For example, priorities 3, 1,
            // 2 come out as 1, 2, 3.
            Collections.sort(result, new Comparator<TripSegment>() {
                @Override
                public int compare(TripSegment a, TripSegment b) {
                    return a.priority - b.priority;
                }
            });
            return result;
        }

        /**
         * Entries go in ascending priority order, so when two segments share an id, the later one,
         * with equal or higher priority, replaces the earlier one in the map.
         */
        public static ArrayMap<Integer, TripSegment> parseSegmentMap(String json) throws JSONException {
            List<TripSegment> segments = parseSegments(json);
            ArrayMap<Integer, TripSegment> map = new ArrayMap<>();
            for (TripSegment seg : segments) {
                map.put(seg.segmentId, seg);
            }
            return map;
        }

    }

    // Các hằng trạng thái / chế độ
    public static final int STATE_INVALID = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_DONE = 3;
    public static final int STATE_FAILED = 4;

    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;

    /**
     * Shared empty-string constant.
     */
    public static final String EMPTY = "";
    public static final int MAX_UNSIGNED_SHORT = 65535;

    // -----------------------------------------------------------------------
    // Fields
    // -----------------------------------------------------------------------

    public String label;

    /**
     * -1 until saveBookId stores a black-box book id. isBlackBoxTrip is true only for values above
     * 0.
     */
    public int pendingCode = -1;

    /** Trạng thái chuyến đi hiện tại */
    public TripStatus tripStatus;

    /** Trạng thái hủy chuyến đi */
    public CancelState cancelState;

    /**
     * Base for getDeadlineMillis, getTimeoutMillis and getOperatorTimeoutMillis. startTrip sets it
     * to now, and restoreFromRelogin derives it from the server's created time.
     */
    public long startTimeMillis;

    public long endTimeMillis;

    /**
     * Fare handler for the trip. When it is set, getWayType reports its type.
     */
    private TripStateHandler detail;
    private RouteEstimate estimate;
    /**
     * Mirrored to AppPreferences by setInviteCount and resetCounters.
     */
    private int inviteCount;
    private List<FeeEntry> surcharges;
    /**
     * Created by the constructor and replaceable only through setSegmentRecord.
     */
    private TripRecord segmentRecord;
    /**
     * Built once by getPromptInfo and never cleared here, so later changes to promptJson do not
     * show through it.
     */
    private TripBooking.TripPrompt promptCache;

    /** Cờ trạng thái chuyến đi (bitmask, ví dụ TripEvent) */
    private int tripFlags;

    /** Trạng thái sự kiện (bitmask) */
    private int eventState;

    // Bộ nhớ đệm trạng thái các task (loại message -> dữ liệu trạng thái)
    private final ArrayMap<MessageType, TcpPacket> taskStates;
    // Bộ nhớ đệm kết quả các task
    private final ArrayMap<MessageType, BaseMessage> taskResults;
    // Đồng hồ đếm ngược (id -> timer)
    private final ArrayMap<String, TripStatusCountdownTimer> timers;

    // -----------------------------------------------------------------------
    // Constructors
    // -----------------------------------------------------------------------

    public DriverState() {
        // Delegates with no user.
        this(null);
    }

    public DriverState(User user) {
        // The three final caches are created here and never replaced, so their getters and putters
        // need no null handling. A new state starts as WAITING with no cancellation.
        this.tripId = null;
        this.tripStatus = TripStatus.WAITING;
        this.cancelState = CancelState.NONE;
        this.resetCount = 0;
        this.taskStates = new ArrayMap<>();
        this.taskResults = new ArrayMap<>();
        this.timers = new ArrayMap<>();
        this.segmentRecord = new TripRecord();
    }

    // -----------------------------------------------------------------------
    // Dữ liệu chuyến đi cơ bản (getters/setters one-liner)
    // -----------------------------------------------------------------------

    public List<FeeEntry> getSurcharges() {
        return this.surcharges;
    }

    public void setSurcharges(List<FeeEntry> surcharges) {
        this.surcharges = surcharges;
    }

    /**
     * The list is created on first use. The return value is List.add's.
     */
    public boolean addSurcharge(FeeEntry entry) {
        if (this.surcharges == null) {
            this.surcharges = new ArrayList<>();
        }
        return this.surcharges.add(entry);
    }

    public TripStateHandler getDetail() {
        return this.detail;
    }

    public void setDetail(TripStateHandler detail) {
        this.detail = detail;
    }

    public int getStatusId() {
        // Falls back to the WAITING id when no status is set, unlike the status predicates below,
        // which read tripStatus directly.
        return this.tripStatus != null ? this.tripStatus.getId() : TripStatus.WAITING.getId();
    }

    /** Tổng các khoản phụ thu */
    public float getTotalSurcharge() {
        // Sums the amount of every entry. A missing list gives 0.
        float total = 0.0f;
        if (this.surcharges != null) {
            for (FeeEntry entry : this.surcharges) {
                total += entry.amount;
            }
        }
        return total;
    }

    public boolean hasSurcharges() {
        return this.surcharges != null && !this.surcharges.isEmpty();
    }

    /** Phụ phí theo giá trị: tỷ lệ % nếu chế độ là PERCENT, ngược lại là giá trị cố định */
    public float computeSurcharge(float value) {
        // PERCENT takes a share of value, for example 200000 × 10 / 100 = 20000. Any other mode
        // returns feeValue as a flat amount and ignores value.
        if (this.feeMode == TripBooking.FeeMode.PERCENT) {
            return value * this.feeValue / 100.0F;
        }
        return this.feeValue;
    }

    public long getDeadlineMillis() {
        // Seconds become milliseconds on top of the start time. For example, a start of 1,000,000
        // ms with 60 s gives 1,060,000 ms.
        return this.startTimeMillis + (getDeadlineSeconds() * 1000);
    }

    public long getTimeoutMillis() {
        return this.startTimeMillis + (getTimeoutSeconds() * 1000);
    }

    public long getOperatorTimeoutMillis(Context context) {
        // The operator confirmation allowance from resources, in seconds, is added to the trip
        // timeout before the long conversion to milliseconds.
        return this.startTimeMillis + ((getTimeoutSeconds()
                + context.getResources().getInteger(R.integer.OPERATOR_CONFIRM_PLUS_TIMEOUT)) * 1000L);
    }

    public RouteEstimate getEstimate() {
        return this.estimate;
    }

    /**
     * Returns its argument so the caller can chain.
     */
    public RouteEstimate setEstimate(RouteEstimate estimate) {
        this.estimate = estimate;
        return estimate;
    }

    public TripRecord getSegmentRecord() {
        return this.segmentRecord;
    }

    public void setSegmentRecord(TripRecord record) {
        this.segmentRecord = record;
    }

    public TripStatus getTripStatus() {
        return this.tripStatus;
    }

    public void setInviteCount(int count) {
        // Written straight to preferences so the count survives a restart.
        this.inviteCount = count;
        AppPreferences.setInviteTimes(this.inviteCount);
    }

    public int getInviteCount() {
        return this.inviteCount;
    }

    /** Đặt lại các bộ đếm và cờ, lưu xuống preferences */
    public void resetCounters() {
        // Zeroes both bitmasks and the invite count in memory and in preferences. apply() updates
        // the preferences in memory at once and writes them to disk in the background.
        this.inviteCount = 0;
        this.tripFlags = 0;
        this.eventState = 0;
        SharedPreferences.Editor editor = AppPreferences.getPreferences().edit();
        editor.putInt("INVITE_TIMES", 0);
        editor.putInt("TRIP_STATUS", 0);
        editor.putInt("EVENT_STATE", 0);
        editor.apply();
    }

    /** Nạp các bộ đếm và cờ từ preferences */
    public void loadFlagsFromPrefs() {
        // Overwrites the in-memory values with whatever preferences hold, so it undoes any unsaved
        // change.
        this.inviteCount = AppPreferences.getInviteTimes();
        this.tripFlags = AppPreferences.getTripStatus();
        this.eventState = AppPreferences.getEventState();
    }

    /**
     * Every change is persisted straight away, so the flags survive a restart through
     * loadFlagsFromPrefs.
     */
    public void setTripFlag(BitFlags.BitFlag flag, int value) {
        this.tripFlags = BitFlags.setValue(flag, this.tripFlags, value);
        AppPreferences.setTripStatus(this.tripFlags);
    }

    public void putBoolean(BitFlags.BitFlag flag, boolean set) {
        // Boolean form of setTripFlag: true stores 1 and false stores 0 in the flag's bits.
        this.tripFlags = BitFlags.setValue(flag, this.tripFlags, set ? 1 : 0);
        AppPreferences.setTripStatus(this.tripFlags);
    }

    public int getTripFlag(BitFlags.BitFlag flag) {
        // Reads the flag's bits out of tripFlags through BitFlags.
        return BitFlags.getValue(flag, this.tripFlags);
    }

    public boolean hasSetting(BitFlags.BitFlag flag) {
        // Any nonzero value in the flag's bits counts as set.
        return BitFlags.getValue(flag, this.tripFlags) > 0;
    }

    public void setEventFlag(BitFlags.BitFlag flag, int value) {
        // Same scheme as setTripFlag, but on the separate eventState mask and its own preference.
        this.eventState = BitFlags.setValue(flag, this.eventState, value);
        AppPreferences.setEventState(this.eventState);
    }

    public void setEventFlagBool(BitFlags.BitFlag flag, boolean set) {
        // Boolean form of setEventFlag: true stores 1, false stores 0.
        this.eventState = BitFlags.setValue(flag, this.eventState, set ? 1 : 0);
        AppPreferences.setEventState(this.eventState);
    }

    public boolean hasEventFlag(BitFlags.BitFlag flag) {
        return BitFlags.getValue(flag, this.eventState) > 0;
    }

    public boolean isPastDriverConfirm() {
        // Compares TripStatus ids with >=, so the ids must rise as the trip progresses. Like the
        // predicates below, it needs a non-null tripStatus, which the constructor provides.
        return this.tripStatus.getId() >= TripStatus.WAIT_DRV_CONFIRM.getId();
    }

    public boolean isCancelled() {
        return this.cancelState == CancelState.CANCEL_TRIP;
    }

    public boolean hasStarted() {
        // True for DOING and any status with a higher id.
        return this.tripStatus.getId() >= TripStatus.DOING.getId();
    }

    /** A trip whose book id came from the black box (its clock started it). */
    public boolean isBlackBoxTrip() {
        return this.pendingCode > 0;
    }

    public boolean isGoing() {
        // Exact match, whereas hasReachedGoing also accepts later statuses.
        return this.tripStatus.getId() == TripStatus.GOING.getId();
    }

    public boolean hasReachedGoing() {
        return this.tripStatus.getId() >= TripStatus.GOING.getId();
    }

    public boolean isWaiting() {
        return this.tripStatus.getId() == TripStatus.WAITING.getId();
    }

    public boolean isWaitingDriverConfirm() {
        return this.tripStatus.getId() == TripStatus.WAIT_DRV_CONFIRM.getId();
    }

    public boolean isWaitingOperatorConfirm() {
        return this.tripStatus.getId() == TripStatus.WAIT_OPR_CONFIRM.getId();
    }

    // -----------------------------------------------------------------------
    // Chuyển trạng thái chuyến đi
    // -----------------------------------------------------------------------

    public void setTripStatus(Context context, TripStatus status) {
        // Enum identity is compared, so setting the same status again skips the table write.
        if (this.tripStatus != status) {
            this.tripStatus = status;
            TripTable.updateStatusFromTrip(context, this);
        }
    }

    public void markDoing(Context context) {
        // Fixed-target form of setTripStatus. The table is updated only on an actual change.
        if (this.tripStatus != TripStatus.DOING) {
            this.tripStatus = TripStatus.DOING;
            TripTable.updateStatusFromTrip(context, this);
        }
    }

    public void markGoing(Context context) {
        // Writes GOING to the table only if it is not already the status.
        if (this.tripStatus != TripStatus.GOING) {
            this.tripStatus = TripStatus.GOING;
            TripTable.updateStatusFromTrip(context, this);
        }
    }

    public void markWaitDriverConfirm(Context context) {
        // Writes WAIT_DRV_CONFIRM to the table only if it is not already the status.
        if (this.tripStatus != TripStatus.WAIT_DRV_CONFIRM) {
            this.tripStatus = TripStatus.WAIT_DRV_CONFIRM;
            TripTable.updateStatusFromTrip(context, this);
        }
    }

    public void markWaitOperatorConfirm(Context context) {
        // Writes WAIT_OPR_CONFIRM to the table only if it is not already the status.
        if (this.tripStatus != TripStatus.WAIT_OPR_CONFIRM) {
            this.tripStatus = TripStatus.WAIT_OPR_CONFIRM;
            TripTable.updateStatusFromTrip(context, this);
        }
    }

    /**
     * pendingCode changes only after the table update succeeds, so memory and the stored trip
     * agree. A code above 0 turns isBlackBoxTrip on.
     */
    public boolean saveBookId(Context context, int code) {
        boolean updated = TripTable.updateBlackboxBookId(context, code);
        if (updated) {
            this.pendingCode = code;
        }
        return updated;
    }

    /** Kiểm tra tripId nhận được có trùng chuyến hiện tại */
    public boolean isCurrentTrip(String receivedId) {
        // A matching id still gives false before the trip reaches WAIT_DRV_CONFIRM. Every false
        // result is logged with both ids.
        boolean same = receivedId != null && !receivedId.isEmpty() && isPastDriverConfirm()
                && receivedId.equals(this.tripId);
        if (!same) {
            LogUtils.logDebug(new StringBuilder("isEqual current tripID = ").append(this.tripId)
                    .append("; received TripID = ").append(receivedId).toString());
        }
        return same;
    }

    /** Kiểm tra tripId nhận được có trùng chuyến hiện tại */
    public boolean isSameTripId(String receivedId) {
        // Applies the same tests as isCurrentTrip and logs a mismatch in the same way.
        boolean same = receivedId != null && !receivedId.isEmpty() && isPastDriverConfirm()
                && receivedId.equals(this.tripId);
        if (!same) {
            LogUtils.logDebug(new StringBuilder("isEqual current tripID = ").append(this.tripId)
                    .append("; received TripID = ").append(receivedId).toString());
        }
        return same;
    }

    // -----------------------------------------------------------------------
    // Màn hình / map
    // -----------------------------------------------------------------------

    /** Các điểm của tuyến ước tính, kèm điểm đầu và điểm cuối chuyến đi */
    public List<LatLng> getRoutePoints() {
        // Precondition: fromAddress must be non-null once a polyline exists. The decoded list
        // must be modifiable, because the pickup point is inserted at index 0 and the drop-off
        // appended.
        if (estimate == null || TextUtils.isEmpty(estimate.polyline)) {
            return null;
        }
        // PolyUtil.decode returns a fresh list here, which the two inserts below change.
        List<LatLng> points = PolyUtil.decode(this.estimate.polyline);
        points.add(0, this.fromAddress.location);
        // With no drop-off, the list ends at the last polyline point.
        Address endAddr = this.toAddress;
        if (endAddr != null) {
            points.add(endAddr.location);
        }
        return points;
    }

    /** Gán điểm đón từ chuyến đã lưu hoặc từ tọa độ hiện tại nếu chưa có */
    public void initStartAddress(Context context, User user, LatLng location) {
        // Runs only while no pickup is set. A stored copy of this trip supplies its pickup first.
        // Otherwise the given location, or (0, 0) when it is null, becomes an address named from
        // its coordinates. Flags are reloaded only in this branch.
        if (!hasFromAddress()) {
            TripBooking stored = TripTable.getTripById(context, this.tripId);
            Address storedAddress;
            if (stored != null && (storedAddress = stored.fromAddress) != null) {
                this.fromAddress = storedAddress;
            } else {
                this.fromAddress = new Address();
                if (location == null) {
                    location = new LatLng(0.0, 0.0);
                }
                Address address = this.fromAddress;
                address.location = location;
                address.name = context.getResources()
                        .getString(R.string.location_name_by_latlng, Double.valueOf(location.latitude),
                        Double.valueOf(location.longitude));
            }
            loadFlagsFromPrefs();
        }
    }

    public void drawRouteTo(MapController map, LatLng location) {
        // Returns silently until the map is ready. Each of the up to three points is added only if
        // it is not empty, and fitBounds runs only when at least one remains.
        if (!map.isMapReady()) {
            return;
        }
        try {
            ArrayList<LatLng> points = new ArrayList<>();
            if (!AppUtils.isEmptyLatLng(location)) {
                points.add(location);
            }
            if (this.fromAddress != null && !AppUtils.isEmptyLatLng(this.fromAddress.location)) {
                points.add(this.fromAddress.location);
            }
            if (this.toAddress != null && !AppUtils.isEmptyLatLng(this.toAddress.location)) {
                points.add(this.toAddress.location);
            }
            if (!points.isEmpty()) {
                map.fitBounds(points);
            }
        } catch (Exception e) {
            LogUtils.logException("", e);
        }
    }

    public void drawRoute(MapController map, LatLng center) {
        drawRouteWithCallback(map, center, null);
    }

    /**
     * Frames the given center and the pickup, then hands the callback to fitBounds. Unlike
     * drawRouteTo, the points are added without the empty-location check. Any exception is logged.
     */
    public void drawRouteWithCallback(MapController map, LatLng center, GoogleMap.CancelableCallback callback) {
        if (!map.isMapReady()) {
            return;
        }
        try {
            ArrayList<LatLng> points = new ArrayList<>();
            points.add(center);
            if (this.fromAddress != null) {
                points.add(this.fromAddress.location);
            }
            map.fitBounds(points, callback);
        } catch (Exception e) {
            LogUtils.logException("", e);
        }
    }

    /**
     * One labelled run of points. compareTo orders paths by order.
     */
    public static class RoutePath implements Comparable<RoutePath> {
        public int order;
        public List<LatLng> points;
        public String label;

        public RoutePath(int order) {
            this.points = new ArrayList<>();
            this.order = order;
        }

        public void addPoint(LatLng point) {
            this.points.add(point);
        }

        @Override
        public int compareTo(@NonNull RoutePath other) {
            return AppUtils.compareNumbers(this.order, other.order);
        }
    }

    // -----------------------------------------------------------------------
    // Bộ đếm ngược (countdown)
    // -----------------------------------------------------------------------

    public void startTimer(String key, TripStatusCountdownTimer timer) {
        // A null timer is ignored. Otherwise it is stored under key and started at once.
        if (timer != null) {
            this.timers.put(key, timer);
            timer.start();
        }
    }

    public void cancelTimer(String key) {
        // Removes the timer first, so a second cancel with the same key does nothing.
        CountDownTimer timer = this.timers.remove(key);
        if (timer != null) {
            timer.cancel();
        }
    }

    public void cancelAllTimers() {
        // Walks backwards because removeAt shifts later entries down. Going from the end keeps
        // every index still to visit valid.
        for (int i = this.timers.size() - 1; i >= 0; i--) {
            CountDownTimer timer = this.timers.removeAt(i);
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    // -----------------------------------------------------------------------
    // Prompt (gợi ý)
    // -----------------------------------------------------------------------

    public TripBooking.TripPrompt getPromptInfo() {
        // Expects promptJson as an object with an int "p" and a string "c". {"p":1,"c":"Hi"} gives
        // enabled with "Hi". Plain text such as Hi fails to parse and is kept disabled as the
        // content.
        if (this.promptCache != null) {
            return this.promptCache;
        }
        this.promptCache = new TripBooking.TripPrompt();
        try {
            JSONObject json = new JSONObject(this.promptJson);
            this.promptCache.enabled = json.getInt("p") > 0;
            this.promptCache.content = json.getString("c");
        } catch (JSONException e) {
            this.promptCache.enabled = false;
            this.promptCache.content = this.promptJson;
        }
        return this.promptCache;
    }

    // -----------------------------------------------------------------------
    // Task state / result trong ngữ cảnh chuyến đi
    // -----------------------------------------------------------------------

    public void putTaskState(TcpPacket state) {
        // Keyed by the packet's message type, so a newer packet of the same type replaces the
        // older one.
        this.taskStates.put(state.messageType, state);
    }

    public BaseMessage getTaskResult(MessageType type) {
        return this.taskResults.get(type);
    }

    public TcpPacket getTaskState(MessageType type) {
        return this.taskStates.get(type);
    }

    public void putTaskResult(@NonNull BaseMessage result) {
        // One result per message type; a new one replaces the old.
        MessageType type = result.getType();
        if (this.taskResults != null) {
            this.taskResults.put(type, result);
        }
    }

    // -----------------------------------------------------------------------
    // Tạo mới / phục hồi chuyến đi
    // -----------------------------------------------------------------------

    /** Sao chép dữ liệu từ chuyến đi khác, đặt trạng thái chờ và lưu lại */
    public boolean startTrip(BaseActivity activity, TripBooking trip, long key) {
        // Status, cancel state and start time are set after the copy. The result is true unless
        // saveTrip reports -1.
        copyFieldsFrom(trip);
        this.tripStatus = TripStatus.WAITING;
        this.cancelState = CancelState.NONE;
        this.startTimeMillis = System.currentTimeMillis();
        return TripTable.saveTrip(activity, this, key) != -1L;
    }

    /** Phục hồi chuyến đi từ dữ liệu đăng nhập lại */
    public void restoreFromRelogin(BaseActivity activity, ReloginModel model, long key) {
        // Nothing changes unless the relogin result succeeded and carries a trip that reports
        // itself valid. As in startTrip, the fields are copied first and then the status and
        // start time are overwritten.
        IndexedEntry result = model.tripInfo;
        if (result != null && result.enabled) {
            TripBooking trip = result.callback;
            if (trip != null && trip.isValid()) {
                copyFieldsFrom(trip);
                this.tripStatus = TripStatus.fromId(model.status);
                // createdTime is in seconds and becomes milliseconds before the server time delta
                // (SessionStore) is subtracted. For example, 1000 s with a 250 ms offset gives
                // 1,000,000 − 250 = 999,750 ms.
                this.startTimeMillis = trip.createdTime * 1000L - SessionStore.getDeltaTime();
                TripTable.saveTrip(activity, this, key);
            }
        }
    }

    /** Cập nhật mã chuyến, trạng thái hủy và trạng thái chuyến từ dữ liệu đăng nhập lại */
    public void applyReloginModel(Context context, ReloginModel model) {
        // tripId and cancelState are always taken from the model. Only a status change triggers a
        // table write, so a new tripId alone is not saved here.
        this.tripId = model.tripId;
        this.cancelState = CancelState.fromId(model.cancelStatus);
        TripStatus status = TripStatus.fromId(model.status);
        if (this.tripStatus != status) {
            this.tripStatus = status;
            TripTable.updateStatusFromTrip(context, this);
        }
    }

    // -----------------------------------------------------------------------
    // Sao chép field từ lớp cha (copyFieldsFrom)
    // -----------------------------------------------------------------------

    public void copyFieldsFrom(TripBooking source) {
        // Visits only the fields declared directly on the runtime class of source
        // (getDeclaredFields lists no inherited ones) and writes each into the field of the same
        // name declared on TripBooking. A source whose class is exactly TripBooking therefore gets all
        // its fields copied.
        Field[] fields = source.getClass().getDeclaredFields();
        // This is always TripBooking, the superclass of DriverState, whatever the class of source
        // is. Writes go into the part of this object that TripBooking declares.
        Class<?> superClass = DriverState.class.getSuperclass();

        for (Field f : fields) {
            try {
                // A source field with no same-named field on TripBooking throws NoSuchFieldException
                // here. It is only logged and the loop moves on to the next field.
                Field sf = superClass.getDeclaredField(f.getName());
                if (!Modifier.isFinal(sf.getModifiers())) {
                    // Field.set stores the value read from source, so object-valued fields end up
                    // referring to the same objects as in source.
                    sf.set(this, f.get(source));
                }
            } catch (Exception e) {
                // A failure on one field is logged, and the loop goes on to the next.
                Log.e("", "", e);
            }
        }
    }

    /** How the trip is metered: its fare handler's type, or the black box's before it has one. */
    public WayType getWayType() {
        // The handler's type wins whenever detail is set, even for a black-box trip. Without one,
        // a trip with a positive pendingCode reports BLACKBOX and any other reports NONE.
        if (detail != null) {
            return detail.getType();
        }
        return isBlackBoxTrip() ? WayType.BLACKBOX : WayType.NONE;
    }
}
