/*
 * Turns on the rating feature in the server's settings, logs in and opens the rating history from
 * the drawer. It checks today's trips grouped by day, then switches to the 7-day preset and checks
 * the groups, the trip count and the mean rating in the menu. Last, it opens the first rating's
 * detail dialog. Each request is awaited by its server call name before the views are read.
 */
package com.peltafen.sdriver.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.general.NavigationUserActivity;
import com.peltafen.sdriver.ratemark.RateMarkActivity;
import com.peltafen.widget.loadmore.ExpandedTabView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import unnamed.BaseDialogFragment;
import unnamed.R;

/** The rating history from the drawer and one rating's detail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class RateMarkScreenTest {

    @Test
    public void ratingsShowTodaysRatedTripsTheTotalAndADetail() throws Exception {
        try (DriverSession session = new DriverSession()) {
            // The setting goes into the server's data before login, so it is already in place for
            // every request the app makes after logging in.
            session.server.data.settings.put("ENABLE_RATE_MARK", true);
            RateMarkActivity ratings = Drawer.open(session.login(), NavigationUserActivity.NAV_ID_RATE_MARK);
            DriverSession.runLooper(30, () -> session.server.calls.contains("GetRatingHistory"));
            DriverSession.runLooper(3, () -> false);
            // Today: the 3 done trips in one day.
            ExpandedTabView list = ratings.findViewById(R.id.rate_mark_loadmore);
            assertEquals(1, list.listView.getExpandableListAdapter().getGroupCount());
            // Drawer.childCount counts child rows; here all 3 sit in today's single group.
            assertEquals(3, Drawer.childCount(list.listView));
            // The last 7 days: 14 done trips on 8 days; the driver's mean rating in the menu.
            ratings.findViewById(R.id.rate_mark_date_layout).performClick();
            DriverSession.runLooper(3, () -> false);
            ListView presets = ratings.getLastFragmentDialog().getView().findViewById(R.id.history_filter_listview);
            // Without this, the earlier GetRatingHistory call would end the wait below at once,
            // before the 7-day request had been made.
            session.server.calls.clear();
            presets.performItemClick(null, 1, 1);
            DriverSession.runLooper(30, () -> session.server.calls.contains("GetRatingHistory"));
            DriverSession.runLooper(3, () -> false);
            assertEquals(8, list.listView.getExpandableListAdapter().getGroupCount());
            assertEquals(14, Drawer.childCount(list.listView));
            // The menu item's action view shows the mean rating; its only text is expected to be
            // "4.0".
            assertEquals(Arrays.asList("4.0"), Drawer.texts(shadowOf(ratings).getOptionsMenu()
                    .findItem(R.id.rate_mark_menu_total_id).getActionView()));

            // Builds the first child of the first group with no view to reuse and clicks it; that
            // row is the newest trip.
            list.listView.getExpandableListAdapter().getChildView(0, 0, false, null, list.listView).performClick();
            DriverSession.runLooper(30, () -> session.server.calls.contains("GetRatingHistoryDetail"));
            DriverSession.runLooper(3, () -> false);
            // The detail opens as a dialog fragment, so the test reads it as the most recently
            // shown dialog.
            BaseDialogFragment detail = ratings.getLastFragmentDialog();
            // The newest trip's scores per criterion.
            List<String> texts = Drawer.texts(detail.getView());
            assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Punctuality", "Points: 3.0", "Driving",
                    "Points: 4.0")));
        }
    }
}
