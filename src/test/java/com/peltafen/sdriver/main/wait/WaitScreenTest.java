package com.peltafen.sdriver.main.wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import dispatch.DispatchServer;
import unnamed.CommandListFragment;
import unnamed.DriverCancelMessage;
import unnamed.DriverCommandMessage;
import unnamed.MessageType;
import unnamed.R;
import unnamed.Serializer;

/** The wait screen: the ready/busy line with its busy reasons. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class WaitScreenTest {

    static DispatchServer.Received last(DispatchServer server, MessageType type) {
        DispatchServer.Received found = null;
        for (DispatchServer.Received r : server.received) {
            if (r.type == type) {
                found = r;
            }
        }
        return found;
    }

    @Test
    public void goingBusyWithAReasonReachesTheServerAndShows() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = session.login();
            TripOfferTest.getReady(session, main);
            ExtendedTextView status = (ExtendedTextView) ((ViewGroup) main.findViewById(R.id.status_manager_id))
                    .getChildAt(0);
            assertEquals(main.getString(R.string.trip_wait_state_ready), status.getText().toString());
            status.performClick();
            DriverSession.runLooper(10, () -> main.getLastFragmentDialog() instanceof CommandListFragment
                    && main.getLastFragmentDialog().getDialog() != null);
            ListView reasons = main.getLastFragmentDialog().getDialog().findViewById(R.id.CommandLayoutDialog_listview);
            assertEquals("the busy reasons were not synced", 3, reasons.getAdapter().getCount());
            shadowOf(reasons).performItemClick(1);
            DriverSession.runLooper(50, () -> !main.getDriverUser().isActive());
            assertFalse("the driver did not go busy", main.getDriverUser().isActive());

            DriverCommandMessage command = Serializer.deserialize(new DriverCommandMessage(0, "", null),
                    last(session.server, MessageType.DRIVER_CMD).body);
            DriverCommandMessage.CommandSyncStatus sent = new Gson().fromJson(command.extraInfo,
                    DriverCommandMessage.CommandSyncStatus.class);
            assertEquals(102, sent.syncId);
            assertEquals("Car maintenance", sent.busyReason);
            assertFalse(sent.readyForWork);
            // The reason also goes as the driver's cancel command (there is no trip while waiting).
            DriverCancelMessage reason = Serializer.deserialize(new DriverCancelMessage("", 0, null),
                    last(session.server, MessageType.DRIVER_CANCEL).body);
            assertEquals(102, reason.code);

            assertEquals(main.getString(R.string.trip_wait_sent_busy_command_ack_success_alert, "Car maintenance"),
                    ShadowToast.getTextOfLatestToast());
            DriverSession.runLooper(50, () -> main.getString(R.string.trip_wait_state_busy)
                    .contentEquals(status.getText()));
            assertEquals(session.server.receivedTypes().toString(), main.getString(R.string.trip_wait_state_busy), status.getText().toString());
        }
    }
}
