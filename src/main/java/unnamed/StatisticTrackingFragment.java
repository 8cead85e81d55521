/*
 * Shows a debug dialog that replays logged tracking points: it recomputes the trip distance and
 * fare from them, lists the resulting counters, and can draw the route on a map. The points come
 * in through newInstance and are walked once in initContent, which sorts them, feeds each
 * money-flagged point to a LocationTracker and fills the shared stats map. StatsAdapter reads that
 * same map to render one row per counter. The map callbacks draw every point in one colour and the
 * accepted points in another. calcDistance is a separate filter over the same stats map that keeps
 * its own last accepted location between calls.
 */
package unnamed;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.peltafen.base.map.MapController;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;

public class StatisticTrackingFragment extends BaseDialogFragment implements OnMapReadyCallback, MapController.MapListener {
    /**
     * The points are stored on the instance field, not in the argument Bundle, so they live only
     * in this object; the Bundle carries just the title and layout ids.
     */
    public static StatisticTrackingFragment newInstance(ArrayList<LogEntry> trackingPoints) {
        StatisticTrackingFragment statisticTrackingFragment = new StatisticTrackingFragment();
        Bundle args = createDefaultArgs(R.string.zdev_title, R.layout.zdebug_statisti_tracking);
        statisticTrackingFragment.trackingPoints = trackingPoints;
        statisticTrackingFragment.setArguments(args);
        return statisticTrackingFragment;
    }

    private SupportMapFragment mapFragment;

    /**
     * Counters shown in the list. For the accuracy and velocity buckets that calcDistance checks,
     * threshold is the limit compared against, in metres of accuracy or metres per second;
     * counters that only hold a total use zero.
     */
    private enum TrackingStat {
        BEST_LOCATION(0),

        ACCURACY50(50),
        ACCURACY100(100),
        ACCURACY200(200),
        ACCURACY_TREN_200(200),

        VELOCITY_144(40),

        ORIGIN_LOCATION(0),
        KHOANG_CACH(0),
        TONG_TIEN(0),
        TONG_DIEM(0),

        VELOCITY_108(30),
        VELOCITY_90(25),
        VELOCITY_72(20),

        VELOCITY_GPS_LT_3(3),
        VELOCITY_GPS_GT_3(3),
        CALC_LOCATION(0);

        private int count;
        private int threshold;

        TrackingStat(int threshold) {
            this.threshold = threshold;
        }

        public int getCount() {
            return count;
        }

        public void increment() {
            count++;
        }
    }

    private CarMapOverlay mapHelper;
    private ArrayList<LogEntry> trackingPoints;
    private ArrayList<LatLng> validPoints;
    private ArrayList<LatLng> allPoints;

    private ListView listView;
    private StatsAdapter adapter;
    /**
     * Counter values keyed by stat. A key appears in the list only once something puts it here,
     * and StatsAdapter holds this same instance.
     */
    private ArrayMap<TrackingStat, Integer> stats = new ArrayMap<>();
    /**
     * Last location accepted by calcDistance; the next distance and velocity are measured from it.
     */
    private Location lastLocation;
    private LocationTracker distanceFilter;
    private SettingManager.CalcMoneyConfig config;
    MainActivity activity;

    @Override
    public void setupViews(View fragementView) {
        activity = (MainActivity) getBaseActivity();
        config = SettingManager.getCalcMoneyConfig();
        distanceFilter = new LocationTracker();
    }


    @Override
    protected void initContent(View fragmentView) {
        // The points are not in the arguments, so a dialog recreated by the system has none: it
        // closes, and removes the map fragment its layout put in the activity, as back does.
        if (trackingPoints == null) {
            activity.getSupportFragmentManager().beginTransaction()
                    .remove(activity.getSupportFragmentManager().findFragmentById(R.id.StatitisTrackingFragment_map)).commit();
            dismissAllowingStateLoss();
            return;
        }
        listView = fragmentView.findViewById(R.id.StatitisTrackingFragment_list);
        // Seeds the totals before the loop so the increments below can unbox stats.get directly.
        // TONG_DIEM counts every point, flagged or not.
        stats.put(TrackingStat.TONG_DIEM, trackingPoints.size());
        stats.put(TrackingStat.BEST_LOCATION, 0);
        stats.put(TrackingStat.CALC_LOCATION, 0);
        // Sorting comes first so allPoints, the polylines and the tracker all see the points in
        // the comparator's order; each tracked distance depends on which point came before it.
        Collections.sort(trackingPoints, new RequestComparator(this));
        validPoints = new ArrayList<>();
        allPoints = new ArrayList<>();
        float distance = 0;
        for (LogEntry point : trackingPoints) {
            allPoints.add(point.location);
            // Only points whose money-location flag equals 1 are recomputed. The flag is unboxed
            // for this comparison, so each entry is expected to carry it.
            Integer isValidMoney = point.stateFlags.get(VehicleStateUpdate.VehicleStateFlag.IS_MONEY_LOCATION);
            if (isValidMoney == 1) {
                // Copies the logged position, speed, accuracy and time into a Location, the type
                // computeDistance takes.
                Location location = new Location(TerminalType.MOBILE.name());
                location.setLatitude(point.location.latitude);
                location.setLongitude(point.location.longitude);
                location.setSpeed(point.speed);
                location.setAccuracy(point.accuracy);
                location.setTime(point.timeMillis);
                float distanceInLocation = distanceFilter.computeDistance(location, config);
                // A negative result marks a rejected point. It adds no distance and stays out of
                // validPoints and the BEST_LOCATION count, but it is logged next to the tracker's
                // last location.
                if (distanceInLocation >= 0) {
                    distance += distanceInLocation;
                    validPoints.add(point.location);
                    stats.put(TrackingStat.BEST_LOCATION, stats.get(TrackingStat.BEST_LOCATION) + 1);
                } else {
                    LogUtils.logDebug("Tính lại sai khoảng cách: ");
                    LogUtils.logDetailed(distanceFilter.getLastLocation());
                    LogUtils.logDetailed(point);
                }
                // Counts every flagged point, accepted or not, so CALC_LOCATION minus
                // BEST_LOCATION is the number rejected: 10 flagged with 7 accepted leaves 3.
                stats.put(TrackingStat.CALC_LOCATION, stats.get(TrackingStat.CALC_LOCATION) + 1);
            }
        }
        // The distance is truncated for display, so 1234.9 shows as 1234, while the fare below
        // uses the untruncated float.
        stats.put(TrackingStat.KHOANG_CACH, (int) distance);
        int money = activity.fareCalculator.calculateFare(distance);
        stats.put(TrackingStat.TONG_TIEN, money);
        adapter = new StatsAdapter(activity, stats);
        listView.setAdapter(adapter);
        // The map fragment is looked up in the activity's fragment manager, which is why it is
        // removed from there on back and on the early exit above.
        mapFragment = (SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.StatitisTrackingFragment_map);
        mapHelper = new CarMapOverlay(activity, mapFragment);
        mapHelper.setMapListener(this);
        View mapView = fragmentView.findViewById(R.id.StatitisTrackingFragment_map_layout);
        // The map starts hidden; the show and hide listeners swap it with the text layout.
        mapView.setVisibility(View.GONE);
        View textView = fragmentView.findViewById(R.id.StatitisTrackingFragment_text_layout);
        fragmentView.findViewById(R.id.StatitisTrackingFragment_show_map).setOnClickListener(new ShowMapListener(this, mapView, textView));
        fragmentView.findViewById(R.id.StatitisTrackingFragment_hide_map).setOnClickListener(new HideMapListener(this, mapView, textView));
    }

    @Override
    public void onBackPressed() {
        cancelRequest();
        if (mapFragment != null) {
            // Removes the map fragment from the activity so it does not stay behind once the
            // dialog closes.
            activity.getSupportFragmentManager().beginTransaction().remove(mapFragment).commit();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A start and an end need at least two accepted points. With fewer, a toast is shown and
        // nothing is drawn.
        int size = validPoints.size();
        if (size < 2) {
            Toaster.show(activity, "Không có điểm để vẽ bản đồ");
            return;
        }
        LatLng origin = validPoints.get(0);
        LatLng destination = validPoints.get(size - 1);
        // The first and last of all points get the start icon, while the overlay marks the first
        // and last accepted points, so a trip whose ends were rejected shows both pairs.
        MapController.addMarker(googleMap, allPoints.get(0), R.drawable.ic_map_start_marker);

        mapHelper.addDefaultStartMarker(origin);
        mapHelper.addEndMarker(destination);
        MapController.addMarker(googleMap, allPoints.get(allPoints.size() - 1), R.drawable.ic_map_start_marker);
        // The red line joins every point, rejected ones included; the second line traces only the
        // accepted points in another colour.
        PolylineOptions polylineOpts = new PolylineOptions();
        polylineOpts.addAll(allPoints);
        polylineOpts.width(activity.dimenToPixels(R.dimen.map_directions_width));
        polylineOpts.color(ContextCompat.getColor(activity, R.color.red_main));
        googleMap.addPolyline(polylineOpts);

        PolylineOptions polylineOptsVald = new PolylineOptions();
        polylineOptsVald.addAll(validPoints);
        polylineOptsVald.width(activity.dimenToPixels(R.dimen.map_directions_width));
        polylineOptsVald.color(ContextCompat.getColor(activity, R.color.toolbar_header_color));
        googleMap.addPolyline(polylineOptsVald);
    }

    @Override
    public void onMapLoaded(GoogleMap map) {
        // Draws through onMapReady, then fits the camera to all points. fitBounds still runs when
        // onMapReady returned early for too few accepted points.
        onMapReady(map);
        mapHelper.fitBounds(allPoints);
    }

    private int statCount(TrackingStat stat) {
        // ArrayMap.get gives null for an absent key, which counts as zero so a counter can start
        // from nothing.
        Integer count = stats.get(stat);
        return count == null ? 0 : count;
    }

    /**
     * @param location vị trí cần tính
     * @return Khoảng cách so với vị trí hợp lệ trước đó: trường hợp không tính được thì trả về -1,
     * trả về 0 nếu là vị trí đầu tiên hoặc thời gian không tăng so với vị trí trước đó
     */
    public float calcDistance(Location location) {
        // An empty location is counted under ORIGIN_LOCATION and rejected without touching
        // lastLocation.
        if (AppUtils.isEmptyLocation(location)) {
            stats.put(TrackingStat.ORIGIN_LOCATION, statCount(TrackingStat.ORIGIN_LOCATION) + 1);
            return -1;
        }
        // Only fixes with accuracy of 50 or better are measured. Worse ones fall into the accuracy
        // buckets below and return -1, leaving lastLocation unchanged.
        if (location.getAccuracy() <= TrackingStat.ACCURACY50.threshold) {

            stats.put(TrackingStat.ACCURACY50, statCount(TrackingStat.ACCURACY50) + 1);
            // The first accepted fix just becomes the reference point and adds no distance.
            if (lastLocation == null) {
                lastLocation = location;
                stats.put(TrackingStat.BEST_LOCATION, statCount(TrackingStat.BEST_LOCATION) + 1);
                return 0;
            }
            float distanceFromLast = location.distanceTo(lastLocation);
            long deltaTime = location.getTime() - lastLocation.getTime();
            // A time that does not move forward returns 0 and keeps the old lastLocation, which
            // also keeps the division below from using zero.
            if (deltaTime <= 0) {
                LogUtils.logDebug("deltaTime <= 0 currentTime = " + AppUtils.formatDateTime(location.getTime()));
                return 0;
            }
            // Metres times 1000 over milliseconds gives metres per second: 150 m in 5000 ms gives
            // 30, which lands in the VELOCITY_108 bucket. The computed value replaces the speed on
            // the caller's Location.
            float velocity = distanceFromLast * 1000 / deltaTime;
            location.setSpeed(velocity);

            // Buckets are checked from the highest threshold down, so each fix counts in at most
            // one of them. These counters only log; they do not reject.
            if (velocity >= TrackingStat.VELOCITY_108.threshold) {
                stats.put(TrackingStat.VELOCITY_108, statCount(TrackingStat.VELOCITY_108) + 1);
                LogUtils.logDebug("V >= 30 currentTime = " + AppUtils.formatDateTime(location.getTime()));
                LogUtils.logDetailed(lastLocation);
                LogUtils.logDetailed(location);
            } else if (velocity >= TrackingStat.VELOCITY_90.threshold) {
                stats.put(TrackingStat.VELOCITY_90, statCount(TrackingStat.VELOCITY_90) + 1);
                LogUtils.logDebug("V >= 25 currentTime = " + AppUtils.formatDateTime(location.getTime()));
                LogUtils.logDetailed(lastLocation);
                LogUtils.logDetailed(location);
            } else if (velocity >= TrackingStat.VELOCITY_72.threshold) {
                stats.put(TrackingStat.VELOCITY_72, statCount(TrackingStat.VELOCITY_72) + 1);
                LogUtils.logDebug("V >= 25 currentTime = " + AppUtils.formatDateTime(location.getTime()));
                LogUtils.logDetailed(lastLocation);
                LogUtils.logDetailed(location);
            }

            // The configured limit is what rejects a fix. A rejected fix returns -1 without
            // becoming lastLocation, so the next fix is measured from the last accepted one. In
            // the message, the (int) cast applies to deltaTime alone.
            if (velocity >= config.maxAllowVelocity) {
                stats.put(TrackingStat.VELOCITY_144, statCount(TrackingStat.VELOCITY_144) + 1);
                LogUtils.logDebug("CalcByLocation isValidateByVelocity " +
                        "distance: " + distanceFromLast +
                        "; Max distance: " + (int) deltaTime * config.maxAllowVelocity / 1000f +
                        "; currentTime = " + AppUtils.formatDateTime(location.getTime()) +
                        ";deltaTime = " + deltaTime
                );
                LogUtils.logDetailed(lastLocation);
                LogUtils.logDetailed(location);
                return -1;
            }

            lastLocation = location;
            return distanceFromLast;
        } else if (location.getAccuracy() <= TrackingStat.ACCURACY100.threshold) {
            stats.put(TrackingStat.ACCURACY100, statCount(TrackingStat.ACCURACY100) + 1);
        } else if (location.getAccuracy() <= TrackingStat.ACCURACY200.threshold) {
            stats.put(TrackingStat.ACCURACY200, statCount(TrackingStat.ACCURACY200) + 1);
        } else {
            stats.put(TrackingStat.ACCURACY_TREN_200, statCount(TrackingStat.ACCURACY_TREN_200) + 1);
        }
        return -1;
    }

    /**
     * Lists one row per key in the shared stats map. It reads the map at draw time, so values put
     * later appear once the list is redrawn.
     */
    public class StatsAdapter extends BaseAdapter {
        private Activity activity;
        private ArrayMap<TrackingStat, Integer> stats;
        private LayoutInflater inflater;

        public StatsAdapter(Activity activity, ArrayMap<TrackingStat, Integer> stats) {
            this.activity = activity;
            this.stats = stats;
            inflater = this.activity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return stats.size();
        }

        @Override
        public TrackingStat getItem(int position) {
            // Rows follow the map's own key order, not the order in which TrackingStat declares
            // its constants.
            return stats.keyAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TrackingStat item = getItem(position);
            ViewHolder holder;
            // A recycled row already holds its ViewHolder in its tag, so the child lookups run
            // only when a row is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.setting_show_config_value_item, parent, false);
                holder = new ViewHolder();
                holder.nameView = (ExtendedTextView) convertView.findViewById(R.id.name);
                holder.valueView = (ExtendedTextView) convertView.findViewById(R.id.value);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The row label is the enum constant's name as written.
            holder.nameView.setText(item.name());
            holder.valueView.setText(String.valueOf(stats.get(item)));
            return convertView;
        }

        private class ViewHolder {
            private ExtendedTextView nameView;
            private ExtendedTextView valueView;
        }
    }
}
