/*
 * Draws the vehicle on a Google Map and keeps it moving: the car marker, start and end markers and
 * a route polyline. The car's marker and last position live in the AppConfig singleton, which all
 * methods here read. updateMarker picks moveCarMarker for GPS updates, which always applies
 * rotation, or updateMarkerPosition, which rotates only when both rotation options are on. Both
 * create the marker first if it is missing, reset the camera bearing and return; otherwise they
 * animate the marker to the last position. Rotation options are read from resources in the
 * constructor into static fields, because the static rotation helpers read them.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.map.MapController;
import com.peltafen.base.map.MarkerRecord;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.SphericalUtil;

import java.util.List;

public class CarMapOverlay extends MapController {

    public static final int POLYLINE_Z_INDEX = 1020;
    /**
     * One above the polyline level.
     */
    public static final int MARKER_Z_INDEX = POLYLINE_Z_INDEX + 1;

    public static final int TYPE_START = 1;
    public static final int TYPE_STOP = 2;
    public static final int TYPE_END = 3;

    /**
     * These are static, so each new instance overwrites them for the static helpers.
     */
    private static boolean rotateMarkerEnabled;
    private static boolean rotateMapEnabled;
    private static boolean rotateBoth;

    private ObjectAnimator moveAnimator;
    private Animator.AnimatorListener animatorListener = new MarkerAnimatorListener(this);
    /**
     * Threshold handed to AppConfig.checkMoves to decide when to re-center the camera.
     */
    private final int moveCenterCount;

    public CarMapOverlay(BaseActivity activity, SupportMapFragment fragment) {
        super(activity, fragment);
        rotateMarkerEnabled = activity.getResources().getBoolean(R.bool.ENABLE_ROTATION_VEHICLE_MARKER);
        rotateMapEnabled = activity.getResources().getBoolean(R.bool.ENABLE_ROTATION_MAP_BY_VEHICLE);
        rotateBoth = rotateMapEnabled && rotateMarkerEnabled;
        moveCenterCount = activity.getResources().getInteger(R.integer.COUNT_MOVE_CAR_TO_MOVE_CENTER_CAMERA_IN_BOUND);
    }

    public static void moveToCar(BaseActivity activity) {
        addCarMarker(activity);
        MapController.moveCamera(activity.getMap(), AppConfig.getInstance().lastLatLng);
    }

    /**
     * The three builders differ only in code and subCode: car 3/0, end 1/1, stop 2/0.
     */
    public static MarkerRecord newCarInfo(LatLng c) {
        MarkerRecord markerRecord = new MarkerRecord();
        markerRecord.code = 3;
        markerRecord.subCode = 0;
        markerRecord.location = c;
        return markerRecord;
    }

    public static MarkerRecord newEndInfo(LatLng c) {
        MarkerRecord markerRecord = new MarkerRecord();
        markerRecord.code = 1;
        markerRecord.subCode = 1;
        markerRecord.location = c;
        return markerRecord;
    }

    public static MarkerRecord newStopInfo(LatLng c) {
        MarkerRecord markerRecord = new MarkerRecord();
        markerRecord.code = 2;
        markerRecord.subCode = 0;
        markerRecord.location = c;
        return markerRecord;
    }

    public static void resetCar() {
        AppConfig.getInstance().clearMarker();
    }

    public Marker addStartMarker(LatLng p, MarkerRecord m) {
        // Returns null with no map or an empty position, so callers must check the result.
        if (map == null) {
            return null;
        }
        if (AppUtils.isEmptyLatLng(p)) {
            return null;
        }
        // The icon is a layout inflated and rendered into a bitmap, with an anchor that places its
        // bottom centre on the point.
        View view = RelativeLayout.inflate(activity, R.layout.image_marker, null);
        ImageView image = (ImageView) view.findViewById(R.id.marker_icon);
        image.setImageResource(R.drawable.ic_marker_start);
        image.setColorFilter(ContextCompat.getColor(activity, R.drawable.marker_start));
        MarkerOptions op = new MarkerOptions();
        op.icon(BitmapDescriptorFactory.fromBitmap(MapController.createBitmapFromView(activity, view)));
        op.anchor(0.5f, 1f);
        op.position(p);
        if (m != null) {
            // The record's string form becomes the snippet only when a record is supplied.
            op.snippet(m.toString());
        }
        return map.addMarker(op);
    }

    public void onCarMoved(AppConfig car) {
        if (car != null && car.marker != null && projection != null) {
            // The camera is re-centered only when checkMoves reports true and the car is still
            // inside the visible region; the position is reported either way.
            if (car.checkMoves(moveCenterCount)) {
                VisibleRegion visibleRegion = projection.getVisibleRegion();
                if (AppUtils.isInsideBounds(visibleRegion.farLeft, visibleRegion.nearRight, car.marker.getPosition())) {
                    centerOn(car.marker.getPosition());
                }
            }
            notifyPosition(car.marker.getPosition());
        }
    }

    public Marker addEndMarker(LatLng a) {
        if (map == null) {
            return null;
        }
        if (AppUtils.isEmptyLatLng(a)) {
            return null;
        }
        View view = RelativeLayout.inflate(activity, R.layout.image_marker, null);
        ImageView image = (ImageView) view.findViewById(R.id.marker_icon);
        image.setImageResource(R.drawable.ic_marker_end);
        image.setColorFilter(ContextCompat.getColor(activity, R.drawable.marker_end));
        MarkerOptions op = new MarkerOptions();
        op.icon(BitmapDescriptorFactory.fromBitmap(MapController.createBitmapFromView(activity, view)));
        op.anchor(0.5f, 1f);
        op.position(a);
        // The snippet always comes from a fresh end record for this position.
        op.snippet(CarMapOverlay.newEndInfo(a).toString());
        return map.addMarker(op);
    }

    public Marker addDefaultStartMarker(LatLng a) {
        return addStartMarker(a, (MarkerRecord) null);
    }

    public void notifyPosition(LatLng a) {
        if (notifyEnabled) {
            if (activity.isFragmentVisible()) {
                // Event 1013 carries the new car position to the visible fragment.
                activity.getCurrentFragment().onEvent2(1013, a);
            }
        }
    }

    public void refreshCar() {
        updateMarkerPosition(AppConfig.getInstance());
    }

    public synchronized void moveCarMarker(AppConfig car) {
        if (!isMapReady()) {
            return;
        }
        // With no marker yet, one is created and the bearing reset to north; animation starts on a
        // later call.
        if (car.marker == null) {
            addCarMarker(activity);
            MapController.rotateCamera(map, 0.0F);
            return;
        }
        rotateMapAndMarker(map, car);
        animateCarMarker(car, true);
    }

    public synchronized void animateCarMarker(AppConfig car, boolean upd) {
        // One animator is created lazily and reused for every move, running linearly for 2200 ms.
        if (moveAnimator == null) {
            moveAnimator = ObjectAnimator.ofObject(car.marker, "position", new MapController.LatLngEvaluator(), car.marker.getPosition(), car.lastLatLng);
            moveAnimator.setDuration(2200);
            moveAnimator.setObjectValues();
            moveAnimator.setInterpolator(new LinearInterpolator());
        }
        // Listeners are replaced, not added, so repeated calls keep a single
        // MarkerAnimatorListener.
        moveAnimator.removeAllListeners();
        moveAnimator.addListener(animatorListener);
        // Only the end value is set, so ObjectAnimator takes the start from the marker's current
        // position, and restarting mid-move continues from where the marker is.
        moveAnimator.setObjectValues(car.lastLatLng);
        // Retargeting is needed because addCarMarker can replace the marker object.
        moveAnimator.setTarget(car.marker);
        moveAnimator.start();
    }

    public static void addCarMarker(BaseActivity activity) {
        // The old marker is cleared first; if the position is not valid yet or there is no map the marker
        // stays null, and later updates try to create it again.
        resetCar();
        if (!AppConfig.getInstance().isLatLngInvalid() && activity.getMap() != null) {
            MarkerOptions op = new MarkerOptions();
            // The icon depends on the activity's current service type.
            op.icon(BitmapDescriptorFactory.fromResource(activity.getServiceType().getStrategy().getMarkerIcon()));

            // The anchor sits slightly above the icon centre, and a flat marker lies on the map
            // surface, so its rotation follows the map.
            op.anchor(0.5f, 0.4f);
            op.position(AppConfig.getInstance().lastLatLng);
            op.flat(true);
            AppConfig.getInstance().marker = activity.getMap().addMarker(op);
        }
    }

    public static Polyline drawRoute(BaseActivity activity, List<LatLng> points) {
        // Returns null for an empty list or no map.
        if (AppUtils.isEmptyList(points) || activity.getMap() == null) {
            return null;
        }
        final PolylineOptions rectOptions = new PolylineOptions();
        rectOptions.addAll(points);
        rectOptions.width(activity.dimenToPixels(R.dimen.map_directions_from_server_width));
        rectOptions.color(ContextCompat.getColor(activity, R.drawable.draw_polyline));
        rectOptions.zIndex(POLYLINE_Z_INDEX);
        return activity.getMap().addPolyline(rectOptions);
    }

    public synchronized void updateMarker(AppConfig car, boolean fromGps) {
        if (fromGps) {
            moveCarMarker(car);
        } else {
            updateMarkerPosition(car);
        }
    }

    public synchronized void updateMarkerPosition(AppConfig car) {
        if (!isMapReady()) {
            return;
        }
        if (car.marker == null) {
            addCarMarker(activity);
            MapController.rotateCamera(map, 0.0F);
            return;
        }
        if (rotateBoth) {
            rotateMapAndMarker(map, car);
        }
        animateCarMarker(car, false);
    }

    public static void rotateMapAndMarker(@NonNull GoogleMap m, @NonNull AppConfig car) {
        if (car.marker != null && car.marker.getPosition() != null && car.lastLatLng != null) {
            // Heading from the marker's current spot to the new position in degrees clockwise from
            // north, in [-180, 180); a move due east gives 90.
            float deg = (float) SphericalUtil.computeHeading(car.marker.getPosition(), car.lastLatLng);
            if (rotateMapEnabled) {
                MapController.rotateCamera(m, deg);
            }
            if (rotateMarkerEnabled) {
                rotateMarker(car, deg);
            }
        }
    }

    private static void rotateMarker(@NonNull AppConfig car, float to) {
        final float startRotation = car.marker.getRotation();
        // The rotation animator is shared, so earlier listeners are cleared and only this marker's
        // rotation is applied.
        MapController.getRotationAnimator().removeAllUpdateListeners();
        MapController.getRotationAnimator().removeAllListeners();
        MapController.getRotationAnimator().addUpdateListener(valueAnimator -> {
            try {
                float value = valueAnimator.getAnimatedFraction();
                // Each frame blends from the starting rotation toward the target by the animated
                // fraction.
                float rot = MapController.interpolateRotation(value, startRotation, to);
                car.marker.setRotation(rot);
            } catch (Exception e) {
                // Errors are only printed so one failed frame does not end the animation.
                e.printStackTrace();
            }
        });
        MapController.getRotationAnimator().start();
    }


}
