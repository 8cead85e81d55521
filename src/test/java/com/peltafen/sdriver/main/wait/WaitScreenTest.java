/*
 * Checks the wait screen of a logged-in driver against the test dispatch server. It covers the
 * strip and map of trips around the driver, the stop list, the relogin retries that end in logout,
 * and going busy with a reason. Each test opens a DriverSession and logs in, then pushes server
 * messages through OfferReplies or clicks views. It then steps the looper until the screen, or the
 * server's record of received messages, shows the effect. last picks the newest received message
 * of one type so its body can be deserialized and checked, and TripOfferTest supplies getReady and
 * the dialog text search.
 */
package com.peltafen.sdriver.main.wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import com.google.gson.Gson;
import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.login.LoginActivity;
import com.peltafen.sdriver.main.DriverStateStore;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.wait.aroundtrip.AroundTripLayout;
import com.peltafen.sdriver.main.wait.aroundtrip.AroundTripMapFragment;
import com.peltafen.sdriver.main.wait.node.RegionNodeListFragment;
import com.peltafen.widget.ExtendedTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import dispatch.DispatchServer;
import dispatch.OfferReplies;
import unnamed.AppConfig;
import unnamed.CommandListFragment;
import unnamed.DriverCancelMessage;
import unnamed.DriverCommandMessage;
import unnamed.ItemList;
import unnamed.LocationRecord;
import unnamed.MessageType;
import unnamed.R;
import unnamed.Serializer;
import unnamed.Stop;

/** The wait screen: the ready/busy line with its busy reasons, the trips around the driver and the stop list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class WaitScreenTest {

    /**
     * The strip stays hidden until around trips arrive, then lists three of them newest first; a
     * row opens a map with one marker per trip plus the driver's, and the same trips turned into
     * stops are listed nearest first.
     */
    @Test
    public void aroundTripsShowInTheStripAndMapAndStopsSortByDistance() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = session.login();
            DriverSession.runLooper(50, DriverStateStore::isNetworkConnected);
            AroundTripLayout strip = main.findViewById(R.id.trip_wait_around_trip);
            // The strip is hidden before any around trips are pushed.
            assertEquals(View.GONE, strip.getVisibility());
            List<LocationRecord> sent = OfferReplies.aroundTrips(session.server, session.driver);
            ListView rows = strip.findViewById(R.id.TripWaitFragment_around_trip_listview);
            DriverSession.runLooper(30, () -> rows.getAdapter().getCount() == 3);
            assertEquals(View.VISIBLE, strip.getVisibility());
            // Newest first, three rows shown.
            assertEquals(3, rows.getAdapter().getCount());
            // The last record sent is the newest, so it must head the list.
            assertEquals(sent.get(sent.size() - 1).title, ((LocationRecord) rows.getAdapter().getItem(0)).title);

            // A row opens the map with every trip kept: the driver's marker and one per trip.
            AppConfig.getInstance().lastLatLng = new LatLng(21.0285, 105.8542);
            // The driver's position is set before the click so that the map has a point for the
            // driver's own marker.
            shadowOf(rows).performItemClick(0);
            DriverSession.runLooper(10, () -> main.getLastFragmentDialog() instanceof AroundTripMapFragment
                    && main.getLastFragmentDialog().getDialog() != null);
            AroundTripMapFragment mapDialog = (AroundTripMapFragment) main.getLastFragmentDialog();
            // A one-element array lets the async callback hand the map out of the lambda.
            GoogleMap[] map = new GoogleMap[1];
            ((SupportMapFragment) mapDialog.getChildFragmentManager().findFragmentById(R.id.around_map))
                    .getMapAsync(m -> map[0] = m);
            DriverSession.runLooper(10, () -> map[0] != null);
            // The markers are read from GoogleMap's private markers field by reflection, since the
            // test holds no reference to the markers the dialog adds.
            Field markersField = GoogleMap.class.getDeclaredField("markers");
            markersField.setAccessible(true);
            List<?> markers = (List<?>) markersField.get(map[0]);
            // There is one marker for the driver plus one for each sent trip, not just for the
            // three rows the strip shows.
            assertEquals(1 + sent.size(), markers.size());
            // The taxi's own marker is no trip: a tap on it leaves the trip details empty.
            mapDialog.onMarkerClick((Marker) markers.get(0));
            // The first marker is the driver's, and tapping it must leave the address field empty.
            assertEquals("", ((TextView) mapDialog.getDialog().findViewById(R.id.around_on_map_trip_address)).getText().toString());

            // The stop list: stops within reach of the driver, nearest first.
            ItemList<Stop> stops = new ItemList<>();
            // Each sent trip becomes a stop with the same title and location, so the listed names
            // can be checked against an expected order.
            for (LocationRecord trip : sent) {
                Stop stop = new Stop();
                stop.name = trip.title;
                stop.location = trip.location;
                stops.add(stop);
            }
            // The map dialog is dismissed before the stop list opens as a dialog of its own.
            mapDialog.dismiss();
            RegionNodeListFragment stopList = RegionNodeListFragment.newInstance(stops, null, null);
            main.showDialog(stopList);
            DriverSession.runLooper(10, () -> stopList.getDialog() != null
                    && stopList.getDialog().findViewById(R.id.AddRegion_listview_node) != null);
            ListView list = stopList.getDialog().findViewById(R.id.AddRegion_listview_node);
            List<String> names = new ArrayList<>();
            // Each row is built through the adapter's getView with no recycled view, so every row
            // is read even if the list has not laid it out.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.node_add_item_name);
                names.add(name.getText().toString());
            }
            // This is the expected order by distance from the driver position set above.
            assertEquals(Arrays.asList("Opera House", "12 Hang Bai", "Long Bien Market", "West Lake Gate"), names);
        }
    }

    /**
     * With RELOGIN left unanswered, the app retries and shows a numbered retry dialog, and after
     * the third retry it logs out to the login screen.
     */
    @Test
    public void anUnansweredReloginIsRetriedThreeTimesThenLogsOut() throws Exception {
        try (DriverSession session = new DriverSession()) {
            // The server records RELOGIN messages but sends no reply to them.
            session.server.unanswered.add(MessageType.RELOGIN);
            MainActivity main = session.login();
            String lastRetry = main.getString(R.string.reconnect_relogin_number, 3);
            boolean[] retryShown = new boolean[1];
            // The loop runs at most 900 rounds of 10 ms of real sleep plus 100 ms of main-looper
            // time, about 9 s real and 90 s of looper time. This lets both the receiver thread and
            // the looper's delayed retries advance, and the loop stops as soon as an activity
            // start is queued.
            for (int i = 0; i < 900 && shadowOf(main).peekNextStartedActivity() == null; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            // The retry's dialog shows until the receiver thread's reconnect (~200 ms real time) replaces it,
            // so look through every dialog shown rather than those still showing.
            for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
                retryShown[0] |= TripOfferTest.shows(dialog.getWindow().getDecorView(), lastRetry);
            }
            assertTrue("the third retry's dialog did not show: " + session.server.receivedTypes(), retryShown[0]);
            // Four RELOGIN messages are expected: the first attempt and three retries.
            assertEquals(4, Collections.frequency(session.server.receivedTypes(), MessageType.RELOGIN));
            Intent next = shadowOf(main).getNextStartedActivity();
            // The activity started at the end must be the login screen.
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    /**
     * Scans every received message and keeps overwriting found, so the last one of the given type
     * wins; returns null when none has that type.
     */
    static DispatchServer.Received last(DispatchServer server, MessageType type) {
        DispatchServer.Received found = null;
        for (DispatchServer.Received r : server.received) {
            if (r.type == type) {
                found = r;
            }
        }
        return found;
    }

    /**
     * Picking a busy reason sends a status command and a cancel command that both carry the
     * reason's id, shows a toast and sets the status line to busy.
     */
    @Test
    public void goingBusyWithAReasonReachesTheServerAndShows() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = session.login();
            TripOfferTest.getReady(session, main);
            ExtendedTextView status = (ExtendedTextView) ((ViewGroup) main.findViewById(R.id.status_manager_id))
                    .getChildAt(0);
            // After getReady, the first child of the status container reads as ready.
            assertEquals(main.getString(R.string.trip_wait_state_ready), status.getText().toString());
            status.performClick();
            DriverSession.runLooper(10, () -> main.getLastFragmentDialog() instanceof CommandListFragment
                    && main.getLastFragmentDialog().getDialog() != null);
            ListView reasons = main.getLastFragmentDialog().getDialog().findViewById(R.id.CommandLayoutDialog_listview);
            // Three listed reasons show that the busy reasons were synced from the server.
            assertEquals("the busy reasons were not synced", 3, reasons.getAdapter().getCount());
            // Row 1 is the reason whose text and id are checked below.
            shadowOf(reasons).performItemClick(1);
            DriverSession.runLooper(50, () -> !main.getDriverUser().isActive());
            assertFalse("the driver did not go busy", main.getDriverUser().isActive());

            // The last DRIVER_CMD body is read back as a DriverCommandMessage whose extraInfo
            // holds the status as JSON, which Gson parses into CommandSyncStatus.
            DriverCommandMessage command = Serializer.deserialize(new DriverCommandMessage(0, "", null),
                    last(session.server, MessageType.DRIVER_CMD).body);
            DriverCommandMessage.CommandSyncStatus sent = new Gson().fromJson(command.extraInfo,
                    DriverCommandMessage.CommandSyncStatus.class);
            // The id, the text and the not-ready flag must all come from the one picked reason.
            assertEquals(102, sent.syncId);
            assertEquals("Car maintenance", sent.busyReason);
            assertFalse(sent.readyForWork);
            // The reason also goes as the driver's cancel command (there is no trip while waiting).
            DriverCancelMessage reason = Serializer.deserialize(new DriverCancelMessage("", 0, null),
                    last(session.server, MessageType.DRIVER_CANCEL).body);
            // The same id, 102, appears as the cancel command's code.
            assertEquals(102, reason.code);

            // The toast is the acknowledgment string formatted with the reason's text.
            assertEquals(main.getString(R.string.trip_wait_sent_busy_command_ack_success_alert, "Car maintenance"),
                    ShadowToast.getTextOfLatestToast());
            // The status text changes only once the server's acknowledgment is handled, so it is
            // awaited before the assert, whose message lists the received types.
            DriverSession.runLooper(50, () -> main.getString(R.string.trip_wait_state_busy)
                    .contentEquals(status.getText()));
            assertEquals(session.server.receivedTypes().toString(), main.getString(R.string.trip_wait_state_busy), status.getText().toString());
        }
    }
}
