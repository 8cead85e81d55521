package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MenuItem;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.peltafen.parcelable.Address;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.NotificationService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import dispatch.DispatchServer;
import unnamed.AppConfig;
import unnamed.DriverState;
import unnamed.R;

/**
 * Start steps of the main screen and its map. Input: {@code fix=lat,lng} (the phone's first fix),
 * {@code move=lat,lng} (the next one), {@code pickup=lat,lng} (the pickup of a trip the operator gives).
 */
public final class MapSteps {

    private MapSteps() {
    }

    /** The phone gets its first GPS fix: the car marker appears there. */
    public static class Fix implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            MainActivity main = (MainActivity) screen;
            simulate(main, input.getProperty("fix", "21.0285,105.8542"));
            await(50, () -> AppConfig.getInstance().marker != null);
            printCar(main);
            return main;
        }
    }

    /** A few seconds later the next fix: the marker moves and turns, the GPS icon is on. */
    public static class Move implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            MainActivity main = (MainActivity) screen;
            // The app times fixes by their arrival on the wall clock (LocationTracker2).
            await(20, () -> false);
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            simulate(main, input.getProperty("move", "21.0286,105.8543"));
            await(10, () -> false);
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            printCar(main);
            System.out.println("  GPS icon: " + iconName(main, R.id.menu_gps_status));
            return main;
        }
    }

    /**
     * The operator gives the driver a trip (as ConfirmTripFragment does on the operator's choice): the pickup
     * screen asks the server for the way there, draws it and fits the camera.
     */
    public static class Route implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            MainActivity main = (MainActivity) screen;
            DriverState trip = new DriverState(main.getDriverUser());
            trip.fromAddress = new Address(latLng(input.getProperty("pickup", "21.0368,105.8342")));
            trip.fromAddress.address = "Pickup";
            main.setTrip(trip);
            trip.markGoing(main);
            main.getPresenter().showMainFragment(true);
            await(50, () -> !polylines(main).isEmpty());
            System.out.println("  server calls: " + server.calls);
            for (Object line : polylines(main)) {
                List<LatLng> points = ((com.google.android.gms.maps.model.Polyline) line).getPoints();
                System.out.println("  route line: " + points.size() + " points " + points);
            }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            CameraPosition camera = main.getMap().getCameraPosition();
            System.out.println("  camera: " + camera.target + " zoom " + camera.zoom + ", view "
                    + main.getMap().getProjection().getVisibleRegion().latLngBounds.southwest + " .. "
                    + main.getMap().getProjection().getVisibleRegion().latLngBounds.northeast);
            return main;
        }
    }

    /** The dispatch link drops; the app notices, logs in again, and the network icon follows. */
    public static class DropLink implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            MainActivity main = (MainActivity) screen;
            await(100, () -> "ic_connect".equals(iconName(main, R.id.menu_connect)));
            System.out.println("  network icon before: " + iconName(main, R.id.menu_connect));
            server.dropLinks();
            await(300, () -> "ic_connect_disable".equals(iconName(main, R.id.menu_connect)));
            System.out.println("  network icon after the drop: " + iconName(main, R.id.menu_connect));
            await(300, () -> "ic_connect".equals(iconName(main, R.id.menu_connect)));
            System.out.println("  network icon after relogin: " + iconName(main, R.id.menu_connect)
                    + "; server got " + server.receivedTypes());
            return main;
        }
    }

    /** The foreground service the main screen starts, and the notification it shows. */
    public static class Notice implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            MainActivity main = (MainActivity) screen;
            for (Intent started; (started = shadowOf(main.getApplication()).getNextStartedService()) != null; ) {
                if (started.getComponent().getClassName().equals(NotificationService.class.getName())) {
                    NotificationService service = Robolectric.buildService(NotificationService.class, started)
                            .create().startCommand(0, 1).get();
                    Notification shown = shadowOf(service).getLastForegroundNotification();
                    System.out.println("  foreground notification " + shadowOf(service).getLastForegroundNotificationId()
                            + ": " + shadowOf(shown).getContentTitle() + " / " + shadowOf(shown).getContentText());
                    return main;
                }
            }
            System.out.println("  no NotificationService started");
            return main;
        }
    }

    /** Back, then back again to confirm: the app sends logout and closes the main screen. */
    public static class Exit implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            MainActivity main = (MainActivity) screen;
            await(100, () -> "ic_connect".equals(iconName(main, R.id.menu_connect)));
            main.onBackPressed();
            await(5, () -> false);
            System.out.println("  toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            main.onBackPressed();
            await(50, main::isFinishing);
            System.out.println("  server got " + server.receivedTypes() + "; main screen finishing: " + main.isFinishing());
            return main;
        }
    }

    static void simulate(MainActivity main, String latLng) {
        LatLng point = latLng(latLng);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(point.latitude);
        fix.setLongitude(point.longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        System.out.println("  GPS fix " + point);
    }

    static LatLng latLng(String text) {
        String[] parts = text.split(",");
        return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
    }

    static void printCar(MainActivity main) {
        Marker car = AppConfig.getInstance().marker;
        System.out.println(car == null ? "  no car marker" : "  car marker at " + car.getPosition() + ", turned "
                + Math.round(car.getRotation()) + " deg; markers on the map: " + markers(main).size());
    }

    static String iconName(MainActivity main, int itemId) {
        MenuItem item = shadowOf(main).getOptionsMenu().findItem(itemId);
        return main.getResources().getResourceEntryName(shadowOf(item.getIcon()).getCreatedFromResId());
    }

    /** Runs the main looper and the network threads together for up to tenths/10 s or until done. */
    static void await(int tenths, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < tenths && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    static List<?> markers(MainActivity main) {
        return mapList(main, "markers");
    }

    static List<?> polylines(MainActivity main) {
        return mapList(main, "polylines");
    }

    /** The stand-in map keeps its objects in plain lists; the start reads them to print what is drawn. */
    private static List<?> mapList(MainActivity main, String name) {
        try {
            Field field = main.getMap().getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (List<?>) field.get(main.getMap());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
