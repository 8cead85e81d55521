/*
 * Walks the trip history screen, opened from the drawer, against the test server. It covers the
 * date filter's range checks and presets, the statistics tab, the paged trips tab grouped by day,
 * and a trip's detail with its payment QR code. It also covers a range change met on the trips tab
 * and the detail dialog after the screen is recreated. Progress is tracked through the server's
 * calls list, which names each request; clearing it before an action means the next wait passes
 * only on the new request. Presets are picked by list position.
 */
package com.peltafen.sdriver.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.general.NavigationUserActivity;
import com.peltafen.sdriver.history.HistoryActivity;
import com.peltafen.sdriver.history.HistoryDetailDialogV2;
import com.peltafen.sdriver.qrcode.QRCodeActivity;
import com.peltafen.widget.loadmore.LoadMoreExpandedListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import unnamed.BaseDialogFragment;
import unnamed.HistoryFilterFragment;
import unnamed.R;

/** Trip history from the drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class HistoryScreenTest {

    @Test
    public void historyShowsStatisticsTripsByDayAndATripsDetail() throws Exception {
        try (DriverSession session = new DriverSession()) {
            HistoryActivity history = Drawer.open(session.login(), NavigationUserActivity.NAV_ID_HISTORY);
            // The summary request shows that the screen has loaded its first range.
            DriverSession.runLooper(30, () -> session.server.calls.contains("DriverTripSummary"));

            // A range of 40 days is refused; the last 7 days preset is taken.
            history.findViewById(R.id.history_date_layout).performClick();
            DriverSession.runLooper(5, () -> false);
            HistoryFilterFragment filter = (HistoryFilterFragment) history.getLastFragmentDialog();
            Calendar from = Calendar.getInstance();
            from.add(Calendar.DAY_OF_YEAR, -40);
            // A 40-day range is over the 31-day limit, so the filter shows a toast and stays open.
            filter.onDateRangeSet(null, from, Calendar.getInstance());
            DriverSession.runLooper(2, () -> false);
            assertEquals("Thời gian tìm kiếm không được vượt quá 31 ngày", ShadowToast.getTextOfLatestToast());
            assertTrue(filter.isAdded());
            ListView presets = filter.getView().findViewById(R.id.history_filter_listview);
            // Position 1 is the last 7 days preset, and the click needs no row view.
            presets.performItemClick(null, 1, 1);
            // The list is cleared so the next wait passes only on the request made for the new
            // range.
            session.server.calls.clear();
            DriverSession.runLooper(30, () -> session.server.calls.contains("DriverTripSummary"));
            DriverSession.runLooper(5, () -> false);
            // The statistics tab: 14 done and 3 cancelled in the last 7 days, 17 in the menu.
            List<String> texts = Drawer.texts(history.getWindow().getDecorView());
            // texts collects only visible texts, so each figure must actually be on screen.
            assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Done", "14", "Cancelled", "3", "17")));

            // The trips tab: 17 trips in 8 days, 15 a page, grouped by day.
            ((ViewPager) history.findViewById(R.id.HistoryViewPagerFragment_pager)).setCurrentItem(1);
            DriverSession.runLooper(30, () -> session.server.calls.contains("DriverTripV3"));
            DriverSession.runLooper(5, () -> false);
            LoadMoreExpandedListView list = Drawer.find(history.getWindow().getDecorView(),
                    LoadMoreExpandedListView.class);
            // One page of 15 rows, spread over 7 day groups.
            assertEquals(15, Drawer.childCount(list));
            assertEquals(7, list.getExpandableListAdapter().getGroupCount());
            // The next page brings the last 2 trips, of the 8th day.
            for (int row = 0; row < 40 && Drawer.childCount(list) == 15; row++) {
                list.setSelection(row);
                DriverSession.runLooper(1, () -> false);
            }
            DriverSession.runLooper(30, () -> Drawer.childCount(list) > 15);
            // With both pages loaded, there are 17 trips in 8 day groups.
            assertEquals(17, Drawer.childCount(list));
            assertEquals(8, list.getExpandableListAdapter().getGroupCount());

            // A trip's detail: the fare breakdown and the payment QR code.
            list.getExpandableListAdapter().getChildView(0, 0, false, null, list).performClick();
            DriverSession.runLooper(30, () -> session.server.calls.contains("GetTripSegmentByBookId"));
            DriverSession.runLooper(5, () -> false);
            BaseDialogFragment detail = history.getLastFragmentDialog();
            texts = Drawer.texts(detail.getView());
            // The addresses, distance and fare are checked as the detail formats them.
            assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Pickup 2", "Drop 2", "12,2 km", "52.000")));
            detail.getView().findViewById(R.id.history_detail_dialog_fragment_v2_qrcode).performClick();
            // The QR button starts QRCodeActivity, which next builds from the started intent.
            QRCodeActivity qr = Drawer.next(history);
            // The decoded QR code must carry exactly this JSON.
            assertEquals("{\"cust_mobile\":\"0912345701\",\"trans_amount\":52000,\"transfer_type\":\"MYQR\"}",
                    Drawer.qrText(qr.findViewById(R.id.qrcode_imageView)));
        }
    }

    /**
     * A range picked on the statistics tab applies when the trips tab is shown again, and the tab
     * starts over from its first page rather than keeping the pages already loaded.
     */
    @Test
    public void aNewRangeMetOnTheTripsTabLoadsItsFirstPage() throws Exception {
        try (DriverSession session = new DriverSession()) {
            HistoryActivity history = Drawer.open(session.login(), NavigationUserActivity.NAV_ID_HISTORY);
            DriverSession.runLooper(30, () -> session.server.calls.contains("DriverTripSummary"));
            ViewPager pager = history.findViewById(R.id.HistoryViewPagerFragment_pager);
            // The last 7 days on the trips tab, both pages: 17 trips.
            history.findViewById(R.id.history_date_layout).performClick();
            DriverSession.runLooper(5, () -> false);
            HistoryFilterFragment filter = (HistoryFilterFragment) history.getLastFragmentDialog();
            ((ListView) filter.getView().findViewById(R.id.history_filter_listview)).performItemClick(null, 1, 1);
            DriverSession.runLooper(5, () -> false);
            pager.setCurrentItem(1);
            DriverSession.runLooper(30, () -> session.server.calls.contains("DriverTripV3"));
            DriverSession.runLooper(5, () -> false);
            LoadMoreExpandedListView list = Drawer.find(history.getWindow().getDecorView(),
                    LoadMoreExpandedListView.class);
            // Scrolls until the second page arrives, as in the test above.
            for (int row = 0; row < 40 && Drawer.childCount(list) == 15; row++) {
                list.setSelection(row);
                DriverSession.runLooper(1, () -> false);
            }
            DriverSession.runLooper(30, () -> Drawer.childCount(list) > 15);
            assertEquals(17, Drawer.childCount(list));

            // Today, picked on the statistics tab, then the trips tab again: today's 3 trips only.
            pager.setCurrentItem(0);
            DriverSession.runLooper(5, () -> false);
            history.findViewById(R.id.history_date_layout).performClick();
            DriverSession.runLooper(5, () -> false);
            filter = (HistoryFilterFragment) history.getLastFragmentDialog();
            ((ListView) filter.getView().findViewById(R.id.history_filter_listview)).performItemClick(null, 0, 0);
            DriverSession.runLooper(5, () -> false);
            // The list is cleared so the wait below passes only on the reload caused by returning
            // to the trips tab.
            session.server.calls.clear();
            pager.setCurrentItem(1);
            DriverSession.runLooper(30, () -> session.server.calls.contains("DriverTripV3"));
            DriverSession.runLooper(5, () -> false);
            // The same list view now holds only the new range: 3 trips in one group.
            assertEquals(3, Drawer.childCount(list));
            assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        }
    }

    /**
     * After the screen is recreated, the detail dialog must not come back.
     */
    @Test
    public void aTripsDetailClosesWhenTheScreenIsRecreated() throws Exception {
        try (DriverSession session = new DriverSession()) {
            HistoryActivity opened = Drawer.open(session.login(), NavigationUserActivity.NAV_ID_HISTORY);
            // A second HistoryActivity is built from the opened screen's intent and held by its
            // controller so it can be recreated.
            ActivityController<HistoryActivity> screen = Robolectric.buildActivity(HistoryActivity.class, opened.getIntent()).setup();
            session.server.calls.clear();
            ((ViewPager) screen.get().findViewById(R.id.HistoryViewPagerFragment_pager)).setCurrentItem(1);
            DriverSession.runLooper(30, () -> session.server.calls.contains("DriverTripV3"));
            DriverSession.runLooper(5, () -> false);
            LoadMoreExpandedListView list = Drawer.find(screen.get().getWindow().getDecorView(), LoadMoreExpandedListView.class);
            list.getExpandableListAdapter().getChildView(0, 0, false, null, list).performClick();
            DriverSession.runLooper(30, () -> session.server.calls.contains("GetTripSegmentByBookId"));
            DriverSession.runLooper(5, () -> false);
            // A rotation: the system makes the dialog again, without its trip.
            screen.recreate();
            DriverSession.runLooper(3, () -> false);
            // No HistoryDetailDialogV2 may be among the rebuilt activity's fragments.
            assertNull(screen.get().getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof HistoryDetailDialogV2).findFirst().orElse(null));
        }
    }
}
