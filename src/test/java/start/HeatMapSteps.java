/*
 * Drives the demand-map screens in a test and prints what each map shows. OpenMap goes from the
 * main screen to HeatMapVehicleActivity, and Vehicles works on that screen. TripWindows opens
 * HeatMapActivity, and Windows works on it, so the steps must run in that order, each receiving
 * the activity the previous one returned. Each step waits until its server call appears in
 * server.calls, then idles further. The maps, cluster manager and markers are read through private
 * fields by name, so renaming those fields makes field throw IllegalStateException.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.peltafen.sdriver.general.NavigationUserActivity;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.common.heatmap.HeatMapActivity;
import com.peltafen.sdriver.main.common.heatmap.HeatMapItem;
import com.peltafen.sdriver.main.common.heatmap.HeatMapVehicleActivity;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import dispatch.DispatchServer;
import unnamed.R;

/**
 * Start steps of the demand maps, from the main screen: the drawer's map entry (vehicles map), its
 * vehicles tab, its trips tab (time windows), then the windows named in {@code windows} (default 4,8,24) with a
 * tap on the first cluster drawn.
 */
public final class HeatMapSteps {

    private HeatMapSteps() {
    }

    /** The drawer's map entry (as the drawer runs it once it closes): the vehicles map with the open bookings. */
    public static class OpenMap implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            MainActivity main = (MainActivity) screen;
            // The drawer's action is run directly, and the activity it starts is taken from the
            // shadow and built, since Robolectric does not launch it by itself.
            main.handleAction(NavigationUserActivity.NAV_ID_14);
            Intent next = shadowOf(main).getNextStartedActivity();
            HeatMapVehicleActivity vehicles = Robolectric.buildActivity(HeatMapVehicleActivity.class, next).setup().get();
            // The first wait stops once the bookings call is seen. The second has a condition that
            // never holds, so it always runs its full count and lets the answer be drawn.
            MapSteps.await(50, () -> server.calls.contains("GetAllBookOnline"));
            MapSteps.await(10, () -> false);
            // On this screen the map sits in a field named googleMap2.
            print(field(vehicles, "googleMap2"), text(vehicles, R.id.vehicle_online_trip_count_total));
            return vehicles;
        }
    }

    /** The vehicles tab: the cars online of the driver's type around the taxi. */
    public static class Vehicles implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            screen.findViewById(R.id.vehicle_online_vehicle_btn).performClick();
            MapSteps.await(50, () -> server.calls.contains("GetAllVehicleOnline"));
            MapSteps.await(10, () -> false);
            print(field(screen, "googleMap2"), text(screen, R.id.vehicle_online_trip_count_total));
            return screen;
        }
    }

    /** The trips tab opens the time windows, starting with the last two hours. */
    public static class TripWindows implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            screen.findViewById(R.id.vehicle_online_trips_btn).performClick();
            // The trips tab starts a new activity, which is built from the intent it recorded.
            Intent next = shadowOf(screen).getNextStartedActivity();
            HeatMapActivity heat = Robolectric.buildActivity(HeatMapActivity.class, next).setup().get();
            MapSteps.await(50, () -> server.calls.contains("GetHitMapDataDriver"));
            MapSteps.await(10, () -> false);
            // The map belongs to the current fragment. The label is "2 h" because this screen
            // opens on the two-hour window.
            print(field(heat.getCurrentFragment(), "map"), "2 h: " + text(heat, R.id.heat_map_trip_count_total));
            return heat;
        }
    }

    /** Each window of the input in turn; after the last, a tap on the first cluster drawn. */
    public static class Windows implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            HeatMapActivity heat = (HeatMapActivity) screen;
            GoogleMap map = field(heat.getCurrentFragment(), "map");
            // Windows come from a comma list, default "4,8,24", and each entry is trimmed before
            // use.
            for (String hours : input.getProperty("windows", "4,8,24").split(",")) {
                // The button id is built from the hour count; for example, "8" becomes
                // "heat_map_eight_hour_btn".
                int id = heat.getResources().getIdentifier("heat_map_" + name(hours.trim()) + "_btn", "id", heat.getPackageName());
                heat.findViewById(id).performClick();
                MapSteps.await(30, () -> false);
                print(map, hours.trim() + " h: " + text(heat, R.id.heat_map_trip_count_total));
            }
            ClusterManager<HeatMapItem> manager = field(heat.getCurrentFragment(), "clusterManager");
            // The renderer is cast to DefaultClusterRenderer so that a marker can be mapped back
            // to the cluster it draws.
            DefaultClusterRenderer<HeatMapItem> renderer = (DefaultClusterRenderer<HeatMapItem>) manager.getRenderer();
            for (Marker marker : markers(map)) {
                Cluster<HeatMapItem> cluster = renderer.getCluster(marker);
                // Only visible markers that stand for a cluster qualify. getCluster returns null
                // for markers of single items.
                if (cluster != null && (Boolean) field(marker, "visible")) {
                    // The zoom is read before the tap so the printout can show how the tap changed
                    // it.
                    float zoom = map.getCameraPosition().zoom;
                    tap(map, marker.getPosition());
                    MapSteps.await(10, () -> false);
                    CameraPosition camera = map.getCameraPosition();
                    System.out.println("  tapped a cluster of " + cluster.getSize() + " trips at " + marker.getPosition()
                            + ": zoom " + zoom + " -> " + camera.zoom + " on " + camera.target);
                    // Only the first qualifying cluster is tapped.
                    break;
                }
            }
            return heat;
        }

        /**
         * Any value other than 2, 4, 6 or 8 maps to the 24-hour button; for example, "24" and "12"
         * both give "twentyfour_hour".
         */
        private static String name(String hours) {
            switch (hours) {
                case "2": return "two_hour";
                case "4": return "four_hour";
                case "6": return "six_hour";
                case "8": return "eight_hour";
                default: return "twentyfour_hour";
            }
        }
    }

    /**
     * Hidden markers are left out, so the list shows only what the map currently draws.
     */
    static void print(GoogleMap map, String count) {
        List<LatLng> shown = new ArrayList<>();
        for (Marker marker : markers(map)) {
            if ((Boolean) field(marker, "visible")) {
                shown.add(marker.getPosition());
            }
        }
        System.out.println("  " + count + "; markers: " + shown);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The map keeps its markers in a private list field read here.
     */
    static List<Marker> markers(GoogleMap map) {
        return field(map, "markers");
    }

    /** A finger tap on the map view where the point is drawn. */
    static void tap(GoogleMap map, LatLng point) throws Exception {
        Method toScreen = map.getProjection().getClass().getDeclaredMethod("toScreen", LatLng.class);
        toScreen.setAccessible(true);
        double[] xy = (double[]) toScreen.invoke(map.getProjection(), point);
        View view = field(map, "view");
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) xy[0], (float) xy[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, (float) xy[0], (float) xy[1], 0));
    }

    /**
     * The search starts at the runtime class and walks up the superclasses, and the first class
     * that declares the name wins. The cast to T is unchecked, so a wrong type fails in the caller
     * with ClassCastException.
     */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // This is reached when no class in the chain declares the field.
        throw new IllegalStateException("no field " + name);
    }
}
