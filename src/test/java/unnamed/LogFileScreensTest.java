/*
 * Checks the developer log tools against a log file and a position log that the test writes
 * itself. writeTripLog puts a ten-point on-board trip into the app's dated log folder. positionLog
 * renders the same points as server position-log lines, which a local HTTP server hands to the
 * draw screen. The first test then expects the loader to list one trip, the statistics dialog to
 * show the computed totals, and the map to draw three polylines that each equal the route.
 * tripStats reads the statistics dialog's rows for both tests, and the second test checks what
 * that dialog shows after the activity is recreated.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The developer menu's log-file screens: the loader lists the trips in the app's log files; a position log's route is drawn on the map. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class LogFileScreensTest {

    /** A trip of ten points 100 m apart, 10 s apart, with a passenger on board (CAUGHT_USER 3) and counted for the fare; then an empty point. */
    public static List<LatLng> writeTripLog(File file) throws Exception {
        List<LatLng> route = new ArrayList<>();
        // The flag value is 3 with bit 26 set: 3 + 67,108,864 = 67,108,867. The closing point
        // writes 0 in its place, and the loader's count of 10 below shows that this point is not
        // part of the trip.
        int onBoard = 3 | 1 << 26;
        try (FileWriter out = new FileWriter(file)) {
            for (int i = 0; i < 10; i++) {
                // Each step adds 0.0009 degrees of latitude at a fixed longitude, about 100 m
                // north per point, so ten points give nine gaps.
                LatLng point = new LatLng(21.0 + i * 0.0009, 105.8);
                route.add(point);
                // Locale.US keeps the decimal separator a dot; a comma there would split the
                // coordinates into extra comma-separated fields.
                out.write(String.format(Locale.US, "0,a:%.6f,%.6f,%d,0, 08:15:%02d,0,0,0,10,90,10,%d,%d,1%n",
                        point.latitude, point.longitude, onBoard, i * 10, i * 100, i));
            }
            out.write(String.format(Locale.US, "0,a:%.6f,%.6f,0,0, 08:17:00,0,0,0,0,0,0,900,9,0%n", 21.01, 105.8));
        }
        return route;
    }

    /** The same route as the server's position log: app record before ")T(", black box record between ")BB(" and ")D(". */
    static String positionLog(List<LatLng> route) {
        StringBuilder log = new StringBuilder();
        for (int i = 0; i < route.size(); i++) {
            LatLng p = route.get(i);
            // Each line carries the point twice: once in the app record, with only bit 26 set, and
            // once in the black box record. That is why all three drawn polylines are expected to
            // equal the route.
            log.append(String.format(Locale.US, "1,08:%02d,%.6f,%.6f,%d)T(0)BB(08:%02d:00,0,%.6f,%.6f)D(0%n",
                    i, p.latitude, p.longitude, 1 << 26, i, p.latitude, p.longitude));
        }
        return log.toString();
    }

    /** The rows of the trip statistics dialog shown, as name=value, sorted (the dialog's ArrayMap orders them by hash). */
    public static List<String> tripStats(MainActivity main) {
        List<String> rows = new ArrayList<>();
        // Every fragment is checked because the dialog is one fragment among the screen's others;
        // a statistics fragment whose dialog is not showing adds no rows.
        for (androidx.fragment.app.Fragment shown : main.getSupportFragmentManager().getFragments()) {
            if (shown instanceof StatisticTrackingFragment && ((StatisticTrackingFragment) shown).getDialog().isShowing()) {
                ListView list = shown.getView().findViewById(R.id.StatitisTrackingFragment_list);
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    // Each row is built straight from the adapter with no recycled view, so it can
                    // be read even when the list has not been laid out.
                    View row = list.getAdapter().getView(i, null, list);
                    rows.add(((TextView) row.findViewById(R.id.name)).getText() + "="
                            + ((TextView) row.findViewById(R.id.value)).getText());
                }
            }
        }
        // Sorting gives a fixed order, so the rows can be compared as one string.
        java.util.Collections.sort(rows);
        return rows;
    }

    @Test
    public void theLoaderListsTheLogFilesTripsAndALogsRouteIsDrawnOnTheMap() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = session.login();
            // The log is dated one hour back. The day folder and the file name both come from this
            // same instant, so they agree even when that hour falls on the previous day.
            long started = System.currentTimeMillis() - 3600_000L;
            File day = new File(new File(Environment.getExternalStorageDirectory(), UiUtils.getLogFolderName(main)),
                    LogUtils.dayFormat.format(started));
            // The day folder under the app's log folder may not exist yet, so it is created before
            // the file is written.
            day.mkdirs();
            String name = LogUtils.fileNameFormat.format(started) + ".txt";
            List<LatLng> route = writeTripLog(new File(day, name));

            DeveloperMenuTest.openDeveloperMenu(main).getView().findViewById(R.id.zdebug_btn_log_tools).performClick();
            DriverSession.runLooper(3, () -> false);
            main.findViewById(R.id.zdebug_btn_load_log).performClick();
            DriverSession.runLooper(3, () -> false);
            assertTrue(main.getCurrentFragment() instanceof LogFileLoadFragment);
            main.findViewById(R.id.zdebug_log_load_btn).performClick();
            ListView list = main.findViewById(R.id.zdebug_log_list);
            // The list gets its adapter only some time after the load click, so the test waits for
            // the adapter.
            DriverSession.runLooper(50, () -> list.getAdapter() != null);
            assertEquals(1, list.getAdapter().getCount());
            View row = list.getAdapter().getView(0, null, list);
            // The row text is the file name followed by #1 and (10): one trip of ten points.
            assertEquals(name + " #1 (10)", ((TextView) row).getText().toString());

            // The trip clicked opens its statistics: 10 points, ~900 m, priced by the synced fare table's first km.
            list.performItemClick(row, 0, 0);
            DriverSession.runLooper(5, () -> false);
            // Each of the ten points counts as both a best and a calculated location. The nine
            // gaps add up to 896 m rather than the nominal 900.
            assertEquals("[BEST_LOCATION=10, CALC_LOCATION=10, KHOANG_CACH=896, TONG_DIEM=10, TONG_TIEN=12000]",
                    tripStats(main).toString());


            // A position log on a web server: its route is drawn on the map.
            HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // The body is built once, so the handler can send its exact length in the response
            // header.
            byte[] log = positionLog(route).getBytes(StandardCharsets.UTF_8);
            web.createContext("/log.txt", exchange -> {
                exchange.sendResponseHeaders(200, log.length);
                exchange.getResponseBody().write(log);
                exchange.close();
            });
            web.start();
            try {
                // Back leaves the loader and returns to the screen that holds the draw button,
                // which the next click needs.
                main.onBackPressed();
                DriverSession.runLooper(3, () -> false);
                main.findViewById(R.id.zdebug_btn_draw_log).performClick();
                DriverSession.runLooper(3, () -> false);
                DrawPolylineLogFileFragment draw = (DrawPolylineLogFileFragment) main.getCurrentFragment();
                // A one-slot array lets the callback store the map, because a local variable
                // captured by a lambda must be effectively final.
                GoogleMap[] map = new GoogleMap[1];
                ((SupportMapFragment) draw.getChildFragmentManager().findFragmentById(R.id.zdebug_draw_polyline_map))
                        .getMapAsync(m -> map[0] = m);
                // The link must not be loaded before the map exists, because the lines are counted
                // on map[0].
                DriverSession.runLooper(10, () -> map[0] != null);
                ((TextView) main.findViewById(R.id.zdebug_draw_polyline_link))
                        .setText("http://127.0.0.1:" + web.getAddress().getPort() + "/log.txt");
                main.findViewById(R.id.zdebug_draw_polyline_load_file).performClick();
                // The test waits until the loaded log has been drawn as three lines.
                DriverSession.runLooper(50, () -> map[0].polylines().size() == 3);
                List<Polyline> lines = map[0].polylines();
                assertEquals(3, lines.size());
                // The app's points, its fare points (all of them here) and the black box's points.
                for (Polyline line : lines) {
                    assertEquals(route, line.getPoints());
                }
            } finally {
                // stop(0) ends the web server at once, and it runs even when an assertion fails.
                web.stop(0);
            }
        }
    }

    @Test
    public void tripStatisticsShownWhenTheScreenIsRecreatedCloseAndOpenAgain() throws Exception {
        try (DriverSession session = new DriverSession()) {
            // A second MainActivity is built from the logged-in screen's intent, so that the
            // controller can recreate it.
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, session.login().getIntent()).setup();
            DriverSession.runLooper(20, () -> false);
            screen.get().showDialog(StatisticTrackingFragment.newInstance(new ArrayList<>()));
            DriverSession.runLooper(3, () -> false);
            // A rotation: the system makes the dialog again, without its points.
            screen.recreate();
            DriverSession.runLooper(3, () -> false);
            // After the recreate, no shown statistics dialog has any rows.
            assertEquals("[]", tripStats(screen.get()).toString());
            screen.get().showDialog(StatisticTrackingFragment.newInstance(new ArrayList<>()));
            DriverSession.runLooper(3, () -> false);
            // A fresh dialog given no points still lists all five names, each with the value zero.
            assertEquals("[BEST_LOCATION=0, CALC_LOCATION=0, KHOANG_CACH=0, TONG_DIEM=0, TONG_TIEN=0]",
                    tripStats(screen.get()).toString());
        }
    }
}
