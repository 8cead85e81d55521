/*
 * Checks two rules the history screens rely on: the custom date range rules of the history filter,
 * and the way HistoryExpandableAdapter groups trips by day. The filter is opened from the history
 * screen reached through the drawer, and onDateRangeSet is called directly with chosen calendars.
 * A refused range leaves a toast and keeps the dialog, while an accepted one closes it and updates
 * the from label. The adapter is then fed two batches of trips with timestamps in seconds, to show
 * that a later batch joins the day groups of an earlier one.
 */
package com.peltafen.sdriver.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.general.NavigationUserActivity;
import com.peltafen.sdriver.history.HistoryActivity;
import com.peltafen.sdriver.history.HistoryExpandableAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

import unnamed.AppUtils;
import unnamed.HistoryFilterFragment;
import unnamed.R;
import unnamed.SessionStore;
import unnamed.TripHistoryRequest.TripHistoryItem;

/** The rules the history screens rest on: the custom date range and the grouping of trips by day. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class HistoryRulesTest {

    /**
     * Calls the filter with two refused ranges and one accepted 31-day range, then feeds the
     * adapter trips from three different days.
     */
    @Test
    public void customRangesAreCheckedAndTripsGroupByTheirDay() throws Exception {
        try (DriverSession session = new DriverSession()) {
            HistoryActivity history = Drawer.open(session.login(), NavigationUserActivity.NAV_ID_HISTORY);
            history.findViewById(R.id.history_date_layout).performClick();
            DriverSession.runLooper(3, () -> false);
            HistoryFilterFragment filter = (HistoryFilterFragment) history.getLastFragmentDialog();

            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DAY_OF_YEAR, 1);
            // An end one day past now must be refused with the toast asserted below.
            filter.onDateRangeSet(null, Calendar.getInstance(), tomorrow);
            DriverSession.runLooper(1, () -> false);
            assertEquals("Thời gian không được vượt quá thời gian hiện tại", ShadowToast.getTextOfLatestToast());
            Calendar end = Calendar.getInstance();
            end.add(Calendar.DAY_OF_YEAR, -2);
            // An end two days before the start gets a different toast, and the dialog stays open.
            filter.onDateRangeSet(null, Calendar.getInstance(), end);
            DriverSession.runLooper(1, () -> false);
            assertEquals("Thời gian kết thúc phải lớn hơn thời gian bắt đầu", ShadowToast.getTextOfLatestToast());
            assertTrue(filter.isAdded());

            // Exactly 31 days is taken: the dialog closes and the screen shows the range.
            Calendar now = Calendar.getInstance();
            Calendar start = Calendar.getInstance();
            // 31 × 86,400,000 ms = 2,678,400,000 ms, so start lies exactly 31 days before now.
            start.setTimeInMillis(now.getTimeInMillis() - 2678400000L);
            // The expected label is formatted from start before the call, the same value the
            // screen should show.
            String from = AppUtils.formatDate(start.getTimeInMillis());
            filter.onDateRangeSet(null, start, now);
            DriverSession.runLooper(3, () -> false);
            // An accepted range removes the dialog.
            assertFalse(filter.isAdded());
            assertEquals(history.getString(R.string.history_from_date, from),
                    ((TextView) history.findViewById(R.id.history_from_date)).getText().toString());

            // Trips join the group of their day wherever they come, days in order of first appearance.
            HistoryExpandableAdapter adapter = new HistoryExpandableAdapter(history);
            // Noon today, on the server's clock (the adapter takes the offset off).
            Calendar noon = Calendar.getInstance();
            // Noon keeps the 60-second offsets below on the same calendar day as their base time.
            noon.set(Calendar.HOUR_OF_DAY, 12);
            // Timestamps are in seconds: the milliseconds plus the session's delta, divided by
            // 1000.
            long today = (noon.getTimeInMillis() + SessionStore.getDeltaTime()) / 1000;
            // The first batch holds today, yesterday and today again.
            adapter.addTrips(Arrays.asList(trip(today), trip(today - 86400), trip(today - 60)));
            // The second batch holds yesterday again and three days back, giving groups of today
            // 2, yesterday 2 and three days back 1.
            adapter.addTrips(Arrays.asList(trip(today - 86400 - 60), trip(today - 3 * 86400)));
            assertEquals(3, adapter.getGroupCount());
            assertEquals(Arrays.asList(2, 2, 1), Arrays.asList(adapter.getChildrenCount(0),
                    adapter.getChildrenCount(1), adapter.getChildrenCount(2)));
        }
    }

    /**
     * Builds a history item carrying only a timestamp in seconds, which is all the grouping reads.
     */
    private static TripHistoryItem trip(long time) {
        TripHistoryItem trip = new TripHistoryItem();
        trip.timestamp = time;
        return trip;
    }
}
